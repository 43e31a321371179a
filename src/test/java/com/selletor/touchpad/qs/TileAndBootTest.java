/*
 * Checks the quick-settings TouchpadTile and the boot broadcast, both of which start
 * TouchpadService with a "cmd" extra. The test reads each started intent from the application's
 * shadow and builds the service from it, since the shadow only records the start. The Tile is
 * checked only after wait350 advances the main looper by 350 ms.
 */
package com.selletor.touchpad.qs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.service.quicksettings.Tile;

import com.selletor.touchpad.Fixtures;
import com.selletor.touchpad.R;
import com.selletor.touchpad.service.TouchpadService;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class TileAndBootTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Fixtures.resetState();
    }

    private Intent nextStartedService() {
        return shadowOf(this.app).getNextStartedService();
    }

    private static void wait350() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
    }

    @Test
    public void tileStartsAndTogglesTheTouchpad() {
        TouchpadTile tile = Robolectric.setupService(TouchpadTile.class);
        Tile qs = tile.getQsTile();
        tile.onClick();
        assertNull(nextStartedService());
        Intent ask = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + app.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNotNull(PendingIntent.getActivity(app, 77, ask, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));

        // With the permission, the first click sends cmd 1. Once the service is running, the tile
        // turns active, labelled with the app name and showing the panel as shown.
        ShadowSettings.setCanDrawOverlays(true);
        tile.onClick();
        Intent start = nextStartedService();
        assertEquals(1, start.getIntExtra("cmd", 0));
        ServiceController<TouchpadService> service = Robolectric.buildService(TouchpadService.class, start).create().startCommand(0, 1);
        wait350();
        assertEquals(Tile.STATE_ACTIVE, qs.getState());
        assertEquals(app.getString(R.string.app_name), qs.getLabel());
        assertEquals(app.getString(R.string.tile_panel_shown), qs.getSubtitle());

        // While the service runs, a click sends cmd 3 and the subtitle switches to panel hidden.
        tile.onClick();
        Intent toggle = nextStartedService();
        assertEquals(3, toggle.getIntExtra("cmd", 0));
        service.withIntent(toggle).startCommand(0, 2);
        wait350();
        assertEquals(app.getString(R.string.tile_panel_hidden), qs.getSubtitle());

        // After the service is destroyed, onStartListening refreshes the tile to inactive with the
        // stopped subtitle.
        service.destroy();
        tile.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, qs.getState());
        assertEquals(app.getString(R.string.tile_stopped), qs.getSubtitle());
    }

    @Test
    public void bootStartsTheTouchpadInTheForeground() {
        // With the boot flag set and the overlay permission granted, the boot broadcast starts the
        // service with cmd 1. That service posts a foreground notification and shows its panel.
        app.getSharedPreferences("vtp", 0).edit().putBoolean("boot", true).apply();
        ShadowSettings.setCanDrawOverlays(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Fixtures.idle();
        Intent start = nextStartedService();
        assertEquals(TouchpadService.class.getName(), start.getComponent().getClassName());
        assertEquals(1, start.getIntExtra("cmd", 0));
        TouchpadService service = Robolectric.buildService(TouchpadService.class, start).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(service.isPanelShown());
        service.onDestroy();
    }

    @Test
    public void bootStartsNothingWithoutTheFlagOrPermission() {
        ShadowSettings.setCanDrawOverlays(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Fixtures.idle();
        assertNull(nextStartedService());

        app.getSharedPreferences("vtp", 0).edit().putBoolean("boot", true).apply();
        ShadowSettings.setCanDrawOverlays(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Fixtures.idle();
        assertNull(nextStartedService());
    }
}

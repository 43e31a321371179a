/*
 * Backs a Quick Settings tile whose state follows TouchpadService.instance: it is active while an
 * instance exists and inactive otherwise. From API 29 the subtitle also tells the stopped,
 * shown-panel and hidden-panel cases apart. A tap without overlay permission opens the system
 * overlay settings for this package. Otherwise it sends the service command 1 when no instance
 * exists, or 3 when one does. A DelayedTileAction posted 350 ms later then runs, and the tile is
 * also refreshed whenever it starts listening.
 */
package com.selletor.touchpad.qs;

import action.DelayedTileAction;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.selletor.touchpad.R;
import com.selletor.touchpad.service.TouchpadService;

public final class TouchpadTile extends TileService {
    public static final int INIT_VALUE = 0;

    public final void refreshTile() {
        // The tile can be null when none is bound, and then nothing is updated.
        Tile tile = this.getQsTile();
        if (tile != null) {
            boolean running = TouchpadService.instance != null;
            tile.setState(running ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.setLabel(this.getString(R.string.app_name));
            if (Build.VERSION.SDK_INT >= 29) {
                String subtitle;
                if (running) {
                    TouchpadService svc = TouchpadService.instance;
                    // The static is read again into a local and null-checked, because the service
                    // can clear it between the two reads.
                    boolean shown = svc != null && svc.isPanelShown();
                    subtitle = shown ? this.getString(R.string.tile_panel_shown) : this.getString(R.string.tile_panel_hidden);
                } else {
                    subtitle = this.getString(R.string.tile_stopped);
                }

                tile.setSubtitle(subtitle);
            }

            tile.updateTile();
        }

    }

    @Override
    public final void onClick() {
        if (!Settings.canDrawOverlays(this)) {
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
            Intent panelIntent = (new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + this.getPackageName()))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                // From API 34 the PendingIntent overload is used.
                if (Build.VERSION.SDK_INT >= 34) {
                    PendingIntent pi = PendingIntent.getActivity(this, 77, panelIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    this.startActivityAndCollapse(pi);
                } else {
                    this.startActivityAndCollapse(panelIntent);
                }
            } catch (Throwable ignored) {
            }

        } else {
            // No instance gives command 1, for example on the first tap; a live instance gives
            // command 3.
            int cmd = TouchpadService.instance == null ? 1 : 3;
            this.startService((new Intent(this, TouchpadService.class)).putExtra("cmd", cmd));
            // refresh the tile once the service has had time to change state
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedTileAction(7, this), 350L);
        }
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();
        this.refreshTile();
    }
}

/*
 * Exercises MainActivity under Robolectric: the settings rows it builds in three layouts, the
 * start/stop toggle, the test tap, the reset and reminder dialogs, the slider's value badge, and
 * emoji loading on first start. Settings live in the "vtp" SharedPreferences, which the tests read
 * directly to check what each control wrote. Permissions and service states are set through
 * ShadowSettings, secure settings and Fixtures.connectControlService. tearDown clears the static
 * service references so a service from one test cannot answer in the next.
 */
package com.selletor.touchpad;

import static com.selletor.touchpad.Fixtures.event;
import static com.selletor.touchpad.Fixtures.gestures;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.slider.Slider;
import com.selletor.touchpad.service.ControlService;
import com.selletor.touchpad.service.TouchpadService;
import com.selletor.touchpad.ui.CursorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // This is the same preference file the app writes, so values stored here before launch are
        // the ones the activity loads.
        this.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("vtp", 0);
    }

    @After
    public void tearDown() {
        Fixtures.resetState();
    }

    private static MainActivity launch() {
        // Launching from the package's launch intent runs the same entry the launcher would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Drags a slider's thumb from its left end to the given share of its track; lift ends there. */
    static void drag(Slider slider, float share, boolean lift) {
        // The thumb is grabbed at the track's left end. The track excludes both paddings, so with
        // a 500 px slider and 20 px on each side, share 0.4 lands at 20 + 0.4 × 460 = 204, with a
        // midway move at 112. Leaving the touch unlifted keeps the drag open, which the badge test
        // needs.
        float left = slider.getPaddingLeft();
        float y = slider.getHeight() / 2f;
        float to = left + share * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight());
        slider.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, left, y));
        slider.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 0, (left + to) / 2, y));
        slider.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 0, to, y));
        if (lift) {
            slider.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 0, to, y));
        }
    }

    private static <T extends View> T child(LinearLayout layout, Class<T> type, int nth) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Only matching children are counted. nth-- compares before it decrements, so nth 0
            // picks the first match and nth 2 the third; null means there were fewer matches.
            if (type.isInstance(layout.getChildAt(i)) && nth-- == 0) {
                return type.cast(layout.getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void settingsRowsShowAndWriteTheirValues() {
        MainActivity activity = launch();
        LinearLayout pointer = activity.findViewById(R.id.pointer_settings);
        LinearLayout gestures = activity.findViewById(R.id.gesture_settings);
        LinearLayout cursor = activity.findViewById(R.id.cursor_settings);
        assertEquals(5, pointer.getChildCount());
        assertEquals(5, gestures.getChildCount());
        assertEquals(5, cursor.getChildCount());
        // Each value row is a LinearLayout whose second child shows the formatted value; the
        // sensitivity default reads "2.6".
        TextView sensitivity = (TextView) child(pointer, LinearLayout.class, 0).getChildAt(1);
        assertEquals("2.6", sensitivity.getText().toString());
        assertTrue(child(pointer, Chip.class, 0).isChecked());
        assertFalse(child(gestures, Chip.class, 2).isChecked());
        // A dialog is already showing at launch; resetAndReminderDialogs shows it is the reminder.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // With the overlay permission granted, starting TouchpadService adds a CursorView window,
        // which must later follow the cursor-style setting.
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<TouchpadService> service = Robolectric.buildService(TouchpadService.class).create().startCommand(0, 1);
        CursorView cursorView = Fixtures.window(CursorView.class);
        assertNotNull(cursorView);

        Slider slider = child(pointer, Slider.class, 0);
        drag(slider, 0.4f, true);
        // Progress maps linearly onto sensitivity as 0.5 + 4.5 × progress / 100, so progress 40
        // stores 2.3, and the row shows the stored value with one decimal. The 5-point tolerance
        // allows for the slider not landing exactly on 40.
        assertEquals(40f, slider.getProgress(), 5f);
        assertEquals(0.5f + 4.5f * slider.getProgress() / 100f, prefs.getFloat("sensitivity", 0f), 0.001f);
        assertEquals(String.format(java.util.Locale.ROOT, "%.1f", prefs.getFloat("sensitivity", 0f)), sensitivity.getText().toString());

        // The third chip of the gesture group writes invert_scroll.
        child(gestures, Chip.class, 2).performClick();
        assertTrue(prefs.getBoolean("invert_scroll", false));
        ((RadioGroup) cursor.getChildAt(0)).check(100 + CursorView.STYLE_DOT);
        assertEquals(CursorView.STYLE_DOT, prefs.getInt("cursor_style", -1));
        assertEquals(CursorView.STYLE_DOT, cursorView.getStyle());
        service.destroy();
    }

    @Test
    public void startStopToggleBranches() {
        MainActivity activity = launch();
        View toggle = activity.findViewById(R.id.main_toggle);
        toggle.performClick();
        assertEquals(activity.getString(R.string.overlay_needed), toast());
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        toggle.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TouchpadService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("cmd", 0));
        assertEquals(activity.getString(R.string.touchpad_started), toast());
        ServiceController<TouchpadService> service = Robolectric.buildService(TouchpadService.class, started).create().startCommand(0, 1);

        toggle.performClick();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(TouchpadService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(activity.getString(R.string.touchpad_stopped), toast());
        service.destroy();
    }

    @Test
    public void testTapNeedsTheServiceAndTellsItsResult() {
        MainActivity activity = launch();
        View testTap = activity.findViewById(R.id.main_test_tap);
        testTap.performClick();
        assertEquals(activity.getString(R.string.test_tap_needs_service), toast());

        // The setting is a colon-separated list, and this app's entry sits after another one, so
        // it must be found inside the list rather than by matching the whole value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other/.Service:" + new ComponentName(activity, ControlService.class).flattenToShortString());
        testTap.performClick();
        assertEquals(activity.getString(R.string.test_tap_failed), toast());

        ControlService control = Fixtures.connectControlService();
        testTap.performClick();
        android.accessibilityservice.GestureDescription tap = gestures(control).get(0).description();
        android.graphics.Point size = app.util.ScreenUtil.getScreenSize(activity);
        assertEquals(size.x / 2f, Fixtures.ends(tap.getStroke(0))[0], 0.01f);
        assertEquals(size.y / 2f, Fixtures.ends(tap.getStroke(0))[1], 0.01f);
        gestures(control).get(0).callback().onCompleted(tap);
        assertEquals(activity.getString(R.string.test_tap_done), toast());
    }

    @Test
    public void resetAndReminderDialogs() {
        // Values stored before launch differ from the defaults, so the reset has something to
        // remove.
        prefs.edit().putFloat("sensitivity", 4f).putBoolean("invert_scroll", true).apply();
        MainActivity activity = launch();
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        // The reminder's positive button opens sponsor_url with ACTION_VIEW; idle runs the work it
        // posts.
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.idle();
        Intent sponsor = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sponsor.getAction());
        assertEquals(activity.getString(R.string.sponsor_url), sponsor.getDataString());

        activity.findViewById(R.id.main_reset).performClick();
        // Confirming the reset removes the stored values, raises revision from 0 to 1, and
        // rebuilds the rows, so sensitivity reads the default 2.6 again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.idle();
        assertFalse(prefs.contains("sensitivity"));
        assertEquals(1, prefs.getInt("revision", 0));
        assertEquals(activity.getString(R.string.settings_reset), toast());
        LinearLayout pointer = activity.findViewById(R.id.pointer_settings);
        assertEquals(5, pointer.getChildCount());
        assertEquals("2.6", ((TextView) child(pointer, LinearLayout.class, 0).getChildAt(1)).getText().toString());

        // ShadowAlertDialog.reset clears the last dialog so each check below sees only what the
        // new launch showed. The neutral button sets remind_mute, after which a launch shows no
        // dialog at all.
        ShadowAlertDialog.reset();
        launch();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Fixtures.idle();
        assertTrue(prefs.getBoolean("remind_mute", false));
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sliderMapsItsPositionOntoTheSettingsRange() {
        MainActivity activity = launch();
        LinearLayout pointer = activity.findViewById(R.id.pointer_settings);
        Slider pickup = child(pointer, Slider.class, 1);
        TextView label = (TextView) child(pointer, LinearLayout.class, 1).getChildAt(1);
        assertEquals("420 ms", label.getText().toString());
        assertEquals(28, pickup.getProgress());
        drag(pickup, 0.5f, true);
        assertEquals(50f, pickup.getProgress(), 5f);
        int ms = Math.round(200f + 800f * pickup.getProgress() / 100f);
        assertEquals(ms, prefs.getInt("pickup_ms", 0));
        assertEquals(ms + " ms", label.getText().toString());
    }

    @Test
    public void sliderShowsItsValueInABadgeKeptOnScreen() {
        MainActivity activity = launch();
        Slider slider = child((LinearLayout) activity.findViewById(R.id.pointer_settings), Slider.class, 0);
        // The badge has no callback while idle; it is attached only during a drag.
        app.bottombar.TextBadgeDrawable badge = slider.badge;
        assertNull(badge.getCallback());
        // A wide label at the right end would run past the screen edge.
        badge.minWidth = 100;
        drag(slider, 1.0f, false);
        assertNotNull(badge.getCallback());
        // While dragging, the badge shows the progress value and keeps the window's visible
        // display frame to clamp against.
        assertEquals(String.valueOf(slider.getProgress()), badge.text.toString());
        android.graphics.Rect frame = new android.graphics.Rect();
        slider.getWindowVisibleDisplayFrame(frame);
        assertEquals(frame, badge.displayFrame);
        // The badge's right edge on screen is its window x plus its bounds plus the offset. A
        // negative offset pulls the badge back so it ends layoutMargin inside the frame.
        float onScreenRight = badge.locationOnScreenX + badge.getBounds().right + badge.calculateOffset();
        assertTrue(badge.calculateOffset() < 0f);
        assertEquals(frame.right - badge.layoutMargin, onScreenRight, 0.01f);
        // The arrow moves against the shift, so it keeps pointing at the thumb.
        assertEquals(-badge.calculateOffset(), badge.drawableState.shapeAppearanceModel.bottomEdge.offset, 0.01f);
        // Lifting ends the drag and detaches the badge again.
        slider.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 0, slider.getWidth(), 0f));
        assertNull(badge.getCallback());
    }

    @Test
    public void firstStartLoadsEmojiMetadataInTheBackground() throws Exception {
        java.lang.reflect.Field started = androidx.appcompat.app.AppCompatActivity.class.getDeclaredField("emojiStarted");
        started.setAccessible(true);
        started.setBoolean(null, false);
        org.robolectric.shadows.ShadowLog.clear();
        launch();
        long end = System.currentTimeMillis() + 5000;
        while (org.robolectric.shadows.ShadowLog.getLogsForTag("EmojiCompat").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        org.robolectric.shadows.ShadowLog.LogItem item = org.robolectric.shadows.ShadowLog.getLogsForTag("EmojiCompat").get(0);
        assertEquals("EmojiCompat font provider not available on this device.", item.throwable.getMessage());
    }
}

/*
 * Robolectric tests that start TouchpadService through start commands and feed synthetic
 * MotionEvents into its overlay views. Each test then checks the cursor position, the gestures
 * dispatched through ControlService, the global actions performed and the toasts shown. One
 * ServiceController is built on the first start and reused, so later start calls deliver new
 * commands to the same service instance. Between gestures, pause advances the main looper clock.
 * completeAll finishes the recorded gestures by hand, because some pad output is held until
 * earlier output completes.
 */
package com.selletor.touchpad.service;

import static com.selletor.touchpad.Fixtures.ends;
import static com.selletor.touchpad.Fixtures.event;
import static com.selletor.touchpad.Fixtures.gestures;
import static com.selletor.touchpad.Fixtures.idle;
import static com.selletor.touchpad.Fixtures.window;
import static com.selletor.touchpad.Fixtures.windows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.selletor.touchpad.Fixtures;
import com.selletor.touchpad.ui.CursorView;
import com.selletor.touchpad.ui.HandleView;
import com.selletor.touchpad.ui.TouchpadView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class TouchpadServiceTest {
    /**
     * Null until the first start call in a test; JUnit builds a fresh test instance per test
     * method, so every test begins with a new service.
     */
    private ServiceController<TouchpadService> controller;

    @Before
    public void setUp() {
        // Reports the draw-over-apps permission as granted through the Robolectric settings
        // shadow, before any test starts the service.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // Runs after every test, including one whose assertion failed.
        Fixtures.resetState();
    }

    /**
     * Sends command cmd through the "cmd" extra and returns the service; each call in a test
     * reaches the same instance.
     */
    private TouchpadService start(int cmd) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TouchpadService.class).putExtra("cmd", cmd);
        if (this.controller == null) {
            // Only the first call creates the service, so onCreate runs once per test.
            this.controller = Robolectric.buildService(TouchpadService.class, intent).create();
        } else {
            // Replaces the intent that the next startCommand hands to the already created service.
            this.controller.withIntent(intent);
        }
        // Flags 0 and start id 1 are passed on every call.
        this.controller.startCommand(0, 1);
        idle();
        return this.controller.get();
    }

    /**
     * xy holds one x, y pair per finger still down, for example index 1 with 100, 100, 130, 100
     * for a second finger landing beside the first; the event is dispatched synchronously, so it
     * can be recycled right after.
     */
    private static void touch(View view, int action, int index, float... xy) {
        MotionEvent e = event(action, index, xy);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Advances the clock past the double-tap window and any pending pickup. */
    private static void pause(long ms) {
        // Runs main-looper tasks that fall due within ms of clock time, so delayed work of the pad
        // fires during the pause.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Three fingers land, move dx sideways together and lift one at a time. */
    private static void threeFingerSwipe(View pad, float dx) {
        // Each later event lists the coordinates of every finger still down; the pointer index
        // names the finger that lands or lifts.
        touch(pad, MotionEvent.ACTION_DOWN, 0, 100f, 100f);
        touch(pad, MotionEvent.ACTION_POINTER_DOWN, 1, 100f, 100f, 130f, 100f);
        touch(pad, MotionEvent.ACTION_POINTER_DOWN, 2, 100f, 100f, 130f, 100f, 160f, 100f);
        // All three fingers shift by dx in a single move; a dx of -60 yields back, while -20
        // yields no action.
        touch(pad, MotionEvent.ACTION_MOVE, 0, 100f + dx, 100f, 130f + dx, 100f, 160f + dx, 100f);
        touch(pad, MotionEvent.ACTION_POINTER_UP, 2, 100f + dx, 100f, 130f + dx, 100f, 160f + dx, 100f);
        touch(pad, MotionEvent.ACTION_POINTER_UP, 1, 100f + dx, 100f, 130f + dx, 100f);
        touch(pad, MotionEvent.ACTION_UP, 0, 100f + dx, 100f);
    }

    /**
     * Imitates the system finishing each recorded gesture; the recorded list is not cleared, so
     * earlier dispatches are completed again.
     */
    private static void completeAll(ControlService control) {
        for (org.robolectric.shadows.ShadowAccessibilityService.GestureDispatch d : gestures(control)) {
            if (d.callback() != null) {
                d.callback().onCompleted(d.description());
            }
        }
    }

    @Test
    public void padDrivesCursorAndInjectsGestures() {
        // Connected before the pad starts, so its gestures and global actions are recorded from
        // the first touch.
        ControlService control = Fixtures.connectControlService();
        TouchpadService service = start(1);
        assertNotNull(TouchpadService.instance);
        // Checked again after destroy, where it must be false.
        assertTrue(app.state.InjectionState.running);
        CursorView cursor = window(CursorView.class);
        TouchpadView pad = window(TouchpadView.class);
        assertNotNull(cursor);
        assertNotNull(pad);
        assertTrue(service.isPanelShown());

        // One finger moves the cursor.
        pause(1000);
        float x0 = cursor.getPointerX();
        float y0 = cursor.getPointerY();
        touch(pad, MotionEvent.ACTION_DOWN, 0, 100f, 100f);
        touch(pad, MotionEvent.ACTION_MOVE, 0, 130f, 100f);
        touch(pad, MotionEvent.ACTION_UP, 0, 130f, 100f);
        // A 30 px finger move must move the cursor by more than 30 px.
        assertTrue(cursor.getPointerX() > x0 + 30f);
        // The finger moved only sideways, so y must not change.
        assertEquals(y0, cursor.getPointerY(), 0.01f);
        // Cursor movement dispatches no gesture.
        assertTrue(gestures(control).isEmpty());

        // A tap clicks at the cursor.
        pause(1000);
        touch(pad, MotionEvent.ACTION_DOWN, 0, 100f, 100f);
        touch(pad, MotionEvent.ACTION_UP, 0, 100f, 100f);
        assertEquals(1, gestures(control).size());
        float[] tap = ends(gestures(control).get(0).description().getStroke(0));
        // ends gives startX, startY, endX, endY; a tap is a stroke that starts and ends at the
        // cursor.
        assertArrayEquals(new float[] {cursor.getPointerX(), cursor.getPointerY(), cursor.getPointerX(), cursor.getPointerY()}, tap, 0.01f);
        completeAll(control);

        // Two fingers scroll from the cursor by the travel times scroll_factor 1.6.
        pause(1000);
        touch(pad, MotionEvent.ACTION_DOWN, 0, 100f, 60f);
        touch(pad, MotionEvent.ACTION_POINTER_DOWN, 1, 100f, 60f, 140f, 60f);
        touch(pad, MotionEvent.ACTION_MOVE, 0, 100f, 90f, 140f, 90f);
        // The scroll is dispatched on the move itself, before any finger lifts.
        assertEquals(2, gestures(control).size());
        float[] scroll = ends(gestures(control).get(1).description().getStroke(0));
        // The fingers travelled 30 px down (60 to 90), and 30 × 1.6 = 48.
        assertEquals(48f, scroll[3] - scroll[1], 0.01f);
        // The scroll stroke starts at the cursor's y, not at the fingers'.
        assertEquals(cursor.getPointerY(), scroll[1], 0.01f);
        touch(pad, MotionEvent.ACTION_POINTER_UP, 1, 100f, 90f, 140f, 90f);
        touch(pad, MotionEvent.ACTION_UP, 0, 100f, 90f);
        completeAll(control);

        // Three fingers swiped left go back, lifted one at a time.
        pause(1000);
        threeFingerSwipe(pad, -60f);
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(control).getGlobalActionsPerformed());

        // A swipe down from the pad's top edge collapses it to the handle; a tap there reopens it.
        pause(1000);
        // The finger lands 5 px from the top edge and travels 95 px down.
        touch(pad, MotionEvent.ACTION_DOWN, 0, 100f, 5f);
        touch(pad, MotionEvent.ACTION_MOVE, 0, 100f, 50f);
        touch(pad, MotionEvent.ACTION_MOVE, 0, 100f, 100f);
        touch(pad, MotionEvent.ACTION_UP, 0, 100f, 100f);
        idle();
        assertFalse(service.isPanelShown());
        assertNull(window(TouchpadView.class));
        HandleView handle = window(HandleView.class);
        assertNotNull(handle);
        touch(handle, MotionEvent.ACTION_DOWN, 0, 5f, 5f);
        touch(handle, MotionEvent.ACTION_UP, 0, 5f, 5f);
        idle();
        assertTrue(service.isPanelShown());
        assertNull(window(HandleView.class));

        // Command 3 toggles the panel.
        start(3);
        assertFalse(service.isPanelShown());
        assertNotNull(window(HandleView.class));
        start(3);
        assertTrue(service.isPanelShown());

        // Destroying the service must remove every overlay window, clear instance and reset the
        // running flag.
        this.controller.destroy();
        assertTrue(windows().isEmpty());
        assertNull(TouchpadService.instance);
        assertFalse(app.state.InjectionState.running);
    }

    @Test
    public void delegateWarnsWithoutInjectionAndSendsDoubleTapsAndDrags() {
        // No ControlService is connected yet, so a tap has no way to inject.
        TouchpadService service = start(1);
        TouchpadView pad = window(TouchpadView.class);
        CursorView cursor = window(CursorView.class);
        String warning = service.getString(com.selletor.touchpad.R.string.accessibility_off);
        pause(1000);
        touch(pad, MotionEvent.ACTION_DOWN, 0, 100f, 100f);
        touch(pad, MotionEvent.ACTION_UP, 0, 100f, 100f);
        assertEquals(warning, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ControlService control = Fixtures.connectControlService();
        pause(1000);
        touch(pad, MotionEvent.ACTION_DOWN, 0, 100f, 100f);
        touch(pad, MotionEvent.ACTION_UP, 0, 100f, 100f);
        completeAll(control);
        // 100 ms is short enough that the second tap joins the first.
        pause(100);
        touch(pad, MotionEvent.ACTION_DOWN, 0, 100f, 100f);
        touch(pad, MotionEvent.ACTION_UP, 0, 100f, 100f);
        // The second dispatch holds two strokes, one per tap of the double tap.
        assertEquals(2, gestures(control).get(1).description().getStrokeCount());
        completeAll(control);
        // Clearing the shared recorded list makes later indexes start at 0 again.
        gestures(control).clear();

        // A resting finger picks up; the drag is injected live from the cursor.
        pause(1000);
        touch(pad, MotionEvent.ACTION_DOWN, 0, 100f, 100f);
        // Holding the finger still for 500 ms before moving turns the touch into a pickup.
        pause(500);
        float x = cursor.getPointerX();
        touch(pad, MotionEvent.ACTION_MOVE, 0, 110f, 100f);
        touch(pad, MotionEvent.ACTION_UP, 0, 110f, 100f);
        assertEquals(3, gestures(control).size());
        // The press stroke is marked to continue so that later steps extend the same held touch.
        assertTrue(gestures(control).get(0).description().getStroke(0).willContinue());
        float[] step = ends(gestures(control).get(1).description().getStroke(0));
        assertEquals(cursor.getPointerX(), step[2], 0.01f);
        assertTrue(step[2] > x);
        // The stroke at the lift does not continue, which releases the drag.
        assertFalse(gestures(control).get(2).description().getStroke(0).willContinue());

        // Once continuous drags are disabled, the drag is replayed as one stroke at the lift.
        gestures(control).clear();
        // A static flag, so its value outlives this test unless reset.
        app.gesture.DragSession.continuousDisabled = true;
        pause(1000);
        touch(pad, MotionEvent.ACTION_DOWN, 0, 100f, 100f);
        pause(500);
        touch(pad, MotionEvent.ACTION_MOVE, 0, 110f, 100f);
        touch(pad, MotionEvent.ACTION_MOVE, 0, 120f, 100f);
        // With continuous drags off, nothing is sent while the finger moves.
        assertTrue(gestures(control).isEmpty());
        touch(pad, MotionEvent.ACTION_UP, 0, 120f, 100f);
        assertEquals(1, gestures(control).size());
        assertEquals(cursor.getPointerX(), ends(gestures(control).get(0).description().getStroke(0))[2], 0.01f);

        // Injection going away while the pad runs is told at once.
        org.robolectric.shadows.ShadowToast.reset();
        // Unbinding the control service while the pad runs must show the same warning as at the
        // start.
        control.onUnbind(new Intent());
        assertEquals(warning, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void padGestureRules() {
        ControlService control = Fixtures.connectControlService();
        TouchpadService service = start(1);
        TouchpadView pad = window(TouchpadView.class);
        CursorView cursor = window(CursorView.class);
        // Mode 0 is MODE_PRIVATE.
        android.content.SharedPreferences prefs = service.getSharedPreferences("vtp", 0);

        // The band on the right edge scrolls and leaves the cursor; the band side follows the setting.
        float x = cursor.getPointerX();
        float y = cursor.getPointerY();
        // x = 300 lies in the right band; the finger moves 30 px down.
        touch(pad, MotionEvent.ACTION_DOWN, 0, 300f, 50f);
        touch(pad, MotionEvent.ACTION_MOVE, 0, 300f, 80f);
        touch(pad, MotionEvent.ACTION_UP, 0, 300f, 80f);
        assertEquals(y, cursor.getPointerY(), 0.01f);
        // The band move produced one scroll gesture and no cursor motion.
        assertEquals(1, gestures(control).size());
        prefs.edit().putBoolean("band_left", true).putBoolean("invert_scroll", true).apply();
        // The new band side and inversion apply only after the service reloads its preferences.
        service.reloadPreferences();
        touch(pad, MotionEvent.ACTION_DOWN, 0, 300f, 50f);
        touch(pad, MotionEvent.ACTION_MOVE, 0, 300f, 80f);
        touch(pad, MotionEvent.ACTION_UP, 0, 300f, 80f);
        // With the band now on the left, the same touch at x = 300 moves the cursor instead, and
        // no gesture is added.
        assertTrue(cursor.getPointerY() > y);
        assertEquals(1, gestures(control).size());

        // On the left band, scrolling is inverted by the setting; output waits while one is in flight.
        touch(pad, MotionEvent.ACTION_DOWN, 0, 20f, 50f);
        touch(pad, MotionEvent.ACTION_MOVE, 0, 20f, 80f);
        // The first scroll was never completed, so this band scroll is held back and the count
        // stays 1.
        assertEquals(1, gestures(control).size());
        completeAll(control);
        // One more pixel of travel: the finger has now gone from 50 to 81 in all.
        touch(pad, MotionEvent.ACTION_MOVE, 0, 20f, 81f);
        touch(pad, MotionEvent.ACTION_UP, 0, 20f, 81f);
        float[] scroll = ends(gestures(control).get(1).description().getStroke(0));
        // 31 px of travel, inverted and multiplied by 1.6, gives -49.6.
        assertEquals(-31f * 1.6f, scroll[3] - scroll[1], 0.01f);
        completeAll(control);
        service.hidePanel();
        // The handle is placed on the same side as the band.
        assertEquals(HandleView.SIDE_LEFT, window(HandleView.class).getSide());
        service.showPanel();
        idle();

        // With tap_to_click off a tap does nothing; a two-finger tap and a hold that never moves
        // are long presses.
        gestures(control).clear();
        prefs.edit().putBoolean("tap_to_click", false).apply();
        pause(1000);
        touch(pad, MotionEvent.ACTION_DOWN, 0, 100f, 100f);
        touch(pad, MotionEvent.ACTION_UP, 0, 100f, 100f);
        assertTrue(gestures(control).isEmpty());
        // A two-finger tap: the second finger lands and lifts with no movement.
        touch(pad, MotionEvent.ACTION_DOWN, 0, 100f, 100f);
        touch(pad, MotionEvent.ACTION_POINTER_DOWN, 1, 100f, 100f, 140f, 100f);
        touch(pad, MotionEvent.ACTION_POINTER_UP, 1, 100f, 100f, 140f, 100f);
        touch(pad, MotionEvent.ACTION_UP, 0, 100f, 100f);
        // A single finger held still for 500 ms and lifted without moving.
        touch(pad, MotionEvent.ACTION_DOWN, 0, 100f, 100f);
        pause(500);
        touch(pad, MotionEvent.ACTION_UP, 0, 100f, 100f);
        assertEquals(2, gestures(control).size());
        // Both long presses are sent as 650 ms strokes.
        assertEquals(650L, gestures(control).get(0).description().getStroke(0).getDuration());
        assertEquals(650L, gestures(control).get(1).description().getStroke(0).getDuration());

        // A short three-finger move sends no system action.
        threeFingerSwipe(pad, -20f);
        assertTrue(shadowOf(control).getGlobalActionsPerformed().isEmpty());
    }
}

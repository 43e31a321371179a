/*
 * Shared test set-up: a connected ControlService on the Robolectric host, the gestures it recorded,
 * the overlay windows shown, pointer events, and a reset of the app's static state between tests.
 */
package com.selletor.touchpad;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.GestureDescription;
import android.os.Looper;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.selletor.touchpad.service.ControlService;
import com.selletor.touchpad.service.TouchpadService;

import app.gesture.DragSession;
import app.gesture.GestureInjector;
import app.state.InjectionState;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public final class Fixtures {
    private Fixtures() {
    }

    public static ControlService connectControlService() {
        ControlService service = Robolectric.setupService(ControlService.class);
        service.onServiceConnected();
        return service;
    }

    public static List<ShadowAccessibilityService.GestureDispatch> gestures(ControlService service) {
        return shadowOf(service).getGesturesDispatched();
    }

    public static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The first overlay window of the given type, or null. */
    public static <T extends View> T window(Class<T> type) {
        for (View view : windows()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** The stroke's start and end point: {x0, y0, x1, y1}. */
    public static float[] ends(GestureDescription.StrokeDescription stroke) {
        float[] p = stroke.getPath().approximate(0.5f);
        return new float[] {p[1], p[2], p[p.length - 2], p[p.length - 1]};
    }

    /** A touch event now with pointers 0..n-1 at the given x, y pairs; index is the acting pointer. */
    public static MotionEvent event(int action, int index, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), n, props, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void resetState() {
        ControlService.instance = null;
        TouchpadService.instance = null;
        InjectionState.running = false;
        DragSession.continuousDisabled = false;
        DragSession.replayFallback = false;
        GestureInjector.dispatching = false;
    }
}

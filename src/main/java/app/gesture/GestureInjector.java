/*
 * Injects gestures through the connected ControlService. Taps, double taps, long presses and
 * scroll strokes set dispatching while they are in flight; CallbackAdapter kind 0 clears it when
 * their result comes back, and TouchpadView holds scroll output until then. Every dispatch returns
 * false when no ControlService is connected or the system refuses the gesture.
 */
package app.gesture;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.graphics.Path;

import com.selletor.touchpad.service.ControlService;

public final class GestureInjector {
    public static final Object LOCK = new Object();
    public static volatile boolean dispatching;

    private GestureInjector() {
    }

    public static boolean dispatchTap(float x, float y, AccessibilityService.GestureResultCallback callback) {
        return dispatchTracked(new GestureDescription.Builder().addStroke(point(x, y, 0L, 50L)).build(), callback);
    }

    /** Two taps 120 ms apart in one gesture. */
    public static boolean dispatchDoubleTap(float x, float y) {
        return dispatchTracked(new GestureDescription.Builder()
                .addStroke(point(x, y, 0L, 50L))
                .addStroke(point(x, y, 120L, 50L))
                .build(), null);
    }

    public static boolean dispatchLongPress(float x, float y) {
        return dispatchTracked(new GestureDescription.Builder().addStroke(point(x, y, 0L, 650L)).build(), null);
    }

    /** A straight stroke from (x, y) by (dx, dy), as one step of a scroll. */
    public static boolean dispatchScroll(float x, float y, float dx, float dy) {
        Path path = new Path();
        path.moveTo(x, y);
        path.lineTo(x + dx, y + dy);
        return dispatchTracked(new GestureDescription.Builder()
                .addStroke(new GestureDescription.StrokeDescription(path, 0L, 160L)).build(), null);
    }

    /** Dispatches a drag stroke, or a step of one, without touching dispatching. */
    public static boolean dispatchStroke(GestureDescription.StrokeDescription stroke,
                                         AccessibilityService.GestureResultCallback callback) {
        ControlService service = ControlService.instance;
        return service != null
                && service.dispatchGesture(new GestureDescription.Builder().addStroke(stroke).build(), callback, null);
    }

    private static boolean dispatchTracked(GestureDescription gesture, AccessibilityService.GestureResultCallback callback) {
        ControlService service = ControlService.instance;
        if (service == null) {
            return false;
        }
        synchronized (LOCK) {
            dispatching = true;
            boolean accepted = service.dispatchGesture(gesture, new CallbackAdapter(callback, 0), null);
            if (!accepted) {
                dispatching = false;
            }
            return accepted;
        }
    }

    private static GestureDescription.StrokeDescription point(float x, float y, long start, long duration) {
        Path path = new Path();
        path.moveTo(x, y);
        return new GestureDescription.StrokeDescription(path, start, duration);
    }
}

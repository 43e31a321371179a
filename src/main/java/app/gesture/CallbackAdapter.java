/*
 * Hands a dispatched gesture's result on by kind. Kind 0 clears GestureInjector.dispatching, since
 * the scroll or tap in flight is over, and passes the result to the wrapped callback if there is
 * one. Kind 1 hands TRUE on completion and FALSE on cancel to a Function1 callback. Any other kind
 * reports a cancelled step to the ContinuousDragSession that dispatched it.
 */
package app.gesture;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;

import kotlin.jvm.functions.Function1;

public final class CallbackAdapter extends AccessibilityService.GestureResultCallback {
    public final int kind;
    public final Object callback;

    public CallbackAdapter(Object obj, int i) {
        this.kind = i;
        this.callback = obj;
    }

    @Override
    public final void onCompleted(GestureDescription gestureDescription) {
        report(gestureDescription, true);
    }

    @Override
    public final void onCancelled(GestureDescription gestureDescription) {
        report(gestureDescription, false);
    }

    private void report(GestureDescription gestureDescription, boolean completed) {
        Object callback = this.callback;
        switch (this.kind) {
            case 0:
                GestureInjector.dispatching = false;
                if (callback instanceof CallbackAdapter) {
                    ((CallbackAdapter) callback).report(gestureDescription, completed);
                }
                break;
            case 1:
                ((Function1<Object, Object>) callback).invoke(completed ? Boolean.TRUE : Boolean.FALSE);
                break;
            default:
                if (!completed) {
                    ((ContinuousDragSession) callback).fallBack();
                }
                break;
        }
    }
}

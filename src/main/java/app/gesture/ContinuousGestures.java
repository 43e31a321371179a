/*
 * Tells whether strokes can be continued across dispatches (StrokeDescription.continueStroke),
 * which the platform offers from API 26.
 */
package app.gesture;

import android.os.Build;

public final class ContinuousGestures {
    private ContinuousGestures() {
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 26;
    }
}

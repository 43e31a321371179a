/*
 * Stand-in for AndroidX's ContextCompat: startForegroundService starts a service as a
 * foreground service.
 */
package androidx.core.content;

import android.content.Context;
import android.content.Intent;

public final class ContextCompat {
    private ContextCompat() {
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}

/*
 * Stand-in for AndroidX's ContextCompat (minified H.d_2): j starts a service as a foreground
 * service.
 */
package H;

import android.content.Context;
import android.content.Intent;

public final class d_2 {
    private d_2() {
    }

    public static void j(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}

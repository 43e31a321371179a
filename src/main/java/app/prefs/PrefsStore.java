/*
 * Holds the app's settings: the "vtp" preferences file that the main screen writes, the touchpad
 * reads on every gesture and BootReceiver reads at boot.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {
    public final SharedPreferences sharedPreferences;

    public PrefsStore(Context context) {
        this.sharedPreferences = context.getApplicationContext()
                .getSharedPreferences("vtp", Context.MODE_PRIVATE);
    }
}

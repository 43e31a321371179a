/*
 * Stand-in for emoji2's metadata loader callback (minified Z0.a_2), which also carries the default
 * config lookup l: a config exists only when a system package provides an emoji font provider.
 * Both outcomes are logged; no font is parsed.
 */
package Z0;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.util.Log;

import androidx.emoji2.text.g;
import androidx.emoji2.text.q_2;

public class a_2 {
    private static final String TAG = "EmojiCompat";

    public static g l(Context context) {
        Intent query = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        for (ResolveInfo info : context.getPackageManager().queryIntentContentProviders(query, 0)) {
            ProviderInfo provider = info.providerInfo;
            if (provider != null && provider.applicationInfo != null
                    && (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return new g(new q_2(provider.authority));
            }
        }
        return null;
    }

    public void onLoaded(String authority) {
        Log.i(TAG, "emoji font provider found: " + authority);
    }

    public void C(Throwable throwable) {
        Log.w(TAG, "emoji metadata not loaded", throwable);
    }
}

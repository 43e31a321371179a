/*
 * Stand-in for emoji2's DefaultEmojiCompatConfig: create finds a config only when a system package
 * provides an emoji font provider.
 */
package androidx.emoji2.text;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

public final class DefaultEmojiCompatConfig {
    private DefaultEmojiCompatConfig() {
    }

    public static FontRequestEmojiCompatConfig create(Context context) {
        Intent query = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        for (ResolveInfo info : context.getPackageManager().queryIntentContentProviders(query, 0)) {
            ProviderInfo provider = info.providerInfo;
            if (provider != null && provider.applicationInfo != null
                    && (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                // Unlike emoji2, which builds a font request from the provider's package and
                // signing certificates, this stub passes only the authority.
                return new FontRequestEmojiCompatConfig(
                        new FontRequestEmojiCompatConfig.FontRequestMetadataLoader(provider.authority));
            }
        }
        return null;
    }
}

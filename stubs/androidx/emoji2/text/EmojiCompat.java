/*
 * Stand-in for emoji2's EmojiCompat: only its metadata repo loader type and the loader callback,
 * which logs both outcomes; no font is parsed.
 */
package androidx.emoji2.text;

import android.util.Log;

public final class EmojiCompat {
    private static final String TAG = "EmojiCompat";

    private EmojiCompat() {
    }

    public interface MetadataRepoLoader {
        void load(MetadataRepoLoaderCallback callback);
    }

    public static class MetadataRepoLoaderCallback {
        public void onLoaded(String authority) {
            Log.i(TAG, "emoji font provider found: " + authority);
        }

        public void onFailed(Throwable throwable) {
            Log.w(TAG, "emoji metadata not loaded", throwable);
        }
    }
}

/*
 * Stand-in for an unnamed loader callback of emoji2 (minified androidx.emoji2.text.l_2; in the
 * library it has no name): it hands the outcome to the app's callback and shuts the load's
 * executor down.
 */
package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

public final class l_2 extends EmojiCompat.MetadataRepoLoaderCallback {
    private final EmojiCompat.MetadataRepoLoaderCallback callback;
    private final ThreadPoolExecutor executor;

    public l_2(EmojiCompat.MetadataRepoLoaderCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onLoaded(String authority) {
        try {
            this.callback.onLoaded(authority);
        } finally {
            this.executor.shutdown();
        }
    }
}

/*
 * Stand-in for emoji2's FontRequestEmojiCompatConfig: it holds the metadata repo loader. Its
 * FontRequestMetadataLoader takes its executor under its lock and reports the font provider
 * through it. No font is parsed.
 */
package androidx.emoji2.text;

import java.util.concurrent.Executor;

public final class FontRequestEmojiCompatConfig {
    public final EmojiCompat.MetadataRepoLoader metadataLoader;

    public FontRequestEmojiCompatConfig(EmojiCompat.MetadataRepoLoader metadataLoader) {
        this.metadataLoader = metadataLoader;
    }

    public static final class FontRequestMetadataLoader implements EmojiCompat.MetadataRepoLoader {
        public final Object lock = new Object();
        public Executor executor;
        private final String authority;

        public FontRequestMetadataLoader(String authority) {
            this.authority = authority;
        }

        @Override
        public void load(EmojiCompat.MetadataRepoLoaderCallback callback) {
            Executor executor;
            synchronized (this.lock) {
                executor = this.executor;
            }
            executor.execute(() -> callback.onLoaded(this.authority));
        }
    }
}

/*
 * Stand-in for emoji2's EmojiCompatInitializer: its BackgroundDefaultLoader keeps the application
 * context and runs the load, StatusRunnable kind 1, on a one-thread executor.
 */
package androidx.emoji2.text;

import android.content.Context;

import app.touchpad.controls.StatusRunnable;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class EmojiCompatInitializer {
    private EmojiCompatInitializer() {
    }

    public static final class BackgroundDefaultLoader {
        public final Context context;

        public BackgroundDefaultLoader(Context context) {
            this.context = context.getApplicationContext();
        }

        public void load(EmojiCompat.MetadataRepoLoaderCallback callback) {
            ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque<>());
            executor.execute(new StatusRunnable(this, callback, executor, 1));
        }
    }
}

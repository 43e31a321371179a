/*
 * Stand-in for AppCompat's AppCompatActivity: a plain Activity. On the first activity creation in
 * the process it starts the emoji metadata load in the background, as AppCompat's emoji2 start-up
 * does.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.os.Bundle;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiCompatInitializer;

public class AppCompatActivity extends Activity {
    private static boolean emojiStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!emojiStarted) {
            emojiStarted = true;
            new EmojiCompatInitializer.BackgroundDefaultLoader(this)
                    .load(new EmojiCompat.MetadataRepoLoaderCallback());
        }
    }
}

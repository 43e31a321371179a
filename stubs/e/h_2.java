/*
 * Stand-in for AppCompat's AppCompatActivity (minified e.h_2): a plain Activity. On the first
 * activity creation in the process it starts the emoji metadata load in the background, as
 * AppCompat's emoji2 start-up does.
 */
package e;

import android.app.Activity;
import android.os.Bundle;

public class h_2 extends Activity {
    private static boolean emojiStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!emojiStarted) {
            emojiStarted = true;
            new B.g(this).a(new Z0.a_2());
        }
    }
}

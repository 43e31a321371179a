/*
 * Stand-in for emoji2's loader callback (minified androidx.emoji2.text.l_2): it hands the outcome
 * to the app's callback and shuts the load's executor down.
 */
package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

public final class l_2 {
    private final Z0.a_2 callback;
    private final ThreadPoolExecutor executor;

    public l_2(Z0.a_2 callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    public void onLoaded(String authority) {
        try {
            this.callback.onLoaded(authority);
        } finally {
            this.executor.shutdown();
        }
    }
}

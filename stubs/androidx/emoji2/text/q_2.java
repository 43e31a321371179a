/*
 * Stand-in for emoji2's font-request metadata loader (minified androidx.emoji2.text.q_2): it takes
 * its executor f under the lock d and reports the font provider through it. No font is parsed.
 */
package androidx.emoji2.text;

import java.util.concurrent.Executor;

public final class q_2 implements j_2 {
    public final Object d = new Object();
    public Executor f;
    private final String authority;

    public q_2(String authority) {
        this.authority = authority;
    }

    @Override
    public void v(l_2 callback) {
        Executor executor;
        synchronized (this.d) {
            executor = this.f;
        }
        executor.execute(() -> callback.onLoaded(this.authority));
    }
}

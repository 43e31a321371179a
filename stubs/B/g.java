/*
 * Stand-in for emoji2's background metadata loader (minified B.g): it keeps the application
 * context in b_2 and runs the load, StatusRunnable kind 1, on a one-thread executor.
 */
package B;

import android.content.Context;

import app.touchpad.controls.StatusRunnable;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class g {
    public final Context b_2;

    public g(Context context) {
        this.b_2 = context.getApplicationContext();
    }

    public void a(Z0.a_2 callback) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque<>());
        executor.execute(new StatusRunnable(this, callback, executor, 1));
    }
}

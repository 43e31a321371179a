/*
 * Runs one deferred task chosen by kind. Kind 0 ends a drag test: it clears the running flag and
 * turns the ball's counters, the halfway sample and the session type into a status message. The
 * other kind sets up emoji-compat metadata loading on a supplied executor and reports either the
 * result or the failure to a callback.
 */
package app.touchpad.controls;

import android.widget.TextView;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback;
import androidx.emoji2.text.EmojiCompatInitializer.BackgroundDefaultLoader;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.FontRequestEmojiCompatConfig.FontRequestMetadataLoader;
import androidx.emoji2.text.l_2;

import com.selletor.touchpad.DragTestActivity;
import com.selletor.touchpad.R;
import com.selletor.touchpad.ui.BallView;

import app.gesture.DragSession;

import java.util.concurrent.ThreadPoolExecutor;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class StatusRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public StatusRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                DragTestActivity dragTestActivity = (DragTestActivity) this.first;
                Ref.IntRef movesMidFlight = (Ref.IntRef) this.second;
                DragSession session = (DragSession) this.third;
                int midFlightMoves = movesMidFlight.element;
                // Both values are read before running is cleared, so the report uses the finished
                // drag's data.
                boolean continuous = session.isContinuous();
                dragTestActivity.running = false;
                dragTestActivity.updateButtons();
                BallView ball = dragTestActivity.ball;
                if (ball == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ball");
                    throw null;
                }
                TextView status = dragTestActivity.status;
                if (status == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                String string;
                // The checks run in order. No down event gives one message. No move gives another.
                // More than one down reports the count. Travel under 40dp reuses the no-move
                // message. Only then is success reported with the moves and distance.
                if (ball.getDownCount() == 0) {
                    string = dragTestActivity.getString(R.string.drag_no_down);
                } else if (ball.getMoveCount() != 0) {
                    if (ball.getDownCount() > 1) {
                        string = dragTestActivity.getString(R.string.drag_many_downs, Integer.valueOf(ball.getDownCount()));
                    } else if (!(ball.getTravelled() < dragTestActivity.getResources().getDisplayMetrics().density * 40.0F)) {
                        string = dragTestActivity.getString(R.string.drag_moved, Integer.valueOf(ball.getMoveCount()),
                                Float.valueOf(ball.getTravelled()));
                        // A continuous drag adds a line only when moves were already seen halfway.
                        // A non-continuous drag always adds its own line. A continuous drag with 0
                        // halfway moves adds nothing.
                        if (continuous && midFlightMoves > 0) {
                            String extra = dragTestActivity.getString(R.string.drag_continuous, Integer.valueOf(midFlightMoves));
                            string = string + "\n" + extra;
                        } else if (!continuous) {
                            String extra = dragTestActivity.getString(R.string.drag_replayed);
                            string = string + "\n" + extra;
                        }
                    } else {
                        string = dragTestActivity.getString(R.string.drag_no_move);
                    }
                } else {
                    string = dragTestActivity.getString(R.string.drag_no_move);
                }
                status.setText(string);
                break;
            }
            default: {
                BackgroundDefaultLoader loader = (BackgroundDefaultLoader) this.first;
                MetadataRepoLoaderCallback callback = (MetadataRepoLoaderCallback) this.second;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) this.third;
                try {
                    FontRequestEmojiCompatConfig config = DefaultEmojiCompatConfig.create(loader.context);
                    // A null config is raised as an exception so that the catch below handles it
                    // like any other failure.
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontRequestMetadataLoader metadataLoader = (FontRequestMetadataLoader) config.metadataLoader;
                    // The executor is assigned while holding metadataLoader.lock, so it is set under
                    // the same lock as the other fields guarded by that object.
                    synchronized (metadataLoader.lock) {
                        metadataLoader.executor = executor;
                    }
                    config.metadataLoader.load(new l_2(callback, executor));
                } catch (Throwable e) {
                    // On failure the callback gets the throwable and the executor is shut down, so
                    // no idle worker thread is left behind.
                    callback.onFailed(e);
                    executor.shutdown();
                }
                break;
            }
        }
    }
}

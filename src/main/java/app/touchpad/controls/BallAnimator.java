/*
 * Advances an injected horizontal drag one step per run by re-posting itself on the activity's
 * handler. After the last step it finishes the session and schedules StatusRunnable to report the
 * result. stepCounter and movesMidFlight are shared with the click handler that created them.
 */
package app.touchpad.controls;

import com.selletor.touchpad.DragTestActivity;
import com.selletor.touchpad.ui.BallView;

import app.gesture.DragSession;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class BallAnimator implements Runnable {

    public final Ref.IntRef stepCounter;

    public final DragSession session;

    public final float startX;

    public final float endX;

    public final float lineY;

    public final Ref.IntRef movesMidFlight;

    public final DragTestActivity activity;

    public BallAnimator(Ref.IntRef stepCounter, DragSession session, float startX, float endX, float lineY, Ref.IntRef movesMidFlight, DragTestActivity activity) {
        this.stepCounter = stepCounter;
        this.session = session;
        this.startX = startX;
        this.endX = endX;
        this.lineY = lineY;
        this.movesMidFlight = movesMidFlight;
        this.activity = activity;
    }

    // Moves the drag in 12 steps; the ball's move count is sampled at the halfway step.
    @Override // java.lang.Runnable
    public final void run() {
        Ref.IntRef counter = this.stepCounter;
        // The counter is incremented before division, so steps 1..12 give fractions 1/12..1. For
        // example, with startX 100 and endX 650, step 6 moves to 375 and step 12 reaches exactly
        // endX.
        float fraction = (float) ++counter.element / 12;
        float startX = this.startX;
        this.session.move((this.endX - startX) * fraction + startX, this.lineY);
        int step = counter.element;
        Ref.IntRef movesMidFlight = this.movesMidFlight;
        DragTestActivity dragTestActivity = this.activity;
        if (step == 6) {
            BallView ballView = dragTestActivity.ball;
            if (ballView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ball");
                throw null;
            }
            movesMidFlight.element = ballView.getMoveCount();
        }
        if (counter.element < 12) {
            // Steps are 55ms apart, so all twelve take about 605ms after the first one.
            dragTestActivity.handler.postDelayed(this, 55L);
        } else {
            this.session.finish(true);
            // The 450ms delay leaves time for the ball to receive the final events before its
            // counters are read.
            dragTestActivity.handler.postDelayed(new StatusRunnable(dragTestActivity, movesMidFlight, this.session, 0), 450L);
        }
    }
}

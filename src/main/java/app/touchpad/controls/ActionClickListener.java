/*
 * Handles the drag-test screen's buttons by kind. Kind 0 resets the ball counters and the status
 * line. Kind 1 starts a single scripted horizontal drag across the ball. Any other kind closes the
 * activity. A drag hands its session and two shared counters to BallAnimator, which later passes
 * them to StatusRunnable to report the outcome. The activity's running flag stops a second drag
 * from starting while one is in progress.
 */
package app.touchpad.controls;

import android.view.View;
import android.widget.TextView;

import com.selletor.touchpad.DragTestActivity;
import com.selletor.touchpad.R;
import com.selletor.touchpad.service.ControlService;
import com.selletor.touchpad.ui.BallView;

import app.gesture.ContinuousDragSession;
import app.gesture.ContinuousGestures;
import app.gesture.DragSession;
import app.gesture.SimpleDrag;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final DragTestActivity activity;

    public ActionClickListener(DragTestActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                DragTestActivity dragTestActivity = this.activity;
                BallView ball = dragTestActivity.ball;
                if (ball == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ball");
                    throw null;
                }
                ball.resetCounters();
                // Clearing this flag lets the next drag try the continuous session again.
                DragSession.continuousDisabled = false;
                TextView status = dragTestActivity.status;
                if (status == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                status.setText(dragTestActivity.getString(R.string.drag_ready));
                dragTestActivity.updateButtons();
                break;
            }
            case 1: {
                DragTestActivity dragTestActivity = this.activity;
                // Clicks while running is set are ignored, so overlapping drags cannot share the
                // ball counters.
                if (!dragTestActivity.running) {
                    // Without a running ControlService no drag is started. The status shows the
                    // same message StatusRunnable uses when no touch-down reached the ball.
                    if (ControlService.instance == null) {
                        TextView status = dragTestActivity.status;
                        if (status == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("status");
                            throw null;
                        }
                        status.setText(dragTestActivity.getString(R.string.drag_no_down));
                    } else {
                        // running is set before anything is posted. StatusRunnable clears it after
                        // the drag has been reported.
                        dragTestActivity.running = true;
                        BallView ball = dragTestActivity.ball;
                        if (ball == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("ball");
                            throw null;
                        }
                        ball.resetCounters();
                        dragTestActivity.updateButtons();
                        int[] location = new int[2];
                        ball.getLocationOnScreen(location);
                        // The ball's local coordinates plus the view's screen position give the
                        // absolute point the injected drag must start on.
                        float startX = ball.getBx() + location[0];
                        float lineY = ball.getBy() + location[1];
                        // The drag runs 200dp to the right. For example, at density 2.75 that is
                        // 550px past startX.
                        float endX = dragTestActivity.getResources().getDisplayMetrics().density * 200.0F + startX;
                        // A continuous session is used only when it is supported and has not been
                        // disabled. Otherwise SimpleDrag is used.
                        DragSession session = ContinuousGestures.isSupported() && !DragSession.continuousDisabled
                                ? new ContinuousDragSession()
                                : new SimpleDrag();
                        session.start(startX, lineY);
                        // stepCounter is advanced by BallAnimator. movesMidFlight receives the
                        // move count sampled halfway through and is later read by StatusRunnable.
                        Ref.IntRef stepCounter = new Ref.IntRef();
                        Ref.IntRef movesMidFlight = new Ref.IntRef();
                        BallAnimator animator = new BallAnimator(stepCounter, session, startX, endX, lineY, movesMidFlight, dragTestActivity);
                        // The first step runs 120ms after the drag starts on the same handler, and
                        // the animator re-posts itself from there.
                        dragTestActivity.handler.postDelayed(animator, 120L);
                    }
                }
                break;
            }
            default:
                this.activity.finish();
                break;
        }
    }
}

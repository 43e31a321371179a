/*
 * Drives DragTestActivity, reached through MainActivity's drag-test button, and checks the status
 * text it builds from the BallView's touch counters. One test runs the scripted drag on the main
 * looper's clock and counts the gestures the connected ControlService records. The other feeds
 * synthetic touches to the ball and runs StatusRunnable directly to check each status rule. The
 * Robolectric host records strokes but delivers no touches, so the ball only counts events the
 * test dispatches itself.
 */
package com.selletor.touchpad;

import static com.selletor.touchpad.Fixtures.event;
import static com.selletor.touchpad.Fixtures.gestures;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;

import com.selletor.touchpad.service.ControlService;
import com.selletor.touchpad.ui.BallView;

import app.gesture.ContinuousDragSession;
import app.gesture.DragSession;
import app.gesture.SimpleDrag;
import app.touchpad.controls.StatusRunnable;

import java.time.Duration;

import kotlin.jvm.internal.Ref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DragTestActivityTest {
    @After
    public void tearDown() {
        Fixtures.resetState();
    }

    private static DragTestActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_drag_test).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Opening through the button checks that the started intent targets DragTestActivity, and
        // that same intent then builds the activity.
        assertEquals(DragTestActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DragTestActivity.class, intent).setup().get();
    }

    private static void touch(BallView ball, int action, float x, float y) {
        // Going through dispatchTouchEvent makes the ball count these as real touches. Each event
        // comes from MotionEvent.obtain's pool and is recycled after use.
        MotionEvent e = event(action, 0, x, y);
        ball.dispatchTouchEvent(e);
        e.recycle();
    }

    private static String status(DragTestActivity activity) {
        return activity.status.getText().toString();
    }

    @Test
    public void scriptedDragRunsAndReports() {
        DragTestActivity activity = open();
        Button start = activity.findViewById(R.id.drag_start);
        assertEquals(activity.getString(R.string.drag_ready), status(activity));

        // One down on the ball's centre raises its counter; reset must bring both the counter and
        // the stats line, which starts with the down count, back to 0.
        touch(activity.ball, MotionEvent.ACTION_DOWN, activity.ball.getBx(), activity.ball.getBy());
        activity.findViewById(R.id.drag_reset).performClick();
        assertEquals(0, activity.ball.getDownCount());
        assertTrue(activity.stats.getText().toString().startsWith("按下 0"));

        // Without a connected ControlService the run never starts, and the status reports no down.
        start.performClick();
        assertEquals(activity.getString(R.string.drag_no_down), status(activity));
        assertFalse(activity.running);

        ControlService control = Fixtures.connectControlService();
        start.performClick();
        assertTrue(activity.running);
        assertFalse(start.isEnabled());
        // After 120 + 10 × 55 = 670 ms, 12 gestures are recorded and the run is still going; 55 +
        // 450 = 505 ms more bring the total to 14, end the run and enable the start button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120 + 10 * 55));
        assertEquals(12, gestures(control).size());
        assertTrue(activity.running);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(55 + 450));
        // The host records the strokes but delivers no touches to the ball.
        assertEquals(14, gestures(control).size());
        assertFalse(activity.running);
        assertTrue(start.isEnabled());
        // With no touches reaching the ball, the final report is the same no-down message as
        // without a service.
        assertEquals(activity.getString(R.string.drag_no_down), status(activity));

        activity.findViewById(R.id.drag_close).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * path holds x, y pairs: the first pair is sent as a down, each later pair as a move, and the
     * last pair again as the up; an empty path sends nothing. midFlight goes to StatusRunnable in
     * a Kotlin IntRef, and the returned report is the status text it writes.
     */
    private static String report(DragTestActivity activity, DragSession session, int midFlight, float... path) {
        BallView ball = activity.ball;
        ball.resetCounters();
        if (path.length > 0) {
            touch(ball, MotionEvent.ACTION_DOWN, path[0], path[1]);
            for (int i = 2; i < path.length; i += 2) {
                touch(ball, MotionEvent.ACTION_MOVE, path[i], path[i + 1]);
            }
            touch(ball, MotionEvent.ACTION_UP, path[path.length - 2], path[path.length - 1]);
        }
        Ref.IntRef mid = new Ref.IntRef();
        mid.element = midFlight;
        new StatusRunnable(activity, mid, session, 0).run();
        return status(activity);
    }

    @Test
    public void statusRules() {
        DragTestActivity activity = open();
        float x = activity.ball.getBx();
        float y = activity.ball.getBy();
        SimpleDrag replayed = new SimpleDrag();
        ContinuousDragSession live = new ContinuousDragSession();

        // A down without a move, or one moving only 10 px, both count as no move.
        assertEquals(activity.getString(R.string.drag_no_down), report(activity, replayed, 0));
        assertEquals(activity.getString(R.string.drag_no_move), report(activity, replayed, 0, x, y));
        assertEquals(activity.getString(R.string.drag_no_move), report(activity, replayed, 0, x, y, x + 10, y));

        // Two downs report the many-downs message with count 2, even though a 60 px move follows
        // the second down.
        BallView ball = activity.ball;
        ball.resetCounters();
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        touch(ball, MotionEvent.ACTION_UP, x, y);
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        touch(ball, MotionEvent.ACTION_MOVE, x + 60, y);
        new StatusRunnable(activity, new Ref.IntRef(), replayed, 0).run();
        assertEquals(activity.getString(R.string.drag_many_downs, 2), status(activity));

        // A path with two moves ending 60 px from its start reports 2 and 60. The second line
        // depends on the session: SimpleDrag adds the replay note, and the continuous session adds
        // its note with the midFlight count 1. With midFlight 0 it adds nothing.
        String moved = activity.getString(R.string.drag_moved, 2, 60f);
        assertEquals(moved + "\n" + activity.getString(R.string.drag_replayed),
                report(activity, replayed, 0, x, y, x + 30, y, x + 60, y));
        assertEquals(moved + "\n" + activity.getString(R.string.drag_continuous, 1),
                report(activity, live, 1, x, y, x + 30, y, x + 60, y));
        assertEquals(moved, report(activity, live, 0, x, y, x + 30, y, x + 60, y));
    }
}

/*
 * Checks gesture injection against Robolectric's accessibility service shadow, which records each
 * dispatched gesture but never completes it by itself. Each test connects a ControlService through
 * Fixtures, drives GestureInjector or a drag session, then reads the recorded strokes and fires
 * their callbacks by hand to act as the host's completion or cancellation. The dispatching,
 * continuousDisabled and replayFallback flags are static and outlive a test, so tearDown clears
 * them.
 */
package app.gesture;

import static com.selletor.touchpad.Fixtures.ends;
import static com.selletor.touchpad.Fixtures.gestures;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accessibilityservice.GestureDescription;

import com.selletor.touchpad.Fixtures;
import com.selletor.touchpad.service.ControlService;

import java.util.List;

import kotlin.jvm.functions.Function1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccessibilityService.GestureDispatch;

@RunWith(RobolectricTestRunner.class)
public class GestureInjectionTest {
    @After
    public void tearDown() {
        // ControlService.instance is static too; a service left connected here would make the
        // no-service test dispatch.
        Fixtures.resetState();
    }

    /**
     * The assertions only ever inspect the first stroke of each recorded gesture.
     */
    private static GestureDescription.StrokeDescription stroke(GestureDispatch dispatch) {
        return dispatch.description().getStroke(0);
    }

    @Test
    public void tapAndDragsReachTheHostAtTheirPoints() {
        ControlService service = Fixtures.connectControlService();
        Boolean[] result = new Boolean[1];
        // dispatchTap returns true once the gesture is handed to the service; the lambda copies
        // the host's boolean result into result[0] so it can be checked after onCompleted fires.
        assertTrue(GestureInjector.dispatchTap(120f, 340f, new CallbackAdapter((Function1<Object, Object>) r -> result[0] = (Boolean) r, 1)));
        // The flag stays set until the callback runs; firing onCompleted is what clears it.
        assertTrue(GestureInjector.dispatching);
        GestureDispatch tap = gestures(service).get(0);
        // A tap is a zero-length stroke: it starts and ends at (120, 340).
        assertArrayEquals(new float[] {120f, 340f, 120f, 340f}, ends(stroke(tap)), 0.01f);
        tap.callback().onCompleted(tap.description());
        assertEquals(Boolean.TRUE, result[0]);
        assertFalse(GestureInjector.dispatching);

        // SimpleDrag only records its moves, so the count stays at 1 (the tap) until finish adds
        // one stroke from (10, 20) straight to (110, 40), skipping (60, 20).
        DragSession simple = new SimpleDrag();
        simple.start(10f, 20f);
        simple.move(60f, 20f);
        simple.move(110f, 40f);
        assertEquals(1, gestures(service).size());
        simple.finish(true);
        assertEquals(2, gestures(service).size());
        assertArrayEquals(new float[] {10f, 20f, 110f, 40f}, ends(stroke(gestures(service).get(1))), 0.01f);

        // A continuous session dispatches as it goes: start, one move and finish add gestures 2 to
        // 4, for 5 in all. Only the last stroke ends the touch; the move stroke runs from (200,
        // 300) to (250, 310).
        DragSession live = new ContinuousDragSession();
        live.start(200f, 300f);
        live.move(250f, 310f);
        live.finish(true);
        List<GestureDispatch> all = gestures(service);
        assertEquals(5, all.size());
        assertTrue(stroke(all.get(2)).willContinue());
        assertArrayEquals(new float[] {200f, 300f, 250f, 310f}, ends(stroke(all.get(3))), 0.01f);
        assertTrue(stroke(all.get(3)).willContinue());
        assertFalse(stroke(all.get(4)).willContinue());
        assertTrue(live.isContinuous());
    }

    @Test
    public void cancelledContinuousStepFallsBackToReplay() {
        // Gesture 0 is the session start and gesture 1 is the move that gets cancelled.
        ControlService service = Fixtures.connectControlService();
        ContinuousDragSession live = new ContinuousDragSession();
        live.start(200f, 300f);
        live.move(240f, 300f);
        GestureDispatch step = gestures(service).get(1);
        step.callback().onCancelled(step.description());
        assertTrue(DragSession.continuousDisabled);
        assertTrue(DragSession.replayFallback);
        assertFalse(live.isContinuous());

        // Once the fallback is on, moves no longer dispatch; finish replays the whole drag as one
        // closing stroke from the first point (200, 300) to the latest (300, 320).
        live.move(300f, 320f);
        assertEquals(2, gestures(service).size());
        live.finish(true);
        GestureDescription.StrokeDescription replay = stroke(gestures(service).get(2));
        assertFalse(replay.willContinue());
        assertArrayEquals(new float[] {200f, 300f, 300f, 320f}, ends(replay), 0.01f);
    }

    @Test
    public void nothingIsDispatchedWithoutAConnectedService() {
        // With no connected service nothing is dispatched, and a continuous drag does not trip
        // continuousDisabled, so a missing service is not treated as a cancellation.
        assertFalse(GestureInjector.dispatchTap(1f, 1f, null));
        assertFalse(GestureInjector.dispatching);
        ContinuousDragSession live = new ContinuousDragSession();
        live.start(5f, 5f);
        live.move(50f, 5f);
        live.finish(true);
        assertFalse(DragSession.continuousDisabled);
    }
}

/*
 * Records the drag's path and injects it as one stroke when it is committed, 16 ms a recorded
 * step, so the target sees the whole drag only after the finger lifts.
 */
package app.gesture;

import android.accessibilityservice.GestureDescription;
import android.graphics.Path;

public class SimpleDrag extends DragSession {
    private final Path path = new Path();
    private int steps;

    @Override
    public void start(float x, float y) {
        this.path.reset();
        this.path.moveTo(x, y);
        this.steps = 0;
    }

    @Override
    public void move(float x, float y) {
        this.path.lineTo(x, y);
        this.steps++;
    }

    @Override
    public void finish(boolean commit) {
        if (commit) {
            long duration = Math.min(100L + 16L * this.steps, GestureDescription.getMaxGestureDuration());
            GestureInjector.dispatchStroke(new GestureDescription.StrokeDescription(this.path, 0L, duration), null);
        }
    }

    @Override
    public boolean isContinuous() {
        return false;
    }

    @Override
    public boolean supportsContinuous() {
        return false;
    }
}

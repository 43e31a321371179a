/*
 * Injects the drag while it happens: each step dispatches a stroke that continues the previous one
 * (willContinue), so the target sees the finger stay down, and finish lifts it. When the system
 * cancels a step, the session falls back: it sets continuousDisabled and replayFallback, stops
 * injecting steps, and a committed finish replays the recorded path as one stroke.
 */
package app.gesture;

import android.accessibilityservice.GestureDescription;
import android.graphics.Path;

import com.selletor.touchpad.service.ControlService;

public final class ContinuousDragSession extends SimpleDrag {
    private static final long STEP_MS = 40L;
    private GestureDescription.StrokeDescription stroke;
    private float lastX;
    private float lastY;
    private volatile boolean fellBack;

    @Override
    public void start(float x, float y) {
        super.start(x, y);
        this.fellBack = false;
        Path down = new Path();
        down.moveTo(x, y);
        this.stroke = new GestureDescription.StrokeDescription(down, 0L, STEP_MS, true);
        this.lastX = x;
        this.lastY = y;
        send();
    }

    @Override
    public void move(float x, float y) {
        super.move(x, y);
        step(x, y, true);
    }

    @Override
    public void finish(boolean commit) {
        if (this.fellBack) {
            super.finish(commit);
        } else {
            // Lift the finger where it is; an uncommitted drag ends in place too, as nothing
            // may stay pressed.
            step(this.lastX, this.lastY, false);
        }
    }

    private void step(float x, float y, boolean willContinue) {
        if (this.fellBack || this.stroke == null) {
            return;
        }
        Path segment = new Path();
        segment.moveTo(this.lastX, this.lastY);
        segment.lineTo(x, y);
        this.stroke = this.stroke.continueStroke(segment, 0L, STEP_MS, willContinue);
        this.lastX = x;
        this.lastY = y;
        send();
    }

    private void send() {
        // Without a connected service nothing is injected, and that is no sign against live drags.
        if (ControlService.instance != null
                && !GestureInjector.dispatchStroke(this.stroke, new CallbackAdapter(this, 2))) {
            fallBack();
        }
    }

    /** A step was cancelled or refused: later drags use SimpleDrag, and this one replays. */
    final void fallBack() {
        this.fellBack = true;
        DragSession.continuousDisabled = true;
        DragSession.replayFallback = true;
    }

    @Override
    public boolean isContinuous() {
        return !this.fellBack;
    }

    @Override
    public boolean supportsContinuous() {
        return true;
    }
}

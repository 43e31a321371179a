/*
 * One injected drag, fed with screen points. continuousDisabled makes callers choose SimpleDrag
 * until it is cleared (a reset does that); replayFallback records that the system has cancelled a
 * continued stroke on this device, so live drags are not to be relied on.
 */
package app.gesture;

public abstract class DragSession {
    public static volatile boolean continuousDisabled;
    public static volatile boolean replayFallback;

    public abstract void start(float x, float y);

    public abstract void move(float x, float y);

    /** Ends the drag; commit false drops it. */
    public abstract void finish(boolean commit);

    /** True when this drag reached the target live, step by step, rather than replayed. */
    public abstract boolean isContinuous();

    /** True for a session kind that injects while the finger moves. */
    public abstract boolean supportsContinuous();
}

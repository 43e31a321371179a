/*
 * Turns raw touch events into touchpad gestures and reports them to a host Delegate, drawing the
 * active mode as feedback. onTouchEvent sends each action to a DOWN, pointer-down, MOVE,
 * pointer-up or UP handler, and the mode field decides which step and finisher run. Scroll and
 * band share the accX/accY accumulator, which emitScroll drains. A pickup timer is posted on a
 * single-finger DOWN and removed on any extra finger, lift, cancel or detach; if it fires it
 * switches to MODE_DRAG. The view does nothing until both setPrefs and setDelegate have been
 * called.
 */
package com.selletor.touchpad.ui;

import app.prefs.PrefsStore;

import app.gesture.DragSession;
import app.gesture.GestureInjector;

import util.MathUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The touchpad surface. One finger moves the pointer (tap = click, quick second
 * tap = double-click); a finger resting without moving past the pickup delay
 * arms a drag. Two fingers scroll (a two-finger tap is a long-press), three
 * fingers make system gestures, and a strip along one edge is a dedicated
 * scroll band.
 */
public final class TouchpadView extends View {

    /**
     * Gesture modes held in mode and reported through Delegate.onMode; onMove and onUp switch on
     * them, and onDraw tints the pad for any value other than MODE_IDLE.
     */
    public static final int MODE_IDLE = 0;
    public static final int MODE_MOVE = 1;
    public static final int MODE_SCROLL = 2;
    public static final int MODE_DRAG = 3;
    public static final int MODE_SYSTEM = 4;
    public static final int MODE_BAND = 5;

    /** Four-way system-gesture directions handed to {@link Delegate#onSystem}. */
    public static final int DIR_UP = 1;
    public static final int DIR_DOWN = 2;
    public static final int DIR_LEFT = 3;
    public static final int DIR_RIGHT = 4;

    /**
     * Share of the pad width, measured from the chosen edge, that forms the scroll band. For
     * example, on a 1000 px pad with the band on the right, a DOWN at x ≥ 780 enters MODE_BAND.
     */
    public static final float BAND_FRACTION = 0.22f;

    /** Host glue: pointer motion, clicks, scroll, drag, system gestures and feedback. */
    public interface Delegate {
        /** Relative cursor motion, already scaled. */
        void onCursorDelta(float dx, float dy);
        /** Writes the current on-screen pointer position into {@code out}. */
        void cursor(PointF out);
        /** A tap; {@code doubleTap} is set for a quick second tap. */
        void onTap(boolean doubleTap);
        /** Long-press (also sent for a two-finger tap). */
        void onLongPress();
        /** Scroll travel in pad px; {@code end} marks lift. */
        void onScroll(float dx, float dy, boolean end);
        /** Starts a new drag at the pointer. */
        DragSession newDrag();
        /** True while the host refuses to arm a hold. */
        default boolean holdLocked() { return false; }
        /** Three-finger swipe in one of the DIR_* directions. */
        void onSystem(int dir);
        /** Downward swipe starting at the top edge. */
        void onCollapse();
        /** A finger touched ({@code true}) or left ({@code false}) the pad. */
        default void onPadDown(boolean down) { }
        /** Current gesture mode (one of the MODE_* values). */
        void onMode(int mode);
        /** Short haptic. */
        void buzz(long ms);
        void warnNoInjection();
    }

    /** Pad travel after which a contact counts as a move. */
    private final float touchSlop = 9f * getResources().getDisplayMetrics().density;
    /** Drag travel below which an armed drag ends as a long-press instead. */
    private final float replaySlop = 6f;
    /**
     * Read once at construction; the dp-based sizes below are computed from it, so they must stay
     * declared after it.
     */
    private final float density = getResources().getDisplayMetrics().density;

    // ── pad geometry (dp → px) ──
    private final float chunkPx = 24 * density;
    /**
     * A one-finger stroke that starts within this distance of the top can become a collapse in
     * finishTap.
     */
    private final float edgeStrip = 26 * density;
    /**
     * Minimum centroid offset along the dominant axis for finishSystem to report a direction;
     * shorter three-finger strokes send nothing.
     */
    private final float systemMin = 34 * density;

    // ── tunables + delegate ──
    private PrefsStore prefs;
    /**
     * onTouchEvent ignores all events while either prefs or delegate is null.
     */
    private Delegate delegate;
    /**
     * Read by onDown to classify a DOWN, and by onDraw to place the band and the chip.
     */
    private boolean bandLeftSide;

    // ── gesture state ──
    private int mode = MODE_IDLE;
    /**
     * Uptime of the first DOWN; finishTap and finishScroll time the gesture from it, so a
     * two-finger tap is measured from the first finger.
     */
    private long startTime;
    /**
     * Event time of the previous pointer step, used to turn travel into speed for acceleration.
     */
    private long lastMoveUptime;
    /**
     * Uptime of the last reported tap; zeroed whenever the next tap must not count as a double.
     */
    private long lastTapUptime;
    /**
     * Summed path length rather than straight-line distance from padDown, so wiggling in place
     * still crosses the slop.
     */
    private float padTravel;
    /**
     * Once set, it blocks the tap, the two-finger tap and the pickup for this gesture.
     */
    private boolean moved;
    private boolean holdArmed;      // set when the pickup timer arms a drag
    /**
     * Path length while dragging; finishDrag compares it with replaySlop.
     */
    private float dragTravel;
    /**
     * Created only on the first real motion after a hold arms, so a hold that never moves has no
     * session.
     */
    private DragSession drag;
    /**
     * Stored as pointer IDs, not indices; each handler resolves them with findPointerIndex and
     * skips the event when the pointer is gone.
     */
    private int primaryId = MotionEvent.INVALID_POINTER_ID;
    private int scrollId = MotionEvent.INVALID_POINTER_ID;
    private final PointF padDown = new PointF();
    private final PointF padPrev = new PointF();
    private final PointF scrollPrev = new PointF();
    private final PointF scrollDown = new PointF();
    /**
     * Pending scroll distance shared by two-finger scroll and the band. emitScroll clears it, and
     * every entry into those modes clears it too.
     */
    private float accX, accY;
    /**
     * Three-finger centroid offset from sysDown, replaced rather than summed on each move.
     */
    private float sysDx, sysDy;
    private final PointF sysDown = new PointF();
    /**
     * Reused for centroids and for the cursor position read back from the delegate, so events
     * allocate no points.
     */
    private final PointF scratch = new PointF();

    // ── view ──
    // Grid dots and the filled amber field of an active gesture.
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {{
        setColor(Color.argb(26, 255, 255, 255)); setStrokeWidth(1f);
    }};
    /**
     * Fill for the whole pad in every active mode except drag, which uses dragPaint.
     */
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG) {{
        setColor(Color.argb(38, 255, 197, 61)); setStyle(Style.FILL);
    }};
    private final Paint dragPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {{
        setColor(Color.argb(52, 255, 184, 77)); setStyle(Style.FILL);
    }};
    private final Paint touchDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {{
        setColor(Color.argb(110, 255, 255, 255)); setStyle(Style.FILL);
    }};
    // Band fill, also reused for the grip marks.
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {{
        setColor(Color.argb(28, 255, 255, 255));      // frosted band
        setStyle(Style.FILL);
    }};
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {{
        setColor(Color.argb(70, 255, 255, 255));      // band divider
        setStrokeWidth(1.5f * density);
    }};
    /**
     * The colour set here is replaced in every onDraw according to the mode.
     */
    private final Paint chipPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {{
        setColor(Color.argb(60, 255, 255, 255));      // mode chip
        setStyle(Style.FILL);
    }};
    private final Paint chipText = new Paint(Paint.ANTI_ALIAS_FLAG) {{
        setColor(Color.argb(225, 255, 255, 255));
        setTextSize(10.5f * density);
    }};
    /**
     * Last touch or centroid position for the feedback dot; -1 hides the dot.
     */
    private float touchX = -1f, touchY = -1f;

    // Fires after the pickup delay while a single finger rests without moving.
    private final Runnable pickUpRunnable = new Runnable() {
        // Posted by armPickUp. Because every extra finger, lift, cancel and detach removes it, it
        // fires only for a single finger that stays down through the whole delay.
        @Override public void run() { runPickUp(TouchpadView.this); }
    };

    /**
     * Previous band position; band steps are measured from it rather than from padPrev.
     */
    private final PointF bandPrev = new PointF();

    public TouchpadView(Context context) {
        this(context, null);
    }

    public TouchpadView(Context context, AttributeSet set) {
        super(context, set);
    }

    public void setPrefs(PrefsStore prefs) { this.prefs = prefs; }
    public PrefsStore getPrefs() { return prefs; }
    public void setDelegate(Delegate d) { this.delegate = d; }
    public Delegate getDelegate() { return delegate; }
    /**
     * Redraws only on a real change, since the band and chip positions depend on the side.
     */
    public void setBandLeftSide(boolean left) {
        if (bandLeftSide != left) { bandLeftSide = left; invalidate(); }
    }
    public boolean getBandLeftSide() { return bandLeftSide; }

    /**
     * Returns true whatever the superclass does; nothing here calls it, so gestures reach the host
     * only through the delegate.
     */
    @Override
    public boolean performClick() { super.performClick(); return true; }
    @Override public void onDetachedFromWindow() { removeCallbacks(pickUpRunnable); super.onDetachedFromWindow(); }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Copied to a local so one event uses one store throughout.
        PrefsStore cfg = prefs;
        // Returning false leaves ACTION_DOWN unconsumed, so the framework delivers no further
        // events of that stream to this view.
        if (cfg == null || delegate == null) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> onDown(e, cfg);
            case MotionEvent.ACTION_POINTER_DOWN -> onPointerDown(e, cfg);
            case MotionEvent.ACTION_MOVE -> onMove(e, cfg);
            case MotionEvent.ACTION_POINTER_UP -> onPointerUp(e, cfg);
            case MotionEvent.ACTION_UP -> onUp(e, cfg);
            // Cancel drops any armed hold without committing it, sends no tap or scroll, and
            // returns to idle.
            case MotionEvent.ACTION_CANCEL -> reset();
        }
        return true;
    }

    // ── DOWN ──
    private void onDown(MotionEvent e, PrefsStore cfg) {
        // Starts a new gesture by resetting every per-gesture field, so state from a cancelled
        // gesture or lost pointers does not carry over.
        if (delegate != null) delegate.onPadDown(true);
        primaryId = e.getPointerId(0);
        padDown.set(e.getX(), e.getY());
        padPrev.set(e.getX(), e.getY());
        touchX = e.getX(); touchY = e.getY();
        // Uses uptime, the same clock as MotionEvent event times, so later time differences line
        // up.
        startTime = lastMoveUptime = SystemClock.uptimeMillis();
        moved = false; holdArmed = false;
        padTravel = 0f; dragTravel = 0f;
        accX = accY = 0f;
        // A DOWN inside the band enters MODE_BAND without arming the pickup, so resting in the
        // band never starts a drag. The width check skips the band before layout. For example,
        // with w = 1000 and the band on the left, any x ≤ 220 hits.
        float x = e.getX(); int w = getWidth(); boolean left = bandLeftSide;
        if (w > 0) {
            float band = MathUtils.coerceAtMost(BAND_FRACTION, 0.5f);
            if (left ? x <= w * band : x >= w * (1f - band)) {
                mode = MODE_BAND;
                bandPrev.set(e.getX(), e.getY());
                if (delegate != null) delegate.onMode(MODE_BAND);
                invalidate();
                return;
            }
        }
        // Otherwise the gesture starts as pointer motion. The pickup delay comes from "pickup_ms",
        // 420 ms by default.
        mode = MODE_MOVE;
        if (delegate != null) delegate.onMode(MODE_MOVE);
        // Arm the tap-and-hold pickup.
        armPickUp(cfg.sharedPreferences.getInt("pickup_ms", 420));
        invalidate();
    }

    // ── MOVE ──
    private void onMove(MotionEvent e, PrefsStore cfg) {
        // Routes by mode, not by pointer count; extra fingers change the mode only in
        // onPointerDown. Moves in MODE_IDLE are ignored.
        switch (mode) {
            case MODE_BAND -> bandStep(e, cfg);
            case MODE_MOVE -> movePointer(e, cfg);
            case MODE_SCROLL -> scrollStep(e, cfg);
            case MODE_DRAG -> dragMove(e, cfg);
            case MODE_SYSTEM -> systemStep(e);
            default -> { }
        }
    }

    /**
     * The band scrolls by its own finger's travel. accX and accY grow from the first step, even
     * before the slop is crossed.
     */
    private void bandStep(MotionEvent e, PrefsStore cfg) {
        int idx = e.findPointerIndex(primaryId); if (idx < 0) return;
        float x = e.getX(idx), y = e.getY(idx);
        touchX = x; touchY = y;
        float dx = x - bandPrev.x, dy = y - bandPrev.y;
        bandPrev.set(x, y);
        accX += dx; accY += dy;
        // Unlike movePointer, the slop test looks at one step's length, so slow creeping can stay
        // below it while accX still grows; the first large step then releases all of it.
        if (!moved && Math.hypot(dx, dy) > touchSlop * 0.5) moved = true;
        if (!moved) return;
        // While GestureInjector.dispatching is set, nothing is emitted but distance keeps
        // accumulating, and it goes out on the first step after the flag clears.
        if (!GestureInjector.dispatching && Math.hypot(accX, accY) >= chunkPx * 0.6f) {
            emitScroll(false);
        }
        invalidate();
    }

    /**
     * Each step's delta from padPrev is scaled by speed and sent to onCursorDelta. padTravel grows
     * by path length, so crossing touchSlop disables the tap and the pickup.
     */
    private void movePointer(MotionEvent e, PrefsStore cfg) {
        int idx = e.findPointerIndex(primaryId); if (idx < 0) return;
        float x = e.getX(idx), y = e.getY(idx);
        touchX = x; touchY = y;
        float ddx = x - padPrev.x, ddy = y - padPrev.y;
        padPrev.set(x, y);
        float travel = (float) Math.hypot(ddx, ddy);
        // Steps under 0.01 px return before the timing update, so jitter does not shorten the next
        // time interval; padPrev is still updated.
        if (travel <= 0.01f) return;
        padTravel += travel;
        if (!moved && padTravel > touchSlop) moved = true;
        long dtMs = e.getEventTime() - lastMoveUptime;
        // Clamping to 1 ms avoids dividing by zero when two events share a timestamp.
        if (dtMs < 1) dtMs = 1;
        lastMoveUptime = e.getEventTime();
        float speed = travel / dtMs;
        float s = scaleFor(speed, cfg);
        if (delegate != null) delegate.onCursorDelta(ddx * s, ddy * s);
        invalidate();
    }

    /**
     * Speed is in px per ms. With acceleration on, gain rises linearly to 85% extra at 2.2 px/ms
     * and stays flat above that. With base 2.6, a speed of 1.1 gives t = 0.5 and scale 2.6 × 1.425
     * ≈ 3.71; a speed of 4 is limited to t = 1, giving ≈ 4.81.
     */
    private float scaleFor(float speed, PrefsStore cfg) {
        float base = cfg.sharedPreferences.getFloat("sensitivity", 2.6f);
        if (!cfg.sharedPreferences.getBoolean("accel", true) || speed <= 0f) return base;
        float t = MathUtils.coerceAtMost(speed / 2.2f, 1f);
        return base * (1f + 0.85f * t);
    }

    /**
     * Follows the midpoint of the two tracked fingers. The slop test uses straight-line distance
     * from scrollDown; once moved, it emits in chunkPx steps. At density 2 (48 px chunk), a steady
     * 10 px per event emits on every fifth event.
     */
    private void scrollStep(MotionEvent e, PrefsStore cfg) {
        int i0 = e.findPointerIndex(primaryId), i1 = e.findPointerIndex(scrollId);
        // If either finger is missing from this event, the step is skipped and scrollPrev is left
        // unchanged.
        if (i0 < 0 || i1 < 0) return;
        float cx = (e.getX(i0) + e.getX(i1)) * 0.5f, cy = (e.getY(i0) + e.getY(i1)) * 0.5f;
        touchX = cx; touchY = cy;
        float dx = cx - scrollPrev.x, dy = cy - scrollPrev.y;
        scrollPrev.set(cx, cy);
        accX += dx; accY += dy; padTravel += (float) Math.hypot(dx, dy);
        if (!moved && Math.hypot(cx - scrollDown.x, cy - scrollDown.y) > touchSlop) moved = true;
        if (moved && !GestureInjector.dispatching && Math.hypot(accX, accY) >= chunkPx) {
            emitScroll(false);
        }
        invalidate();
    }

    /**
     * Multiplies pending distance by "scroll_factor", negated when "invert_scroll" is set, then
     * clears it. For example, accY = 50 with factor 1.6 sends 80, or -80 inverted.
     */
    private void emitScroll(boolean end) {
        PrefsStore cfg = prefs; if (cfg == null) return;
        if (accX == 0f && accY == 0f) return;
        float k = cfg.sharedPreferences.getFloat("scroll_factor", 1.6f)
                * (cfg.sharedPreferences.getBoolean("invert_scroll", false) ? -1f : 1f);
        if (delegate != null) delegate.onScroll(accX * k, accY * k, end);
        accX = accY = 0f;
    }

    /**
     * Moves the cursor as movePointer does, then reads the cursor back from the delegate and feeds
     * that screen position, not pad coordinates, to the DragSession. The session starts at the
     * already moved cursor on the first real motion.
     */
    private void dragMove(MotionEvent e, PrefsStore cfg) {
        int idx = e.findPointerIndex(primaryId); if (idx < 0) return;
        float x = e.getX(idx), y = e.getY(idx);
        touchX = x; touchY = y;
        float ddx = x - padPrev.x, ddy = y - padPrev.y;
        padPrev.set(x, y);
        float travel = (float) Math.hypot(ddx, ddy);
        if (travel <= 0.01f) return;
        dragTravel += travel;
        long dtMs = e.getEventTime() - lastMoveUptime;
        if (dtMs < 1) dtMs = 1;
        lastMoveUptime = e.getEventTime();
        float speed = travel / dtMs;
        float s = scaleFor(speed, cfg);
        if (delegate != null) delegate.onCursorDelta(ddx * s, ddy * s);
        if (delegate != null) delegate.cursor(scratch);
        Delegate d = delegate;
        if (d == null) return;
        if (drag == null) {
            DragSession started = d.newDrag();
            started.start(scratch.x, scratch.y);
            drag = started;
            // Travel is restarted from this first step, so movement before the session existed is
            // not counted.
            dragTravel = travel;
        }
        if (drag != null) drag.move(scratch.x, scratch.y);
        invalidate();
    }

    // ── POINTER DOWN / UP ──
    private void onPointerDown(MotionEvent e, PrefsStore cfg) {
        // Any second finger ends the chance of a pickup. The band ignores extra fingers entirely.
        removeCallbacks(pickUpRunnable);
        if (mode == MODE_BAND) return;
        // Another finger landing releases an armed hold.
        if (holdArmed) { if (drag != null) drag.finish(false); drag = null; holdArmed = false; }
        // Three or more fingers switch to system mode from whatever mode was active; the starting
        // centroid uses only the first three pointers.
        if (e.getPointerCount() >= 3) {
            mode = MODE_SYSTEM;
            centroid(e, 3, sysDown);
            sysDx = 0f; sysDy = 0f;
            if (delegate != null) delegate.onMode(MODE_SYSTEM);
            invalidate();
            return;
        }
        // The finger that just landed becomes the scroll partner of primaryId. The two-finger
        // centroid seeds both scrollPrev and scrollDown.
        scrollId = e.getPointerId(e.getActionIndex());
        mode = MODE_SCROLL;
        centroid(e, 2, scratch);
        scrollPrev.set(scratch.x, scratch.y);
        scrollDown.set(scratch.x, scratch.y);
        // Clearing moved lets a brief still two-finger touch count as a two-finger tap, even if
        // the first finger had moved.
        accX = accY = 0f; moved = false;
        touchX = scratch.x; touchY = scratch.y;
        if (delegate != null) delegate.onMode(MODE_SCROLL);
        invalidate();
    }

    /**
     * Decides what the fingers still down become. IDs are collected without the lifting one
     * because the event still contains it.
     */
    private void onPointerUp(MotionEvent e, PrefsStore cfg) {
        int lifting = e.getPointerId(e.getActionIndex());
        if (mode == MODE_BAND) {
            // In band mode, only the lift or loss of the band finger ends the band; other fingers
            // are ignored.
            if (lifting == primaryId || e.findPointerIndex(primaryId) < 0) {
                finishBand();
            }
            return;
        }
        ArrayList<Integer> remaining = new ArrayList<>(2);
        int count = e.getPointerCount();
        for (int i = 0; i < count; i++) {
            int id = e.getPointerId(i);
            if (id != lifting) remaining.add(id);
        }
        switch (remaining.size()) {
            case 0 -> { }
            case 1 -> {
                // Pending scroll above 2 px is flushed as an ending step before one finger is
                // left.
                if (mode == MODE_SCROLL && Math.hypot(accX, accY) > 2.0) {
                    emitScroll(true);
                }
                // A still two-finger touch is a two-finger tap once its first finger lifts.
                if (mode == MODE_SCROLL && !moved) {
                    finishScroll(cfg);
                }
                // After a system gesture, one remaining finger keeps MODE_SYSTEM, so the final
                // lift still runs finishSystem.
                if (mode == MODE_SYSTEM) {
                    break;
                }
                // Fall back to moving the pointer with the remaining finger.
                int id = remaining.get(0);
                int i = e.findPointerIndex(id);
                if (i >= 0) {
                    primaryId = id;
                    padPrev.set(e.getX(i), e.getY(i));
                }
                scrollId = MotionEvent.INVALID_POINTER_ID;
                mode = MODE_MOVE;
                moved = true;                      // the later lift is never a tap
                lastTapUptime = 0L;                // no double-tap across this lift
                if (delegate != null) delegate.onMode(MODE_MOVE);
            }
            // Two or more fingers left continue as a scroll using the first two remaining IDs; a
            // system gesture that loses a finger stays one, so the final lift runs finishSystem.
            default -> {
                if (mode == MODE_SYSTEM) {
                    break;
                }
                // Keep any two remaining fingers as a scroll.
                primaryId = remaining.get(0);
                scrollId = remaining.get(1);
                int i0 = e.findPointerIndex(primaryId), i1 = e.findPointerIndex(scrollId);
                if (i0 >= 0 && i1 >= 0) {
                    scratch.set((e.getX(i0) + e.getX(i1)) * 0.5f, (e.getY(i0) + e.getY(i1)) * 0.5f);
                    scrollPrev.set(scratch); scrollDown.set(scratch);
                }
                accX = accY = 0f; moved = true;
                mode = MODE_SCROLL;
                if (delegate != null) delegate.onMode(MODE_SCROLL);
            }
        }
        // Leaves no pickup pending after any change in finger count.
        removeCallbacks(pickUpRunnable);
    }

    // ── UP ──
    private void onUp(MotionEvent e, PrefsStore cfg) {
        // The per-mode finisher runs before mode returns to idle, because finishers read this
        // gesture's moved, accX and sysDx state.
        removeCallbacks(pickUpRunnable);
        if (delegate != null) delegate.onPadDown(false);
        switch (mode) {
            case MODE_MOVE -> finishTap(e, cfg);
            case MODE_SCROLL -> finishScroll(cfg);
            case MODE_BAND -> finishBand();
            case MODE_DRAG -> finishDrag();
            case MODE_SYSTEM -> finishSystem();
            default -> { }
        }
        touchX = touchY = -1f;
        mode = MODE_IDLE;
        if (delegate != null) delegate.onMode(MODE_IDLE);
        invalidate();
    }

    /**
     * A collapse needs a start within edgeStrip of the top, more than 60 dp downward from DOWN to
     * UP, and over 40 dp of path; it takes priority over taps. Otherwise a tap needs at most 400
     * ms and no slop crossing.
     */
    private void finishTap(MotionEvent e, PrefsStore cfg) {
        Delegate d = delegate;
        if (d == null) return;
        long dtMs = SystemClock.uptimeMillis() - startTime;
        // Swipe down from the top edge to collapse.
        if (padDown.y <= edgeStrip && e.getY() - padDown.y > 60f * density && padTravel > 40f * density) {
            drag = null;
            d.buzz(14);
            d.onCollapse();
            return;
        }
        if (dtMs <= 400 && !moved) {
            // With "tap_to_click" off, taps are swallowed without haptics.
            if (!cfg.sharedPreferences.getBoolean("tap_to_click", true)) return;
            long now = SystemClock.uptimeMillis();
            // A tap counts as double when the previous one was under 340 ms ago. The time is
            // recorded for doubles too, so a third quick tap is also reported as double.
            boolean dbl = now - lastTapUptime < 340;
            lastTapUptime = now;
            d.onTap(dbl);
            d.buzz(dbl ? 18 : 10);
        }
    }

    /**
     * A still two-finger contact under 400 ms from the first DOWN becomes a long-press when
     * "two_finger_tap" is on. A moved scroll flushes pending distance above 2 px with end set.
     */
    private void finishScroll(PrefsStore cfg) {
        Delegate d = delegate;
        if (d == null) return;
        long dtMs = SystemClock.uptimeMillis() - startTime;
        if (!moved) {
            if (cfg.sharedPreferences.getBoolean("two_finger_tap", true) && dtMs < 400) {
                d.onLongPress();
                d.buzz(24);
            }
            accX = accY = 0f; return;
        }
        if (Math.hypot(accX, accY) > 2.0) emitScroll(true);
    }

    /**
     * Sends remaining band scroll above 2 px as the ending step and clears the accumulator in
     * either case.
     */
    private void finishBand() {
        if (moved && Math.hypot(accX, accY) > 2.0) emitScroll(true);
        accX = accY = 0f;
    }

    /**
     * Clears drag and holdArmed first, so the session is finished once. Under replaySlop of travel
     * (6 raw px, not density-scaled), any session is finished uncommitted and a long-press is
     * reported. Otherwise it is committed, with a haptic only when supportsContinuous() is false.
     */
    private void finishDrag() {
        Delegate d = delegate;
        if (d == null) return;
        DragSession gesture = drag;
        drag = null; holdArmed = false;
        if (gesture == null || dragTravel < replaySlop) {
            if (gesture != null) gesture.finish(false);
            // A hold that never really moved ends as a long-press.
            d.onLongPress();
            d.buzz(26);
            return;
        }
        gesture.finish(true);
        if (!gesture.supportsContinuous()) d.buzz(30);
    }

    /**
     * Picks the dominant axis of the final centroid offset; ties go vertical. For example, sysDx =
     * -80 and sysDy = 20 with systemMin at 68 px gives DIR_LEFT. If neither axis reaches
     * systemMin, nothing is sent.
     */
    private void finishSystem() {
        Delegate d = delegate;
        if (d == null) return;
        float adx = Math.abs(sysDx), ady = Math.abs(sysDy);
        float moveTh = systemMin;
        int dir = 0;
        if (Math.max(adx, ady) >= moveTh) {
            if (adx > ady) dir = sysDx > 0 ? DIR_RIGHT : DIR_LEFT;
            else dir = sysDy > 0 ? DIR_DOWN : DIR_UP;
        }
        if (dir == 0) return;
        d.onSystem(dir);
        d.buzz(18);
    }

    /**
     * Measures from the centroid of all current pointers, not only the first three used at the
     * start, so a fourth finger shifts the offset.
     */
    private void systemStep(MotionEvent e) {
        centroid(e, e.getPointerCount(), scratch);
        float x = scratch.x, y = scratch.y;
        sysDx = x - sysDown.x;
        sysDy = y - sysDown.y;
        touchX = x; touchY = y;
        invalidate();
    }

    /**
     * Cancel path: a session is finished uncommitted only when a hold was armed. Pending scroll
     * and taps are dropped.
     */
    private void reset() {
        removeCallbacks(pickUpRunnable);
        Delegate gesture = delegate;
        if (gesture != null) gesture.onPadDown(false);
        if (holdArmed) { if (drag != null) drag.finish(false); drag = null; holdArmed = false; }
        mode = MODE_IDLE; touchX = touchY = -1f;
        if (delegate != null) delegate.onMode(MODE_IDLE);
        invalidate();
    }

    /**
     * Averages the first count pointers by index into out; with no pointers it writes (0, 0)
     * instead of dividing by zero.
     */
    private PointF centroid(MotionEvent e, int count, PointF out) {
        float sx = 0, sy = 0; int n = 0;
        int limit = Math.min(count, e.getPointerCount());
        for (int i = 0; i < limit; i++) { sx += e.getX(i); sy += e.getY(i); n++; }
        out.set(sx / (n == 0 ? 1 : n), sy / (n == 0 ? 1 : n));
        return out;
    }

    // ── TAP-AND-HOLD PICKUP ──

    private void armPickUp(long ms) {
        // Removing first keeps at most one pickup pending.
        removeCallbacks(pickUpRunnable);
        postDelayed(pickUpRunnable, ms);
    }

    /** Static callback for the pickup timer. */
    private static void runPickUp(TouchpadView owner) {
        owner.onPickUpTimeout();
    }

    /** Pickup delay elapsed with the finger resting: arm a drag unless the host
     *  reports it locked through {@link Delegate#holdLocked()}. */
    private void onPickUpTimeout() {
        // State is checked again when the timer fires, since the finger may have crossed the slop
        // or the mode may have changed during the delay.
        if (mode != MODE_MOVE || moved) return;
        if (delegate != null && delegate.holdLocked()) return;
        Delegate gesture = delegate;
        if (gesture == null) return;
        // The session itself waits for the first motion in dragMove. Zeroing lastTapUptime stops
        // the next tap from counting as a double.
        holdArmed = true;
        drag = null; dragTravel = 0f;
        lastTapUptime = 0L;
        mode = MODE_DRAG;
        gesture.onMode(MODE_DRAG);
        gesture.buzz(22);
        invalidate();
    }

    // ── Chip labels for each mode ──

    private String chipLabel() {
        // Fixed label per mode for the chip; MODE_IDLE and unknown values share the default.
        return switch (mode) {
            case MODE_MOVE -> "指针";
            case MODE_SCROLL -> "双指";
            case MODE_DRAG -> "拖动";
            case MODE_SYSTEM -> "系统";
            case MODE_BAND -> "滚轮";
            default -> "就绪";
        };
    }

    // ── FEEDBACK ──

    @Override
    public void onDraw(Canvas canvas) {
        // Each layer paints over the previous one: tint, grid, chip, band with divider and grip,
        // touch dot, then the top hairline.
        float w = getWidth(), h = getHeight();
        float radius = 14 * density;

        // Tint the whole pad while a gesture is active.
        if (mode == MODE_DRAG) {
            canvas.drawRoundRect(0, 0, w, h, radius, radius, dragPaint);
        } else if (mode != MODE_IDLE) {
            canvas.drawRoundRect(0, 0, w, h, radius, radius, activePaint);
        }

        // Faint dot grid.
        float cell = 34 * density;
        // Grid dots sit on every 34 dp cell, starting one cell in so none lie on the border.
        for (float gx = cell; gx < w; gx += cell) {
            for (float gy = cell; gy < h; gy += cell) {
                canvas.drawCircle(gx, gy, 1.3f * density, gridPaint);
            }
        }

        String chip = chipLabel();
        float tw = chipText.measureText(chip), ins = 6 * density;
        // Mode chip in the top corner opposite the band.
        float cx = bandLeftSide ? w - ins - (tw + ins * 2) : ins;
        // Chip width is the text width plus one inset on each side. For example, 40 px of text at
        // density 2 (12 px inset) gives a 64 px chip at x = 12, or at w − 76 when the band is on
        // the left.
        float cy = ins, ch = chipText.getTextSize() + ins * 0.9f, cw = tw + ins * 2;
        // The chip colour is reset each frame from the mode.
        chipPaint.setColor(mode == MODE_IDLE ? Color.argb(60, 255, 255, 255) : Color.argb(150, 255, 197, 61));
        canvas.drawRoundRect(cx, cy, cx + cw, cy + ch, 9 * density, 9 * density, chipPaint);
        canvas.drawText(chip, cx + ins, cy + ins * 0.55f + chipText.getTextSize() * 0.82f, chipText);

        // Edge-anchored band plus centered grip.
        float band = BAND_FRACTION * w;
        // Drawn straight from BAND_FRACTION, for example 220 px of a 1000 px pad, matching the hit
        // test in onDown.
        float bx = bandLeftSide ? 0 : w - band;
        float bx2 = bandLeftSide ? band : w;
        bandPaint.setColor(mode == MODE_BAND ? Color.argb(64, 255, 197, 61) : Color.argb(28, 255, 255, 255));
        canvas.drawRoundRect(bx, 0, bx2, h, radius, radius, bandPaint);
        // Divider on the band's inner edge.
        float divX = bandLeftSide ? bx2 : bx;
        canvas.drawLine(divX, 0, divX, h, dividerPaint);

        // Centered grip dots.
        float cxMid = 0.5f * (bx + bx2);
        // bandPaint is recoloured for the grip after the band is drawn; the next frame sets the
        // band colour again before use.
        bandPaint.setColor(Color.argb(90, 255, 255, 255));
        // Grip dots are spaced 13 dp apart between 28% and 72% of the height.
        for (float gy = h * 0.28f; gy < h * 0.72f; gy += 13 * density) {
            canvas.drawCircle(cxMid, gy, 2.4f * density, bandPaint);
        }
        // Short end marks above and below the grip.
        canvas.drawLine(cxMid - 6 * density, h * 0.2f, cxMid + 6 * density, h * 0.2f, bandPaint);
        canvas.drawLine(cxMid - 6 * density, h * 0.8f, cxMid + 6 * density, h * 0.8f, bandPaint);

        // Soft dot under the touch point.
        if (touchX >= 0) canvas.drawCircle(touchX, touchY, 24 * density, touchDotPaint);

        // Top hairline.
        canvas.drawRect(0, 0, w, 3 * density, gridPaint);
    }
}

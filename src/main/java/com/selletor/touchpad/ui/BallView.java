/*
 * Draws a draggable ball that also counts every touch it receives. A down within 1.8 radii of the
 * centre grabs the ball. Each later move then moves the centre to the finger and adds the step
 * length to travelled, until an up or a cancel. The counters, lastAction and travelled are read
 * through getters, and resetCounters clears them without moving the ball. The ball starts centred
 * horizontally and 45% down the first measured size.
 */
package com.selletor.touchpad.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public final class BallView extends View {
    private final Paint fill;
    private final Paint ring;
    private int downCount;
    private int moveCount;
    private int upCount;
    private float ballX;
    private float ballY;
    private float radius;
    /**
     * This is the sum of step distances since the last down that hit the ball.
     */
    private float travelled;
    private boolean dragging;
    /**
     * This holds the name of the latest masked action, or "-" before any event and after a reset.
     */
    private String lastAction;

    public final int getDownCount() {
        return this.downCount;
    }

    public final int getMoveCount() {
        return this.moveCount;
    }

    public final int getUpCount() {
        return this.upCount;
    }

    public final float getBx() {
        return this.ballX;
    }

    public final void setBx(float bx) {
        this.ballX = bx;
    }

    public final float getBy() {
        return this.ballY;
    }

    public final void setBy(float by) {
        this.ballY = by;
    }

    public final float getRadius() {
        return this.radius;
    }

    public final void setRadius(float radius) {
        this.radius = radius;
    }

    public final float getTravelled() {
        return this.travelled;
    }

    public final String getLastAction() {
        return this.lastAction;
    }

    public BallView(Context context) {
        this(context, null);
    }

    public BallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ANTI_ALIAS_FLAG smooths the circle edges.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#FFC53D"));
        this.fill = paint;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.getResources().getDisplayMetrics().density * 3);
        paint.setColor(Color.argb(140, 255, 255, 255));
        this.ring = paint;
        // The radius is 60 dp, so at density 2.75 the ball is 165 px across its radius.
        this.radius = this.getResources().getDisplayMetrics().density * 60;
        this.lastAction = "-";
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ball is placed only while its position is still the origin, so a ball already set or
        // dragged keeps its place across resizes; a 1080x2000 view gives (540, 900).
        if (this.ballX == 0 && this.ballY == 0) {
            this.ballX = w * 0.5F;
            this.ballY = h * 0.45F;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        String actionName = MotionEvent.actionToString(e.getActionMasked());
        this.lastAction = actionName;
        switch(e.getActionMasked()) {
            // Other actions update only lastAction.
            case MotionEvent.ACTION_DOWN:
                ++this.downCount;
                // only start dragging when the touch lands on or near the ball
                float distance = (float)Math.hypot(e.getX() - this.ballX, e.getY() - this.ballY);
                // With a 165 px radius, a touch within 297 px of the centre grabs the ball.
                float reach = this.radius * 1.8F;
                boolean hit = distance <= reach;
                this.dragging = hit;
                if (this.dragging) {
                    // A miss leaves travelled unchanged, so the total from the previous drag still
                    // shows.
                    this.travelled = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancel counts as an up and also ends the drag.
            case MotionEvent.ACTION_CANCEL:
                ++this.upCount;
                this.dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                ++this.moveCount;
                if (this.dragging) {
                    // The step is measured from the old centre before the centre moves, so a move
                    // from (540,900) to (543,904) adds 5.
                    this.travelled += (float)Math.hypot(e.getX() - this.ballX, e.getY() - this.ballY);
                    this.ballX = e.getX();
                    this.ballY = e.getY();
                }
        }

        this.invalidate();
        // Returning true claims the gesture, so later moves and the up still reach this view.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawCircle(this.ballX, this.ballY, this.radius, this.fill);
        // The ring sits 6 raw pixels outside the fill and is not scaled by density.
        canvas.drawCircle(this.ballX, this.ballY, this.radius + 6, this.ring);
    }

    public final void resetCounters() {
        this.downCount = 0;
        this.moveCount = 0;
        this.upCount = 0;
        this.travelled = 0;
        this.lastAction = "-";
        this.invalidate();
    }
}

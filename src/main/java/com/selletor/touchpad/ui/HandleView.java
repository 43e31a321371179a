/*
 * Draws a small edge tab: a rounded dark rectangle with a thin outline and a white chevron, whose
 * direction depends on side, 0 for left and 1 for right. Any finger lift inside the gesture goes
 * through performClick, which then runs the onOpen callback if one is set. Paints, the rectangle
 * and the path are built once and reused on every draw, so drawing allocates nothing. For example,
 * at density 3 with side right and cx 30, the chevron runs through (40.8, cy-18), (19.2, cy) and
 * (40.8, cy+18).
 */
package com.selletor.touchpad.ui;

import callback.ClickAction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public final class HandleView extends View {
    public static final Companion Companion = new Companion();
    public static final int SIDE_LEFT = 0;
    public static final int SIDE_RIGHT = 1;
    private final float density;
    private final Paint bg;
    private final Paint edge;
    private final Paint chev;
    private final RectF rect;
    private final Path path;
    /**
     * The default side is right.
     */
    private int side = 1;
    private ClickAction onOpen;

    public final int getSide() {
        return this.side;
    }

    public final void setSide(int side) {
        // The view is redrawn only when the side really changes.
        if (this.side != side) {
            this.side = side;
            this.invalidate();
        }

    }

    public final ClickAction getOnOpen() {
        return this.onOpen;
    }

    public final void setOnOpen(ClickAction onOpen) {
        this.onOpen = onOpen;
    }

    public HandleView(Context context) {
        super(context);
        this.density = this.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(210, 22, 25, 30));
        this.bg = paint;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(120, 255, 197, 61));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.density * 1.5F);
        this.edge = paint;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(235, 255, 255, 255));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.density * 2.4F);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        this.chev = paint;
        this.rect = new RectF();
        this.path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float w = this.getWidth();
        float h = this.getHeight();
        // The corners are 12 dp, for example 36 px at density 3.
        float r = this.density * 12.0F;
        this.rect.set(0.0F, 0.0F, w, h);
        // The fill is drawn first and the outline on top, using the same rectangle.
        canvas.drawRoundRect(this.rect, r, r, this.bg);
        canvas.drawRoundRect(this.rect, r, r, this.edge);
        float cx = w / 2.0F;
        float cy = h / 2.0F;
        float s = this.density * 6.0F;
        this.path.reset();
        // chevron pointing away from the screen edge the handle sits on
        float x0;
        float x1;
        if (this.side == 1) {
            x0 = cx + 0.6F * s;
            this.path.moveTo(x0, cy - s);
            x1 = cx - 0.6F * s;
        } else {
            x0 = cx - 0.6F * s;
            this.path.moveTo(x0, cy - s);
            x1 = cx + 0.6F * s;
        }

        this.path.lineTo(x1, cy);
        this.path.lineTo(x0, cy + s);
        canvas.drawPath(this.path, this.chev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch(e.getActionMasked()) {
            // The down is consumed so that the matching up is delivered here.
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                // Every up counts as a tap, however far the finger moved before lifting.
                this.performClick();
                return true;
            case MotionEvent.ACTION_MOVE:
            default:
                return super.onTouchEvent(e);
            // A cancel is consumed without a click, so an interrupted touch never opens.
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        // The framework click handling runs first, and then onOpen; a null onOpen makes the tap do
        // nothing more.
        super.performClick();
        ClickAction onOpen = this.onOpen;
        if (onOpen != null) {
            onOpen.run();
        }

        return true;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

/*
 * Stand-in for Material's MaterialShapeDrawable: it fills its bounds as a rounded shape; when
 * the shape model's bottom edge is set, that edge carries a marker arrow at the edge's offset from
 * the centre. Its drawableState holds the current model.
 */
package com.google.android.material.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.graphics.drawable.Drawable;

public class MaterialShapeDrawable extends Drawable {
    public final MaterialShapeDrawableState drawableState = new MaterialShapeDrawableState();
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shape = new Path();

    public MaterialShapeDrawable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.fill.setColor(0xFF2B2F36);
    }

    public void setShapeAppearanceModel(ShapeAppearanceModel model) {
        this.drawableState.shapeAppearanceModel = model;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float corner = bounds.height() / 4f;
        this.shape.reset();
        this.shape.addRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, corner, corner, Path.Direction.CW);
        OffsetEdgeTreatment edge = this.drawableState.shapeAppearanceModel.bottomEdge;
        if (edge != null) {
            // A 45-degree marker: half as wide as its diagonal, pointing down.
            float half = (float) (edge.other.radius * Math.sqrt(2.0) / 2.0);
            float cx = bounds.exactCenterX() + edge.offset;
            this.shape.moveTo(cx - half, bounds.bottom);
            this.shape.lineTo(cx, bounds.bottom + half);
            this.shape.lineTo(cx + half, bounds.bottom);
            this.shape.close();
        }
        canvas.drawPath(this.shape, this.fill);
    }

    @Override
    public void setAlpha(int alpha) {
        this.fill.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.fill.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** The drawable's state: its shape model. */
    public static final class MaterialShapeDrawableState {
        public ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel();
    }
}

/*
 * Draws a text badge on a shape background that can carry an arrow, and keeps the badge inside the
 * visible display frame. LayoutChangeListener records the anchor view's screen x and the window's
 * visible frame. calculateOffset turns those into a horizontal shift. draw applies that shift
 * together with the label's scale and alpha. When hasArrow is set, onBoundsChange rebuilds the
 * shape model so the arrow moves against the shift and stays pointing at the anchor. Sizing comes
 * from the text width, the padding and the minimum dimensions.
 */
package app.bottombar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.resources.TextAppearance;
import com.google.android.material.shape.MarkerEdgeTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.OffsetEdgeTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

public final class TextBadgeDrawable extends MaterialShapeDrawable implements TextDrawableHelper.TextDrawableDelegate {

    public final Context context;

    public int locationOnScreenX;
    public int padding;

    public boolean hasArrow;

    public int minWidth;
    public int minHeight;
    public int layoutMargin;
    public int arrowSize;

    public CharSequence text;

    public final LayoutChangeListener layoutChangeListener;
    public final Rect displayFrame = new Rect();

    public float labelScaleX = 1.0f;

    public float labelScaleY = 1.0f;

    public float pivotYFraction = 0.5f;

    public float labelAlpha = 1.0f;

    public final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    public final TextDrawableHelper textHelper = new TextDrawableHelper(this);

    public TextBadgeDrawable(Context context, int defStyleRes) {
        super(context, null, 0, defStyleRes);
        // The listener is built with kind 0 and this drawable as its target, so layout passes of
        // whatever view it is attached to write locationOnScreenX and displayFrame.
        this.layoutChangeListener = new LayoutChangeListener(0, this);
        this.context = context;
        TextPaint textPaint = this.textHelper.textPaint;
        // The paint uses the display density, and the text is centred so drawText can take
        // bounds.centerX() as its x.
        textPaint.density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Horizontal shift that keeps the drawable inside the visible display frame. */
    public final float calculateOffset() {
        // The right overflow is checked first, so a badge wider than the frame is pulled left. For
        // example, with frame right 1080, bounds right 200, x 900 and margin 16, the result is
        // 1080-200-900-16 = -36, a 36px shift left. For the left side, with frame left 0, bounds
        // left 0, x -10 and margin 16, the result is 26, a shift right. Anything inside both
        // limits gives 0.
        Rect rect = this.displayFrame;
        int offset;
        if (rect.right - getBounds().right - this.locationOnScreenX - this.layoutMargin < 0) {
            offset = rect.right - getBounds().right - this.locationOnScreenX - this.layoutMargin;
        } else {
            if (rect.left - getBounds().left - this.locationOnScreenX + this.layoutMargin <= 0) {
                return 0.0f;
            }
            offset = rect.left - getBounds().left - this.locationOnScreenX + this.layoutMargin;
        }
        return offset;
    }

    @Override // MaterialShapeDrawable, android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        // save and restore wrap the scale and translate, so the transforms do not leak into later
        // drawing on the same canvas.
        canvas.save();
        float offset = calculateOffset();
        double arrowSize = this.arrowSize;
        // This equals arrowSize*(1-√2) and is never positive, so the whole badge moves up. For
        // example, an arrowSize of 10 lifts it about 4.14px.
        float lift = (float) -((Math.sqrt(2.0d) * arrowSize) - arrowSize);
        Rect bounds = getBounds();
        float pivotX = (bounds.width() * 0.5f) + bounds.left;
        // Scaling pivots on the horizontal centre and at pivotYFraction of the height, so 0.5
        // grows the badge from its middle.
        canvas.scale(this.labelScaleX, this.labelScaleY, pivotX,
                (bounds.height() * this.pivotYFraction) + bounds.top);
        canvas.translate(offset, lift);
        super.draw(canvas);
        if (this.text != null) {
            float centerY = bounds.centerY();
            TextDrawableHelper helper = this.textHelper;
            TextPaint textPaint = helper.textPaint;
            Paint.FontMetrics fontMetrics = this.fontMetrics;
            textPaint.getFontMetrics(fontMetrics);
            // ascent is negative, so subtracting the average of ascent and descent centres the
            // glyphs vertically. For example, with ascent -30 and descent 8 the baseline sits 11px
            // below centerY.
            int baseline = (int) (centerY - ((fontMetrics.descent + fontMetrics.ascent) / 2.0f));
            TextAppearance appearance = helper.textAppearance;
            // State and alpha are applied to the paint only when an appearance is set. Otherwise
            // the paint keeps its earlier settings.
            if (appearance != null) {
                textPaint.drawableState = getState();
                appearance.updateDrawState(this.context, textPaint, helper.delegate);
                textPaint.setAlpha((int) (this.labelAlpha * 255.0f));
            }
            CharSequence charSequence = this.text;
            canvas.drawText(charSequence, 0, charSequence.length(), bounds.centerX(), baseline, textPaint);
        }
        canvas.restore();
    }

    @Override // android.graphics.drawable.Drawable
    public final int getIntrinsicHeight() {
        // The height is the text size or minHeight, whichever is larger, so an empty badge still
        // gets its minimum height.
        return (int) Math.max(this.textHelper.textPaint.getTextSize(), this.minHeight);
    }

    @Override // android.graphics.drawable.Drawable
    public final int getIntrinsicWidth() {
        float paddings = this.padding * 2;
        CharSequence charSequence = this.text;
        // Padding counts on both sides, and a null text adds 0. For example, padding 8 and a text
        // measure of 40 give 56, unless minWidth is larger.
        return (int) Math.max(paddings + (charSequence == null ? 0.0f : this.textHelper.getTextWidth(charSequence.toString())), this.minWidth);
    }

    @Override // MaterialShapeDrawable, android.graphics.drawable.Drawable
    public final void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        // The arrow position depends on the bounds through calculateOffset, so the shape is
        // rebuilt on every bounds change, but only while hasArrow is set.
        if (this.hasArrow) {
            ShapeAppearanceModel.Builder builder = this.drawableState.shapeAppearanceModel.toBuilder();
            builder.bottomEdge = createMarkerEdge();
            setShapeAppearanceModel(builder.build());
        }
    }

    public final OffsetEdgeTreatment createMarkerEdge() {
        // The arrow moves opposite to the body's shift so it keeps pointing at the anchor. For
        // example, with width 100 and arrowSize 10 the limit is (100-14.14)/2 ≈ 42.93, so an
        // offset of -60 gives 60, which is clamped to 42.93.
        float offset = -calculateOffset();
        double width = getBounds().width();
        double arrowSize = this.arrowSize;
        // Keep the arrow within the straight part of the edge.
        float limit = (float) (width - Math.sqrt(2.0) * arrowSize) / 2.0F;
        float min = Math.min(Math.max(offset, -limit), limit);
        return new OffsetEdgeTreatment(new MarkerEdgeTreatment(this.arrowSize), min);
    }
}

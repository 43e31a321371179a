/*
 * Stand-in for Material's TextDrawableHelper: the text paint, the delegate (a drawable that draws
 * text through this helper) that its text appearance reports to, and getTextWidth.
 */
package com.google.android.material.internal;

import android.graphics.Paint;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;

public final class TextDrawableHelper {
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextDrawableDelegate delegate;
    public TextAppearance textAppearance;

    public TextDrawableHelper(TextDrawableDelegate delegate) {
        this.delegate = delegate;
    }

    public float getTextWidth(String text) {
        return this.textPaint.measureText(text);
    }

    public interface TextDrawableDelegate {
    }
}

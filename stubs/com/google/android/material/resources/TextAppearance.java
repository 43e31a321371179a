/*
 * Stand-in for Material's TextAppearance: updateDrawState applies its text size and colour to a
 * paint.
 */
package com.google.android.material.resources;

import android.content.Context;
import android.text.TextPaint;

import com.google.android.material.internal.TextDrawableHelper;

public final class TextAppearance {
    public final float textSize;
    public final int textColor;

    public TextAppearance(float textSize, int textColor) {
        this.textSize = textSize;
        this.textColor = textColor;
    }

    public void updateDrawState(Context context, TextPaint paint, TextDrawableHelper.TextDrawableDelegate delegate) {
        paint.setTextSize(this.textSize);
        paint.setColor(this.textColor);
    }
}

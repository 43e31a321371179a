/*
 * Stand-in for Material's TextAppearance (minified A0.e_2): e applies its text size and colour to
 * a paint.
 */
package A0;

import android.content.Context;
import android.text.TextPaint;

public final class e_2 {
    public final float textSize;
    public final int textColor;

    public e_2(float textSize, int textColor) {
        this.textSize = textSize;
        this.textColor = textColor;
    }

    public void e(Context context, TextPaint paint, w0.h_2 delegate) {
        paint.setTextSize(this.textSize);
        paint.setColor(this.textColor);
    }
}

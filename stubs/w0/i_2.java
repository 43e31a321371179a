/*
 * Stand-in for Material's TextDrawableHelper (minified w0.i_2): the text paint a, the delegate b
 * that its text appearance f reports to, and a(String), the text's width.
 */
package w0;

import android.graphics.Paint;
import android.text.TextPaint;

public final class i_2 {
    public final TextPaint a = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final h_2 b;
    public A0.e_2 f;

    public i_2(h_2 delegate) {
        this.b = delegate;
    }

    public float a(String text) {
        return this.a.measureText(text);
    }
}

/*
 * Connects a 0..100 slider to a setting with its own range. It converts each reported position,
 * passes the result to the set callback and shows it in a label through the fmt callback.
 */
package app.touchpad.controls;

import android.widget.TextView;

import kotlin.jvm.functions.Function1;

public final class SliderBinder {
    public final float min;
    public final float max;
    public final Function1<Object, Object> set;
    public final TextView valueText;
    public final Function1<Object, Object> fmt;

    public SliderBinder(float min, float max, Function1<Object, Object> set, TextView valueText,
            Function1<Object, Object> fmt) {
        this.min = min;
        this.max = max;
        this.set = set;
        this.valueText = valueText;
        this.fmt = fmt;
    }

    public final void applySliderValue(Object slider, float position, boolean fromUser) {
        // Nothing changes unless fromUser is true. For example, with min 0.5 and max 3, a position
        // of 40 gives 2.5*0.4+0.5 = 1.5.
        if (fromUser) {
            float max = this.max;
            float min = this.min;
            // The slider reports 0..100; map it onto [min, max].
            float value = (max - min) * (position / 100.0F) + min;
            this.set.invoke(value);
            this.valueText.setText((CharSequence) this.fmt.invoke(Float.valueOf(value)));
        }
    }
}

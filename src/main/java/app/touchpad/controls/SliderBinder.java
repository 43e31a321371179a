/*
 * Connects a 0..100 slider to a setting with its own range. It converts each reported position,
 * passes the result to the set callback and shows it in a label through the fmt callback.
 */
package app.touchpad.controls;

import android.widget.TextView;

import com.google.android.material.slider.Slider;

import kotlin.jvm.functions.Function1;

public final class SliderBinder {
    public final float min;
    public final float max;
    public final Function1<Object, Object> set;
    public final TextView valueText;
    public final Function1<Object, Object> fmt;

    public SliderBinder(float f, float f2, Function1<Object, Object> set, TextView textView, Function1<Object, Object> fmt) {
        this.min = f;
        this.max = f2;
        this.set = set;
        this.valueText = textView;
        this.fmt = fmt;
    }

    public final void applySliderValue(Object obj, float f, boolean z) {
        Slider slider = (Slider) obj;
        // Nothing changes unless z is true. For example, with min 0.5 and max 3, a position of 40
        // gives 2.5*0.4+0.5 = 1.5.
        if (z) {
            float max = this.max;
            float min = this.min;
            // The slider reports 0..100; map it onto [min, max].
            float value = (max - min) * (f / 100.0F) + min;
            this.set.invoke(value);
            this.valueText.setText((CharSequence) this.fmt.invoke(Float.valueOf(value)));
        }
    }
}

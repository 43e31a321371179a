/*
 * Forwards the checked radio id minus 100 to the callback. For example, id 102 is passed on as 2.
 */
package app.touchpad.controls;

import android.widget.RadioGroup;

import kotlin.jvm.functions.Function1;

public final class RadioSelectListener implements RadioGroup.OnCheckedChangeListener {
    public final Function1<Object, Object> callback;

    public RadioSelectListener(ActionCallback callback) {
        this.callback = callback;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio button ids start at 100.
        this.callback.invoke(checkedId - 100);
    }
}

/*
 * Relays checked-state changes by kind. Kind 0 passes the new boolean to a callback. The other
 * kind forwards the whole event to a listener stored on a Chip.
 */
package app.touchpad.controls;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import kotlin.jvm.functions.Function1;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                ((Function1<Object, Object>) target).invoke(checked);
                break;
            default:
                // The Chip's listener is read at each change rather than captured once, so
                // replacing it later takes effect. A null listener skips the event.
                CompoundButton.OnCheckedChangeListener listener = ((Chip) target).onCheckedChangeListener;
                if (listener != null) {
                    listener.onCheckedChanged(button, checked);
                }
                break;
        }
    }
}

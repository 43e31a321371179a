/*
 * Runs one main-screen callback chosen by kind. Kinds 0 to 10 write the value handed in to the
 * setting KEYS[kind] and have a running TouchpadService reload it. Kind 13 formats a slider value
 * with one decimal, kind 14 as whole milliseconds. Kind 15 tells the test tap's Boolean result in a
 * toast.
 */
package app.touchpad.controls;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.selletor.touchpad.MainActivity;
import com.selletor.touchpad.R;
import com.selletor.touchpad.service.TouchpadService;

import java.util.Locale;

import kotlin.jvm.functions.Function1;

public final class ActionCallback implements Function1<Object, Object> {
    public static final String[] KEYS = {"sensitivity", "scroll_factor", "pickup_ms", "cursor_scale", "accel",
            "tap_to_click", "two_finger_tap", "invert_scroll", "boot", "band_left", "cursor_style"};
    public final Object target;
    public final int kind;

    public ActionCallback(Object obj, int i) {
        this.target = obj;
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 13:
                return String.format(Locale.ROOT, "%.1f", (Float) value);
            case 14:
                return Math.round((Float) value) + " ms";
            case 15: {
                MainActivity mainActivity = (MainActivity) this.target;
                Toast.makeText(mainActivity, Boolean.TRUE.equals(value) ? R.string.test_tap_done : R.string.test_tap_failed, Toast.LENGTH_SHORT).show();
                return null;
            }
            default: {
                MainActivity mainActivity = (MainActivity) this.target;
                String key = KEYS[this.kind];
                SharedPreferences.Editor editor = mainActivity.prefs.sharedPreferences.edit();
                // Checks hand a Boolean, the radio group an Integer and sliders a Float; the
                // pickup delay is read as whole milliseconds.
                if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (key.equals("pickup_ms")) {
                    editor.putInt(key, Math.round((Float) value));
                } else {
                    editor.putFloat(key, (Float) value);
                }
                editor.apply();
                TouchpadService service = TouchpadService.instance;
                if (service != null) {
                    service.reloadPreferences();
                }
                return null;
            }
        }
    }
}

/*
 * The launcher screen. Five buttons (MainClickListener kinds 0-4) start or stop the touchpad, open
 * the accessibility and overlay settings, send a test tap and open the drag test. Below them, three
 * containers hold one row per setting; each row shows the stored value and writes changes back
 * through an ActionCallback. A reset button asks before DialogClickListener kind 0 clears the
 * settings, and until muted a reminder offers the sponsor page at each start.
 */
package com.selletor.touchpad;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.slider.Slider;
import com.selletor.touchpad.ui.CursorView;

import app.prefs.PrefsStore;
import app.touchpad.controls.ActionCallback;
import app.touchpad.controls.CheckChangeListener;
import app.touchpad.controls.DialogClickListener;
import app.touchpad.controls.MainClickListener;
import app.touchpad.controls.RadioSelectListener;
import app.touchpad.controls.SliderBinder;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Builds the settings screen on the "vtp" preferences. onCreate makes the PrefsStore before
 * rebuildSettings because every row reads its starting value from it. Each slider, chip and the
 * style group gets an ActionCallback whose kind indexes ActionCallback.KEYS, so a change is
 * written back to the key the row was read from, and a running TouchpadService reloads it. Sliders
 * also get a formatting ActionCallback, kind 13 or 14, which fills the value label at build time
 * and is handed to SliderBinder along with that label.
 */
public final class MainActivity extends AppCompatActivity {
    /**
     * Public so that ActionCallback can reach prefs.sharedPreferences; it is set in onCreate
     * before any row or listener exists.
     */
    public PrefsStore prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        this.prefs = new PrefsStore(this);
        // The position in this array is the MainClickListener kind, so the order toggle,
        // accessibility, overlay, test tap, drag test must stay in step with kinds 0 to 4.
        int[] buttons = {R.id.main_toggle, R.id.main_accessibility, R.id.main_overlay, R.id.main_test_tap,
                R.id.main_drag_test};
        for (int i = 0; i < buttons.length; i++) {
            this.findViewById(buttons[i]).setOnClickListener(new MainClickListener(this, i));
        }
        // Clearing runs only from the dialog's positive button, DialogClickListener kind 0; the
        // negative button has no listener and only closes the dialog.
        this.findViewById(R.id.main_reset).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(R.string.reset_confirm)
                .setPositiveButton(R.string.ok, new DialogClickListener(this, 0))
                .setNegativeButton(R.string.cancel, null)
                .show());
        // Rows are added only here, after prefs exists, so each container gets one set per
        // activity creation.
        this.rebuildSettings();
        // The reminder shows each time the activity is created until "remind_mute" is stored true;
        // it is unset at first launch, so the false default shows it.
        if (!this.prefs.sharedPreferences.getBoolean("remind_mute", false)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.remind_text)
                    .setPositiveButton(R.string.remind_sponsor, new DialogClickListener(this, 1))
                    .setNeutralButton(R.string.remind_mute, new DialogClickListener(this, 2))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /** Adds every settings row to the three containers, which the caller leaves empty. */
    public final void rebuildSettings() {
        LinearLayout pointer = this.findViewById(R.id.pointer_settings);
        // Kind 0 writes "sensitivity", on a 0.5 to 5 range with default 2.6, and kind 13 shows it
        // with one decimal, such as "2.6".
        this.addSlider(pointer, R.string.set_sensitivity, 0, 0.5f, 5f, 2.6f, 13);
        this.addCheck(pointer, R.string.set_accel, 4, true);
        // Kind 2 writes "pickup_ms", on a 200 to 1000 range with default 420, and kind 14 shows it
        // as whole milliseconds, "420 ms".
        this.addSlider(pointer, R.string.set_pickup_ms, 2, 200f, 1000f, 420f, 14);
        LinearLayout gestures = this.findViewById(R.id.gesture_settings);
        this.addCheck(gestures, R.string.set_tap_to_click, 5, true);
        this.addCheck(gestures, R.string.set_two_finger_tap, 6, true);
        this.addSlider(gestures, R.string.set_scroll_factor, 1, 0.5f, 4f, 1.6f, 13);
        this.addCheck(gestures, R.string.set_invert_scroll, 7, false);
        LinearLayout cursor = this.findViewById(R.id.cursor_settings);
        RadioGroup styles = new RadioGroup(this);
        styles.setOrientation(LinearLayout.HORIZONTAL);
        // Index i is CursorView style i, so each radio id is 100 + the style.
        int[] names = {R.string.style_arrow, R.string.style_cross, R.string.style_dot};
        for (int i = 0; i < names.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(100 + i);
            button.setText(names[i]);
            styles.addView(button);
        }
        // Falls back to the arrow style when nothing is stored; adding 100 picks the button whose
        // id matches the style.
        styles.check(100 + this.prefs.sharedPreferences.getInt("cursor_style", CursorView.STYLE_ARROW));
        // ActionCallback kind 10 writes KEYS[10], "cursor_style".
        styles.setOnCheckedChangeListener(new RadioSelectListener(new ActionCallback(this, 10)));
        cursor.addView(styles);
        // Kinds 3, 9 and 8 write "cursor_scale", "band_left" and "boot".
        this.addSlider(cursor, R.string.set_cursor_scale, 3, 0.5f, 2.5f, 1.0f, 13);
        this.addCheck(cursor, R.string.set_band_left, 9, false);
        this.addCheck(cursor, R.string.set_boot, 8, false);
    }

    private void addSlider(LinearLayout parent, int title, int kind, float min, float max, float def, int fmtKind) {
        String key = ActionCallback.KEYS[kind];
        // ActionCallback stores "pickup_ms" as an int, so it has to be read back with getInt; the
        // default is rounded to match. Every other slider key is a float.
        float value = key.equals("pickup_ms")
                ? this.prefs.sharedPreferences.getInt(key, Math.round(def))
                : this.prefs.sharedPreferences.getFloat(key, def);
        ActionCallback fmt = new ActionCallback(this, fmtKind);
        LinearLayout header = new LinearLayout(this);
        TextView name = new TextView(this);
        name.setText(title);
        TextView valueText = new TextView(this);
        // The formatter kinds return a String, which is cast to CharSequence for the label.
        valueText.setText((CharSequence) fmt.invoke(value));
        valueText.setPadding(24, 0, 0, 0);
        header.addView(name);
        header.addView(valueText);
        parent.addView(header);
        Slider slider = new Slider(this);
        // The slider position is the value as a percentage of its range: sensitivity 2.6 on 0.5 to
        // 5 gives 2.1 / 4.5 * 100 = 46.7, so 47; pickup 420 on 200 to 1000 gives 27.5, which
        // rounds to 28.
        slider.setProgress(Math.round((value - min) / (max - min) * 100f));
        // SliderBinder receives the range to map positions back to values, the callback that
        // stores them, and the label with its formatter.
        slider.addOnChangeListener(new SliderBinder(min, max, new ActionCallback(this, kind), valueText, fmt));
        parent.addView(slider);
    }

    private void addCheck(LinearLayout parent, int title, int kind, boolean def) {
        Chip chip = new Chip(this);
        chip.setText(title);
        // The chip starts from the stored flag, or from def while the key is unset.
        chip.setChecked(this.prefs.sharedPreferences.getBoolean(ActionCallback.KEYS[kind], def));
        chip.setOnCheckedChangeListener(new CheckChangeListener(0, new ActionCallback(this, kind)));
        parent.addView(chip);
    }

    public final void openSponsor() {
        try {
            // Any failure is swallowed. If no app handles the link, for example, the screen stays
            // as it is.
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.sponsor_url))));
        } catch (Throwable ignored) {
        }
    }

    public final void requestOverlayPermission() {
        try {
            // The "package:" URI opens the overlay permission page for this app rather than the
            // general list, and any failure to start it is swallowed.
            this.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + this.getPackageName())));
        } catch (Throwable ignored) {
        }
    }
}

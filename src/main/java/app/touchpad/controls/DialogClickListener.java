/*
 * Handles dialog buttons for the main screen by kind. Kind 0 resets every preference and rebuilds
 * the settings UI. Kind 1 opens the sponsor page. Any other kind stores a flag so the mute
 * reminder is not shown again.
 */
package app.touchpad.controls;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selletor.touchpad.MainActivity;
import com.selletor.touchpad.R;
import com.selletor.touchpad.service.TouchpadService;

import app.gesture.DragSession;
import app.prefs.PrefsStore;

import kotlin.jvm.internal.Intrinsics;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public DialogClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                PrefsStore prefs = mainActivity.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                SharedPreferences sharedPreferences = prefs.sharedPreferences;
                // apply() updates the in-memory preferences at once, so the getInt below sees the
                // cleared map. It returns the default 0, and revision is written as 1.
                sharedPreferences.edit().clear().apply();
                int revision = sharedPreferences.getInt("revision", 0) + 1;
                sharedPreferences.edit().putInt("revision", revision).apply();
                // The continuous-drag flag is reset together with the preferences, so a reset also
                // re-enables continuous sessions.
                DragSession.continuousDisabled = false;
                TouchpadService service = TouchpadService.instance;
                // A running service reloads the reset preferences at once. When no service is
                // running there is nothing to notify.
                if (service != null) {
                    service.reloadPreferences();
                }
                ((LinearLayout) mainActivity.findViewById(R.id.gesture_settings)).removeAllViews();
                ((LinearLayout) mainActivity.findViewById(R.id.pointer_settings)).removeAllViews();
                ((LinearLayout) mainActivity.findViewById(R.id.cursor_settings)).removeAllViews();
                // The three containers are emptied first, so rebuilding does not add a second copy
                // of every settings row.
                mainActivity.rebuildSettings();
                Toast.makeText(mainActivity, R.string.settings_reset, Toast.LENGTH_SHORT).show();
                break;
            }
            case 1:
                this.activity.openSponsor();
                break;
            default: {
                PrefsStore prefs = this.activity.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                prefs.sharedPreferences.edit().putBoolean("remind_mute", true).apply();
                break;
            }
        }
    }
}

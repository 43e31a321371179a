/*
 * Handles the main screen's buttons by kind. Kind 0 toggles the touchpad service. Kind 1 opens the
 * system accessibility settings. Kind 2 requests the overlay permission. Kind 3 injects a test tap
 * at the screen centre. Any other kind opens the drag test.
 */
package app.touchpad.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.selletor.touchpad.DragTestActivity;
import com.selletor.touchpad.MainActivity;
import com.selletor.touchpad.R;
import com.selletor.touchpad.service.TouchpadService;

import app.gesture.CallbackAdapter;
import app.gesture.GestureInjector;
import app.state.InjectionState;
import app.util.ScreenUtil;

public final class MainClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                // A running service is stopped first. Otherwise the overlay permission must be
                // granted before starting, and a missing accessibility service only produces a
                // warning, so the service still starts without it.
                if (InjectionState.running) {
                    mainActivity.stopService(new Intent(mainActivity, TouchpadService.class));
                    Toast.makeText(mainActivity, R.string.touchpad_stopped, Toast.LENGTH_SHORT).show();
                } else if (!Settings.canDrawOverlays(mainActivity)) {
                    Toast.makeText(mainActivity, R.string.overlay_needed, Toast.LENGTH_LONG).show();
                    mainActivity.requestOverlayPermission();
                } else {
                    if (!ScreenUtil.isAccessibilityEnabled(mainActivity)) {
                        Toast.makeText(mainActivity, R.string.accessibility_off, Toast.LENGTH_LONG).show();
                    }
                    // The service receives the "cmd" extra set to 1 with the start request. Any
                    // failure to start is shown with the exception message appended.
                    Intent intent = new Intent(mainActivity, TouchpadService.class).putExtra("cmd", 1);
                    try {
                        mainActivity.startService(intent);
                        Toast.makeText(mainActivity, R.string.touchpad_started, Toast.LENGTH_SHORT).show();
                    } catch (Throwable e) {
                        Toast.makeText(mainActivity, "\u542f\u52a8\u5931\u8d25\uff1a" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case 1: {
                Context context = this.activity;
                try {
                    // A failure to open the settings screen shows a fixed short toast instead of
                    // crashing.
                    context.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Throwable e) {
                    Toast.makeText(context, "\u65e0\u6cd5\u6253\u5f00\u65e0\u969c\u788d\u8bbe\u7f6e", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 2:
                this.activity.requestOverlayPermission();
                break;
            case 3: {
                MainActivity mainActivity = this.activity;
                if (!ScreenUtil.isAccessibilityEnabled(mainActivity)) {
                    Toast.makeText(mainActivity, R.string.test_tap_needs_service, Toast.LENGTH_LONG).show();
                } else {
                    Point point = ScreenUtil.getScreenSize(mainActivity);
                    // For example, a 1080x2400 screen taps at (540, 1200).
                    float centerX = point.x / 2.0F;
                    float centerY = point.y / 2.0F;
                    ActionCallback callback = new ActionCallback(mainActivity, 15);
                    if (!GestureInjector.dispatchTap(centerX, centerY, new CallbackAdapter(callback, 1))) {
                        // When dispatchTap returns false, the callback is called with FALSE
                        // directly, so it runs even if the tap was never dispatched.
                        callback.invoke(Boolean.FALSE);
                    }
                }
                break;
            }
            default: {
                Context context = this.activity;
                context.startActivity(new Intent(context, DragTestActivity.class));
                break;
            }
        }
    }
}

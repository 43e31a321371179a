/*
 * Handles the main screen's buttons by kind. Kind 0 toggles the touchpad service. Kind 1 opens the
 * system accessibility settings. Kind 2 requests the overlay permission. Kind 3 injects a test tap
 * at the screen centre. Any other kind opens the drag test. Toast durations 0 and 1 are the
 * platform's short and long lengths.
 */
package app.touchpad.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.selletor.touchpad.DragTestActivity;
import com.selletor.touchpad.MainActivity;
import com.selletor.touchpad.service.TouchpadService;

import app.gesture.CallbackAdapter;
import app.gesture.GestureInjector;
import app.state.InjectionState;
import app.util.ScreenUtil;

public final class MainClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainClickListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                Handler handler = InjectionState.handler;
                // A running service is stopped first. Otherwise the overlay permission must be
                // granted before starting, and a missing accessibility service only produces a
                // warning, so the service still starts without it.
                if (InjectionState.running) {
                    mainActivity.stopService(new Intent(mainActivity, TouchpadService.class));
                    Toast.makeText(mainActivity, 2131689743, 0).show();
                } else if (!Settings.canDrawOverlays(mainActivity)) {
                    Toast.makeText(mainActivity, 2131689741, 1).show();
                    mainActivity.requestOverlayPermission();
                } else {
                    if (!ScreenUtil.isAccessibilityEnabled(mainActivity)) {
                        Toast.makeText(mainActivity, 2131689740, 1).show();
                    }
                    // The service receives the "cmd" extra set to 1 with the start request. Any
                    // failure to start is shown with the exception message appended.
                    Intent intent = new Intent(mainActivity, TouchpadService.class).putExtra("cmd", 1);
                    try {
                        mainActivity.startService(intent);
                        Toast.makeText(mainActivity, 2131689742, 0).show();
                    } catch (Throwable e) {
                        Toast.makeText(mainActivity, "\u542f\u52a8\u5931\u8d25\uff1a" + e.getMessage(), 1).show();
                    }
                }
                break;
            }
            case 1: {
                Context context = this.activity;
                try {
                    // The flag value is FLAG_ACTIVITY_NEW_TASK. A failure to open the settings
                    // screen shows a fixed short toast instead of crashing.
                    context.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS").addFlags(268435456));
                } catch (Throwable e) {
                    Toast.makeText(context, "\u65e0\u6cd5\u6253\u5f00\u65e0\u969c\u788d\u8bbe\u7f6e", 0).show();
                }
                break;
            }
            case 2:
                this.activity.requestOverlayPermission();
                break;
            case 3: {
                MainActivity mainActivity = this.activity;
                if (!ScreenUtil.isAccessibilityEnabled(mainActivity)) {
                    Toast.makeText(mainActivity, 2131689717, 1).show();
                } else {
                    Point point = ScreenUtil.getScreenSize(mainActivity);
                    Object lock = GestureInjector.LOCK;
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

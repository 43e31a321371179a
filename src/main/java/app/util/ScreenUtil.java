/*
 * Reads device state for the main screen: whether ControlService is enabled in the secure
 * accessibility settings, and the display's real size in pixels.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.selletor.touchpad.service.ControlService;

public final class ScreenUtil {
    private ScreenUtil() {
    }

    /** True when ControlService is listed among the enabled accessibility services. */
    public static boolean isAccessibilityEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName service = new ComponentName(context, ControlService.class);
        // The setting is a colon-separated list of flattened component names, in long or short form.
        for (String name : TextUtils.split(enabled, ":")) {
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    /** The display's full size, system bars included, as the screen coordinates gestures use. */
    public static Point getScreenSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(point);
        return point;
    }
}

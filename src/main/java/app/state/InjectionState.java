/*
 * State shared between the app's parts: a main-thread handler, whether TouchpadService runs, and
 * update, which ControlService calls whenever it connects or goes away. When injection has gone
 * while the touchpad runs, the touchpad warns the user.
 */
package app.state;

import android.os.Handler;
import android.os.Looper;

import com.selletor.touchpad.service.ControlService;
import com.selletor.touchpad.service.TouchpadService;

public final class InjectionState {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /** True while TouchpadService runs; the main screen's toggle reads it. */
    public static volatile boolean running;

    private InjectionState() {
    }

    public static void update() {
        boolean available = ControlService.instance != null;
        TouchpadService service = TouchpadService.instance;
        if (!available && service != null) {
            service.warnNoInjection();
        }
    }
}

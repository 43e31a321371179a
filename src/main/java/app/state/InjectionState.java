/*
 * State shared between the app's parts: whether TouchpadService runs, and update, which
 * ControlService calls whenever it connects or goes away. When injection has gone while the
 * touchpad runs, the touchpad warns the user.
 */
package app.state;

import com.selletor.touchpad.service.ControlService;
import com.selletor.touchpad.service.TouchpadService;

public final class InjectionState {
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

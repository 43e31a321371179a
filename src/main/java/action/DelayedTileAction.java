/*
 * Runs one deferred tile task chosen by kind. Kind 7 refreshes the TouchpadTile it was built with,
 * once the service has had time to act on the tile's last command.
 */
package action;

import com.selletor.touchpad.qs.TouchpadTile;

public final class DelayedTileAction implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedTileAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 7:
                ((TouchpadTile) this.target).refreshTile();
                break;
            default:
                break;
        }
    }
}

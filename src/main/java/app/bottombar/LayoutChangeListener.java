/*
 * Routes a view's layout changes to a target object chosen by kind. For kind 0 the target is a
 * TextBadgeDrawable, and each layout pass refreshes the screen position and visible frame that its
 * calculateOffset reads.
 */
package app.bottombar;

import android.view.View;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        switch (this.kind) {
            case 0:
                TextBadgeDrawable textBadgeDrawable = (TextBadgeDrawable) this.target;
                int[] location = new int[2];
                // getLocationOnScreen fills index 0 with x and index 1 with y. Only x is kept,
                // because calculateOffset shifts the badge horizontally and nothing else.
                view.getLocationOnScreen(location);
                textBadgeDrawable.locationOnScreenX = location[0];
                view.getWindowVisibleDisplayFrame(textBadgeDrawable.displayFrame);
                return;
            default:
                ((BottomAppBar.Behavior) this.target).getClass();
                throw null;
        }
    }
}

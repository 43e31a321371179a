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

    public LayoutChangeListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        int i9 = this.kind;
        Object obj = this.target;
        switch (i9) {
            case 0:
                TextBadgeDrawable textBadgeDrawable = (TextBadgeDrawable) obj;
                textBadgeDrawable.getClass();
                int[] iArr = new int[2];
                // getLocationOnScreen fills index 0 with x and index 1 with y. Only x is kept,
                // because calculateOffset shifts the badge horizontally and nothing else.
                view.getLocationOnScreen(iArr);
                textBadgeDrawable.locationOnScreenX = iArr[0];
                view.getWindowVisibleDisplayFrame(textBadgeDrawable.displayFrame);
                return;
            default:
                ((BottomAppBar.Behavior) obj).getClass();
                throw null;
        }
    }
}

/*
 * Adds to NestedScrollView a check for the top and two smooth scrolls: one back to offset zero,
 * and one that brings a descendant's top to this view's top.
 */
package hu.hd.jalterix.view.scrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

/**
 * The app's vertical scroll view: a {@link NestedScrollView} that tells whether it is scrolled to
 * the top and scrolls back there.
 */
public class BaseNestedScrollView extends NestedScrollView {

    public BaseNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public BaseNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True while the content can't be scrolled any further up.
     */
    public boolean isAtTop() {
        // Direction -1 asks whether any content is left above; when the content is shorter than
        // the view nothing can scroll, so this reads true.
        return !canScrollVertically(-1);
    }

    /**
     * Scrolls smoothly back to the top. Returns false when it is already there.
     */
    public boolean tryScrollToTop() {
        if (isAtTop()) {
            return false;
        }
        smoothScrollTo(0, 0);
        return true;
    }

    /**
     * Scrolls smoothly until the top of the given descendant is at the top of this view.
     */
    public void scrollToView(@NonNull View descendant) {
        Rect bounds = new Rect();
        descendant.getDrawingRect(bounds);
        // The rect is mapped up the parent chain without this view's own scroll, so bounds.top is
        // an offset into the content, the same space smoothScrollTo takes; a child 600 px down the
        // content scrolls to 600 whatever the current offset.
        offsetDescendantRectToMyCoords(descendant, bounds);
        smoothScrollTo(0, bounds.top);
    }
}

package hu.hd.jalterix.view.recyclerview;

import util.ContextUtils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import eu.davidea.fastscroller.FastScroller;

import hu.hd.jalterix.R;

import app.ui.base3.HostActivity;

/**
 * This class modifies the fast scroller to have different text size and custom colors.
 */
public class CustomFastScroller
        extends FastScroller {

    /**
     * Instantiates a new instance of class {@link CustomFastScroller}.
     *
     * @param context the Context
     * @param attrs   The AttributeSet
     */
    public CustomFastScroller(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings({ "deprecation", "unchecked" })
    @Override
    public void setViewsToUse(final int visibility,
                  final int color,
                  final int elevation) {
        // The superclass sets up its views first; the drawable and colors below then override
        // them.
        super.setViewsToUse(visibility, color, elevation);
        // Tint the bubble with the theme color
        Drawable bubble = getResources().getDrawable(R.drawable.material_drawer_fastscroller_handle);
        // The cast assumes this view sits in a HostActivity; any other activity throws
        // ClassCastException, and a null result throws NullPointerException on the next line.
        final HostActivity attachedActivity = (HostActivity) ContextUtils.INSTANCE.getActivity(this);
        final int colorVar = attachedActivity.getAttributeColor(
                R.attr.colorPrimary);
        // mutate() keeps the tint from reaching other users of the same handle drawable.
        bubble.mutate().setColorFilter(colorVar, PorterDuff.Mode.SRC_ATOP);
        this.bubble.setBackground(bubble);
        // Bubble text is fixed at 30 sp no matter what the superclass set.
        this.bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        handle.setImageResource(R.drawable.material_drawer_fastscroller_handle_arrow);
        bar.setBackgroundColor(getResources().getColor(R.color.fastscroller_handle_background));
    }

}

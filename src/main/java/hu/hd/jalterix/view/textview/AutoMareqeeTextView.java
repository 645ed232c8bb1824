/*
 * A Material text view that, right after construction, hands itself to MarqueeUtils to apply a
 * marquee setting.
 */
package hu.hd.jalterix.view.textview;

import text.MarqueeUtils;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textview.MaterialTextView;

/**
 * This class extends the MaterialTextView class to add the auto marquee effect.
 */
public class AutoMareqeeTextView extends MaterialTextView {

    public AutoMareqeeTextView(final Context context, final AttributeSet attrs) {
        // Passing 0 as the default style attribute means no theme attribute supplies default
        // styles.
        this(context, attrs, 0);
    }

    public AutoMareqeeTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after the super constructor, so settings from XML attributes are already in place.
        applyAutoMarquee();
    }

    private void applyAutoMarquee() {
        MarqueeUtils.INSTANCE.apply(this, false, Boolean.TRUE);
    }

}

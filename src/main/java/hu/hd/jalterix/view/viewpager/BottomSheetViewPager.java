/*
 * Adds nothing to BaseViewPager; both constructors go through its two-argument one, so the
 * settled-page listener is installed either way.
 */
package hu.hd.jalterix.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The pager that holds the pages of the home bottom sheet: a {@link BaseViewPager}.
 */
public class BottomSheetViewPager extends BaseViewPager {

    public BottomSheetViewPager(@NonNull Context context) {
        super(context);
    }

    public BottomSheetViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}

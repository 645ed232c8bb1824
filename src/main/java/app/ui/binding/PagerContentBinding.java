/*
 * Gives typed access to three required children of an existing RelativeLayout tree: a recycler
 * named tabs, a divider and a pager. The class has only bind, which PagerScreenBinding4 calls on
 * its nested viewPageTitle view. A missing child makes bind throw with that child's resource name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;
import hu.hd.jalterix.view.viewpager.BaseViewPager;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PagerContentBinding implements ViewBinding {

    private final RelativeLayout rootView;

    public final BaseRecyclerView tabs;

    public final View divider;

    public final BaseViewPager viewpagerItem;

    private PagerContentBinding(RelativeLayout rootView, BaseRecyclerView tabs, View divider, BaseViewPager viewpagerItem) {
        this.rootView = rootView;
        this.tabs = tabs;
        this.divider = divider;
        this.viewpagerItem = viewpagerItem;
    }

    /**
     * i2 follows the lookup in progress, so with tabs found and divider missing, the message names
     * divider. The divider is kept as a plain View, so a view of any class satisfies that lookup.
     */
    public static PagerContentBinding bind(View rootView) {
        int i2 = R.id.tabs;
        BaseRecyclerView baseRecyclerView = (BaseRecyclerView) ViewBindings.findChildViewById(rootView, R.id.tabs);
        if (baseRecyclerView != null) {
            i2 = R.id.divider;
            View viewFindChildViewById = ViewBindings.findChildViewById(rootView, R.id.divider);
            if (viewFindChildViewById != null) {
                i2 = R.id.viewpagerItem;
                BaseViewPager baseViewPager = (BaseViewPager) ViewBindings.findChildViewById(rootView, R.id.viewpagerItem);
                if (baseViewPager != null) {
                    return new PagerContentBinding((RelativeLayout) rootView, baseRecyclerView, viewFindChildViewById, baseViewPager);
                }
            }
        }
        String strResourceName = rootView.getResources().getResourceName(i2);
        throw new NullPointerException("Missing required view with ID: ".concat(strResourceName));
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}

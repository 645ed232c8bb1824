/*
 * Gives typed access to the views of the pager_screen_4 layout, whose root is a CoordinatorLayout.
 * inflate creates the tree and calls bind, which looks up eleven children by ID in a fixed order,
 * throwing on the first one missing and naming it. The view found as viewPageTitle is passed on to
 * PagerContentBinding.bind, so that nested tree must contain tabs, divider and viewpagerItem. If
 * it does not, the exception comes from that inner bind instead.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.viewpager.BottomSheetViewPager;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PagerScreenBinding4 implements ViewBinding {

    private final CoordinatorLayout rootView;

    public final MaterialCardView cardMap;

    public final LinearLayout linearLayout;

    public final MaterialCardView cardRoot;

    public final FloatingActionButton fabCenter;

    /**
     * Bound to R.id.flOverlay, not an ID named frameLayout.
     */
    public final FrameLayout frameLayout;

    /**
     * Bound to R.id.sheetDivider. This is distinct from the divider field inside viewPageTitle,
     * which is looked up under R.id.divider.
     */
    public final View divider;

    public final View handle;

    /**
     * Nested binding over the viewPageTitle view; its own children are resolved by
     * PagerContentBinding.bind while this class's bind is running.
     */
    public final PagerContentBinding viewPageTitle;

    public final BottomSheetViewPager viewPager;

    public final FloatingActionButton fabCurrent;

    public final FloatingActionButton fabNext;

    /**
     * Called only from bind. Its parameters include three FloatingActionButtons, two
     * MaterialCardViews and two plain Views, so the argument order in the bind call must match
     * this list exactly.
     */
    private PagerScreenBinding4(CoordinatorLayout rootView, MaterialCardView cardMap, LinearLayout linearLayout, MaterialCardView cardRoot, FloatingActionButton fabCenter, FrameLayout frameLayout, View divider, View handle, PagerContentBinding viewPageTitle, BottomSheetViewPager viewPager, FloatingActionButton fabCurrent, FloatingActionButton fabNext) {
        this.rootView = rootView;
        this.cardMap = cardMap;
        this.linearLayout = linearLayout;
        this.cardRoot = cardRoot;
        this.fabCenter = fabCenter;
        this.frameLayout = frameLayout;
        this.divider = divider;
        this.handle = handle;
        this.viewPageTitle = viewPageTitle;
        this.viewPager = viewPager;
        this.fabCurrent = fabCurrent;
        this.fabNext = fabNext;
    }

    /**
     * Sets i2 to each ID before searching it, so the final throw names the first missing child.
     * The nested bind for viewPageTitle runs in the middle of the chain. An absent child inside it
     * is therefore reported by PagerContentBinding under its own ID, before viewPager, fabCurrent
     * and fabNext are even searched.
     */
    public static PagerScreenBinding4 bind(View rootView) {
        int i2 = R.id.cardMap;
        MaterialCardView materialCardView = (MaterialCardView) ViewBindings.findChildViewById(rootView, R.id.cardMap);
        if (materialCardView != null) {
            i2 = R.id.linearLayout;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.linearLayout);
            if (linearLayout != null) {
                i2 = R.id.cardRoot;
                MaterialCardView materialCardView2 = (MaterialCardView) ViewBindings.findChildViewById(rootView, R.id.cardRoot);
                if (materialCardView2 != null) {
                    i2 = R.id.fabCenter;
                    FloatingActionButton floatingActionButton = (FloatingActionButton) ViewBindings.findChildViewById(rootView, R.id.fabCenter);
                    if (floatingActionButton != null) {
                        i2 = R.id.flOverlay;
                        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.flOverlay);
                        if (frameLayout != null) {
                            i2 = R.id.sheetDivider;
                            View viewFindChildViewById = ViewBindings.findChildViewById(rootView, R.id.sheetDivider);
                            if (viewFindChildViewById != null) {
                                i2 = R.id.handle;
                                View viewFindChildViewById2 = ViewBindings.findChildViewById(rootView, R.id.handle);
                                if (viewFindChildViewById2 != null) {
                                    i2 = R.id.viewPageTitle;
                                    View viewFindChildViewById3 = ViewBindings.findChildViewById(rootView, R.id.viewPageTitle);
                                    if (viewFindChildViewById3 != null) {
                                        // A failure here throws out of this method directly rather
                                        // than through the message below, since this method's i2
                                        // is never consulted.
                                        PagerContentBinding pagerContentBindingBind = PagerContentBinding.bind(viewFindChildViewById3);
                                        i2 = R.id.viewPager;
                                        BottomSheetViewPager bottomSheetViewPager = (BottomSheetViewPager) ViewBindings.findChildViewById(rootView, R.id.viewPager);
                                        if (bottomSheetViewPager != null) {
                                            i2 = R.id.fabCurrent;
                                            FloatingActionButton floatingActionButton2 = (FloatingActionButton) ViewBindings.findChildViewById(rootView, R.id.fabCurrent);
                                            if (floatingActionButton2 != null) {
                                                i2 = R.id.fabNext;
                                                FloatingActionButton floatingActionButton3 = (FloatingActionButton) ViewBindings.findChildViewById(rootView, R.id.fabNext);
                                                if (floatingActionButton3 != null) {
                                                    // The root is cast to CoordinatorLayout only after
                                                    // all lookups; a root of a different class throws
                                                    // ClassCastException.
                                                    return new PagerScreenBinding4((CoordinatorLayout) rootView, materialCardView, linearLayout, materialCardView2, floatingActionButton, frameLayout, viewFindChildViewById, viewFindChildViewById2, pagerContentBindingBind, bottomSheetViewPager, floatingActionButton2, floatingActionButton3);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String strResourceName = rootView.getResources().getResourceName(i2);
        throw new NullPointerException("Missing required view with ID: ".concat(strResourceName));
    }

    /**
     * Inflates with attach false and adds the view to parent itself only when asked, so parent
     * must be non-null in that case.
     */
    public static PagerScreenBinding4 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View viewInflate = inflater.inflate(R.layout.pager_screen_4, parent, false);
        if (attachToParent) {
            parent.addView(viewInflate);
        }
        return bind(viewInflate);
    }

    @Override
    public CoordinatorLayout getRoot() {
        return this.rootView;
    }
}

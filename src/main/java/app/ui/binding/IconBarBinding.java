/*
 * Gives typed access to six required child views of an already inflated tree whose root is a
 * LinearLayout. There is no inflate method: callers pass an existing view to bind, which finds
 * each child by ID in order, throws on the first missing one while naming it, and keeps the root
 * for getRoot.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hu.hd.jalterix.R;

public final class IconBarBinding implements ViewBinding {

    private final LinearLayout rootView;

    public final AppCompatImageView imgDetail;

    public final AppCompatImageView imgFavor;

    public final AppCompatImageView imgMap;

    public final AppCompatImageView imgRefresh;

    public final LinearLayout llFavor;

    public final LinearLayout llRefresh;

    /**
     * Four parameters are AppCompatImageViews, so the call in bind must keep exactly this order or
     * the fields would hold the wrong icons.
     */
    private IconBarBinding(LinearLayout root, AppCompatImageView imgDetail, AppCompatImageView imgFavor, AppCompatImageView imgMap, AppCompatImageView imgRefresh, LinearLayout llFavor, LinearLayout llRefresh) {
        this.rootView = root;
        this.imgDetail = imgDetail;
        this.imgFavor = imgFavor;
        this.imgMap = imgMap;
        this.imgRefresh = imgRefresh;
        this.llFavor = llFavor;
        this.llRefresh = llRefresh;
    }

    /**
     * i2 records the ID being searched, so the throw below names the first absent child. For
     * example, if imgDetail, imgFavor and imgMap are found but imgRefresh is not, the message ends
     * with the imgRefresh resource name. The root is cast to LinearLayout only after all six
     * lookups succeed; a root of another class throws ClassCastException there.
     */
    public static IconBarBinding bind(View rootView) {
        int i2 = R.id.imgDetail;
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.imgDetail);
        if (appCompatImageView != null) {
            i2 = R.id.imgFavor;
            AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.imgFavor);
            if (appCompatImageView2 != null) {
                i2 = R.id.imgMap;
                AppCompatImageView appCompatImageView3 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.imgMap);
                if (appCompatImageView3 != null) {
                    i2 = R.id.imgRefresh;
                    AppCompatImageView appCompatImageView4 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.imgRefresh);
                    if (appCompatImageView4 != null) {
                        i2 = R.id.llFavor;
                        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llFavor);
                        if (linearLayout != null) {
                            i2 = R.id.llRefresh;
                            LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.llRefresh);
                            if (linearLayout2 != null) {
                                return new IconBarBinding((LinearLayout) rootView, appCompatImageView, appCompatImageView2, appCompatImageView3, appCompatImageView4, linearLayout, linearLayout2);
                            }
                        }
                    }
                }
            }
        }
        String strResourceName = rootView.getResources().getResourceName(i2);
        throw new NullPointerException("Missing required view with ID: ".concat(strResourceName));
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}

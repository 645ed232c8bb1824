/*
 * Holds typed references to the views of the detail_screen layout so callers can reach them
 * without repeated lookups. inflate builds the view tree from that layout and hands it to bind,
 * which looks up twelve required children by ID in a fixed order and stores them in final public
 * fields. bind can also be called alone to wrap a tree inflated elsewhere. If any child is absent,
 * bind stops at the first one and throws, so a binding it returns has every field non-null.
 * getRoot returns the root as a FrameLayout, the type bind casts it to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.expandable.ExpandableLayout;
import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;
import hu.hd.jalterix.view.scrollview.BaseNestedScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DetailScreenBinding implements ViewBinding {

    /**
     * Root of the inflated tree; kept private and exposed only through getRoot.
     */
    private final FrameLayout rootView;

    /**
     * Bound to R.id.tvDetailTitle, not an ID named tvTitle, so renaming either the field or the ID
     * means changing the lookup in bind as well.
     */
    public final MaterialTextView tvTitle;

    public final MaterialCardView cardContent;

    public final BaseNestedScrollView nestedScroll;

    public final BaseRecyclerView rvContent;

    public final ExpandableLayout elMap;

    public final MaterialTextView tvLoading;

    /**
     * Bound to R.id.imgMapToggle, not an ID named imgDetail.
     */
    public final AppCompatImageView imgDetail;

    public final RelativeLayout rlLoading;

    public final AppCompatImageView imgLoading;

    public final AppCompatImageView imgError;

    /**
     * Bound to R.id.tvDetailError.
     */
    public final MaterialTextView tvError;

    /**
     * Bound to R.id.tvDetailCount.
     */
    public final MaterialTextView tvCount;

    /**
     * Private, so instances come only from bind, which has already null-checked each argument.
     * Several parameters share a type (four MaterialTextViews and three AppCompatImageViews), so a
     * swapped argument in the call from bind would still compile but bind the wrong view.
     */
    private DetailScreenBinding(FrameLayout root, MaterialTextView tvTitle, MaterialCardView cardContent, BaseNestedScrollView nestedScroll, BaseRecyclerView rvContent, ExpandableLayout elMap, MaterialTextView tvLoading, AppCompatImageView imgDetail, RelativeLayout rlLoading, AppCompatImageView imgLoading, AppCompatImageView imgError, MaterialTextView tvError, MaterialTextView tvCount) {
        this.rootView = root;
        this.tvTitle = tvTitle;
        this.cardContent = cardContent;
        this.nestedScroll = nestedScroll;
        this.rvContent = rvContent;
        this.elMap = elMap;
        this.tvLoading = tvLoading;
        this.imgDetail = imgDetail;
        this.rlLoading = rlLoading;
        this.imgLoading = imgLoading;
        this.imgError = imgError;
        this.tvError = tvError;
        this.tvCount = tvCount;
    }

    /**
     * Before every lookup, i2 is set to the ID about to be searched, so a null result falls
     * through the nesting to the throw with i2 still naming that child. For example, if
     * tvDetailTitle and cardContent exist but nestedScroll does not, i2 holds R.id.nestedScroll
     * and the message ends with its resource name. A root that is not a FrameLayout passes every
     * lookup and then fails with ClassCastException at the cast.
     */
    public static DetailScreenBinding bind(View rootView) {
        int i2 = R.id.tvDetailTitle;
        MaterialTextView materialTextView = (MaterialTextView) ViewBindings.findChildViewById(rootView, R.id.tvDetailTitle);
        if (materialTextView != null) {
            i2 = R.id.cardContent;
            MaterialCardView materialCardView = (MaterialCardView) ViewBindings.findChildViewById(rootView, R.id.cardContent);
            if (materialCardView != null) {
                i2 = R.id.nestedScroll;
                BaseNestedScrollView baseNestedScrollView = (BaseNestedScrollView) ViewBindings.findChildViewById(rootView, R.id.nestedScroll);
                if (baseNestedScrollView != null) {
                    i2 = R.id.rvContent;
                    BaseRecyclerView baseRecyclerView = (BaseRecyclerView) ViewBindings.findChildViewById(rootView, R.id.rvContent);
                    if (baseRecyclerView != null) {
                        i2 = R.id.elMap;
                        ExpandableLayout expandableLayout = (ExpandableLayout) ViewBindings.findChildViewById(rootView, R.id.elMap);
                        if (expandableLayout != null) {
                            i2 = R.id.tvLoading;
                            MaterialTextView materialTextView2 = (MaterialTextView) ViewBindings.findChildViewById(rootView, R.id.tvLoading);
                            if (materialTextView2 != null) {
                                i2 = R.id.imgMapToggle;
                                AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.imgMapToggle);
                                if (appCompatImageView != null) {
                                    i2 = R.id.rlLoading;
                                    RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.rlLoading);
                                    if (relativeLayout != null) {
                                        i2 = R.id.imgLoading;
                                        AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.imgLoading);
                                        if (appCompatImageView2 != null) {
                                            i2 = R.id.imgError;
                                            AppCompatImageView appCompatImageView3 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.imgError);
                                            if (appCompatImageView3 != null) {
                                                i2 = R.id.tvDetailError;
                                                MaterialTextView materialTextView3 = (MaterialTextView) ViewBindings.findChildViewById(rootView, R.id.tvDetailError);
                                                if (materialTextView3 != null) {
                                                    i2 = R.id.tvDetailCount;
                                                    MaterialTextView materialTextView4 = (MaterialTextView) ViewBindings.findChildViewById(rootView, R.id.tvDetailCount);
                                                    if (materialTextView4 != null) {
                                                        return new DetailScreenBinding((FrameLayout) rootView, materialTextView, materialCardView, baseNestedScrollView, baseRecyclerView, expandableLayout, materialTextView2, appCompatImageView, relativeLayout, appCompatImageView2, appCompatImageView3, materialTextView3, materialTextView4);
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
        }
        // Reached only after a failed lookup; getResourceName turns the numeric ID in i2 into its
        // package:type/name form for the message.
        String strResourceName = rootView.getResources().getResourceName(i2);
        throw new NullPointerException("Missing required view with ID: ".concat(strResourceName));
    }

    /**
     * Inflates with attachToParent false, so the inflater uses parent only to build layout params,
     * then adds the view itself when asked. parent must be non-null in that case or addView throws
     * NullPointerException. The returned binding wraps the new view whether or not it was
     * attached.
     */
    public static DetailScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View viewInflate = inflater.inflate(R.layout.detail_screen, parent, false);
        if (attachToParent) {
            parent.addView(viewInflate);
        }
        return bind(viewInflate);
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }
}

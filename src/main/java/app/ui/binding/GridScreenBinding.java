/*
 * Gives typed access to the views of the grid_screen layout. inflate creates the tree and calls
 * bind, which looks up ten required children by ID in a fixed order. bind throws on the first
 * missing child, naming it; otherwise it returns a binding whose fields are all non-null. The root
 * must be a FrameLayout, because bind casts it after the lookups and getRoot returns that type.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.gridview.WrappingGridView;
import hu.hd.jalterix.view.scrollview.BaseNestedScrollView;
import hu.hd.jalterix.view.textview.CustomEvaporateTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class GridScreenBinding implements ViewBinding {

    private final FrameLayout rootView;

    public final AdView adView;

    public final LinearLayout appbar;

    public final MaterialCardView cardContent;

    public final BaseNestedScrollView nestedScroll;

    /**
     * Bound to R.id.rvContent, not an ID named rvCategory; renaming either side requires changing
     * the lookup in bind.
     */
    public final RecyclerView rvCategory;

    public final AppCompatImageView imgLogo;

    public final CustomEvaporateTextView tvTitle;

    public final CustomEvaporateTextView tvSubtitle;

    /**
     * Bound to R.id.tvGridCount.
     */
    public final MaterialTextView tvCount;

    public final WrappingGridView gvCategory;

    /**
     * Reached only from bind after every argument was checked. tvTitle and tvSubtitle share a
     * type, so swapping them in the call would compile but bind the wrong views.
     */
    private GridScreenBinding(FrameLayout root, AdView adView, LinearLayout appbar, MaterialCardView cardContent, BaseNestedScrollView nestedScroll, RecyclerView rvCategory, AppCompatImageView imgLogo, CustomEvaporateTextView tvTitle, CustomEvaporateTextView tvSubtitle, MaterialTextView tvCount, WrappingGridView gvCategory) {
        this.rootView = root;
        this.adView = adView;
        this.appbar = appbar;
        this.cardContent = cardContent;
        this.nestedScroll = nestedScroll;
        this.rvCategory = rvCategory;
        this.imgLogo = imgLogo;
        this.tvTitle = tvTitle;
        this.tvSubtitle = tvSubtitle;
        this.tvCount = tvCount;
        this.gvCategory = gvCategory;
    }

    /**
     * Each step sets i2 to the ID it is about to search, so the throw after the nesting reports
     * exactly the first child that came back null. For example, with adView and appbar present but
     * cardContent absent, the message names the cardContent resource. The lookup order therefore
     * decides which view is reported when several are missing. A found view of the wrong class
     * fails with ClassCastException at its cast rather than with this message.
     */
    public static GridScreenBinding bind(View rootView) {
        int i2 = R.id.adView;
        AdView adView = (AdView) ViewBindings.findChildViewById(rootView, R.id.adView);
        if (adView != null) {
            i2 = R.id.appbar;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.appbar);
            if (linearLayout != null) {
                i2 = R.id.cardContent;
                MaterialCardView materialCardView = (MaterialCardView) ViewBindings.findChildViewById(rootView, R.id.cardContent);
                if (materialCardView != null) {
                    i2 = R.id.nestedScroll;
                    BaseNestedScrollView baseNestedScrollView = (BaseNestedScrollView) ViewBindings.findChildViewById(rootView, R.id.nestedScroll);
                    if (baseNestedScrollView != null) {
                        i2 = R.id.rvContent;
                        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.rvContent);
                        if (recyclerView != null) {
                            i2 = R.id.imgLogo;
                            AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.imgLogo);
                            if (appCompatImageView != null) {
                                i2 = R.id.tvTitle;
                                CustomEvaporateTextView customEvaporateTextView = (CustomEvaporateTextView) ViewBindings.findChildViewById(rootView, R.id.tvTitle);
                                if (customEvaporateTextView != null) {
                                    i2 = R.id.tvSubtitle;
                                    CustomEvaporateTextView customEvaporateTextView2 = (CustomEvaporateTextView) ViewBindings.findChildViewById(rootView, R.id.tvSubtitle);
                                    if (customEvaporateTextView2 != null) {
                                        i2 = R.id.tvGridCount;
                                        MaterialTextView materialTextView = (MaterialTextView) ViewBindings.findChildViewById(rootView, R.id.tvGridCount);
                                        if (materialTextView != null) {
                                            i2 = R.id.gvCategory;
                                            WrappingGridView wrappingGridView = (WrappingGridView) ViewBindings.findChildViewById(rootView, R.id.gvCategory);
                                            if (wrappingGridView != null) {
                                                return new GridScreenBinding((FrameLayout) rootView, adView, linearLayout, materialCardView, baseNestedScrollView, recyclerView, appCompatImageView, customEvaporateTextView, customEvaporateTextView2, materialTextView, wrappingGridView);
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
        // Converts the failing numeric ID to its full resource name for the exception text.
        String strResourceName = rootView.getResources().getResourceName(i2);
        throw new NullPointerException("Missing required view with ID: ".concat(strResourceName));
    }

    /**
     * Inflation itself passes false, so attaching happens only in the branch below. parent must be
     * non-null when attachToParent is true, since addView is called on it directly.
     */
    public static GridScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View viewInflate = inflater.inflate(R.layout.grid_screen, parent, false);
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

/*
 * Gives typed access to the views of the main_screen_2 layout, whose root is a LinearLayout.
 * inflate builds the tree and calls bind, which looks up sixteen children by ID in a fixed order
 * and throws on the first one missing, naming it. Two of them, spinnerFrom and spinnerTo, are not
 * stored as plain views. Each is wrapped by TextItemBinding.bind, which casts it to
 * MaterialTextView, so those IDs must point at text views. A binding returned by bind has every
 * field non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.expandable.ExpandableLayout;
import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;
import hu.hd.jalterix.view.scrollview.BaseNestedScrollView;
import hu.hd.jalterix.view.textview.CustomEvaporateTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MainScreenBinding2 implements ViewBinding {

    private final LinearLayout rootView;

    public final AdView adView;

    public final LinearLayout appbar;

    public final MaterialCardView cardContent;

    public final BaseNestedScrollView nestedScroll;

    public final AppCompatImageView imgLogo;

    public final CustomEvaporateTextView tvTitle;

    public final CustomEvaporateTextView tvSubtitle;

    public final MaterialTextView tvCount;

    public final ExpandableLayout elInfo;

    public final BaseRecyclerView rvInfo;

    /**
     * Nested binding over the view with ID spinnerFrom; its root and tvText are the same
     * MaterialTextView.
     */
    public final TextItemBinding spinnerFrom;

    public final TabLayout tabMode;

    public final MaterialTextView tvError;
    /**
     * Same wrapping as spinnerFrom, for the view with ID spinnerTo.
     */
    public final TextItemBinding spinnerTo;
    /**
     * Shares its type with rvInfo, so the constructor call in bind must keep the two in this
     * order.
     */
    public final BaseRecyclerView rvResult;
    public final BottomNavigationView navigation;

    /**
     * Called only by bind after all sixteen lookups succeed. Several parameters share types: two
     * TextItemBindings, two BaseRecyclerViews, two CustomEvaporateTextViews and two
     * MaterialTextViews. A reordering in the call would therefore compile and silently bind the
     * wrong views.
     */
    private MainScreenBinding2(LinearLayout root, AdView adView, LinearLayout appbar, MaterialCardView cardContent, BaseNestedScrollView nestedScroll, AppCompatImageView imgLogo, CustomEvaporateTextView tvTitle, CustomEvaporateTextView tvSubtitle, MaterialTextView tvCount, ExpandableLayout elInfo, BaseRecyclerView rvInfo, TextItemBinding spinnerFrom, TabLayout tabMode, MaterialTextView tvError, TextItemBinding spinnerTo, BaseRecyclerView rvResult, BottomNavigationView navigation) {
        this.rootView = root;
        this.adView = adView;
        this.appbar = appbar;
        this.cardContent = cardContent;
        this.nestedScroll = nestedScroll;
        this.imgLogo = imgLogo;
        this.tvTitle = tvTitle;
        this.tvSubtitle = tvSubtitle;
        this.tvCount = tvCount;
        this.elInfo = elInfo;
        this.rvInfo = rvInfo;
        this.spinnerFrom = spinnerFrom;
        this.tabMode = tabMode;
        this.tvError = tvError;
        this.spinnerTo = spinnerTo;
        this.rvResult = rvResult;
        this.navigation = navigation;
    }

    /**
     * Sets i2 to each ID before searching it, so the throw below reports the first child that is
     * null, and the lookup order decides which is named when several are missing. For example,
     * with the first ten children present and spinnerFrom absent, i2 holds R.id.spinnerFrom and
     * the message names it.
     */
    public static MainScreenBinding2 bind(View rootView) {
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
                        i2 = R.id.imgLogo;
                        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.imgLogo);
                        if (appCompatImageView != null) {
                            i2 = R.id.tvTitle;
                            CustomEvaporateTextView customEvaporateTextView = (CustomEvaporateTextView) ViewBindings.findChildViewById(rootView, R.id.tvTitle);
                            if (customEvaporateTextView != null) {
                                i2 = R.id.tvSubtitle;
                                CustomEvaporateTextView customEvaporateTextView2 = (CustomEvaporateTextView) ViewBindings.findChildViewById(rootView, R.id.tvSubtitle);
                                if (customEvaporateTextView2 != null) {
                                    i2 = R.id.tvCount;
                                    MaterialTextView materialTextView = (MaterialTextView) ViewBindings.findChildViewById(rootView, R.id.tvCount);
                                    if (materialTextView != null) {
                                        i2 = R.id.elInfo;
                                        ExpandableLayout expandableLayout = (ExpandableLayout) ViewBindings.findChildViewById(rootView, R.id.elInfo);
                                        if (expandableLayout != null) {
                                            i2 = R.id.rvInfo;
                                            BaseRecyclerView baseRecyclerView = (BaseRecyclerView) ViewBindings.findChildViewById(rootView, R.id.rvInfo);
                                            if (baseRecyclerView != null) {
                                                i2 = R.id.spinnerFrom;
                                                // Fetched as a plain View because it is wrapped in a
                                                // binding rather than stored directly.
                                                View viewFindChildViewById = ViewBindings.findChildViewById(rootView, R.id.spinnerFrom);
                                                if (viewFindChildViewById != null) {
                                                    // Runs before the remaining lookups, so if this view
                                                    // is not a MaterialTextView, the ClassCastException
                                                    // from TextItemBinding.bind surfaces even when a
                                                    // later child is also missing. The null check just
                                                    // above means the null branch inside
                                                    // TextItemBinding.bind is not reached from here.
                                                    TextItemBinding textItemBindingBind = TextItemBinding.bind(viewFindChildViewById);
                                                    i2 = R.id.tabMode;
                                                    TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, R.id.tabMode);
                                                    if (tabLayout != null) {
                                                        i2 = R.id.tvError;
                                                        MaterialTextView materialTextView2 = (MaterialTextView) ViewBindings.findChildViewById(rootView, R.id.tvError);
                                                        if (materialTextView2 != null) {
                                                            i2 = R.id.spinnerTo;
                                                            View viewFindChildViewById2 = ViewBindings.findChildViewById(rootView, R.id.spinnerTo);
                                                            if (viewFindChildViewById2 != null) {
                                                                // As with spinnerFrom, the cast inside
                                                                // TextItemBinding.bind happens before rvResult and
                                                                // navigation are searched.
                                                                TextItemBinding textItemBindingBind2 = TextItemBinding.bind(viewFindChildViewById2);
                                                                i2 = R.id.rvResult;
                                                                BaseRecyclerView baseRecyclerView2 = (BaseRecyclerView) ViewBindings.findChildViewById(rootView, R.id.rvResult);
                                                                if (baseRecyclerView2 != null) {
                                                                    i2 = R.id.navigation;
                                                                    BottomNavigationView bottomNavigationView = (BottomNavigationView) ViewBindings.findChildViewById(rootView, R.id.navigation);
                                                                    if (bottomNavigationView != null) {
                                                                        // The root is cast to LinearLayout only here, after
                                                                        // every lookup has succeeded; a root of another
                                                                        // class throws ClassCastException.
                                                                        return new MainScreenBinding2((LinearLayout) rootView, adView, linearLayout, materialCardView, baseNestedScrollView, appCompatImageView, customEvaporateTextView, customEvaporateTextView2, materialTextView, expandableLayout, baseRecyclerView, textItemBindingBind, tabLayout, materialTextView2, textItemBindingBind2, baseRecyclerView2, bottomNavigationView);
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
                    }
                }
            }
        }
        // Reached on the first null lookup; the numeric ID in i2 is converted to its resource name
        // for the message.
        String strResourceName = rootView.getResources().getResourceName(i2);
        throw new NullPointerException("Missing required view with ID: ".concat(strResourceName));
    }

    /**
     * Inflates without attaching, then adds the view to parent only when asked, so parent must be
     * non-null in that case.
     */
    public static MainScreenBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View viewInflate = inflater.inflate(R.layout.main_screen_2, parent, false);
        if (attachToParent) {
            parent.addView(viewInflate);
        }
        return bind(viewInflate);
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}

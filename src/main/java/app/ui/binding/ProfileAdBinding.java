/*
 * Binds a profile screen layout rooted at a LinearLayout. It combines an AdView, a
 * ProfilePercentageView, a nested scroll view, two buttons, an icon, text labels and container
 * layouts. inflate creates the view tree from a fixed layout resource, optionally attaches it to
 * the parent, and then passes it to bind. bind resolves twelve children by ID in a fixed order,
 * and any one missing aborts with an exception naming it, so a returned instance always has all
 * twelve fields set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.ss.profilepercentageview.ProfilePercentageView;

import hu.hd.jalterix.view.scrollview.BaseNestedScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProfileAdBinding implements ViewBinding
{
    @NonNull
    public final MaterialButton actionButton;
    
    /**
     * Found as a descendant of the root like the other views, by the first lookup; bind fails if
     * the layout lacks it.
     */
    @NonNull
    public final AdView adView;
    
    @NonNull
    public final LinearLayout footer;
    
    @NonNull
    public final MaterialTextView footerText;
    
    @NonNull
    public final AppCompatImageView icon;
    
    @NonNull
    public final LinearLayout panel;
    
    /**
     * A ProfilePercentageView rather than a platform ProgressBar, filled by the ninth lookup in
     * bind.
     */
    @NonNull
    public final ProfilePercentageView progress;
    
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final BaseNestedScrollView scrollView;
    
    @NonNull
    public final MaterialButton secondaryButton;
    
    @NonNull
    public final MaterialTextView subtitle;
    
    /**
     * Filled by the sixth lookup, which comes between the title and subtitle texts.
     */
    @NonNull
    public final FrameLayout frame;
    
    @NonNull
    public final MaterialTextView title;
    
    /**
     * Called only from bind, with views already checked to be non-null. The parameter order
     * follows bind's lookup order, not the field declaration order.
     */
    private ProfileAdBinding(@NonNull final LinearLayout rootView, @NonNull final AdView adView, @NonNull final AppCompatImageView icon, @NonNull final MaterialButton actionButton, @NonNull final LinearLayout panel, @NonNull final MaterialTextView title, @NonNull final FrameLayout frame, @NonNull final MaterialTextView subtitle, @NonNull final BaseNestedScrollView scrollView, @NonNull final ProfilePercentageView progress, @NonNull final LinearLayout footer, @NonNull final MaterialTextView footerText, @NonNull final MaterialButton secondaryButton) {
        this.rootView = rootView;
        this.adView = adView;
        this.icon = icon;
        this.actionButton = actionButton;
        this.panel = panel;
        this.title = title;
        this.frame = frame;
        this.subtitle = subtitle;
        this.scrollView = scrollView;
        this.progress = progress;
        this.footer = footer;
        this.footerText = footerText;
        this.secondaryButton = secondaryButton;
    }
    
    @NonNull
    public static ProfileAdBinding bind(@NonNull final View rootView) {
        // id is reassigned before each lookup, so that if that lookup returns null, the throw
        // names exactly that view. For example, if the AdView is found but the icon is not, id
        // still holds the icon's ID.
        int id = 2131361872;
        final AdView adView2 = ViewBindings.findChildViewById(rootView, 2131361872);
        if (adView2 != null) {
            id = 2131361923;
            final AppCompatImageView appCompatImageView = ViewBindings.findChildViewById(rootView, 2131361923);
            if (appCompatImageView != null) {
                id = 2131362025;
                final MaterialButton materialButton = ViewBindings.findChildViewById(rootView, 2131362025);
                if (materialButton != null) {
                    id = 2131362027;
                    final LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, 2131362027);
                    if (linearLayout != null) {
                        id = 2131362044;
                        final MaterialTextView materialTextView = ViewBindings.findChildViewById(rootView, 2131362044);
                        if (materialTextView != null) {
                            id = 2131362208;
                            final FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, 2131362208);
                            if (frameLayout != null) {
                                id = 2131362225;
                                final MaterialTextView materialTextView2 = ViewBindings.findChildViewById(rootView, 2131362225);
                                if (materialTextView2 != null) {
                                    id = 2131362407;
                                    final BaseNestedScrollView baseNestedScrollView = ViewBindings.findChildViewById(rootView, 2131362407);
                                    if (baseNestedScrollView != null) {
                                        id = 2131362459;
                                        final ProfilePercentageView profilePercentageView = ViewBindings.findChildViewById(rootView, 2131362459);
                                        if (profilePercentageView != null) {
                                            id = 2131362465;
                                            final LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, 2131362465);
                                            if (linearLayout2 != null) {
                                                id = 2131362725;
                                                final MaterialTextView materialTextView3 = ViewBindings.findChildViewById(rootView, 2131362725);
                                                if (materialTextView3 != null) {
                                                    id = 2131362799;
                                                    final MaterialButton materialButton2 = ViewBindings.findChildViewById(rootView, 2131362799);
                                                    if (materialButton2 != null) {
                                                        // All twelve lookups have succeeded. The root itself
                                                        // is cast to LinearLayout here, which throws
                                                        // ClassCastException if the inflated root has
                                                        // another type.
                                                        return new ProfileAdBinding((LinearLayout)rootView, adView2, appCompatImageView, materialButton, linearLayout, materialTextView, frameLayout, materialTextView2, baseNestedScrollView, profilePercentageView, linearLayout2, materialTextView3, materialButton2);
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
        // Reached only after a null lookup; the message carries the getResourceName of the stored
        // id.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    
    @NonNull
    public static ProfileAdBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean b) {
        // attachToRoot is false, so the inflater uses viewGroup only for layout params; attaching
        // happens through addView below.
        final View inflate = layoutInflater.inflate(2131558480, viewGroup, false);
        // When b is true, viewGroup must be non-null. When b is false, viewGroup may be null and
        // the returned root is unattached.
        if (b) {
            viewGroup.addView(inflate);
        }
        // bind runs after attaching, so a missing child fails after the view is already in the
        // parent.
        return bind(inflate);
    }
    
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}

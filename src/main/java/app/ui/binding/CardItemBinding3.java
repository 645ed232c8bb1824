/*
 * Holds typed references to the views of one card layout whose root is a MaterialCardView. The
 * static bind method looks up each required child by resource ID in a fixed order and stops at the
 * first one that is absent. If every child is found, it builds an instance through the private
 * constructor; otherwise it throws an exception naming the missing ID. The root is returned
 * through getRoot, and each other view is exposed as a public final field set once at
 * construction.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardItemBinding3 implements ViewBinding
{
    @NonNull
    public final AppCompatImageView badge;
    
    /**
     * Refers to the same object as rootView, because bind passes its one cast root for both
     * parameters. This field is public, while rootView is reached only through getRoot.
     */
    @NonNull
    public final MaterialCardView card;
    
    @NonNull
    public final FrameLayout container;
    
    @NonNull
    public final MaterialTextView footer;
    
    @NonNull
    public final AppCompatImageView icon;
    
    @NonNull
    public final ProgressBar progress;
    
    @NonNull
    private final MaterialCardView rootView;
    
    @NonNull
    public final MaterialTextView subtitle;
    
    @NonNull
    public final MaterialTextView title;
    /**
     * Only bind calls this constructor, after checking every argument is non-null. The parameter
     * order follows bind's lookup order rather than the field order, so a new view has to be added
     * to the field list, this list, the assignments and the call in bind together.
     */
    private CardItemBinding3(@NonNull final MaterialCardView rootView, @NonNull final FrameLayout container, @NonNull final AppCompatImageView icon, @NonNull final MaterialTextView title, @NonNull final AppCompatImageView badge, @NonNull final ProgressBar progress, @NonNull final MaterialCardView card, @NonNull final MaterialTextView subtitle, @NonNull final MaterialTextView footer) {
        this.rootView = rootView;
        this.container = container;
        this.icon = icon;
        this.title = title;
        this.badge = badge;
        this.progress = progress;
        this.card = card;
        this.subtitle = subtitle;
        this.footer = footer;
    }
    
    @NonNull
    public static CardItemBinding3 bind(@NonNull final View rootView) {
        // id always holds the ID of the lookup being attempted, so when a lookup returns null the
        // throw below reports exactly that view. For example, if the first four views are found
        // but the progress bar is not, id was set to the progress bar's ID just before that
        // lookup, and the message names it.
        int id = 2131362136;
        final FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, 2131362136);
        if (frameLayout != null) {
            id = 2131362137;
            final AppCompatImageView appCompatImageView = ViewBindings.findChildViewById(rootView, 2131362137);
            if (appCompatImageView != null) {
                id = 2131362138;
                final MaterialTextView materialTextView = ViewBindings.findChildViewById(rootView, 2131362138);
                if (materialTextView != null) {
                    id = 2131362139;
                    final AppCompatImageView appCompatImageView2 = ViewBindings.findChildViewById(rootView, 2131362139);
                    if (appCompatImageView2 != null) {
                        id = 2131362141;
                        final ProgressBar progressBar = ViewBindings.findChildViewById(rootView, 2131362141);
                        if (progressBar != null) {
                            // The root is cast only after the five child lookups have succeeded. A
                            // root of any other type fails here with ClassCastException instead of
                            // the missing-view exception.
                            final MaterialCardView materialCardView = (MaterialCardView)rootView;
                            id = 2131362143;
                            final MaterialTextView materialTextView2 = ViewBindings.findChildViewById(rootView, 2131362143);
                            if (materialTextView2 != null) {
                                id = 2131362144;
                                final MaterialTextView materialTextView3 = ViewBindings.findChildViewById(rootView, 2131362144);
                                if (materialTextView3 != null) {
                                    return new CardItemBinding3(materialCardView, frameLayout, appCompatImageView, materialTextView, appCompatImageView2, progressBar, materialCardView, materialTextView2, materialTextView3);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the stored id into a
        // readable resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    
    @NonNull
    @Override
    public MaterialCardView getRoot() {
        return this.rootView;
    }
}

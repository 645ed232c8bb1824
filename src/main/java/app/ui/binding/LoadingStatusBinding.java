/*
 * Holds references to a loading-status layout rooted at a LinearLayout: an icon, a progress bar,
 * two CustomEvaporateTextView texts, a label and an inner LinearLayout. bind resolves six children
 * by ID in order and throws on the first one missing. There is no inflate here, so the caller
 * supplies a root that has already been inflated.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.view.textview.CustomEvaporateTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LoadingStatusBinding implements ViewBinding
{
    @NonNull
    public final MaterialTextView label;
    
    @NonNull
    public final CustomEvaporateTextView primaryText;
    
    /**
     * Filled by the first lookup in bind; this is a child of the root, unlike container.
     */
    @NonNull
    public final LinearLayout layout;
    
    @NonNull
    public final CustomEvaporateTextView secondaryText;
    
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final ProgressBar progress;
    
    @NonNull
    public final AppCompatImageView icon;
    
    /**
     * Not a child lookup: bind passes the cast root here, so container and getRoot return the same
     * LinearLayout.
     */
    public final LinearLayout container;
    /**
     * Only bind calls this constructor, and it passes the root twice, once as rootView and once as
     * container.
     */
    private LoadingStatusBinding(@NonNull final LinearLayout rootView, @NonNull final LinearLayout layout, @NonNull final AppCompatImageView icon, @NonNull final ProgressBar progress, @NonNull final CustomEvaporateTextView primaryText, @NonNull final CustomEvaporateTextView secondaryText, @NonNull final MaterialTextView label, final LinearLayout container) {
        this.rootView = rootView;
        this.layout = layout;
        this.icon = icon;
        this.progress = progress;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.label = label;
        this.container = container;
    }
    
    @NonNull
    public static LoadingStatusBinding bind(@NonNull final View rootView) {
        // id tracks the ID of the lookup in progress, so the exception below names the view that
        // was absent. For example, if the label is missing, id is left at the label's ID.
        int id = 2131362049;
        final LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, 2131362049);
        if (linearLayout != null) {
            id = 2131362210;
            final AppCompatImageView appCompatImageView = ViewBindings.findChildViewById(rootView, 2131362210);
            if (appCompatImageView != null) {
                id = 2131362213;
                final ProgressBar progressBar = ViewBindings.findChildViewById(rootView, 2131362213);
                if (progressBar != null) {
                    id = 2131362215;
                    final CustomEvaporateTextView customEvaporateTextView = ViewBindings.findChildViewById(rootView, 2131362215);
                    if (customEvaporateTextView != null) {
                        id = 2131362216;
                        final CustomEvaporateTextView customEvaporateTextView2 = ViewBindings.findChildViewById(rootView, 2131362216);
                        if (customEvaporateTextView2 != null) {
                            id = 2131362339;
                            final MaterialTextView materialTextView = ViewBindings.findChildViewById(rootView, 2131362339);
                            if (materialTextView != null) {
                                // Cast only after all six children are found; a root that is not a
                                // LinearLayout throws ClassCastException here.
                                final LinearLayout linearLayout2 = (LinearLayout)rootView;
                                return new LoadingStatusBinding(linearLayout2, linearLayout, appCompatImageView, progressBar, customEvaporateTextView, customEvaporateTextView2, materialTextView, linearLayout2);
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup; getResourceName turns the stored id into a resource
        // name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}

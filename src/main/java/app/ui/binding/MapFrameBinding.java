/*
 * Binds a layout rooted at a FrameLayout that holds a MapViewFrame, a RelativeLayout, arrow icons,
 * title and subtitle texts, and header and footer views. inflate builds the layout from a fixed
 * resource without attaching it, optionally adds it to the parent, and then calls bind. bind
 * resolves eight children by ID in a fixed order and throws an exception naming the first one that
 * is missing. After that, each view sits in a public final field and the root is returned by
 * getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.textview.MaterialTextView;

import hu.hd.sdk.startalizer.extension.maps.view.MapViewFrame;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MapFrameBinding implements ViewBinding
{
    @NonNull
    public final AppCompatImageView arrow;
    
    @NonNull
    public final AppCompatImageView arrowSingle;
    
    @NonNull
    public final RelativeLayout container;
    
    @NonNull
    private final FrameLayout rootView;
    
    @NonNull
    public final MaterialTextView subtitle;
    
    @NonNull
    public final MaterialTextView title;
    
    /**
     * footer and header are typed as plain View. bind still requires both of them, so they are
     * non-null on any instance it returns.
     */
    public final View footer;
    
    public final View header;
    
    @NonNull
    public final MapViewFrame map;
    /**
     * The parameter arrow_single is stored in arrowSingle; the parameter order matches bind's
     * lookup order, not the field order.
     */
    private MapFrameBinding(@NonNull final FrameLayout rootView, @NonNull final AppCompatImageView arrow, final View footer, final View header, @NonNull final RelativeLayout container, @NonNull final MapViewFrame map, @NonNull final AppCompatImageView arrow_single, @NonNull final MaterialTextView title, @NonNull final MaterialTextView subtitle) {
        this.rootView = rootView;
        this.arrow = arrow;
        this.footer = footer;
        this.header = header;
        this.container = container;
        this.map = map;
        this.arrowSingle = arrow_single;
        this.title = title;
        this.subtitle = subtitle;
    }
    
    @NonNull
    public static MapFrameBinding bind(@NonNull final View rootView) {
        // Before each lookup, id is set to the ID being sought, so the throw at the end reports
        // the first missing view. For example, if the arrow and footer are found but the header is
        // absent, id holds the header's ID.
        int id = 2131361988;
        final AppCompatImageView arrow2 = ViewBindings.findChildViewById(rootView, 2131361988);
        if (arrow2 != null) {
            id = 2131361991;
            final View footer2 = ViewBindings.findChildViewById(rootView, 2131361991);
            if (footer2 != null) {
                id = 2131361993;
                final View header2 = ViewBindings.findChildViewById(rootView, 2131361993);
                if (header2 != null) {
                    id = 2131362285;
                    final RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, 2131362285);
                    if (relativeLayout != null) {
                        id = 2131362306;
                        final MapViewFrame mapViewFrame = ViewBindings.findChildViewById(rootView, 2131362306);
                        if (mapViewFrame != null) {
                            id = 2131362466;
                            final AppCompatImageView appCompatImageView = ViewBindings.findChildViewById(rootView, 2131362466);
                            if (appCompatImageView != null) {
                                id = 2131362568;
                                final MaterialTextView materialTextView = ViewBindings.findChildViewById(rootView, 2131362568);
                                if (materialTextView != null) {
                                    id = 2131362571;
                                    final MaterialTextView materialTextView2 = ViewBindings.findChildViewById(rootView, 2131362571);
                                    if (materialTextView2 != null) {
                                        // The root is cast to FrameLayout only here, after all
                                        // eight children have been found; any other root type
                                        // throws ClassCastException.
                                        return new MapFrameBinding((FrameLayout)rootView, arrow2, footer2, header2, relativeLayout, mapViewFrame, appCompatImageView, materialTextView, materialTextView2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    
    @NonNull
    public static MapFrameBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflated with attachToRoot false, so the parent only supplies layout params; attaching
        // is done separately below.
        final View inflate = layoutInflater.inflate(2131558476, parent, false);
        // When attachToParent is true, parent must be non-null because addView is called on it.
        if (attachToParent) {
            parent.addView(inflate);
        }
        // bind runs after any attaching, so a missing child fails only after the view has already
        // been added to the parent.
        return bind(inflate);
    }
    
    @NonNull
    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }
}

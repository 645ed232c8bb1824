/*
 * Holds direct references to the views of the route_table layout. inflate builds the layout and
 * passes its root to bind. bind finds nine required children in a fixed order, from appBar to
 * progressFab, and either returns the binding or throws. Unlike the other bindings here, its root
 * is a FrameLayout, so getRoot and the cast in bind use that type.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.appbar.CustomAppBarLayout;
import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;
import hu.hd.jalterix.view.textview.CustomEvaporateTextView;

/**
 * Binds the route_table layout: the hourly departure table of the route details screen, its
 * header texts and state image, the error view with its retry button, and the progress view.
 */
public final class RouteTableBinding implements ViewBinding {
    /**
     * The root is a FrameLayout, unlike the LinearLayout roots of the other bindings here.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Holds the view with id appBar, typed as CustomAppBarLayout.
     */
    @NonNull
    public final CustomAppBarLayout appBar;

    @NonNull
    public final AppCompatImageView imageState;

    /**
     * findChildViewById returns whatever type the assignment asks for, so the view with this id
     * must be a CustomEvaporateTextView or a subclass. A plain TextView here fails with
     * ClassCastException rather than a missing-view error.
     */
    @NonNull
    public final CustomEvaporateTextView textDepartures;

    @NonNull
    public final CustomEvaporateTextView textMags;

    /**
     * Holds the list with id table.
     */
    @NonNull
    public final BaseRecyclerView table;

    /**
     * Holds the layout with id error, which contains textMessage and buttonRetry according to the
     * class comment.
     */
    @NonNull
    public final LinearLayout error;

    @NonNull
    public final MaterialTextView textMessage;

    @NonNull
    public final MaterialButton buttonRetry;

    /**
     * Holds the ProgressBar with id progressFab.
     */
    @NonNull
    public final ProgressBar progressFab;

    private RouteTableBinding(@NonNull FrameLayout rootView, @NonNull CustomAppBarLayout appBar,
            @NonNull AppCompatImageView imageState, @NonNull CustomEvaporateTextView textDepartures,
            @NonNull CustomEvaporateTextView textMags, @NonNull BaseRecyclerView table,
            @NonNull LinearLayout error, @NonNull MaterialTextView textMessage,
            @NonNull MaterialButton buttonRetry, @NonNull ProgressBar progressFab) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.imageState = imageState;
        this.textDepartures = textDepartures;
        this.textMags = textMags;
        this.table = table;
        this.error = error;
        this.textMessage = textMessage;
        this.buttonRetry = buttonRetry;
        this.progressFab = progressFab;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RouteTableBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the layout's root is returned, not the parent; the parent still
        // supplies layout params.
        View root = inflater.inflate(R.layout.route_table, parent, false);
        // attachToParent true needs a non-null parent, which receives the root here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws with the resource name of the first required view the layout lacks.
     */
    @NonNull
    public static RouteTableBinding bind(@NonNull View rootView) {
        int id;
        // id is assigned before every lookup, so a break leaves it at the first missing view. If
        // only table and progressFab are missing, the message names table, because it comes first.
        missingId: {
            id = R.id.appBar;
            CustomAppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }
            id = R.id.imageState;
            AppCompatImageView imageState = ViewBindings.findChildViewById(rootView, id);
            if (imageState == null) {
                break missingId;
            }
            id = R.id.textDepartures;
            CustomEvaporateTextView textDepartures = ViewBindings.findChildViewById(rootView, id);
            if (textDepartures == null) {
                break missingId;
            }
            id = R.id.textMags;
            CustomEvaporateTextView textMags = ViewBindings.findChildViewById(rootView, id);
            if (textMags == null) {
                break missingId;
            }
            id = R.id.table;
            BaseRecyclerView table = ViewBindings.findChildViewById(rootView, id);
            if (table == null) {
                break missingId;
            }
            id = R.id.error;
            LinearLayout error = ViewBindings.findChildViewById(rootView, id);
            if (error == null) {
                break missingId;
            }
            id = R.id.textMessage;
            MaterialTextView textMessage = ViewBindings.findChildViewById(rootView, id);
            if (textMessage == null) {
                break missingId;
            }
            id = R.id.buttonRetry;
            MaterialButton buttonRetry = ViewBindings.findChildViewById(rootView, id);
            if (buttonRetry == null) {
                break missingId;
            }
            id = R.id.progressFab;
            ProgressBar progressFab = ViewBindings.findChildViewById(rootView, id);
            if (progressFab == null) {
                break missingId;
            }
            // The cast requires a FrameLayout root; a LinearLayout root throws ClassCastException
            // here.
            return new RouteTableBinding((FrameLayout) rootView, appBar, imageState, textDepartures,
                    textMags, table, error, textMessage, buttonRetry, progressFab);
        }
        // getResourceName yields the package:type/entry form, for example one ending in
        // id/buttonRetry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

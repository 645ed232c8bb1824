/*
 * Gives typed access to an inflated layout made of a FrameLayout root and one Chip inside it.
 * inflate builds the tree and passes its root to bind, which finds the chip, throws if it is
 * absent, and wraps both views; bind also works on a root inflated elsewhere.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;

public final class ChipBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Chip faElementChip;

    private ChipBinding(@NonNull FrameLayout rootView, @NonNull Chip faElementChip) {
        this.rootView = rootView;
        this.faElementChip = faElementChip;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChipBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to the next step, so parent must be non-null whenever attachToParent
        // is true.
        View root = inflater.inflate(2131558589, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChipBinding bind(@NonNull View rootView) {
        Chip faElementChip = ViewBindings.findChildViewById(rootView, 2131361987);
        if (faElementChip == null) {
            // Reached only when the chip is absent; the message carries the resource name rather
            // than the raw id.
            String missingId = rootView.getResources().getResourceName(2131361987);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // A root that is not a FrameLayout fails here with ClassCastException, after the chip was
        // found.
        return new ChipBinding((FrameLayout) rootView, faElementChip);
    }
}

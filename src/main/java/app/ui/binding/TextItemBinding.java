/*
 * Wraps a view that is itself a MaterialTextView, exposing the same object both as the root and as
 * tvText.
 */
package app.ui.binding;

import android.view.View;

import com.google.android.material.textview.MaterialTextView;

import androidx.viewbinding.ViewBinding;

public final class TextItemBinding implements ViewBinding {

    private final MaterialTextView rootView;

    public final MaterialTextView tvText;

    private TextItemBinding(MaterialTextView rootView, MaterialTextView tvText) {
        this.rootView = rootView;
        this.tvText = tvText;
    }

    /**
     * A null view throws NullPointerException with the message rootView; a non-null view of
     * another class throws ClassCastException at the cast.
     */
    public static TextItemBinding bind(View rootView) {
        if (rootView != null) {
            MaterialTextView materialTextView = (MaterialTextView) rootView;
            return new TextItemBinding(materialTextView, materialTextView);
        }
        throw new NullPointerException("rootView");
    }

    @Override
    public MaterialTextView getRoot() {
        return this.rootView;
    }
}

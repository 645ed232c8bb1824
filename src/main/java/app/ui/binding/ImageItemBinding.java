/*
 * Binds the adapter_image layout, a LinearLayout holding a title text view and an image view.
 * inflate builds it, and bind finds both children, throwing with the missing ID's name if either
 * is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.textview.MaterialTextView;
import com.kannan.glazy.views.GlazyImageView;

import hu.hd.jalterix.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageItemBinding implements ViewBinding {

    private final LinearLayout rootView;

    /**
     * Bound to R.id.tvImageTitle, not an ID named tvTitle.
     */
    public final MaterialTextView tvTitle;

    public final GlazyImageView imgIcon;

    private ImageItemBinding(LinearLayout rootView, MaterialTextView tvTitle, GlazyImageView imgIcon) {
        this.rootView = rootView;
        this.tvTitle = tvTitle;
        this.imgIcon = imgIcon;
    }

    /**
     * There are only two lookups. If tvImageTitle is missing, the message names it. If it is found
     * but imgIcon is missing, i2 has already moved on, so the message names imgIcon instead.
     */
    public static ImageItemBinding bind(View rootView) {
        int i2 = R.id.tvImageTitle;
        MaterialTextView materialTextView = (MaterialTextView) ViewBindings.findChildViewById(rootView, R.id.tvImageTitle);
        if (materialTextView != null) {
            i2 = R.id.imgIcon;
            GlazyImageView glazyImageView = (GlazyImageView) ViewBindings.findChildViewById(rootView, R.id.imgIcon);
            if (glazyImageView != null) {
                return new ImageItemBinding((LinearLayout) rootView, materialTextView, glazyImageView);
            }
        }
        String strResourceName = rootView.getResources().getResourceName(i2);
        throw new NullPointerException("Missing required view with ID: ".concat(strResourceName));
    }

    public static ImageItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View viewInflate = inflater.inflate(R.layout.adapter_image, parent, false);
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

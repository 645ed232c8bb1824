/*
 * Wraps the root of the adapter_empty layout without binding any child views: inflate creates the
 * view and passes it straight to bind, which only checks it for null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import hu.hd.jalterix.R;

public final class EmptyBinding implements ViewBinding {

    private final View rootView;

    private EmptyBinding(View rootView) {
        this.rootView = rootView;
    }

    /**
     * A null view throws NullPointerException with the message rootView; any non-null view is
     * accepted, whatever its class.
     */
    public static EmptyBinding bind(View rootView) {
        if (rootView != null) {
            return new EmptyBinding(rootView);
        }
        throw new NullPointerException("rootView");
    }

    public static EmptyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View viewInflate = inflater.inflate(R.layout.adapter_empty, parent, false);
        if (attachToParent) {
            parent.addView(viewInflate);
        }
        return bind(viewInflate);
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}

package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hu.hd.jalterix.R;

/**
 * Binds the row of up to four agency logos, in two blocks of two.
 */
public final class AgencyLogosBinding implements ViewBinding {

    private final LinearLayout rootView;

    public final LinearLayout blockOne;

    public final LinearLayout blockTwo;

    public final AppCompatImageView agency01;

    public final AppCompatImageView agency02;

    public final AppCompatImageView agency03;

    public final AppCompatImageView agency04;

    private AgencyLogosBinding(LinearLayout rootView, LinearLayout blockOne, LinearLayout blockTwo, AppCompatImageView agency01, AppCompatImageView agency02, AppCompatImageView agency03, AppCompatImageView agency04) {
        this.rootView = rootView;
        this.blockOne = blockOne;
        this.blockTwo = blockTwo;
        this.agency01 = agency01;
        this.agency02 = agency02;
        this.agency03 = agency03;
        this.agency04 = agency04;
    }

    /**
     * The first missing view ends the method with its ID named in the message.
     */
    public static AgencyLogosBinding bind(View rootView) {
        int[] ids = {R.id.blockOne, R.id.blockTwo, R.id.agency01, R.id.agency02, R.id.agency03, R.id.agency04};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(ids[i])));
            }
        }
        return new AgencyLogosBinding((LinearLayout) rootView, (LinearLayout) views[0], (LinearLayout) views[1], (AppCompatImageView) views[2], (AppCompatImageView) views[3], (AppCompatImageView) views[4], (AppCompatImageView) views[5]);
    }

    public static AgencyLogosBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View viewInflate = inflater.inflate(R.layout.agency_logos, parent, false);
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

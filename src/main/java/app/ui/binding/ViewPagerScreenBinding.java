/*
 * Gives typed access to a FrameLayout-rooted layout with a header text, an inner FrameLayout
 * container, a LinearLayout, a BaseViewPager, an icon and a text view. inflate builds the tree and
 * hands it to bind. bind looks up six children by id in ascending order and builds the binding
 * only when every one exists, otherwise throwing a NullPointerException with the missing resource
 * name.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.view.viewpager.BaseViewPager;

public final class ViewPagerScreenBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final MaterialTextView customViewpagerHeaderText;

    /**
     * A FrameLayout found inside the root, distinct from the root FrameLayout held in rootView.
     */
    @NonNull
    public final FrameLayout customViewpagerTabcontainer;

    @NonNull
    public final LinearLayout detailsLayout;

    @NonNull
    public final BaseViewPager viewpager;

    @NonNull
    public final AppCompatImageView viewpagerIcon;

    @NonNull
    public final MaterialTextView viewpagerText;

    /**
     * Called only from bind after all six lookups succeed; its parameters must stay in step with
     * bind's final call.
     */
    private ViewPagerScreenBinding(
            @NonNull FrameLayout rootView,
            @NonNull MaterialTextView customViewpagerHeaderText,
            @NonNull FrameLayout customViewpagerTabcontainer,
            @NonNull LinearLayout detailsLayout,
            @NonNull BaseViewPager viewpager,
            @NonNull AppCompatImageView viewpagerIcon,
            @NonNull MaterialTextView viewpagerText) {
        this.rootView = rootView;
        this.customViewpagerHeaderText = customViewpagerHeaderText;
        this.customViewpagerTabcontainer = customViewpagerTabcontainer;
        this.detailsLayout = detailsLayout;
        this.viewpager = viewpager;
        this.viewpagerIcon = viewpagerIcon;
        this.viewpagerText = viewpagerText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewPagerScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached; attaching separately requires a non-null parent when attachToParent
        // is true.
        View root = inflater.inflate(2131558504, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewPagerScreenBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // id is set before each lookup, so a break leaves it naming the missing view; a null from
        // the viewpager lookup, for example, reports that id and skips the last two checks.
        missingId: {
            id = 2131362004;
            // findChildViewById searches below the root only; the assignment casts the found view
            // to the declared type.
            MaterialTextView customViewpagerHeaderText = ViewBindings.findChildViewById(rootView, id);
            if (customViewpagerHeaderText == null) {
                break missingId;
            }

            id = 2131362007;
            FrameLayout customViewpagerTabcontainer = ViewBindings.findChildViewById(rootView, id);
            if (customViewpagerTabcontainer == null) {
                break missingId;
            }

            id = 2131362208;
            LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
            if (detailsLayout == null) {
                break missingId;
            }

            id = 2131362230;
            BaseViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
            if (viewpager == null) {
                break missingId;
            }

            id = 2131362682;
            AppCompatImageView viewpagerIcon = ViewBindings.findChildViewById(rootView, id);
            if (viewpagerIcon == null) {
                break missingId;
            }

            id = 2131362688;
            MaterialTextView viewpagerText = ViewBindings.findChildViewById(rootView, id);
            if (viewpagerText == null) {
                break missingId;
            }

            // The root is cast to FrameLayout only here, after every lookup passed.
            return new ViewPagerScreenBinding((FrameLayout) rootView, customViewpagerHeaderText, customViewpagerTabcontainer, detailsLayout, viewpager, viewpagerIcon, viewpagerText);
        }
        // Reached only through a break; getResourceName throws Resources.NotFoundException if the
        // id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

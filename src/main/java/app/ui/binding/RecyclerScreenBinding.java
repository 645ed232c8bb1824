/*
 * Gives typed access to a layout whose root is a NestedScrollView holding a title, two images, a
 * LinearLayout, a progress bar, two CustomEvaporateTextViews and a BaseRecyclerView. inflate
 * builds the tree and hands the root to bind. bind casts the root first, then looks up eight
 * children by id and constructs the binding only when all exist, otherwise throwing with the
 * missing resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;
import hu.hd.jalterix.view.textview.CustomEvaporateTextView;

public final class RecyclerScreenBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final AppCompatImageView content;

    @NonNull
    public final LinearLayout detailsLayout;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final CustomEvaporateTextView recyclerText1;

    @NonNull
    public final CustomEvaporateTextView recyclerText2;

    @NonNull
    public final BaseRecyclerView recyclerView;

    /**
     * Not a lookup result: bind casts the root into this field, so it and rootView are the same
     * object.
     */
    @NonNull
    public final NestedScrollView scrollFrame;

    @NonNull
    public final MaterialTextView title;

    /**
     * Called only from bind once every view is found; any change to its parameters must be
     * mirrored in bind's final call.
     */
    private RecyclerScreenBinding(
            @NonNull NestedScrollView rootView,
            @NonNull AppCompatImageView content,
            @NonNull LinearLayout detailsLayout,
            @NonNull AppCompatImageView icon,
            @NonNull ProgressBar progress,
            @NonNull CustomEvaporateTextView recyclerText1,
            @NonNull CustomEvaporateTextView recyclerText2,
            @NonNull BaseRecyclerView recyclerView,
            @NonNull NestedScrollView scrollFrame,
            @NonNull MaterialTextView title) {
        this.rootView = rootView;
        this.content = content;
        this.detailsLayout = detailsLayout;
        this.icon = icon;
        this.progress = progress;
        this.recyclerText1 = recyclerText1;
        this.recyclerText2 = recyclerText2;
        this.recyclerView = recyclerView;
        this.scrollFrame = scrollFrame;
        this.title = title;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and attaches separately; parent must be non-null when attachToParent
        // is true.
        View root = inflater.inflate(2131558502, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerScreenBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by its resource name.
        NestedScrollView scrollFrame = (NestedScrollView) rootView;

        // The root cast above runs before any lookup, so a root that is not a NestedScrollView
        // fails with ClassCastException even when every child is present.
        int id;
        // id is set before each lookup, so a break leaves it naming the missing view; for example,
        // a null from the progress lookup leaves id at the value assigned just before it.
        missingId: {
            id = 2131362138;
            // Searches the root's descendants, excluding the root; the assignment casts the result
            // to the declared type.
            MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = 2131362140;
            AppCompatImageView content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = 2131362142;
            LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
            if (detailsLayout == null) {
                break missingId;
            }

            id = 2131362210;
            AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = 2131362213;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = 2131362214;
            CustomEvaporateTextView recyclerText1 = ViewBindings.findChildViewById(rootView, id);
            if (recyclerText1 == null) {
                break missingId;
            }

            id = 2131362216;
            CustomEvaporateTextView recyclerText2 = ViewBindings.findChildViewById(rootView, id);
            if (recyclerText2 == null) {
                break missingId;
            }

            id = 2131362489;
            // Lookups run in ascending id order, so this last check fails only after the seven
            // before it passed.
            BaseRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root is cast again for rootView; the same object already sits in scrollFrame.
            return new RecyclerScreenBinding((NestedScrollView) rootView, content, detailsLayout, icon, progress, recyclerText1, recyclerText2, recyclerView, scrollFrame, title);
        }
        // Reached only through a break; getResourceName throws Resources.NotFoundException if
        // these resources lack the id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

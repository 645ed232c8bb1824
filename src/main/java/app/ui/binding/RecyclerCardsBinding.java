/*
 * Binds a layout whose root is a BaseNestedScrollView containing an icon, two MaterialCardViews, a
 * BaseRecyclerView and a text view. inflate builds it from a fixed resource, optionally attaches
 * it, and passes it to bind. bind resolves the five children in order and throws an exception
 * naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;
import hu.hd.jalterix.view.scrollview.BaseNestedScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerCardsBinding implements ViewBinding
{
    @NonNull
    public final MaterialCardView bottomCard;
    
    @NonNull
    public final MaterialTextView emptyText;
    
    @NonNull
    public final AppCompatImageView icon;
    
    @NonNull
    public final BaseRecyclerView list;
    
    @NonNull
    private final BaseNestedScrollView rootView;
    
    @NonNull
    public final MaterialCardView topCard;
    /**
     * Called only from bind; topCard and bottomCard come from the second and fifth lookups.
     */
    private RecyclerCardsBinding(@NonNull final BaseNestedScrollView rootView, @NonNull final AppCompatImageView icon, @NonNull final MaterialCardView topCard, @NonNull final BaseRecyclerView list, @NonNull final MaterialTextView emptyText, @NonNull final MaterialCardView bottomCard) {
        this.rootView = rootView;
        this.icon = icon;
        this.topCard = topCard;
        this.list = list;
        this.emptyText = emptyText;
        this.bottomCard = bottomCard;
    }
    
    @NonNull
    public static RecyclerCardsBinding bind(@NonNull final View rootView) {
        // Each lookup first records its ID in id, so a null result leaves id naming that view for
        // the exception. For example, if the icon and top card are found but the list is missing,
        // the message names the list's ID.
        int id = 2131362532;
        final AppCompatImageView appCompatImageView = ViewBindings.findChildViewById(rootView, 2131362532);
        if (appCompatImageView != null) {
            id = 2131362533;
            final MaterialCardView materialCardView = ViewBindings.findChildViewById(rootView, 2131362533);
            if (materialCardView != null) {
                id = 2131362536;
                final BaseRecyclerView baseRecyclerView = ViewBindings.findChildViewById(rootView, 2131362536);
                if (baseRecyclerView != null) {
                    id = 2131362648;
                    final MaterialTextView materialTextView = ViewBindings.findChildViewById(rootView, 2131362648);
                    if (materialTextView != null) {
                        id = 2131362649;
                        final MaterialCardView materialCardView2 = ViewBindings.findChildViewById(rootView, 2131362649);
                        if (materialCardView2 != null) {
                            // The root is cast to BaseNestedScrollView only after every child has
                            // been found.
                            return new RecyclerCardsBinding((BaseNestedScrollView)rootView, appCompatImageView, materialCardView, baseRecyclerView, materialTextView, materialCardView2);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    
    @NonNull
    public static RecyclerCardsBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean b) {
        // Inflated detached, so viewGroup only shapes the layout params. When b is true, viewGroup
        // must be non-null for the addView call.
        final View inflate = layoutInflater.inflate(2131558477, viewGroup, false);
        if (b) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
    
    @NonNull
    @Override
    public BaseNestedScrollView getRoot() {
        // Returns the scroll view that was passed to bind; for inflate, this is the root of the
        // inflated layout.
        return this.rootView;
    }
}

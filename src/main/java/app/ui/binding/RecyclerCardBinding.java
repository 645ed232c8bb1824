/*
 * Binds the recycler_card layout: a LinearLayout root around a card, a nested scroll view, a list,
 * an icon and two animated text views. inflate builds the tree from the layout, adds it to the
 * parent on request, and hands the root to bind. bind looks up seven children in order and builds
 * the binding only when every one is found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;
import hu.hd.jalterix.view.scrollview.BaseNestedScrollView;
import hu.hd.jalterix.view.textview.CustomEvaporateTextView;

public final class RecyclerCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final BaseNestedScrollView scrollView;

  /**
   * Must be the project's BaseRecyclerView under the list id, not a plain RecyclerView, or the
   * lookup's assignment throws ClassCastException.
   */
  @NonNull
  public final BaseRecyclerView list;

  @NonNull
  public final AppCompatImageView icon;

  /**
   * headline and subline use the project's CustomEvaporateTextView type under ids with the same
   * names.
   */
  @NonNull
  public final CustomEvaporateTextView headline;

  @NonNull
  public final CustomEvaporateTextView subline;

  private RecyclerCardBinding(@NonNull final LinearLayout rootView,
      @NonNull final LinearLayout layout, @NonNull final MaterialCardView card,
      @NonNull final BaseNestedScrollView scrollView, @NonNull final BaseRecyclerView list,
      @NonNull final AppCompatImageView icon, @NonNull final CustomEvaporateTextView headline,
      @NonNull final CustomEvaporateTextView subline) {
    this.rootView = rootView;
    this.layout = layout;
    this.card = card;
    this.scrollView = scrollView;
    this.list = list;
    this.icon = icon;
    this.headline = headline;
    this.subline = subline;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * A true attachToParent needs a non-null parent for addView; with false, parent may be null.
   */
  @NonNull
  public static RecyclerCardBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing false makes the inflater return this layout's root rather than the parent, so bind
    // sees the LinearLayout it expects.
    final View root = inflater.inflate(R.layout.recycler_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerCardBinding bind(@NonNull final View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    // If layout, card and scrollView are found but list is not, id is R.id.list at the break, the
    // message names list, and the icon, headline and subline lookups never run.
    missingId: {
      id = R.id.layout;
      final LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.card;
      final MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.scrollView;
      final BaseNestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.list;
      final BaseRecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.icon;
      final AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.headline;
      final CustomEvaporateTextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.subline;
      final CustomEvaporateTextView subline = ViewBindings.findChildViewById(rootView, id);
      if (subline == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type throws ClassCastException here after all
      // seven lookups succeed.
      return new RecyclerCardBinding((LinearLayout) rootView, layout, card, scrollView, list, icon,
          headline, subline);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

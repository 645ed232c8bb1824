/*
 * Binds the scrollable_list layout, whose LinearLayout root holds a title, a card, a nested scroll
 * view, a list, an icon and two animated text views. inflate builds the tree from the layout,
 * attaches it on request, and passes the root to bind. bind looks up the eight children in order
 * and throws a NullPointerException that names the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.scrollview.BaseNestedScrollView;
import hu.hd.jalterix.view.textview.CustomEvaporateTextView;

public final class ScrollableListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final BaseNestedScrollView scrollView;

  /**
   * Declared as a plain RecyclerView, so any RecyclerView subclass under the list id satisfies the
   * lookup.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final CustomEvaporateTextView headline;

  @NonNull
  public final CustomEvaporateTextView subline;

  private ScrollableListBinding(@NonNull final LinearLayout rootView,
      @NonNull final MaterialTextView title, @NonNull final LinearLayout layout,
      @NonNull final MaterialCardView card, @NonNull final BaseNestedScrollView scrollView,
      @NonNull final RecyclerView list, @NonNull final AppCompatImageView icon,
      @NonNull final CustomEvaporateTextView headline,
      @NonNull final CustomEvaporateTextView subline) {
    this.rootView = rootView;
    this.title = title;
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
   * A true attachToParent requires a non-null parent for addView; with false, parent may be null.
   */
  @NonNull
  public static ScrollableListBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing false makes the inflater return this layout's root instead of the parent, which bind
    // needs for its cast.
    final View root = inflater.inflate(R.layout.scrollable_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollableListBinding bind(@NonNull final View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    // title is checked first, so a layout missing both title and list reports title; each later
    // lookup runs only after the earlier ones succeed.
    missingId: {
      id = R.id.title;
      final MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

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
      final RecyclerView list = ViewBindings.findChildViewById(rootView, id);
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

      // Reached only when all eight views exist; the root must be a LinearLayout or this cast
      // throws ClassCastException.
      return new ScrollableListBinding((LinearLayout) rootView, title, layout, card, scrollView,
          list, icon, headline, subline);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the scroll_card layout, whose LinearLayout root holds nine child views: a card, a nested
 * scroll view, an icon and several text views. inflate builds the tree from the layout, attaches
 * it if asked, and passes the root to bind. bind searches the ids in a fixed order and builds the
 * binding only when all nine are present. On the first absent view it throws a
 * NullPointerException that names that view's id.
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
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.scrollview.BaseNestedScrollView;
import hu.hd.jalterix.view.textview.CustomEvaporateTextView;

public final class ScrollCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final BaseNestedScrollView scrollView;

  /**
   * Filled from the header id, not the headline id, which feeds primaryText instead.
   */
  @NonNull
  public final MaterialTextView headline;

  @NonNull
  public final AppCompatImageView icon;

  /**
   * primaryText is read from the headline id and secondaryText from the subline id.
   */
  @NonNull
  public final CustomEvaporateTextView primaryText;

  @NonNull
  public final CustomEvaporateTextView secondaryText;

  @NonNull
  public final MaterialTextView footer;

  @NonNull
  public final MaterialTextView badge;

  private ScrollCardBinding(@NonNull final LinearLayout rootView,
      @NonNull final LinearLayout layout, @NonNull final MaterialCardView card,
      @NonNull final BaseNestedScrollView scrollView, @NonNull final MaterialTextView headline,
      @NonNull final AppCompatImageView icon, @NonNull final CustomEvaporateTextView primaryText,
      @NonNull final CustomEvaporateTextView secondaryText, @NonNull final MaterialTextView footer,
      @NonNull final MaterialTextView badge) {
    this.rootView = rootView;
    this.layout = layout;
    this.card = card;
    this.scrollView = scrollView;
    this.headline = headline;
    this.icon = icon;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.footer = footer;
    this.badge = badge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, because true calls parent.addView.
   */
  @NonNull
  public static ScrollCardBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating unattached returns the layout's own root, so bind checks the LinearLayout root and
    // not the parent.
    final View root = inflater.inflate(R.layout.scroll_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollCardBinding bind(@NonNull final View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    // For example, if only badge, the last id, is absent, all eight earlier lookups succeed, id is
    // R.id.badge at the break, and those eight views are discarded when the exception is thrown.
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

      // The lookup uses header while the variable is named headline, so a missing header is
      // reported as header.
      id = R.id.header;
      final MaterialTextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.icon;
      final AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.headline;
      final CustomEvaporateTextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = R.id.subline;
      final CustomEvaporateTextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      id = R.id.footer;
      final MaterialTextView footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.badge;
      final MaterialTextView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      // All nine lookups have succeeded here; a root that is not a LinearLayout throws
      // ClassCastException.
      return new ScrollCardBinding((LinearLayout) rootView, layout, card, scrollView, headline,
          icon, primaryText, secondaryText, footer, badge);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

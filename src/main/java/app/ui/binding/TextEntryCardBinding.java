/*
 * Binds the text_entry_card layout, whose LinearLayout root holds two icons, a card, an inner
 * container and a text input field. inflate builds the tree from the layout and can attach it
 * before it calls bind. bind finds the five children by id in order and builds the binding only
 * when all of them exist.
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
import com.google.android.material.textfield.TextInputEditText;

import hu.hd.jalterix.R;

public final class TextEntryCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found under leadingAction, the id ButtonListBinding reads as a MaterialButton; in
   * text_entry_card it must resolve to an AppCompatImageView.
   */
  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final LinearLayout container;

  /**
   * The input must be a TextInputEditText in the layout, or the lookup's assignment throws
   * ClassCastException.
   */
  @NonNull
  public final TextInputEditText input;

  @NonNull
  public final AppCompatImageView actionIcon;

  private TextEntryCardBinding(@NonNull final LinearLayout rootView,
      @NonNull final AppCompatImageView icon, @NonNull final MaterialCardView card,
      @NonNull final LinearLayout container, @NonNull final TextInputEditText input,
      @NonNull final AppCompatImageView actionIcon) {
    this.rootView = rootView;
    this.icon = icon;
    this.card = card;
    this.container = container;
    this.input = input;
    this.actionIcon = actionIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only with attachToParent false; true passes it to addView.
   */
  @NonNull
  public static TextEntryCardBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Unattached inflation returns this layout's root, not the parent, so bind receives the
    // LinearLayout it casts.
    final View root = inflater.inflate(R.layout.text_entry_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextEntryCardBinding bind(@NonNull final View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    missingId: {
      id = R.id.leadingAction;
      final AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.cardView;
      final MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.container;
      final LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.input;
      final TextInputEditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.actionIcon;
      final AppCompatImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      // All five lookups have succeeded; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new TextEntryCardBinding((LinearLayout) rootView, icon, card, container, input,
          actionIcon);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

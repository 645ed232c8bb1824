/*
 * Wraps the button_list layout in one object that has a typed field for each child view, so
 * callers never look views up themselves. inflate builds the tree from the layout, can add it to a
 * parent, and then passes the root to bind. bind finds eight children by id, casts the root to
 * LinearLayout and passes everything to the private constructor. An instance exists only when
 * every child was found, so all public fields are non-null.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;

public final class ButtonListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up under the leadingAction id; the ids do not follow these field names.
   */
  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final LinearLayout layout;

  /**
   * Read from the logo id; card comes from listCard, list from recyclerView and layout from
   * buttonLayout.
   */
  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final BaseRecyclerView list;

  @NonNull
  public final MaterialButton secondaryButton;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final MaterialTextView subtitle;

  private ButtonListBinding(@NonNull final LinearLayout rootView,
      @NonNull final MaterialButton primaryButton, @NonNull final LinearLayout layout,
      @NonNull final AppCompatImageView icon, @NonNull final MaterialCardView card,
      @NonNull final BaseRecyclerView list, @NonNull final MaterialButton secondaryButton,
      @NonNull final MaterialTextView titleText, @NonNull final MaterialTextView subtitle) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.layout = layout;
    this.icon = icon;
    this.card = card;
    this.list = list;
    this.secondaryButton = secondaryButton;
    this.titleText = titleText;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, parent must be non-null because the root is handed straight to
   * parent.addView; with false, parent may be null.
   */
  @NonNull
  public static ButtonListBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root instead of the parent, which
    // is the view bind needs; a non-null parent still supplies the layout parameters.
    final View root = inflater.inflate(R.layout.button_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonListBinding bind(@NonNull final View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    // Each break leaves id holding the last id tried. For example, if leadingAction and
    // buttonLayout are found but logo is not, id is R.id.logo at the jump and the later lookups
    // never run.
    missingId: {
      id = R.id.leadingAction;
      final MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.buttonLayout;
      final LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.logo;
      final AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.listCard;
      final MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      final BaseRecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.secondaryButton;
      final MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      final MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle;
      final MaterialTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; a root that is not a LinearLayout fails this
      // cast with ClassCastException.
      return new ButtonListBinding((LinearLayout) rootView, primaryButton, layout, icon, card, list,
          secondaryButton, titleText, subtitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message is
    // readable.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps one inflated card_detail layout and keeps typed references to nine of its child views, so
 * callers can reach them without repeated lookups. inflate builds the view tree and passes it to
 * bind, and bind can also be called on a tree that already exists. bind resolves every required ID
 * in a fixed order, so it either returns a fully populated binding or throws.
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

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.scrollview.BaseNestedScrollView;

public final class CardDetailBinding implements ViewBinding {
  /**
   * The layout's top-level view, exposed only through getRoot; bind fills it by casting the view
   * it was given to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from R.id.header_icon. Like contentPanel (R.id.first_row) and iconRight
   * (R.id.menu_icon), this field's name differs from its ID, so check bind before renaming either
   * one.
   */
  @NonNull
  public final AppCompatImageView iconLeft;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final LinearLayout contentPanel;

  @NonNull
  public final AppCompatImageView iconRight;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final BaseNestedScrollView scrollView;

  @NonNull
  public final MaterialTextView subtitleText;

  @NonNull
  public final AppCompatImageView iconTop;

  private CardDetailBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView iconLeft,
      @NonNull MaterialTextView titleText, @NonNull LinearLayout contentPanel,
      @NonNull AppCompatImageView iconRight, @NonNull FrameLayout frame,
      @NonNull MaterialCardView card, @NonNull BaseNestedScrollView scrollView,
      @NonNull MaterialTextView subtitleText, @NonNull AppCompatImageView iconTop) {
    this.rootView = rootView;
    this.iconLeft = iconLeft;
    this.titleText = titleText;
    this.contentPanel = contentPanel;
    this.iconRight = iconRight;
    this.frame = frame;
    this.card = card;
    this.scrollView = scrollView;
    this.subtitleText = subtitleText;
    this.iconTop = iconTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout parameters suited to
    // parent without adding the view yet; the add happens below only on request. If attachToParent
    // is true, parent must not be null, because addView is then called on it.
    View root = inflater.inflate(R.layout.card_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardDetailBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id before searching, so a break out of this labeled block leaves id
    // holding the first view that was not found. The success path returns from inside the block
    // and never reaches the throw.
    missingId: {
      id = R.id.header_icon;
      AppCompatImageView iconLeft = ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = R.id.card_title;
      MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.first_row;
      LinearLayout contentPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentPanel == null) {
        break missingId;
      }

      id = R.id.menu_icon;
      AppCompatImageView iconRight = ViewBindings.findChildViewById(rootView, id);
      if (iconRight == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.card;
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      BaseNestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      MaterialTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.top_icon;
      AppCompatImageView iconTop = ViewBindings.findChildViewById(rootView, id);
      if (iconTop == null) {
        break missingId;
      }

      // Throws ClassCastException if the root of the tree is not a LinearLayout.
      return new CardDetailBinding((LinearLayout) rootView, iconLeft, titleText, contentPanel,
          iconRight, frame, card, scrollView, subtitleText, iconTop);
    }
    // The numeric ID is turned into its full resource name so the exception names the missing
    // view, not a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps an already inflated card layout and keeps typed, final references to its RelativeLayout
 * root and six descendant views, all found once by bind. The private constructor leaves bind as
 * the only way to build an instance, so callers inflate the layout themselves and pass its root
 * in.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;

public final class CardItemBinding2 implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final LinearLayout bottomRow;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final View divider;

  @NonNull
  public final MaterialTextView footerText;

  private CardItemBinding2(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentLayout, @NonNull LinearLayout bottomRow,
      @NonNull AppCompatImageView iconImage, @NonNull MaterialTextView titleText,
      @NonNull View divider, @NonNull MaterialTextView footerText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.bottomRow = bottomRow;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.divider = divider;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Searches the descendants of rootView one id at a time and returns only when all six are
   * present. A null result jumps out of the labelled block, so the code after it runs only on
   * failure and reports the id held from that step. A view that exists under an id but has another
   * class throws ClassCastException at the assignment instead.
   */
  @NonNull
  public static CardItemBinding2 bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.content_layout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The view with id first_row is stored as bottomRow.
      id = R.id.first_row;
      LinearLayout bottomRow = ViewBindings.findChildViewById(rootView, id);
      if (bottomRow == null) {
        break missingId;
      }

      id = R.id.icon_image;
      AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.caption_text;
      MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.footer_text;
      MaterialTextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a missing child is reported before a
      // root of the wrong type.
      return new CardItemBinding2((RelativeLayout) rootView, contentLayout, bottomRow, iconImage,
          titleText, divider, footerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

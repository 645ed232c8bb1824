/*
 * Binds a two-row item layout with a RelativeLayout root to nine descendant views: two icons,
 * three text views, a divider, and the header and two row layouts. bind is the only factory; it
 * requires every one of the nine children and leaves the fields final.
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

public final class TwoRowItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView backIcon;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final LinearLayout firstRow;

  @NonNull
  public final AppCompatImageView trailingIcon;

  @NonNull
  public final View divider;

  @NonNull
  public final MaterialTextView subtitleText;

  @NonNull
  public final LinearLayout secondRow;

  @NonNull
  public final MaterialTextView footerText;

  private TwoRowItemBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageView backIcon,
      @NonNull RelativeLayout headerLayout, @NonNull MaterialTextView titleText,
      @NonNull LinearLayout firstRow, @NonNull AppCompatImageView trailingIcon,
      @NonNull View divider, @NonNull MaterialTextView subtitleText,
      @NonNull LinearLayout secondRow, @NonNull MaterialTextView footerText) {
    this.rootView = rootView;
    this.backIcon = backIcon;
    this.headerLayout = headerLayout;
    this.titleText = titleText;
    this.firstRow = firstRow;
    this.trailingIcon = trailingIcon;
    this.divider = divider;
    this.subtitleText = subtitleText;
    this.secondRow = secondRow;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Searches nine ids in a fixed order, starting with the back icon, and stops at the first null
   * by breaking out of the labelled block; the code after it then throws NullPointerException
   * naming that id. Only a complete set reaches the return, so no caller sees a binding with a
   * null field.
   */
  @NonNull
  public static TwoRowItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.back_icon;
      AppCompatImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      // headerLayout is the RelativeLayout with id content_layout.
      id = R.id.content_layout;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // titleText comes from heading_text, while subtitleText below comes from title_text.
      id = R.id.heading_text;
      MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.first_row;
      LinearLayout firstRow = ViewBindings.findChildViewById(rootView, id);
      if (firstRow == null) {
        break missingId;
      }

      // trailingIcon is the view with id icon_image.
      id = R.id.icon_image;
      AppCompatImageView trailingIcon = ViewBindings.findChildViewById(rootView, id);
      if (trailingIcon == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.title_text;
      MaterialTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // secondRow and footerText come from footer_layout and footer_text.
      id = R.id.footer_layout;
      LinearLayout secondRow = ViewBindings.findChildViewById(rootView, id);
      if (secondRow == null) {
        break missingId;
      }

      id = R.id.footer_text;
      MaterialTextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The root cast runs last, so a root that is not a RelativeLayout throws ClassCastException
      // only after all nine children were found.
      return new TwoRowItemBinding((RelativeLayout) rootView, backIcon, headerLayout, titleText,
          firstRow, trailingIcon, divider, subtitleText, secondRow, footerText);
    }
    // getResourceName gives the full resource name of whichever id the break left behind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

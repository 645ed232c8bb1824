/*
 * Gives typed access to the views under an already inflated RelativeLayout row; there is no
 * inflate method, so callers pass in a view they already hold. bind checks nine required children
 * in a fixed order. It returns a binding only when all nine are present. Otherwise it throws with
 * the resource name of the first child that is absent. Several fields are found under ids that
 * differ from their names, so the lookup lines, not the field names, show which view each field
 * holds.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;

public final class HeaderRowBinding implements ViewBinding {
  private final RelativeLayout root;

  public final AppCompatImageView imageStart;

  /**
   * Looked up by R.id.headerContainer; details likewise comes from R.id.headerDetails.
   */
  public final RelativeLayout container;

  /**
   * Looked up by R.id.arrow, not by an id named after the field.
   */
  public final AppCompatImageView imageTop;

  public final AppCompatImageView imageBottom;

  public final View divider;

  public final AppCompatImageView badge;

  public final LinearLayout details;

  public final MaterialTextView text;

  public final AppCompatImageView action;

  private HeaderRowBinding(RelativeLayout root, AppCompatImageView imageStart,
      RelativeLayout container, AppCompatImageView imageTop, AppCompatImageView imageBottom,
      View divider, AppCompatImageView badge, LinearLayout details, MaterialTextView text,
      AppCompatImageView action) {
    this.root = root;
    this.imageStart = imageStart;
    this.container = container;
    this.imageTop = imageTop;
    this.imageBottom = imageBottom;
    this.divider = divider;
    this.badge = badge;
    this.details = details;
    this.text = text;
    this.action = action;
  }

  @Override
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * rootView must be a RelativeLayout, or the cast at the end throws ClassCastException. Only its
   * descendants are searched.
   */
  public static HeaderRowBinding bind(View rootView) {
    // Tracks the id of the current lookup. If imageStart and container exist but the view with
    // R.id.arrow does not, id is R.id.arrow when the block is left, and the message names that id.
    int id;
    missingId: {
      id = R.id.imageStart;
      AppCompatImageView imageStart = ViewBindings.findChildViewById(rootView, R.id.imageStart);
      if (imageStart == null) {
        break missingId;
      }

      id = R.id.headerContainer;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, R.id.headerContainer);
      if (container == null) {
        break missingId;
      }

      id = R.id.arrow;
      AppCompatImageView imageTop = ViewBindings.findChildViewById(rootView, R.id.arrow);
      if (imageTop == null) {
        break missingId;
      }

      id = R.id.imageBottom;
      AppCompatImageView imageBottom = ViewBindings.findChildViewById(rootView, R.id.imageBottom);
      if (imageBottom == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, R.id.divider);
      if (divider == null) {
        break missingId;
      }

      id = R.id.badge;
      AppCompatImageView badge = ViewBindings.findChildViewById(rootView, R.id.badge);
      if (badge == null) {
        break missingId;
      }

      id = R.id.headerDetails;
      LinearLayout details = ViewBindings.findChildViewById(rootView, R.id.headerDetails);
      if (details == null) {
        break missingId;
      }

      id = R.id.text;
      MaterialTextView text = ViewBindings.findChildViewById(rootView, R.id.text);
      if (text == null) {
        break missingId;
      }

      id = R.id.action;
      AppCompatImageView action = ViewBindings.findChildViewById(rootView, R.id.action);
      if (action == null) {
        break missingId;
      }

      return new HeaderRowBinding((RelativeLayout) rootView, imageStart, container, imageTop,
          imageBottom, divider, badge, details, text, action);
    }
    // Converts the failing int id into its package:type/entry resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

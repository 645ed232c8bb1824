/*
 * Binds an already inflated RelativeLayout row to its image view and text view; there is no
 * inflate method. bind throws, naming the first missing child, if either view is absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;

public final class RelativeRowBinding implements ViewBinding {
  private final RelativeLayout root;

  /**
   * Found by R.id.arrow, not by an id named after the field.
   */
  public final AppCompatImageView icon;

  public final MaterialTextView text;

  private RelativeRowBinding(RelativeLayout root, AppCompatImageView icon, MaterialTextView text) {
    this.root = root;
    this.icon = icon;
    this.text = text;
  }

  @Override
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * rootView must be a RelativeLayout. The arrow id is checked before R.id.text, so that order
   * decides which id is reported when both are missing.
   */
  public static RelativeRowBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.arrow;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, R.id.arrow);
      if (icon == null) {
        break missingId;
      }

      id = R.id.text;
      MaterialTextView text = ViewBindings.findChildViewById(rootView, R.id.text);
      if (text == null) {
        break missingId;
      }

      return new RelativeRowBinding((RelativeLayout) rootView, icon, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

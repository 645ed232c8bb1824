/*
 * Binds a LinearLayout row to its single text view, found by R.id.text.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;

public final class TextRowBinding implements ViewBinding {
  private final LinearLayout root;

  public final MaterialTextView text;

  private TextRowBinding(LinearLayout root, MaterialTextView text) {
    this.root = root;
    this.text = text;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * With only one child to find, the check is done inline rather than through a labeled block.
   * rootView must be a LinearLayout, or the cast throws ClassCastException.
   */
  public static TextRowBinding bind(View rootView) {
    MaterialTextView text = ViewBindings.findChildViewById(rootView, R.id.text);
    if (text == null) {
      // Resolves R.id.text to its package:type/entry name for the error message.
      String missingId = rootView.getResources().getResourceName(R.id.text);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new TextRowBinding((LinearLayout) rootView, text);
  }
}

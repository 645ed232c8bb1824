/*
 * Binds the list_item layout's icon and its text view, which is looked up by R.id.text, into one
 * object. inflate builds the layout and calls bind, which throws if either view is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;

public final class ListItemBinding implements ViewBinding {
  private final LinearLayout root;

  public final AppCompatImageView icon;

  public final MaterialTextView label;

  private ListItemBinding(LinearLayout root, AppCompatImageView icon, MaterialTextView label) {
    this.root = root;
    this.icon = icon;
    this.label = label;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  public static ListItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached, then adds the root when attachToParent is true; parent must be non-null
    // in that case.
    View root = inflater.inflate(R.layout.list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout. The icon is checked first, so when both views are missing the
   * message names R.id.listIcon.
   */
  public static ListItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.listIcon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, R.id.listIcon);
      if (icon == null) {
        break missingId;
      }

      id = R.id.text;
      MaterialTextView label = ViewBindings.findChildViewById(rootView, R.id.text);
      if (label == null) {
        break missingId;
      }

      return new ListItemBinding((LinearLayout) rootView, icon, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

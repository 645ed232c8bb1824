/*
 * Gives typed access to a list row built from a FrameLayout root that holds an icon image and
 * title and subtitle text views. inflate creates the row and forwards its root to bind. bind
 * resolves the three children in the order icon, title, subtitle, and throws a
 * NullPointerException naming the first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;

public final class ListItemIconBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  /** {@code icon} */
  @NonNull
  public final AppCompatImageView icon;

  /** {@code title} */
  @NonNull
  public final MaterialTextView title;

  /** {@code subtitle} */
  @NonNull
  public final MaterialTextView subtitle;

  private ListItemIconBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView icon,
      @NonNull MaterialTextView title, @NonNull MaterialTextView subtitle) {
    this.root = rootView;
    this.icon = icon;
    this.title = title;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  /**
   * Only the three-argument form exists, so callers must always state a parent and whether to
   * attach. Passing a parent with attachToParent false gives the row layout params from that
   * parent without adding it.
   */
  @NonNull
  public static ListItemIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the row's own root. addView below needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(2131558605, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemIconBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      MaterialTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // All three children were found by this point. The cast throws ClassCastException if
      // rootView is not a FrameLayout.
      return new ListItemIconBinding((FrameLayout) rootView, icon, title, subtitle);
    }
    // Converts the failing id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

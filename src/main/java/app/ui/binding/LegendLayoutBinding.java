/*
 * Wraps a view tree that already exists. There is no inflate here, so callers pass a root to bind.
 * bind finds the four children by id in a fixed order and throws with the first missing id's name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;

/**
 * Binds the legend included in the block map: an icon, a title, a subtitle and a message. The
 * LinearLayout root is also the {@code contentLayout} that is shown or hidden as a whole.
 */
public final class LegendLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView and getRoot rather than a separate child, so no lookup is made for
   * it.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final MaterialTextView subTitle;

  @NonNull
  public final MaterialTextView message;

  private LegendLayoutBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView icon,
      @NonNull MaterialTextView title, @NonNull MaterialTextView subTitle,
      @NonNull MaterialTextView message) {
    this.rootView = rootView;
    this.contentLayout = rootView;
    this.icon = icon;
    this.title = title;
    this.subTitle = subTitle;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LegendLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup so that a break reports the first view that is missing.
    missingId: {
      id = R.id.legendIcon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.legendTitle;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.legendSubtitle;
      MaterialTextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.legendMessage;
      MaterialTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The root must be a LinearLayout, both for this cast and because contentLayout reuses it.
      return new LegendLayoutBinding((LinearLayout) rootView, icon, title, subTitle, message);
    }
    // Resolves the id to its resource name, for example one ending in id/legendMessage when only
    // the message is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

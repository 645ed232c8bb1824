/*
 * Binds the progress_card layout, whose LinearLayout root holds five child views. inflate builds
 * the tree from the layout and can add it to a parent before it calls bind. bind finds the five
 * children by id in order and builds the binding only if all of them exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.hanks.htextview.scale.ScaleTextView;

import hu.hd.jalterix.R;

public final class ProgressCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * card is found under cardView, layout under container and icon under statusIcon.
   */
  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ScaleTextView label;

  private ProgressCardBinding(@NonNull final LinearLayout rootView,
      @NonNull final MaterialCardView card, @NonNull final LinearLayout layout,
      @NonNull final AppCompatImageView icon, @NonNull final ProgressBar progress,
      @NonNull final ScaleTextView label) {
    this.rootView = rootView;
    this.card = card;
    this.layout = layout;
    this.icon = icon;
    this.progress = progress;
    this.label = label;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only while attachToParent is false; true calls parent.addView on it.
   */
  @NonNull
  public static ProgressCardBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Unattached inflation returns the layout's own root instead of the parent, which bind needs
    // for its cast and lookups.
    final View root = inflater.inflate(R.layout.progress_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressCardBinding bind(@NonNull final View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    missingId: {
      id = R.id.cardView;
      final MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.container;
      final LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.statusIcon;
      final AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.progress;
      final ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.label;
      // label must be a ScaleTextView from the htextview library in the layout, or this assignment
      // throws ClassCastException.
      final ScaleTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // Reached only when all five views are found; a root that is not a LinearLayout fails this
      // cast.
      return new ProgressCardBinding((LinearLayout) rootView, card, layout, icon, progress, label);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

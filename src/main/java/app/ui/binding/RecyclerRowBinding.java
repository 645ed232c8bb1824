/*
 * Binds a row layout with a RelativeLayout root to seven typed descendants, among them a
 * BaseRecyclerView nested inside the row, an icon, a divider, a title, and a footer LinearLayout
 * with its text. The caller inflates the layout and passes the root to bind, which is the only way
 * to obtain an instance.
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
import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;

public final class RecyclerRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final View divider;

  /**
   * Must be a BaseRecyclerView in the layout; a plain RecyclerView under the same id makes bind
   * throw ClassCastException.
   */
  @NonNull
  public final BaseRecyclerView recyclerView;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final LinearLayout footerLayout;

  /**
   * Filled from the view with id footer_text.
   */
  @NonNull
  public final MaterialTextView subtitleText;

  private RecyclerRowBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentLayout, @NonNull AppCompatImageView iconImage,
      @NonNull View divider, @NonNull BaseRecyclerView recyclerView,
      @NonNull MaterialTextView titleText, @NonNull LinearLayout footerLayout,
      @NonNull MaterialTextView subtitleText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.iconImage = iconImage;
    this.divider = divider;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
    this.footerLayout = footerLayout;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run in a fixed order and stop at the first null, whose id the code after the labelled
   * block reports through NullPointerException. Because the root cast waits until the return, a
   * root that is not a RelativeLayout is detected only after all seven children are found.
   */
  @NonNull
  public static RecyclerRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.content_layout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.icon_image;
      AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      BaseRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title_text;
      MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // Each search starts from the root, not from footerLayout, so this id is found wherever it
      // sits under the root.
      id = R.id.footer_text;
      MaterialTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      return new RecyclerRowBinding((RelativeLayout) rootView, contentLayout, iconImage, divider,
          recyclerView, titleText, footerLayout, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

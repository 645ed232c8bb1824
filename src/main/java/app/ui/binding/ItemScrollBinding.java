/*
 * Binds the item_scroll layout to six typed child references around a nested scroll view. inflate
 * builds the tree and passes it to bind, and bind resolves the required IDs in a fixed order,
 * returning a complete binding or throwing at the first missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.scrollview.BaseNestedScrollView;

public final class ItemScrollBinding implements ViewBinding {
  /**
   * The root view, set by casting the view given to bind and returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from R.id.header_icon, while contentPanel comes from R.id.first_row; neither field
   * shares its ID's name.
   */
  @NonNull
  public final AppCompatImageView backIcon;

  @NonNull
  public final LinearLayout contentPanel;

  @NonNull
  public final AppCompatImageView menuIcon;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final BaseNestedScrollView scrollView;

  @NonNull
  public final AppCompatImageView topIcon;

  private ItemScrollBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView backIcon,
      @NonNull LinearLayout contentPanel, @NonNull AppCompatImageView menuIcon,
      @NonNull FrameLayout frame, @NonNull BaseNestedScrollView scrollView,
      @NonNull AppCompatImageView topIcon) {
    this.rootView = rootView;
    this.backIcon = backIcon;
    this.contentPanel = contentPanel;
    this.menuIcon = menuIcon;
    this.frame = frame;
    this.scrollView = scrollView;
    this.topIcon = topIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent with attachToRoot false only gives the root matching layout parameters; it
    // is attached below only on request, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_scroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScrollBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break leaves it naming the first missing view; success
    // returns inside the block.
    missingId: {
      id = R.id.header_icon;
      AppCompatImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.first_row;
      LinearLayout contentPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentPanel == null) {
        break missingId;
      }

      id = R.id.menu_icon;
      AppCompatImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      BaseNestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.top_icon;
      AppCompatImageView topIcon = ViewBindings.findChildViewById(rootView, id);
      if (topIcon == null) {
        break missingId;
      }

      // ClassCastException results if the root is not a LinearLayout.
      return new ItemScrollBinding((LinearLayout) rootView, backIcon, contentPanel, menuIcon, frame,
          scrollView, topIcon);
    }
    // The resource name, not the raw integer, is placed in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

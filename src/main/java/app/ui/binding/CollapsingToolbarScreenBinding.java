/*
 * Binds the collapsing-toolbar screen layout, whose root is a CoordinatorLayout, to typed
 * references for its app bar, toolbar, search field, banner, three image views, fragment container
 * and list. Either inflate method creates the view tree from the layout and passes the new root to
 * bind, and bind can also be called on a root inflated elsewhere. bind checks children in a fixed
 * order and fails on the first one that is absent. The binding it returns holds final fields that
 * do not change afterwards.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.appbar.CustomAppBarLayout;
import hu.hd.jalterix.view.imageview.DescriptionImageView;

public final class CollapsingToolbarScreenBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CustomAppBarLayout appBar;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  /**
   * Refers to the same CoordinatorLayout as rootView; it is taken from the root rather than looked
   * up, so it can never be reported missing.
   */
  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final AppCompatEditText searchField;

  @NonNull
  public final LinearLayout bannerLayout;

  @NonNull
  public final DescriptionImageView primaryImage;

  @NonNull
  public final DescriptionImageView secondaryImage;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final DescriptionImageView tertiaryImage;

  @NonNull
  public final RecyclerView recyclerView;

  private CollapsingToolbarScreenBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CustomAppBarLayout appBar, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull CoordinatorLayout container, @NonNull MaterialToolbar toolbar,
      @NonNull AppCompatEditText searchField, @NonNull LinearLayout bannerLayout,
      @NonNull DescriptionImageView primaryImage,
      @NonNull DescriptionImageView secondaryImage,
      @NonNull FragmentContainerView fragmentContainer,
      @NonNull DescriptionImageView tertiaryImage, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.collapsingToolbar = collapsingToolbar;
    this.container = container;
    this.toolbar = toolbar;
    this.searchField = searchField;
    this.bannerLayout = bannerLayout;
    this.primaryImage = primaryImage;
    this.secondaryImage = secondaryImage;
    this.fragmentContainer = fragmentContainer;
    this.tertiaryImage = tertiaryImage;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Ten descendant lookups run in declaration order, and each null breaks out of the labelled
   * block with id still set to the failing step. The return inside the block is the only way past
   * it without throwing. For example, if collapsingToolbar is absent, appBar is found, id holds
   * the collapsingToolbar id, and the exception names that resource.
   */
  @NonNull
  public static CollapsingToolbarScreenBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.appBarLayout;
      CustomAppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.collapsingToolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      // This cast runs between lookups, so a root that is not a CoordinatorLayout throws
      // ClassCastException here, before the toolbar and later views are searched and without a
      // missing-view message.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.toolbar_scrollableToolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.searchField_scrollableToolbar;
      AppCompatEditText searchField = ViewBindings.findChildViewById(rootView, id);
      if (searchField == null) {
        break missingId;
      }

      id = R.id.banner_layout;
      LinearLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (bannerLayout == null) {
        break missingId;
      }

      id = R.id.primary_image;
      DescriptionImageView primaryImage = ViewBindings.findChildViewById(rootView, id);
      if (primaryImage == null) {
        break missingId;
      }

      id = R.id.secondary_image;
      DescriptionImageView secondaryImage = ViewBindings.findChildViewById(rootView, id);
      if (secondaryImage == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.tertiary_image;
      DescriptionImageView tertiaryImage = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryImage == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new CollapsingToolbarScreenBinding((CoordinatorLayout) rootView, appBar,
          collapsingToolbar, container, toolbar, searchField, bannerLayout, primaryImage,
          secondaryImage, fragmentContainer, tertiaryImage, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Passes no parent, so the root is left unattached and the inflater ignores layout parameters
   * declared on the layout's root element.
   */
  @NonNull
  public static CollapsingToolbarScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent requires a non-null parent: with null, addView is called on null and throws
   * NullPointerException.
   */
  @NonNull
  public static CollapsingToolbarScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false in the inflate call so that the returned view is the layout's own
    // root, which bind needs; a given parent is still used to build matching layout parameters.
    View root = inflater.inflate(R.layout.collapsing_toolbar_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // When attachToParent is true, the root is already inside parent if bind throws here.
    return bind(root);
  }
}

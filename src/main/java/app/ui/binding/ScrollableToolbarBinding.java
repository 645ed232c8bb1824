/*
 * Binds the scrollable-toolbar screen layout, with a CoordinatorLayout root, to its app bar,
 * collapsing toolbar, floating button, NestedScrollView, RecyclerView and toolbar. The inflate
 * methods create the tree and pass its root to bind, and bind checks each required child before
 * building the binding. container is not looked up; it is the root itself under a second name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.appbar.CustomAppBarLayout;
import hu.hd.jalterix.view.fab.AutoIconSizeFloatingActionButton;

public final class ScrollableToolbarBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CustomAppBarLayout appBar;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final AutoIconSizeFloatingActionButton floatingButton;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialToolbar toolbar;

  private ScrollableToolbarBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CustomAppBarLayout appBar, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull CoordinatorLayout container,
      @NonNull AutoIconSizeFloatingActionButton floatingButton,
      @NonNull NestedScrollView scrollView, @NonNull RecyclerView recyclerView,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.collapsingToolbar = collapsingToolbar;
    this.container = container;
    this.floatingButton = floatingButton;
    this.scrollView = scrollView;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups go in declaration order, with the root cast in between, and the first null breaks out
   * of the block with id naming that view. For example, with the app bar and collapsing toolbar
   * present but the floating button absent, the root cast succeeds, id holds the fab id, and the
   * message carries its resource name.
   */
  @NonNull
  public static ScrollableToolbarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.appbar;
      CustomAppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.collapsingToolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout throws ClassCastException here, after the two app
      // bar lookups but before the rest.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.fab;
      AutoIconSizeFloatingActionButton floatingButton = ViewBindings.findChildViewById(rootView, id);
      if (floatingButton == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.recyclerView_scrollableToolbar;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The toolbar is checked last, so if both it and an earlier view are absent, only the
      // earlier one is reported.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ScrollableToolbarBinding((CoordinatorLayout) rootView, appBar, collapsingToolbar,
          container, floatingButton, scrollView, recyclerView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates without a parent: the root stays detached and layout parameters on its root element
   * are dropped.
   */
  @NonNull
  public static ScrollableToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing true with a null parent throws NullPointerException at addView. The attach happens
   * before bind, so a bind failure leaves the root inside parent.
   */
  @NonNull
  public static ScrollableToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.scrollable_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}

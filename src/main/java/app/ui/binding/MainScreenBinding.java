/*
 * Collects the views of the main_screen layout, whose root is a CoordinatorLayout. The
 * one-argument inflate delegates to the three-argument one with no parent. That method inflates
 * detached, optionally attaches, and then calls bind. bind looks up seven required children in
 * order and reuses the root itself as the coordinator field. It throws, naming the first missing
 * child, if any lookup fails.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.appbar.CustomAppBarLayout;
import hu.hd.jalterix.view.fab.AutoIconSizeFloatingActionButton;
import hu.hd.jalterix.view.viewpager.BaseViewPager;

public final class MainScreenBinding implements ViewBinding {
  private final CoordinatorLayout root;

  public final MaterialTextView title;

  public final CustomAppBarLayout appBar;

  public final CollapsingToolbarLayout collapsingToolbar;

  /**
   * The same object as root: bind assigns it from rootView instead of looking it up by id.
   */
  public final CoordinatorLayout coordinator;

  public final AutoIconSizeFloatingActionButton fab;

  public final NestedScrollView scrollView;

  public final MaterialToolbar toolbar;

  public final BaseViewPager viewPager;

  private MainScreenBinding(CoordinatorLayout root, MaterialTextView title, CustomAppBarLayout appBar,
      CollapsingToolbarLayout collapsingToolbar, CoordinatorLayout coordinator,
      AutoIconSizeFloatingActionButton fab, NestedScrollView scrollView, MaterialToolbar toolbar,
      BaseViewPager viewPager) {
    this.root = root;
    this.title = title;
    this.appBar = appBar;
    this.collapsingToolbar = collapsingToolbar;
    this.coordinator = coordinator;
    this.fab = fab;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return root;
  }

  /**
   * Passes a null parent and attachToParent false, so the root is never attached and is inflated
   * without parent layout params.
   */
  public static MainScreenBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attachToRoot false and then calling addView means the root joins parent only
   * when attachToParent is true; a null parent with true throws.
   */
  public static MainScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a CoordinatorLayout. Child lookups search only the descendants of rootView,
   * so none of the ids can match the root itself.
   */
  public static MainScreenBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, R.id.title);
      if (title == null) {
        break missingId;
      }

      // The field appBar is looked up by R.id.appbar.
      id = R.id.appbar;
      CustomAppBarLayout appBar = ViewBindings.findChildViewById(rootView, R.id.appbar);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.collapsingToolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, R.id.collapsingToolbar);
      if (collapsingToolbar == null) {
        break missingId;
      }

      // No null check is needed because this is the root. The cast runs before the fab lookup, so
      // a root of the wrong type throws ClassCastException even when later children are also
      // missing.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.fab;
      AutoIconSizeFloatingActionButton fab = ViewBindings.findChildViewById(rootView, R.id.fab);
      if (fab == null) {
        break missingId;
      }

      // The field scrollView is looked up by R.id.nestedScrollView.
      id = R.id.nestedScrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.nestedScrollView);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      BaseViewPager viewPager = ViewBindings.findChildViewById(rootView, R.id.viewPager);
      if (viewPager == null) {
        break missingId;
      }

      return new MainScreenBinding((CoordinatorLayout) rootView, title, appBar, collapsingToolbar,
          coordinator, fab, scrollView, toolbar, viewPager);
    }
    // Turns the id of the first failed lookup into its package:type/entry name. For example, if
    // only viewPager is missing, the message ends with its name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the pager_screen layout's pager and its image view to typed fields under a
 * CoordinatorLayout root. inflate creates and optionally attaches the layout. bind finds both
 * children by id and throws, naming the first one missing, if either is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kannan.glazy.pager.GlazyViewPager;

import hu.hd.jalterix.R;

public final class PagerScreenBinding implements ViewBinding {
  private final CoordinatorLayout root;

  public final GlazyViewPager pager;

  public final AppCompatImageView icon;

  private PagerScreenBinding(CoordinatorLayout root, GlazyViewPager pager, AppCompatImageView icon) {
    this.root = root;
    this.pager = pager;
    this.icon = icon;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return root;
  }

  /**
   * Delegates with a null parent and false, so the result is never attached to anything.
   */
  public static PagerScreenBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PagerScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.pager_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a CoordinatorLayout. pager is checked before icon, so when both are missing
   * the message names R.id.pager.
   */
  public static PagerScreenBinding bind(View rootView) {
    // Holds the id of the lookup in progress, so that the throw after the block reports the view
    // that actually failed.
    int id;
    missingId: {
      id = R.id.pager;
      GlazyViewPager pager = ViewBindings.findChildViewById(rootView, R.id.pager);
      if (pager == null) {
        break missingId;
      }

      id = R.id.pagerIcon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, R.id.pagerIcon);
      if (icon == null) {
        break missingId;
      }

      return new PagerScreenBinding((CoordinatorLayout) rootView, pager, icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a layout whose root is a swipe-refresh container holding an ad view, a recycler view with
 * a fast scroller, a toolbar layout and an included layout bound through CardItemBinding3. bind
 * looks up each child by id and stops at the first absent one, throwing with its resource name.
 * Otherwise it returns a binding whose root and swipeLayout refer to the same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdView;

import hu.hd.jalterix.view.recyclerview.CustomFastScroller;
import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;
import hu.hd.jalterix.view.refreshlayout.BaseSwipeRefreshLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RefreshListBinding implements ViewBinding {
  @NonNull
  private final BaseSwipeRefreshLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final BaseRecyclerView recyclerView;

  @NonNull
  public final CustomFastScroller fastScroller;

  @NonNull
  public final RelativeLayout toolbarLayout;

  /**
   * Nested binding for the included layout; that layout's inner views are accessed through this
   * object.
   */
  @NonNull
  public final CardItemBinding3 includedBinding;

  /**
   * The same object as the private root, exposed under a public field name.
   */
  @NonNull
  public final BaseSwipeRefreshLayout swipeLayout;

  private RefreshListBinding(@NonNull BaseSwipeRefreshLayout rootView, @NonNull AdView adView,
      @NonNull BaseRecyclerView recyclerView, @NonNull CustomFastScroller fastScroller,
      @NonNull RelativeLayout toolbarLayout, @NonNull CardItemBinding3 includedBinding,
      @NonNull BaseSwipeRefreshLayout swipeLayout) {
    this.rootView = rootView;
    this.adView = adView;
    this.recyclerView = recyclerView;
    this.fastScroller = fastScroller;
    this.toolbarLayout = toolbarLayout;
    this.includedBinding = includedBinding;
    this.swipeLayout = swipeLayout;
  }

  @Override
  @NonNull
  public BaseSwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RefreshListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the call returns the refresh layout itself; adding to the
    // parent happens afterwards, only when asked.
    View root = inflater.inflate(2131558498, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RefreshListBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view is reported by name.
    int id;
    missingId: {
      // If the ad view is absent, the search breaks with id 2131361872, and no later view is
      // checked.
      id = 2131361872;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = 2131362056;
      BaseRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131362057;
      CustomFastScroller fastScroller = ViewBindings.findChildViewById(rootView, id);
      if (fastScroller == null) {
        break missingId;
      }

      id = 2131362058;
      RelativeLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = 2131362142;
      // The include's root is found as a plain View and handed to CardItemBinding3.bind, which
      // resolves the views inside it.
      View includedLayout = ViewBindings.findChildViewById(rootView, id);
      if (includedLayout == null) {
        break missingId;
      }
      CardItemBinding3 includedBinding = CardItemBinding3.bind(includedLayout);

      // Not looked up by id, because the root itself is the refresh layout. This cast throws
      // ClassCastException if bind receives a root of another class.
      BaseSwipeRefreshLayout swipeLayout = (BaseSwipeRefreshLayout) rootView;

      return new RefreshListBinding((BaseSwipeRefreshLayout) rootView, adView, recyclerView,
          fastScroller, toolbarLayout, includedBinding, swipeLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

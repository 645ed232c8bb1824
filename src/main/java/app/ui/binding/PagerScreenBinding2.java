/*
 * Binds a screen layout with a CoordinatorLayout root to two BaseViewPager instances, a content
 * FrameLayout and two plain views. inflate builds the tree from its layout and delegates to bind,
 * which can also wrap a root inflated elsewhere. Every field is final and set only through bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.viewpager.BaseViewPager;

public final class PagerScreenBinding2 implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BaseViewPager primaryPager;

  @NonNull
  public final FrameLayout contentFrame;

  /**
   * Holds the view with id content_space.
   */
  @NonNull
  public final View topView;

  /**
   * Holds the view with id space2.
   */
  @NonNull
  public final View bottomView;

  @NonNull
  public final BaseViewPager secondaryPager;

  private PagerScreenBinding2(@NonNull CoordinatorLayout rootView,
      @NonNull BaseViewPager primaryPager, @NonNull FrameLayout contentFrame,
      @NonNull View topView, @NonNull View bottomView, @NonNull BaseViewPager secondaryPager) {
    this.rootView = rootView;
    this.primaryPager = primaryPager;
    this.contentFrame = contentFrame;
    this.topView = topView;
    this.bottomView = bottomView;
    this.secondaryPager = secondaryPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Checks the five children in order: the primary pager, the content frame, the two plain views,
   * then the secondary pager. The first absent one breaks out of the labelled block, and its id,
   * still held in id, is turned into a resource name for the NullPointerException; success returns
   * from inside the block. A view found under a pager id that is not a BaseViewPager throws
   * ClassCastException at that assignment.
   */
  @NonNull
  public static PagerScreenBinding2 bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.activity_solarNetworkVisualizer_primaryPager;
      BaseViewPager primaryPager = ViewBindings.findChildViewById(rootView, id);
      if (primaryPager == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.content_space;
      View topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      id = R.id.space2;
      View bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.activity_solarNetworkVisualizer_secondaryPager;
      BaseViewPager secondaryPager = ViewBindings.findChildViewById(rootView, id);
      if (secondaryPager == null) {
        break missingId;
      }

      return new PagerScreenBinding2((CoordinatorLayout) rootView, primaryPager, contentFrame,
          topView, bottomView, secondaryPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * No parent is passed, so the returned root is detached and layout parameters from its root
   * element are not applied.
   */
  @NonNull
  public static PagerScreenBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerScreenBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pager_screen_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}

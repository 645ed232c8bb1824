/*
 * Binds the pager_screen_3 layout, a CoordinatorLayout holding three child views. The one-argument
 * inflate delegates to the three-argument form, which inflates the layout, can attach it, and then
 * calls bind. bind finds the children by id and throws on the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.viewpager.BaseViewPager;

public final class PagerScreenBinding3 implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BaseViewPager pager;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final DotsIndicator indicator;

  private PagerScreenBinding3(@NonNull final CoordinatorLayout rootView,
      @NonNull final BaseViewPager pager, @NonNull final AppCompatImageView image,
      @NonNull final DotsIndicator indicator) {
    this.rootView = rootView;
    this.pager = pager;
    this.image = image;
    this.indicator = indicator;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached tree. Because attachToParent is false, the null parent never reaches
   * addView, and the root gets no layout parameters from a parent.
   */
  @NonNull
  public static PagerScreenBinding3 inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerScreenBinding3 inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating unattached returns the layout's root rather than the parent, which is what bind
    // must receive.
    final View root = inflater.inflate(R.layout.pager_screen_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerScreenBinding3 bind(@NonNull final View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    missingId: {
      id = R.id.pager;
      final BaseViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // If pager exists but image does not, the break leaves id at R.id.image, the message names
      // image, and indicator is never looked up.
      id = R.id.image;
      final AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.indicator;
      final DotsIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      // The layout's root must be a CoordinatorLayout; any other root throws ClassCastException
      // after all three lookups succeed.
      return new PagerScreenBinding3((CoordinatorLayout) rootView, pager, image, indicator);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

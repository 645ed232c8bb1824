/*
 * Binds a layout with a LinearLayout root that holds a header, toolbar, fast scroller, recycler
 * view, three chips, a horizontal scroll view and several text and image views, giving typed
 * access to all seventeen. An instance is created through inflate, which inflates without
 * attaching and then calls bind, or through bind on an existing tree. bind checks each id in
 * ascending order and returns only once every view is found. Otherwise it throws a
 * NullPointerException naming the first missing resource. Ten of its ids expect the same classes
 * as in RouteListBinding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.chip.Chip;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;
import hu.hd.jalterix.view.recyclerview.fastscroll.FastScroller;
import hu.hd.jalterix.view.scrollview.BaseHorizontalScrollview;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StopDetailBinding implements ViewBinding {
  /**
   * Private root, handed out by getRoot as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView logoImage;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final RelativeLayout toolbarLayout;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final FastScroller fastScroller;

  @NonNull
  public final AppCompatImageView favoriteIcon;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final LinearLayout stopListLayout;

  @NonNull
  public final Chip filterChip;

  @NonNull
  public final MaterialTextView emptyText;

  @NonNull
  public final LinearLayout chipContainer;

  @NonNull
  public final Chip sortChip;

  @NonNull
  public final MaterialTextView statusText;

  @NonNull
  public final MaterialTextView infoText;

  @NonNull
  public final BaseRecyclerView recyclerView;

  @NonNull
  public final Chip routeChip;

  @NonNull
  public final BaseHorizontalScrollview scrollView;

  /**
   * Private, so the only route to an instance is bind, which supplies every view non-null. Fields
   * are fixed from then on.
   */
  private StopDetailBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView logoImage,
      @NonNull LinearLayout headerLayout, @NonNull RelativeLayout toolbarLayout,
      @NonNull MaterialTextView titleText, @NonNull FastScroller fastScroller,
      @NonNull AppCompatImageView favoriteIcon, @NonNull FrameLayout contentFrame,
      @NonNull LinearLayout stopListLayout, @NonNull Chip filterChip,
      @NonNull MaterialTextView emptyText, @NonNull LinearLayout chipContainer,
      @NonNull Chip sortChip, @NonNull MaterialTextView statusText,
      @NonNull MaterialTextView infoText, @NonNull BaseRecyclerView recyclerView,
      @NonNull Chip routeChip, @NonNull BaseHorizontalScrollview scrollView) {
    this.rootView = rootView;
    this.logoImage = logoImage;
    this.headerLayout = headerLayout;
    this.toolbarLayout = toolbarLayout;
    this.titleText = titleText;
    this.fastScroller = fastScroller;
    this.favoriteIcon = favoriteIcon;
    this.contentFrame = contentFrame;
    this.stopListLayout = stopListLayout;
    this.filterChip = filterChip;
    this.emptyText = emptyText;
    this.chipContainer = chipContainer;
    this.sortChip = sortChip;
    this.statusText = statusText;
    this.infoText = infoText;
    this.recyclerView = recyclerView;
    this.routeChip = routeChip;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StopDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Each binding class inflates its own layout id, even where child ids overlap with another
    // class. Passing false keeps the returned view the new root.
    View root = inflater.inflate(2131558495, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StopDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view is reported by name.
    int id;
    // Labeled block: a null lookup breaks to the throw below with id still set to the value tried,
    // skipping the constructor.
    missingId: {
      // If the first three views exist but titleText does not, id is 2131362120 at the break, the
      // exception names that resource, and the views after it are never queried.
      id = 2131361923;
      AppCompatImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = 2131361966;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131362027;
      RelativeLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = 2131362120;
      MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362156;
      FastScroller fastScroller = ViewBindings.findChildViewById(rootView, id);
      if (fastScroller == null) {
        break missingId;
      }

      // This id is bound only by this class within these bindings, unlike its neighbours, which
      // RouteListBinding also expects.
      id = 2131362165;
      AppCompatImageView favoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = 2131362208;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = 2131362209;
      LinearLayout stopListLayout = ViewBindings.findChildViewById(rootView, id);
      if (stopListLayout == null) {
        break missingId;
      }

      // The first of three Chip lookups. A view of another class under this id fails with
      // ClassCastException on assignment rather than the missing-view error.
      id = 2131362263;
      Chip filterChip = ViewBindings.findChildViewById(rootView, id);
      if (filterChip == null) {
        break missingId;
      }

      id = 2131362290;
      MaterialTextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = 2131362291;
      LinearLayout chipContainer = ViewBindings.findChildViewById(rootView, id);
      if (chipContainer == null) {
        break missingId;
      }

      id = 2131362332;
      Chip sortChip = ViewBindings.findChildViewById(rootView, id);
      if (sortChip == null) {
        break missingId;
      }

      id = 2131362463;
      MaterialTextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = 2131362464;
      MaterialTextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = 2131362486;
      BaseRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131362587;
      Chip routeChip = ViewBindings.findChildViewById(rootView, id);
      if (routeChip == null) {
        break missingId;
      }

      // This is the last lookup, and the binding is built only after it succeeds.
      id = 2131362737;
      BaseHorizontalScrollview scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The LinearLayout cast runs after all children are found, so a missing child is reported
      // before a wrong root class can fail.
      return new StopDetailBinding((LinearLayout) rootView, logoImage, headerLayout, toolbarLayout,
          titleText, fastScroller, favoriteIcon, contentFrame, stopListLayout, filterChip,
          emptyText, chipContainer, sortChip, statusText, infoText, recyclerView, routeChip,
          scrollView);
    }
    // Every path here comes from a break, so id always names the view that was looked up and not
    // found. Its resource name is resolved through rootView's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

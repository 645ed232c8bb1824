/*
 * Binds the main screen layout, rooted at a CoordinatorLayout, to typed fields for its app bar,
 * toolbars, tabs, pager, refresh layout, floating button, three images, two cards, a container and
 * three text views. inflate builds the tree and passes its root to bind. bind resolves each child
 * by id in a fixed order and either returns a fully populated binding or throws a
 * NullPointerException naming the first missing id. The coordinator field and getRoot return the
 * same object, because bind passes the cast root for both.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.appbar.CustomAppBarLayout;
import hu.hd.jalterix.view.fab.AutoIconSizeFloatingActionButton;
import hu.hd.jalterix.view.imageview.DescriptionImageView;
import hu.hd.jalterix.view.refreshlayout.BaseSwipeRefreshLayout;
import hu.hd.jalterix.view.textview.CustomEvaporateTextView;

public final class MainBinding implements ViewBinding {
  /**
   * Holds the same CoordinatorLayout instance as coordinator.
   */
  @NonNull
  private final CoordinatorLayout root;

  /** {@code appBar} */
  @NonNull
  public final CustomAppBarLayout appBar;

  /** {@code collapsingToolbar} */
  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  /** The root view itself. */
  @NonNull
  public final CoordinatorLayout coordinator;

  /** {@code fab} */
  @NonNull
  public final AutoIconSizeFloatingActionButton fab;

  /** {@code refreshLayout} */
  @NonNull
  public final BaseSwipeRefreshLayout refreshLayout;

  /** {@code tabLayout} */
  @NonNull
  public final TabLayout tabLayout;

  /** {@code toolbar} */
  @NonNull
  public final MaterialToolbar toolbar;

  /** {@code viewPager} */
  @NonNull
  public final ViewPager2 viewPager;

  /** {@code firstImage} */
  @NonNull
  public final DescriptionImageView firstImage;

  /** {@code secondImage} */
  @NonNull
  public final DescriptionImageView secondImage;

  /** {@code thirdImage} */
  @NonNull
  public final DescriptionImageView thirdImage;

  /** {@code firstCard} */
  @NonNull
  public final CardView firstCard;

  /** {@code container} */
  @NonNull
  public final LinearLayout container;

  /** {@code firstText} */
  @NonNull
  public final CustomEvaporateTextView firstText;

  /** {@code secondCard} */
  @NonNull
  public final CardView secondCard;

  /** {@code secondText} */
  @NonNull
  public final CustomEvaporateTextView secondText;

  /** {@code footerText} */
  @NonNull
  public final MaterialTextView footerText;

  /**
   * Takes rootView and coordinator as separate parameters, but bind supplies the same cast root
   * for each. Every argument is assigned unchanged, with no checks.
   */
  private MainBinding(@NonNull CoordinatorLayout rootView, @NonNull CustomAppBarLayout appBar,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull CoordinatorLayout coordinator,
      @NonNull AutoIconSizeFloatingActionButton fab, @NonNull BaseSwipeRefreshLayout refreshLayout,
      @NonNull TabLayout tabLayout, @NonNull MaterialToolbar toolbar,
      @NonNull ViewPager2 viewPager, @NonNull DescriptionImageView firstImage,
      @NonNull DescriptionImageView secondImage, @NonNull DescriptionImageView thirdImage,
      @NonNull CardView firstCard, @NonNull LinearLayout container,
      @NonNull CustomEvaporateTextView firstText, @NonNull CardView secondCard,
      @NonNull CustomEvaporateTextView secondText, @NonNull MaterialTextView footerText) {
    this.root = rootView;
    this.appBar = appBar;
    this.collapsingToolbar = collapsingToolbar;
    this.coordinator = coordinator;
    this.fab = fab;
    this.refreshLayout = refreshLayout;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.thirdImage = thirdImage;
    this.firstCard = firstCard;
    this.container = container;
    this.firstText = firstText;
    this.secondCard = secondCard;
    this.secondText = secondText;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  /**
   * A null parent leaves the root detached and without container layout params.
   */
  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false makes inflate return the layout's root for bind. parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(2131558437, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so that a missing view can be named in the exception.
    int id;
    // A break from any step below skips the return and reaches the throw, with id naming the view
    // that was absent.
    missingId: {
      // The appBar field is filled from the appBarLayout id, not an id named appBar, so the layout
      // must keep this id for the lookup to succeed.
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

      // coordinator needs no lookup, since it is the root itself. This cast runs after the first
      // two lookups, so a root of another type fails with ClassCastException here, even if fab or
      // later views are also missing. If appBarLayout is missing, however, the
      // NullPointerException comes first.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.fab;
      AutoIconSizeFloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // The refreshLayout field is filled from the swipeRefreshLayout id, so its field name and id
      // differ.
      id = R.id.swipeRefreshLayout;
      BaseSwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.firstImage;
      DescriptionImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.secondImage;
      DescriptionImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.thirdImage;
      DescriptionImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = R.id.firstCard;
      CardView firstCard = ViewBindings.findChildViewById(rootView, id);
      if (firstCard == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The generic lookup casts the view found to CustomEvaporateTextView at this assignment. A
      // view of another class under firstText throws ClassCastException instead of taking the
      // missing-view path.
      id = R.id.firstText;
      CustomEvaporateTextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.secondCard;
      CardView secondCard = ViewBindings.findChildViewById(rootView, id);
      if (secondCard == null) {
        break missingId;
      }

      id = R.id.secondText;
      CustomEvaporateTextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      // Last of the sixteen lookups. Once footerText is found, every local passed below is
      // non-null.
      id = R.id.footerText;
      MaterialTextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // rootView is cast a second time here for the root field, giving the same instance already
      // held in coordinator.
      return new MainBinding((CoordinatorLayout) rootView, appBar, collapsingToolbar, coordinator,
          fab, refreshLayout, tabLayout, toolbar, viewPager, firstImage, secondImage, thirdImage,
          firstCard, container, firstText, secondCard, secondText, footerText);
    }
    // Reached only via break. getResourceName turns the stored integer into a readable resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

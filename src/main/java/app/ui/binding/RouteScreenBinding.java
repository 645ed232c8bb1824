/*
 * Holds typed references to the child views of the route_screen layout, whose root is a
 * LinearLayout. inflate creates the layout without attaching it, adds it to the parent by hand if
 * asked, and then hands the root to bind. bind looks up each required child by id and builds the
 * holder only when every one is found. Otherwise it throws a NullPointerException naming the first
 * missing id. All fields are final and set once, so a holder is only ever complete.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.expandable.ExpandableLayout;
import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;
import hu.hd.jalterix.view.recyclerview.fastscroll.FastScroller;
import hu.hd.jalterix.view.scrollview.BaseNestedScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private;
 * every public field is non-null once built.
 */
public final class RouteScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final BaseRecyclerView listView;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final View separatorTop;

  @NonNull
  public final View separatorBottom;

  @NonNull
  public final FastScroller fastScroller;

  @NonNull
  public final AppCompatImageView arrowImage;

  @NonNull
  public final ExpandableLayout expandableLayout;

  @NonNull
  public final BaseNestedScrollView scrollView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final MaterialTextView subtitleText;

  @NonNull
  public final BaseRecyclerView primaryList;

  @NonNull
  public final BaseRecyclerView secondaryList;

  @NonNull
  public final RelativeLayout bottomBar;

  /**
   * Stores references without checking them; bind is the only caller and guarantees none is null.
   */
  private RouteScreenBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView closeButton, @NonNull BaseRecyclerView listView,
      @NonNull RelativeLayout header, @NonNull View separatorTop, @NonNull View separatorBottom,
      @NonNull FastScroller fastScroller, @NonNull AppCompatImageView arrowImage,
      @NonNull ExpandableLayout expandableLayout, @NonNull BaseNestedScrollView scrollView,
      @NonNull FrameLayout container, @NonNull MaterialTextView titleText,
      @NonNull MaterialButton actionButton, @NonNull LinearLayout footer,
      @NonNull MaterialTextView subtitleText, @NonNull BaseRecyclerView primaryList,
      @NonNull BaseRecyclerView secondaryList, @NonNull RelativeLayout bottomBar) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.listView = listView;
    this.header = header;
    this.separatorTop = separatorTop;
    this.separatorBottom = separatorBottom;
    this.fastScroller = fastScroller;
    this.arrowImage = arrowImage;
    this.expandableLayout = expandableLayout;
    this.scrollView = scrollView;
    this.container = container;
    this.titleText = titleText;
    this.actionButton = actionButton;
    this.footer = footer;
    this.subtitleText = subtitleText;
    this.primaryList = primaryList;
    this.secondaryList = secondaryList;
    this.bottomBar = bottomBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from parent while returning
    // the layout's own root, which bind needs; with true, inflate would return parent instead.
    View root = inflater.inflate(R.layout.route_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the root was attached, so lookups see the same tree in both cases.
    return bind(root);
  }

  /**
   * rootView must be the root of a route_screen layout; children are searched beneath it, and the
   * holder keeps the same view as its root.
   */
  @NonNull
  public static RouteScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    // A break jumps past the return straight to the throw below, and id still holds the value
    // assigned just before the failed lookup. The order of the lookups therefore decides which id
    // is reported when several are missing. For example, if close_button is found but list_view is
    // not, the message names list_view and no later ids are checked.
    missingId: {
      id = R.id.close_button;
      // The generic result is cast to the declared type at this assignment, so a view of another
      // class carrying this id throws ClassCastException instead of breaking out.
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.list_view;
      BaseRecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.separator_top;
      View separatorTop = ViewBindings.findChildViewById(rootView, id);
      if (separatorTop == null) {
        break missingId;
      }

      id = R.id.separator_bottom;
      View separatorBottom = ViewBindings.findChildViewById(rootView, id);
      if (separatorBottom == null) {
        break missingId;
      }

      id = R.id.fast_scroller;
      FastScroller fastScroller = ViewBindings.findChildViewById(rootView, id);
      if (fastScroller == null) {
        break missingId;
      }

      id = R.id.arrow_image;
      AppCompatImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      id = R.id.expandable_layout;
      ExpandableLayout expandableLayout = ViewBindings.findChildViewById(rootView, id);
      if (expandableLayout == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      BaseNestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.title_text;
      MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.action_button;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      MaterialTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.primary_list;
      BaseRecyclerView primaryList = ViewBindings.findChildViewById(rootView, id);
      if (primaryList == null) {
        break missingId;
      }

      id = R.id.secondary_list;
      BaseRecyclerView secondaryList = ViewBindings.findChildViewById(rootView, id);
      if (secondaryList == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      RelativeLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      // The cast of rootView happens only here, after every lookup has succeeded.
      return new RouteScreenBinding((LinearLayout) rootView, closeButton, listView, header,
          separatorTop, separatorBottom, fastScroller, arrowImage, expandableLayout, scrollView,
          container, titleText, actionButton, footer, subtitleText, primaryList, secondaryList,
          bottomBar);
    }
    // getResourceName yields the full package:type/entry name, so the message identifies the
    // resource exactly rather than printing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Provides typed access to the views of the fragment_stops layout: a header wrapped in a nested
 * IconBarBinding, two title rows, a list with a fast scroller, an action icon, a footer, and
 * count, empty and status texts. inflate builds the tree from the layout and then defers to bind,
 * while bind alone attaches to an existing tree. bind resolves all sixteen required IDs in order
 * and fails with an exception at the first one not found, so a returned binding has every field
 * set.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;
import hu.hd.jalterix.view.recyclerview.fastscroll.FastScroller;

public final class FragmentStopsBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot and set from the view passed to bind after a
   * cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field holds the nested header binding, not a View; use it to reach views inside the
   * header.
   */
  @NonNull
  public final IconBarBinding header;

  @NonNull
  public final AppCompatImageView headerIcon;

  @NonNull
  public final LinearLayout contentPanel;

  @NonNull
  public final RelativeLayout firstRow;

  @NonNull
  public final RelativeLayout secondRow;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final FastScroller fastScroller;

  /**
   * The only field with no counterpart in the routes binding, filled from R.id.action_icon; a
   * layout used with this binding must provide that ID.
   */
  @NonNull
  public final AppCompatImageView actionIcon;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final LinearLayout footerPanel;

  @NonNull
  public final MaterialTextView footerText;

  @NonNull
  public final LinearLayout listPanel;

  /**
   * Unlike the routes binding, countText, emptyText and statusText come from unprefixed IDs
   * (count_text, empty_text, status_text), so the two layouts cannot swap IDs freely.
   */
  @NonNull
  public final MaterialTextView countText;

  @NonNull
  public final BaseRecyclerView recyclerView;

  @NonNull
  public final MaterialTextView emptyText;

  @NonNull
  public final MaterialTextView statusText;

  private FragmentStopsBinding(@NonNull LinearLayout rootView, @NonNull IconBarBinding header,
      @NonNull AppCompatImageView headerIcon, @NonNull LinearLayout contentPanel,
      @NonNull RelativeLayout firstRow, @NonNull RelativeLayout secondRow,
      @NonNull MaterialTextView titleText, @NonNull FastScroller fastScroller,
      @NonNull AppCompatImageView actionIcon, @NonNull FrameLayout frame,
      @NonNull LinearLayout footerPanel, @NonNull MaterialTextView footerText,
      @NonNull LinearLayout listPanel, @NonNull MaterialTextView countText,
      @NonNull BaseRecyclerView recyclerView, @NonNull MaterialTextView emptyText,
      @NonNull MaterialTextView statusText) {
    this.rootView = rootView;
    this.header = header;
    this.headerIcon = headerIcon;
    this.contentPanel = contentPanel;
    this.firstRow = firstRow;
    this.secondRow = secondRow;
    this.titleText = titleText;
    this.fastScroller = fastScroller;
    this.actionIcon = actionIcon;
    this.frame = frame;
    this.footerPanel = footerPanel;
    this.footerText = footerText;
    this.listPanel = listPanel;
    this.countText = countText;
    this.recyclerView = recyclerView;
    this.emptyText = emptyText;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStopsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With parent supplied but attachToRoot false, the inflater uses parent only to size the
    // root's layout parameters. The view is added below only if attachToParent is true, and parent
    // must not be null in that case.
    View root = inflater.inflate(R.layout.fragment_stops, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing required view is reported by bind, not here.
    return bind(root);
  }

  @NonNull
  public static FragmentStopsBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its ID in id before searching, so breaking out on a null result leaves id
    // pointing at the first view that is absent; a full run returns from inside the block.
    missingId: {
      id = R.id.header;
      // Fetched as a plain View because it is only passed on to IconBarBinding.bind below.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header subtree is bound right after it is found and before any of the remaining
      // fifteen lookups.
      IconBarBinding headerBinding = IconBarBinding.bind(header);

      id = R.id.header_icon;
      AppCompatImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerIcon == null) {
        break missingId;
      }

      id = R.id.content_panel;
      LinearLayout contentPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentPanel == null) {
        break missingId;
      }

      id = R.id.first_row;
      RelativeLayout firstRow = ViewBindings.findChildViewById(rootView, id);
      if (firstRow == null) {
        break missingId;
      }

      id = R.id.second_row;
      RelativeLayout secondRow = ViewBindings.findChildViewById(rootView, id);
      if (secondRow == null) {
        break missingId;
      }

      id = R.id.title_text;
      MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.fast_scroller;
      FastScroller fastScroller = ViewBindings.findChildViewById(rootView, id);
      if (fastScroller == null) {
        break missingId;
      }

      // Checked between fast_scroller and frame; lookups run in this order, and only the first
      // missing ID in it is reported.
      id = R.id.action_icon;
      AppCompatImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.footer_panel;
      LinearLayout footerPanel = ViewBindings.findChildViewById(rootView, id);
      if (footerPanel == null) {
        break missingId;
      }

      id = R.id.footer_text;
      MaterialTextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.list_panel;
      LinearLayout listPanel = ViewBindings.findChildViewById(rootView, id);
      if (listPanel == null) {
        break missingId;
      }

      id = R.id.count_text;
      MaterialTextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      BaseRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.empty_text;
      MaterialTextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.status_text;
      MaterialTextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even after every child lookup
      // has succeeded.
      return new FragmentStopsBinding((LinearLayout) rootView, headerBinding, headerIcon,
          contentPanel, firstRow, secondRow, titleText, fastScroller, actionIcon, frame, footerPanel,
          footerText, listPanel, countText, recyclerView, emptyText, statusText);
    }
    // The integer ID is converted into its resource name so the exception text identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

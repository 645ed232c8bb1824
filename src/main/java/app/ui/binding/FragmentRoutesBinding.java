/*
 * Holds typed references to the views of the fragment_routes layout, including a nested
 * IconBarBinding for the header, so a screen can reach the title rows, the route list with its
 * fast scroller, the footer and the count, empty and status texts directly. inflate builds the
 * view tree from the layout and hands it to bind, and bind can also be called on a tree made
 * elsewhere. bind looks up sixteen IDs in a fixed order and returns only when all are present;
 * otherwise it throws, naming the first one that is absent.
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

public final class FragmentRoutesBinding implements ViewBinding {
  /**
   * The top-level view, exposed through getRoot; it is set by casting the view given to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A binding over the included header subtree rather than the raw header view, so the header's
   * own children are reached through this object.
   */
  @NonNull
  public final IconBarBinding header;

  @NonNull
  public final AppCompatImageView headerIcon;

  @NonNull
  public final LinearLayout contentPanel;

  /**
   * firstRow and secondRow are RelativeLayouts, while contentPanel, footerPanel, listPanel and
   * sidePanel are LinearLayouts; bind's lookups are typed to match these declarations.
   */
  @NonNull
  public final RelativeLayout firstRow;

  @NonNull
  public final RelativeLayout secondRow;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final FastScroller fastScroller;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final LinearLayout footerPanel;

  @NonNull
  public final MaterialTextView footerText;

  @NonNull
  public final LinearLayout listPanel;

  @NonNull
  public final LinearLayout sidePanel;

  @NonNull
  public final BaseRecyclerView recyclerView;

  /**
   * countText, emptyText and statusText are filled from the route_-prefixed IDs route_count_text,
   * route_empty_text and route_status_text, not from unprefixed IDs.
   */
  @NonNull
  public final MaterialTextView countText;

  @NonNull
  public final MaterialTextView emptyText;

  @NonNull
  public final MaterialTextView statusText;

  private FragmentRoutesBinding(@NonNull LinearLayout rootView, @NonNull IconBarBinding header,
      @NonNull AppCompatImageView headerIcon, @NonNull LinearLayout contentPanel,
      @NonNull RelativeLayout firstRow, @NonNull RelativeLayout secondRow,
      @NonNull MaterialTextView titleText, @NonNull FastScroller fastScroller,
      @NonNull FrameLayout frame, @NonNull LinearLayout footerPanel,
      @NonNull MaterialTextView footerText, @NonNull LinearLayout listPanel,
      @NonNull LinearLayout sidePanel, @NonNull BaseRecyclerView recyclerView,
      @NonNull MaterialTextView countText, @NonNull MaterialTextView emptyText,
      @NonNull MaterialTextView statusText) {
    this.rootView = rootView;
    this.header = header;
    this.headerIcon = headerIcon;
    this.contentPanel = contentPanel;
    this.firstRow = firstRow;
    this.secondRow = secondRow;
    this.titleText = titleText;
    this.fastScroller = fastScroller;
    this.frame = frame;
    this.footerPanel = footerPanel;
    this.footerText = footerText;
    this.listPanel = listPanel;
    this.sidePanel = sidePanel;
    this.recyclerView = recyclerView;
    this.countText = countText;
    this.emptyText = emptyText;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRoutesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false gives the root layout parameters suited to
    // parent without attaching it. Attachment then happens only when attachToParent is true, which
    // requires parent to be non-null, since addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_routes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // inflate adds no checks of its own, so a layout that lacks any required ID fails in bind with
    // the same exception.
    return bind(root);
  }

  @NonNull
  public static FragmentRoutesBinding bind(@NonNull View rootView) {
    int id;
    // Before each search, id is set to the view being looked for, so when a lookup returns null
    // and breaks out, id still identifies that view for the error message below.
    missingId: {
      id = R.id.header;
      // The header is fetched as a plain View because only its subtree is needed, to be wrapped by
      // IconBarBinding next.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The nested binding is built as soon as the header is found, before any later ID is
      // checked, and it is given only the header subtree.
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

      id = R.id.side_panel;
      LinearLayout sidePanel = ViewBindings.findChildViewById(rootView, id);
      if (sidePanel == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      BaseRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.route_count_text;
      MaterialTextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.route_empty_text;
      MaterialTextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.route_status_text;
      MaterialTextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the tree's root is of another type,
      // even when all sixteen children were found.
      return new FragmentRoutesBinding((LinearLayout) rootView, headerBinding, headerIcon,
          contentPanel, firstRow, secondRow, titleText, fastScroller, frame, footerPanel, footerText,
          listPanel, sidePanel, recyclerView, countText, emptyText, statusText);
    }
    // getResourceName turns the stored integer into the full resource name, so the message tells
    // which required view is missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

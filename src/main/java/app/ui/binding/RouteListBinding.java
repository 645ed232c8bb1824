/*
 * Holds typed references to the fifteen child views of a layout rooted at a LinearLayout: header
 * and toolbar layouts, a fast scroller, a recycler view, several text views and further linear
 * layouts. inflate inflates the layout without attaching, optionally adds it to the parent and
 * passes the root to bind. bind resolves the ids one at a time and builds the binding only when
 * all fifteen exist. The first absent id ends the search and is reported by resource name in a
 * NullPointerException. Ten of its ids, each with the same expected class, also appear in
 * StopDetailBinding.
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

import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;
import hu.hd.jalterix.view.recyclerview.fastscroll.FastScroller;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RouteListBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot with its concrete LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView avatarImage;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final RelativeLayout toolbarLayout;

  @NonNull
  public final LinearLayout sectionLayout;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final FastScroller fastScroller;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final MaterialTextView subtitleText;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final BaseRecyclerView recyclerView;

  @NonNull
  public final MaterialTextView statusText;

  @NonNull
  public final MaterialTextView infoText;

  @NonNull
  public final MaterialTextView noteText;

  /**
   * Private; only bind calls it, after every lookup has returned non-null, so no field of a built
   * binding is null.
   */
  private RouteListBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView avatarImage,
      @NonNull LinearLayout headerLayout, @NonNull RelativeLayout toolbarLayout,
      @NonNull LinearLayout sectionLayout, @NonNull MaterialTextView titleText,
      @NonNull FastScroller fastScroller, @NonNull FrameLayout contentFrame,
      @NonNull LinearLayout listLayout, @NonNull MaterialTextView subtitleText,
      @NonNull LinearLayout footerLayout, @NonNull LinearLayout emptyLayout,
      @NonNull BaseRecyclerView recyclerView, @NonNull MaterialTextView statusText,
      @NonNull MaterialTextView infoText, @NonNull MaterialTextView noteText) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.headerLayout = headerLayout;
    this.toolbarLayout = toolbarLayout;
    this.sectionLayout = sectionLayout;
    this.titleText = titleText;
    this.fastScroller = fastScroller;
    this.contentFrame = contentFrame;
    this.listLayout = listLayout;
    this.subtitleText = subtitleText;
    this.footerLayout = footerLayout;
    this.emptyLayout = emptyLayout;
    this.recyclerView = recyclerView;
    this.statusText = statusText;
    this.infoText = infoText;
    this.noteText = noteText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returning the new root rather than the parent depends on passing false here. Attaching
    // happens afterwards, only when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(2131558496, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteListBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view is reported by name.
    int id;
    missingId: {
      // Lookups go in ascending id order and the first null ends the search. For example, with
      // avatarImage and headerLayout present but toolbarLayout absent, id is 2131362027 at the
      // break and that resource is named.
      id = 2131361923;
      AppCompatImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = 2131361966;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // Here this id must resolve to a RelativeLayout. AdProfileBinding binds the same id as a
      // LinearLayout, so the class expected under an id depends on the layout being bound.
      id = 2131362027;
      RelativeLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = 2131362079;
      LinearLayout sectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (sectionLayout == null) {
        break missingId;
      }

      id = 2131362120;
      MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362156;
      // The generic lookup is cast on assignment, so a view of another class carrying this id
      // causes a ClassCastException instead of a missing-view error.
      FastScroller fastScroller = ViewBindings.findChildViewById(rootView, id);
      if (fastScroller == null) {
        break missingId;
      }

      id = 2131362208;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = 2131362209;
      LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = 2131362290;
      MaterialTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131362291;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131362417;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      // AdProfileBinding and StopDetailBinding also expect a BaseRecyclerView under this id.
      id = 2131362486;
      BaseRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131362676;
      MaterialTextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = 2131362725;
      MaterialTextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = 2131362731;
      MaterialTextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so the missing-view error takes
      // precedence over a wrong root class.
      return new RouteListBinding((LinearLayout) rootView, avatarImage, headerLayout, toolbarLayout,
          sectionLayout, titleText, fastScroller, contentFrame, listLayout, subtitleText,
          footerLayout, emptyLayout, recyclerView, statusText, infoText, noteText);
    }
    // Reached only by a break, so id holds the lookup that returned null. getResourceName turns it
    // into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

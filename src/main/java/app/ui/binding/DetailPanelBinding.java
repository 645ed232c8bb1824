/*
 * Holds direct references to the views of the detail_panel layout. inflate builds the layout and
 * passes its root to bind. bind looks up each required child by id in a fixed order, and either
 * builds the binding from all of them or throws naming the first id it could not find. The
 * agencies child is wrapped in its own IconBarBinding. All fields are final and set once by the
 * private constructor, so a binding stays tied to the one view tree it was bound from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;
import hu.hd.jalterix.view.recyclerview.fastscroll.FastScroller;

/**
 * Binds the nearby routes sheet: the header coloured by route type with its back icon, type icon
 * and name, agency logos and count, and the route list with its fast scroller.
 */
public final class DetailPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconBarBinding agencies;

  @NonNull
  public final MaterialTextView agencyCount;

  /**
   * Holds the view with id rowIcon, the id that every binding here with a back field looks up.
   */
  @NonNull
  public final AppCompatImageView back;

  @NonNull
  public final FastScroller fastScroller;

  @NonNull
  public final FrameLayout frame;

  /**
   * Holds the view with id nearbyRoutesTypeIcon.
   */
  @NonNull
  public final AppCompatImageView iconB;

  /**
   * Holds the view with id contentRecyclerView, the same id ExpandableListBinding and
   * ListScreenBinding use for their lists.
   */
  @NonNull
  public final BaseRecyclerView recycler;

  /**
   * Holds the view with id nearbyRoutesElapsedTime.
   */
  @NonNull
  public final MaterialTextView subtitle;

  /**
   * Holds the view with id nearbyRoutesTypeName.
   */
  @NonNull
  public final MaterialTextView textB;

  /**
   * Holds the view with id nearbyRoutesCount.
   */
  @NonNull
  public final MaterialTextView textView;

  private DetailPanelBinding(@NonNull LinearLayout rootView, @NonNull IconBarBinding agencies, @NonNull MaterialTextView agencyCount, @NonNull AppCompatImageView back, @NonNull FastScroller fastScroller, @NonNull FrameLayout frame, @NonNull AppCompatImageView iconB, @NonNull BaseRecyclerView recycler, @NonNull MaterialTextView subtitle, @NonNull MaterialTextView textB, @NonNull MaterialTextView textView) {
    this.rootView = rootView;
    this.agencies = agencies;
    this.agencyCount = agencyCount;
    this.back = back;
    this.fastScroller = fastScroller;
    this.frame = frame;
    this.iconB = iconB;
    this.recycler = recycler;
    this.subtitle = subtitle;
    this.textB = textB;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the call returns the layout's own root rather than the parent;
    // the parent is still passed so the root gets layout params generated by it.
    View root = inflater.inflate(R.layout.detail_panel, parent, false);
    // When attachToParent is true the parent must not be null, since it receives the root here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailPanelBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so breaking out of this block leaves id at the first
    // required view that was not found.
    missingId: {
      id = R.id.nearbyRoutesAgencies;
      View agencies = ViewBindings.findChildViewById(rootView, id);
      if (agencies == null) {
        break missingId;
      }
      // The found view is passed to IconBarBinding.bind before the next lookup runs.
      IconBarBinding binding_agencies = IconBarBinding.bind(agencies);

      id = R.id.nearbyRoutesAgencyCount;
      MaterialTextView agencyCount = ViewBindings.findChildViewById(rootView, id);
      if (agencyCount == null) {
        break missingId;
      }

      id = R.id.rowIcon;
      AppCompatImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.listFastScroller;
      FastScroller fastScroller = ViewBindings.findChildViewById(rootView, id);
      if (fastScroller == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.nearbyRoutesTypeIcon;
      AppCompatImageView iconB = ViewBindings.findChildViewById(rootView, id);
      if (iconB == null) {
        break missingId;
      }

      id = R.id.contentRecyclerView;
      BaseRecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.nearbyRoutesElapsedTime;
      MaterialTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.nearbyRoutesTypeName;
      MaterialTextView textB = ViewBindings.findChildViewById(rootView, id);
      if (textB == null) {
        break missingId;
      }

      id = R.id.nearbyRoutesCount;
      MaterialTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a layout whose root is another type fails here with
      // ClassCastException.
      return new DetailPanelBinding((LinearLayout) rootView, binding_agencies, agencyCount, back, fastScroller, frame, iconB, recycler, subtitle, textB, textView);
    }
    // getResourceName gives the package:type/entry form, so a missing frame yields a message
    // ending in id/frame.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

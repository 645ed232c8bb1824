/*
 * Holds direct references to the views of the list_screen layout. inflate builds the layout and
 * hands its root to bind. bind looks up twelve required children in a fixed order, wrapping the
 * agencies child in an IconBarBinding, and either builds the binding or throws naming the first
 * missing id. Several field names differ from the ids they hold, so the field comments below give
 * each id.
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
 * Binds the route list sheet: the coloured header with its back icon, titles, agency logos and
 * filter text, the list with its fast scroller, and the panel shown when there are no routes.
 */
public final class ListScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconBarBinding agencies;

  /**
   * Holds the view with id rowIcon.
   */
  @NonNull
  public final AppCompatImageView back;

  /**
   * Holds the view with id routeListTitle.
   */
  @NonNull
  public final MaterialTextView dateText;

  /**
   * Holds the view with id routeListCount.
   */
  @NonNull
  public final MaterialTextView emptyText;

  @NonNull
  public final FastScroller fastScroller;

  @NonNull
  public final FrameLayout frame;

  /**
   * Holds the layout with id listLayout.
   */
  @NonNull
  public final LinearLayout headerColors;

  /**
   * Holds the layout with id emptyLayout.
   */
  @NonNull
  public final LinearLayout noResult;

  @NonNull
  public final BaseRecyclerView recycler;

  /**
   * Holds the view with id routeListSubtitle.
   */
  @NonNull
  public final MaterialTextView subTitle;

  /**
   * Holds the view with id routeListFilter.
   */
  @NonNull
  public final MaterialTextView timeText;

  /**
   * Holds the view with id routeListElapsedTime.
   */
  @NonNull
  public final MaterialTextView title;

  private ListScreenBinding(@NonNull LinearLayout rootView, @NonNull IconBarBinding agencies, @NonNull AppCompatImageView back, @NonNull MaterialTextView dateText, @NonNull MaterialTextView emptyText, @NonNull FastScroller fastScroller, @NonNull FrameLayout frame, @NonNull LinearLayout headerColors, @NonNull LinearLayout noResult, @NonNull BaseRecyclerView recycler, @NonNull MaterialTextView subTitle, @NonNull MaterialTextView timeText, @NonNull MaterialTextView title) {
    this.rootView = rootView;
    this.agencies = agencies;
    this.back = back;
    this.dateText = dateText;
    this.emptyText = emptyText;
    this.fastScroller = fastScroller;
    this.frame = frame;
    this.headerColors = headerColors;
    this.noResult = noResult;
    this.recycler = recycler;
    this.subTitle = subTitle;
    this.timeText = timeText;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout's root is returned; the parent only provides layout params
    // here.
    View root = inflater.inflate(R.layout.list_screen, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListScreenBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first stores its id, so a break leaves id at the first missing view. If
    // routeListAgencies is missing, nothing after it is looked up, and IconBarBinding.bind is not
    // called.
    missingId: {
      id = R.id.routeListAgencies;
      View agencies = ViewBindings.findChildViewById(rootView, id);
      if (agencies == null) {
        break missingId;
      }
      // Runs only after routeListAgencies was found, and before the rowIcon lookup.
      IconBarBinding binding_agencies = IconBarBinding.bind(agencies);

      id = R.id.rowIcon;
      AppCompatImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.routeListTitle;
      MaterialTextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.routeListCount;
      MaterialTextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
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

      id = R.id.listLayout;
      LinearLayout headerColors = ViewBindings.findChildViewById(rootView, id);
      if (headerColors == null) {
        break missingId;
      }

      id = R.id.emptyLayout;
      LinearLayout noResult = ViewBindings.findChildViewById(rootView, id);
      if (noResult == null) {
        break missingId;
      }

      id = R.id.contentRecyclerView;
      BaseRecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.routeListSubtitle;
      MaterialTextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.routeListFilter;
      MaterialTextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.routeListElapsedTime;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ListScreenBinding((LinearLayout) rootView, binding_agencies, back, dateText, emptyText, fastScroller, frame, headerColors, noResult, recycler, subTitle, timeText, title);
    }
    // Turns the stored id into its resource name, for example one ending in id/routeListFilter
    // when that view is the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

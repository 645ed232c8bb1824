/*
 * Holds direct references to the views of the list_with_fast_scroll layout. inflate builds the
 * layout and passes its root to bind. bind looks up six required children in a fixed order and
 * either returns the binding or throws with the name of the first id it could not find. The fields
 * never change after construction.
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

/**
 * Binds the favourites list sheet: a title and subtitle over a list, and the view shown instead of
 * the list when it is empty; the header frame and its back icon.
 */
public final class ListWithFastScrollBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the view with id favoritesTitle.
   */
  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final MaterialTextView subtitle;

  /**
   * Holds the list with id favoritesRecycler.
   */
  @NonNull
  public final BaseRecyclerView recycler;

  /**
   * Typed as plain View, so the view with id favoritesNoResult may be any widget or layout.
   */
  @NonNull
  public final View noResult;

  /**
   * Holds the view with id rowIcon.
   */
  @NonNull
  public final AppCompatImageView back;

  @NonNull
  public final FrameLayout frame;

  private ListWithFastScrollBinding(@NonNull LinearLayout rootView, @NonNull MaterialTextView title,
      @NonNull MaterialTextView subtitle, @NonNull BaseRecyclerView recycler,
      @NonNull View noResult, @NonNull AppCompatImageView back, @NonNull FrameLayout frame) {
    this.rootView = rootView;
    this.title = title;
    this.subtitle = subtitle;
    this.recycler = recycler;
    this.noResult = noResult;
    this.back = back;
    this.frame = frame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListWithFastScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the call yields the layout's root; the parent only supplies layout
    // params.
    View root = inflater.inflate(R.layout.list_with_fast_scroll, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListWithFastScrollBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so a break reports the first view missing; with
    // favoritesRecycler and frame both absent, the message names favoritesRecycler.
    missingId: {
      id = R.id.favoritesTitle;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.favoritesSubtitle;
      MaterialTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.favoritesRecycler;
      BaseRecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.favoritesNoResult;
      View noResult = ViewBindings.findChildViewById(rootView, id);
      if (noResult == null) {
        break missingId;
      }

      id = R.id.rowIcon;
      AppCompatImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      // Casts the root to LinearLayout, which throws ClassCastException for any other root type.
      return new ListWithFastScrollBinding((LinearLayout) rootView, title, subtitle, recycler,
          noResult, back, frame);
    }
    // Reached only through a break out of the labelled block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

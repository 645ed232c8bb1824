/*
 * Holds direct references to the views of the expandable_list layout. inflate builds the layout
 * and passes its root to bind. bind finds each required child by id in a fixed order, then either
 * returns a binding holding all nine or throws with the name of the first id that is missing.
 * Fields are set once by the private constructor and never change.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;

/**
 * Binds the search sheet: the header with its back icon, result count and elapsed time, the
 * result list, and the no-result panel with its text and the "or search globally" button.
 */
public final class ExpandableListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the view with id rowIcon.
   */
  @NonNull
  public final AppCompatImageView back;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final LinearLayout noItems;

  /**
   * Holds the button with id searchOrGlobal.
   */
  @NonNull
  public final MaterialButton orGlobal;

  @NonNull
  public final BaseRecyclerView recycler;

  @NonNull
  public final LinearLayout result;

  /**
   * Holds the view with id searchNoItemsText.
   */
  @NonNull
  public final MaterialTextView textB;

  /**
   * Holds the view with id searchResultCount.
   */
  @NonNull
  public final MaterialTextView textView;

  /**
   * Holds the view with id searchElapsedTime.
   */
  @NonNull
  public final MaterialTextView titleText;

  private ExpandableListBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView back, @NonNull FrameLayout frame, @NonNull LinearLayout noItems, @NonNull MaterialButton orGlobal, @NonNull BaseRecyclerView recycler, @NonNull LinearLayout result, @NonNull MaterialTextView textB, @NonNull MaterialTextView textView, @NonNull MaterialTextView titleText) {
    this.rootView = rootView;
    this.back = back;
    this.frame = frame;
    this.noItems = noItems;
    this.orGlobal = orGlobal;
    this.recycler = recycler;
    this.result = result;
    this.textB = textB;
    this.textView = textView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandableListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, so the return value is the layout's root and not the parent; the parent
    // only supplies layout params.
    View root = inflater.inflate(R.layout.expandable_list, parent, false);
    // A true attachToParent needs a non-null parent, which receives the root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandableListBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it at the first missing view. With
    // searchNoItems and searchResult both missing, the message names searchNoItems, because it is
    // looked up first.
    missingId: {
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

      id = R.id.searchNoItems;
      LinearLayout noItems = ViewBindings.findChildViewById(rootView, id);
      if (noItems == null) {
        break missingId;
      }

      id = R.id.searchOrGlobal;
      MaterialButton orGlobal = ViewBindings.findChildViewById(rootView, id);
      if (orGlobal == null) {
        break missingId;
      }

      id = R.id.contentRecyclerView;
      BaseRecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.searchResult;
      LinearLayout result = ViewBindings.findChildViewById(rootView, id);
      if (result == null) {
        break missingId;
      }

      id = R.id.searchNoItemsText;
      MaterialTextView textB = ViewBindings.findChildViewById(rootView, id);
      if (textB == null) {
        break missingId;
      }

      id = R.id.searchResultCount;
      MaterialTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.searchElapsedTime;
      MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; any other root type throws ClassCastException.
      return new ExpandableListBinding((LinearLayout) rootView, back, frame, noItems, orGlobal, recycler, result, textB, textView, titleText);
    }
    // Reached only through a break, never after all nine lookups succeed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a header layout rooted at a CoordinatorLayout to typed fields for three text views and two
 * image views. inflate builds the view tree and passes its root to bind. bind looks each child up
 * by id and either builds the binding or throws a NullPointerException with the resource name of
 * the first id it could not find. The fields use shorter names than the ids they are filled from,
 * so a field's name alone does not show which layout id backs it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;

public final class HeaderBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout root;

  /** {@code headerText1} */
  @NonNull
  public final MaterialTextView text1;

  /** {@code headerText2} */
  @NonNull
  public final MaterialTextView text2;

  /** {@code headerIcon1} */
  @NonNull
  public final AppCompatImageView icon1;

  /** {@code headerIcon2} */
  @NonNull
  public final AppCompatImageView icon2;

  /** {@code headerText3} */
  @NonNull
  public final MaterialTextView text3;

  private HeaderBinding(@NonNull CoordinatorLayout rootView, @NonNull MaterialTextView text1,
      @NonNull MaterialTextView text2, @NonNull AppCompatImageView icon1,
      @NonNull AppCompatImageView icon2, @NonNull MaterialTextView text3) {
    this.root = rootView;
    this.text1 = text1;
    this.text2 = text2;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.text3 = text3;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull
  public static HeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and is returned
    // detached, for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the header's own root, which bind needs. When
    // attachToParent is true, parent must be non-null for the later addView.
    View root = inflater.inflate(2131558439, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so that a missing view can be named in the exception.
    int id;
    // The five lookups run in this fixed order, so when several ids are absent the earliest one is
    // reported. For example, with both headerIcon1 and headerText3 missing, the message names
    // headerIcon1.
    missingId: {
      id = R.id.headerText1;
      MaterialTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.headerText2;
      MaterialTextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.headerIcon1;
      AppCompatImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.headerIcon2;
      AppCompatImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.headerText3;
      MaterialTextView text3 = ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. The cast throws ClassCastException if
      // rootView is not a CoordinatorLayout.
      return new HeaderBinding((CoordinatorLayout) rootView, text1, text2, icon1, icon2, text3);
    }
    // id still holds the value that failed, because each step stores its id before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

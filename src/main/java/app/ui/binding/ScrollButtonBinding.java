/*
 * Holds direct references to the views of the scroll_button layout. inflate builds the layout and
 * hands its root to bind. bind looks up four required children by id in a fixed order and either
 * returns the binding or throws with the first missing id's name.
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

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.scrollview.BaseNestedScrollView;

/**
 * Binds the how-it-works sheet: the back icon in its header, the scrolled help text and the
 * button under it that opens the contact page.
 */
public final class ScrollButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the view with id rowIcon.
   */
  @NonNull
  public final AppCompatImageView back;

  /**
   * Holds the button with id contactButton.
   */
  @NonNull
  public final MaterialButton button;

  @NonNull
  public final FrameLayout frame;

  /**
   * Holds the view with id contentScrollView, typed as BaseNestedScrollView.
   */
  @NonNull
  public final BaseNestedScrollView scrollView;

  private ScrollButtonBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView back, @NonNull MaterialButton button, @NonNull FrameLayout frame, @NonNull BaseNestedScrollView scrollView) {
    this.rootView = rootView;
    this.back = back;
    this.button = button;
    this.frame = frame;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout's root is returned; attachToParent true then needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.scroll_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollButtonBinding bind(@NonNull View rootView) {
    int id;
    // Each id is set before its lookup, so if both contactButton and frame are missing the message
    // names contactButton.
    missingId: {
      id = R.id.rowIcon;
      AppCompatImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.contactButton;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.contentScrollView;
      BaseNestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ScrollButtonBinding((LinearLayout) rootView, back, button, frame, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

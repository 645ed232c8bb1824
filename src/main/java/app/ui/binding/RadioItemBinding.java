/*
 * Binds a row layout rooted at a LinearLayout to a text view and a radio button. inflate creates
 * the row and passes its root to bind. bind looks up text and then radioButton, and either builds
 * the binding or throws a NullPointerException naming the first id that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;

public final class RadioItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /** {@code text} */
  @NonNull
  public final MaterialTextView text;

  /** {@code radioButton} */
  @NonNull
  public final MaterialRadioButton radioButton;

  private RadioItemBinding(@NonNull LinearLayout rootView, @NonNull MaterialTextView text,
      @NonNull MaterialRadioButton radioButton) {
    this.root = rootView;
    this.text = text;
    this.radioButton = radioButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static RadioItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the row's own root, which bind expects. When
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(2131558616, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioItemBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so that a missing view can be named in the exception.
    int id;
    // Because text is checked first, a row missing both views reports the text id, not
    // radioButton.
    missingId: {
      id = R.id.text;
      MaterialTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.radioButton;
      MaterialRadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, even when both
      // children were found.
      return new RadioItemBinding((LinearLayout) rootView, text, radioButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

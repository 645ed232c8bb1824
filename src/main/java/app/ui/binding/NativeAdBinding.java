/*
 * Binds a native ad layout whose root is itself a NativeAdView and gives typed access to five
 * child views. Only bind is offered, so the caller must inflate the view or supply one. bind looks
 * the children up by id, stops at the first one that is absent, and otherwise builds the binding.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;

public final class NativeAdBinding implements ViewBinding {
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final MaterialTextView headline;

  @NonNull
  public final MaterialButton callToAction;

  @NonNull
  public final MaterialTextView body;

  /**
   * Holds the same object as the root, so getRoot() and adView are interchangeable.
   */
  @NonNull
  public final NativeAdView adView;

  @NonNull
  public final MaterialTextView store;

  private NativeAdBinding(@NonNull final NativeAdView rootView,
      @NonNull final AppCompatImageView icon, @NonNull final MaterialTextView headline,
      @NonNull final MaterialButton callToAction, @NonNull final MaterialTextView body,
      @NonNull final NativeAdView adView, @NonNull final MaterialTextView store) {
    this.rootView = rootView;
    this.icon = icon;
    this.headline = headline;
    this.callToAction = callToAction;
    this.body = body;
    this.adView = adView;
    this.store = store;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  /**
   * rootView must be a NativeAdView. The cast comes after the adBody lookup, so a wrong root type
   * fails with ClassCastException before adSource is checked.
   */
  @NonNull
  public static NativeAdBinding bind(@NonNull final View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    missingId: {
      id = R.id.adIcon;
      final AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // headline is read from adTitle, and body further down from adBody.
      id = R.id.adTitle;
      final MaterialTextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.adAction;
      final MaterialButton callToAction = ViewBindings.findChildViewById(rootView, id);
      if (callToAction == null) {
        break missingId;
      }

      id = R.id.adBody;
      final MaterialTextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      final NativeAdView adView = (NativeAdView) rootView;

      id = R.id.adSource;
      final MaterialTextView store = ViewBindings.findChildViewById(rootView, id);
      if (store == null) {
        break missingId;
      }

      // The root is passed twice, once as the private root and once as the public adView.
      return new NativeAdBinding((NativeAdView) rootView, icon, headline, callToAction, body, adView, store);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

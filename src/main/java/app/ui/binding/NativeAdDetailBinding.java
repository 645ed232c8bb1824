/*
 * Binds a larger native ad layout, also rooted in a NativeAdView, and exposes ten child views as
 * typed fields. bind searches in a fixed order: nine ids belong to the app and the last is the
 * platform id text1. It throws a NullPointerException naming the first view it cannot find. There
 * is no inflate method, so the caller supplies a root that is already inflated.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;

public final class NativeAdDetailBinding implements ViewBinding {
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final MaterialTextView headline;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final MaterialTextView body;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final MaterialTextView advertiser;

  @NonNull
  public final MediaView media;

  @NonNull
  public final MaterialTextView price;

  @NonNull
  public final AppCompatRatingBar ratingBar;

  @NonNull
  public final MaterialTextView store;

  /**
   * Same object as the root; bind sets both from the one cast.
   */
  @NonNull
  public final NativeAdView adView;

  @NonNull
  public final MaterialTextView caption;

  private NativeAdDetailBinding(@NonNull final NativeAdView rootView,
      @NonNull final MaterialTextView headline, @NonNull final AppCompatImageView icon,
      @NonNull final MaterialTextView body, @NonNull final MaterialCardView card,
      @NonNull final MaterialTextView advertiser, @NonNull final MediaView media,
      @NonNull final MaterialTextView price, @NonNull final AppCompatRatingBar ratingBar,
      @NonNull final MaterialTextView store, @NonNull final NativeAdView adView,
      @NonNull final MaterialTextView caption) {
    this.rootView = rootView;
    this.headline = headline;
    this.icon = icon;
    this.body = body;
    this.card = card;
    this.advertiser = advertiser;
    this.media = media;
    this.price = price;
    this.ratingBar = ratingBar;
    this.store = store;
    this.adView = adView;
    this.caption = caption;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdDetailBinding bind(@NonNull final View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    missingId: {
      id = R.id.adHeadline;
      final MaterialTextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.adIcon;
      final AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // body is read from adTitle, card from adAction and advertiser from adBody. If the layout
      // puts a different view class under any of these ids, the assignment throws
      // ClassCastException.
      id = R.id.adTitle;
      final MaterialTextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.adAction;
      final MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.adBody;
      final MaterialTextView advertiser = ViewBindings.findChildViewById(rootView, id);
      if (advertiser == null) {
        break missingId;
      }

      // media must be a MediaView from the ads library, which renders the ad's main image or
      // video.
      id = R.id.adMedia;
      final MediaView media = ViewBindings.findChildViewById(rootView, id);
      if (media == null) {
        break missingId;
      }

      id = R.id.adPrice;
      final MaterialTextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.adRating;
      final AppCompatRatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.adStore;
      final MaterialTextView store = ViewBindings.findChildViewById(rootView, id);
      if (store == null) {
        break missingId;
      }

      // This cast runs before the caption lookup, so a root that is not a NativeAdView throws
      // ClassCastException whether or not text1 exists.
      final NativeAdView adView = (NativeAdView) rootView;

      // The caption uses the framework id text1, so a missing caption is reported with the android
      // package in its resource name.
      id = android.R.id.text1;
      final MaterialTextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      // Ten lookups have succeeded by this point; the root fills both the private root and adView.
      return new NativeAdDetailBinding((NativeAdView) rootView, headline, icon, body, card,
          advertiser, media, price, ratingBar, store, adView, caption);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

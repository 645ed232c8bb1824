/*
 * Holds typed references to the views of one inflated layout rooted at a LinearLayout, so callers
 * reach its ad, text, button, list and image views without their own lookups. inflate inflates the
 * layout and hands the root to bind, or bind can be called directly on a tree that already exists.
 * bind resolves all seventeen child views in a fixed order. It builds the instance only if every
 * one is present; otherwise it throws, naming the first id that is absent. After construction
 * nothing changes, because every field is final and set once.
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

import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.ss.profilepercentageview.ProfilePercentageView;

import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;
import hu.hd.jalterix.view.scrollview.BaseNestedScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AdProfileBinding implements ViewBinding {
  /**
   * Root of the bound tree. It is private and returned by getRoot as a LinearLayout rather than a
   * plain View, so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final AdView adView;

  @NonNull
  public final AppCompatImageView logoImage;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final FrameLayout buttonContainer;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final MaterialTextView subtitleText;

  @NonNull
  public final MaterialTextView detailText;

  @NonNull
  public final BaseNestedScrollView scrollView;

  @NonNull
  public final ProfilePercentageView profileView;

  @NonNull
  public final BaseRecyclerView recyclerView;

  @NonNull
  public final AppCompatImageView badgeImage;

  @NonNull
  public final MaterialTextView badgeText;

  @NonNull
  public final FrameLayout footerFrame;

  @NonNull
  public final AppCompatImageView arrowImage;

  @NonNull
  public final MaterialTextView arrowText;

  /**
   * Private, so instances come only from bind, which passes a non-null view for every parameter.
   * Each field is assigned here once and never reassigned.
   */
  private AdProfileBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adContainer,
      @NonNull AdView adView, @NonNull AppCompatImageView logoImage,
      @NonNull LinearLayout contentLayout, @NonNull MaterialButton actionButton,
      @NonNull FrameLayout buttonContainer, @NonNull MaterialTextView titleText,
      @NonNull MaterialTextView subtitleText, @NonNull MaterialTextView detailText,
      @NonNull BaseNestedScrollView scrollView, @NonNull ProfilePercentageView profileView,
      @NonNull BaseRecyclerView recyclerView, @NonNull AppCompatImageView badgeImage,
      @NonNull MaterialTextView badgeText, @NonNull FrameLayout footerFrame,
      @NonNull AppCompatImageView arrowImage, @NonNull MaterialTextView arrowText) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.adView = adView;
    this.logoImage = logoImage;
    this.contentLayout = contentLayout;
    this.actionButton = actionButton;
    this.buttonContainer = buttonContainer;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.detailText = detailText;
    this.scrollView = scrollView;
    this.profileView = profileView;
    this.recyclerView = recyclerView;
    this.badgeImage = badgeImage;
    this.badgeText = badgeText;
    this.footerFrame = footerFrame;
    this.arrowImage = arrowImage;
    this.arrowText = arrowText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because attaching would make it return the parent
    // instead of the new root. The parent, if given, only supplies layout parameters. Attaching is
    // done by hand below, which keeps the inflated root available for bind.
    View root = inflater.inflate(2131558497, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdProfileBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view is reported by name.
    int id;
    // Labeled block: every failed lookup breaks out to the code after it, skipping the
    // constructor, while id still holds the value that was just tried.
    missingId: {
      // Lookups run in this fixed order and stop at the first null, so only the first missing view
      // is reported. For example, if this container is found but the AdView is not, id is
      // 2131361872 when the break fires, and the message names that resource.
      id = 2131361868;
      // The generic result is cast to the declared class on assignment. A view of another class
      // under this id therefore throws ClassCastException rather than the missing-view error.
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = 2131361872;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = 2131361923;
      AppCompatImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      // RouteListBinding and StopDetailBinding expect a RelativeLayout under this same id, but
      // here it must be a LinearLayout, so the class found under an id depends on which layout is
      // bound.
      id = 2131362027;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362101;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131362208;
      FrameLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = 2131362225;
      MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362271;
      MaterialTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131362272;
      MaterialTextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = 2131362407;
      BaseNestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131362459;
      ProfilePercentageView profileView = ViewBindings.findChildViewById(rootView, id);
      if (profileView == null) {
        break missingId;
      }

      id = 2131362486;
      BaseRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131362578;
      AppCompatImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = 2131362739;
      MaterialTextView badgeText = ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      id = 2131362793;
      FrameLayout footerFrame = ViewBindings.findChildViewById(rootView, id);
      if (footerFrame == null) {
        break missingId;
      }

      id = 2131362796;
      AppCompatImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      id = 2131362797;
      MaterialTextView arrowText = ViewBindings.findChildViewById(rootView, id);
      if (arrowText == null) {
        break missingId;
      }

      // The root cast runs only after every child lookup succeeds, so a missing child is reported
      // before a root of another class could raise ClassCastException.
      return new AdProfileBinding((LinearLayout) rootView, adContainer, adView, logoImage,
          contentLayout, actionButton, buttonContainer, titleText, subtitleText, detailText,
          scrollView, profileView, recyclerView, badgeImage, badgeText, footerFrame, arrowImage,
          arrowText);
    }
    // Reached only through a break, so id always names a view that was looked up and not found.
    // getResourceName turns it into a readable package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

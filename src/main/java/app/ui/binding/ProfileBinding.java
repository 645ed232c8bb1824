/*
 * Holds typed references to the ten required children of the profile layout, under a
 * CoordinatorLayout root. Both inflate overloads end in bind. The one-argument form passes no
 * parent, and the three-argument form inflates detached and then attaches only on request. bind
 * looks up each child in declaration order, starting with the ad view and ending with status. It
 * throws, naming the first missing view, so a returned binding has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;
import com.ss.profilepercentageview.ProfilePercentageView;

import hu.hd.jalterix.R;

public final class ProfileBinding implements ViewBinding {
  private final CoordinatorLayout root;

  public final AdView adView;

  public final MaterialToolbar toolbar;

  public final ProfilePercentageView profileProgress;

  public final MaterialTextView name;

  public final FrameLayout frame;

  /**
   * Looked up by R.id.profileDetails, and subtitle by R.id.profileSubtitle, ids that differ from
   * the field names.
   */
  public final LinearLayout details;

  public final MaterialTextView subtitle;

  public final AppCompatImageView avatar;

  public final MaterialTextView score;

  public final MaterialTextView status;

  private ProfileBinding(CoordinatorLayout root, AdView adView, MaterialToolbar toolbar,
      ProfilePercentageView profileProgress, MaterialTextView name, FrameLayout frame,
      LinearLayout details, MaterialTextView subtitle, AppCompatImageView avatar,
      MaterialTextView score, MaterialTextView status) {
    this.root = root;
    this.adView = adView;
    this.toolbar = toolbar;
    this.profileProgress = profileProgress;
    this.name = name;
    this.frame = frame;
    this.details = details;
    this.subtitle = subtitle;
    this.avatar = avatar;
    this.score = score;
    this.status = status;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return root;
  }

  /**
   * Uses a null parent and false, so the root is not attached and gets no parent layout params.
   */
  public static ProfileBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated detached and attached afterwards by addView when attachToParent is
   * true. parent must be non-null in that case.
   */
  public static ProfileBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a CoordinatorLayout, or the final cast throws. Lookups search its descendants
   * through ViewBindings.findChildViewById and yield null when an id is absent.
   */
  public static ProfileBinding bind(View rootView) {
    // Set before each of the ten lookups. For example, if the first six views are present but the
    // one under R.id.profileSubtitle is not, id holds that value after the break, and the later
    // lookups never run.
    int id;
    missingId: {
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, R.id.adView);
      if (adView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.profileProgress;
      ProfilePercentageView profileProgress = ViewBindings.findChildViewById(rootView, R.id.profileProgress);
      if (profileProgress == null) {
        break missingId;
      }

      id = R.id.name;
      MaterialTextView name = ViewBindings.findChildViewById(rootView, R.id.name);
      if (name == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, R.id.frame);
      if (frame == null) {
        break missingId;
      }

      id = R.id.profileDetails;
      LinearLayout details = ViewBindings.findChildViewById(rootView, R.id.profileDetails);
      if (details == null) {
        break missingId;
      }

      id = R.id.profileSubtitle;
      MaterialTextView subtitle = ViewBindings.findChildViewById(rootView, R.id.profileSubtitle);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.avatar;
      AppCompatImageView avatar = ViewBindings.findChildViewById(rootView, R.id.avatar);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.score;
      MaterialTextView score = ViewBindings.findChildViewById(rootView, R.id.score);
      if (score == null) {
        break missingId;
      }

      id = R.id.status;
      MaterialTextView status = ViewBindings.findChildViewById(rootView, R.id.status);
      if (status == null) {
        break missingId;
      }

      return new ProfileBinding((CoordinatorLayout) rootView, adView, toolbar, profileProgress, name,
          frame, details, subtitle, avatar, score, status);
    }
    // Maps the int id of the failed lookup to its package:type/entry resource name so the
    // exception message shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a layout rooted at a FrameLayout that holds a map view, a nested legend layout, seven
 * description image views and two LinearLayouts. inflate creates the tree without attaching and
 * passes the root to bind. bind checks each id in turn and hands the legend subtree to
 * LegendLayoutBinding. It either returns a fully populated instance or throws a
 * NullPointerException naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hu.hd.jalterix.view.imageview.DescriptionImageView;
import hu.hd.jalterix.view.mapview.BlockMapView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BlockMapBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BlockMapView blockMap;

  /**
   * Holds a binding object rather than a view; the legend's own children are reached through this
   * nested binding, not through fields of this class.
   */
  @NonNull
  public final LegendLayoutBinding legendBinding;

  @NonNull
  public final DescriptionImageView stopImage;

  @NonNull
  public final DescriptionImageView platformImage;

  @NonNull
  public final DescriptionImageView entranceImage;

  @NonNull
  public final DescriptionImageView exitImage;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final DescriptionImageView ticketImage;

  @NonNull
  public final DescriptionImageView mapImage;

  @NonNull
  public final DescriptionImageView signImage;

  @NonNull
  public final LinearLayout bottomLayout;

  /**
   * Private, so every instance comes from bind with all twelve references already resolved and
   * non-null.
   */
  private BlockMapBinding(@NonNull FrameLayout rootView, @NonNull BlockMapView blockMap,
      @NonNull LegendLayoutBinding legendBinding, @NonNull DescriptionImageView stopImage,
      @NonNull DescriptionImageView platformImage, @NonNull DescriptionImageView entranceImage,
      @NonNull DescriptionImageView exitImage, @NonNull LinearLayout topLayout,
      @NonNull DescriptionImageView ticketImage, @NonNull DescriptionImageView mapImage,
      @NonNull DescriptionImageView signImage, @NonNull LinearLayout bottomLayout) {
    this.rootView = rootView;
    this.blockMap = blockMap;
    this.legendBinding = legendBinding;
    this.stopImage = stopImage;
    this.platformImage = platformImage;
    this.entranceImage = entranceImage;
    this.exitImage = exitImage;
    this.topLayout = topLayout;
    this.ticketImage = ticketImage;
    this.mapImage = mapImage;
    this.signImage = signImage;
    this.bottomLayout = bottomLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlockMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation makes the call return the inflated root itself, which is what
    // bind needs. Any parent given here only supplies layout parameters.
    View root = inflater.inflate(2131558499, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlockMapBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view is reported by name.
    int id;
    missingId: {
      id = 2131361948;
      BlockMapView blockMap = ViewBindings.findChildViewById(rootView, id);
      if (blockMap == null) {
        break missingId;
      }

      // The legend is fetched as a plain View because only its presence is checked here. Its typed
      // children are resolved by the nested bind call that follows.
      id = 2131362050;
      View legendLayout = ViewBindings.findChildViewById(rootView, id);
      if (legendLayout == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so its work is done even when a later
      // view in this layout turns out to be missing.
      LegendLayoutBinding legendBinding = LegendLayoutBinding.bind(legendLayout);

      // Lookups continue in ascending id order. For example, if stopImage is absent, id is
      // 2131362193 at the break, and that resource's name goes into the exception message.
      id = 2131362193;
      DescriptionImageView stopImage = ViewBindings.findChildViewById(rootView, id);
      if (stopImage == null) {
        break missingId;
      }

      id = 2131362266;
      DescriptionImageView platformImage = ViewBindings.findChildViewById(rootView, id);
      if (platformImage == null) {
        break missingId;
      }

      id = 2131362267;
      DescriptionImageView entranceImage = ViewBindings.findChildViewById(rootView, id);
      if (entranceImage == null) {
        break missingId;
      }

      id = 2131362303;
      DescriptionImageView exitImage = ViewBindings.findChildViewById(rootView, id);
      if (exitImage == null) {
        break missingId;
      }

      id = 2131362337;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = 2131362551;
      DescriptionImageView ticketImage = ViewBindings.findChildViewById(rootView, id);
      if (ticketImage == null) {
        break missingId;
      }

      id = 2131362573;
      DescriptionImageView mapImage = ViewBindings.findChildViewById(rootView, id);
      if (mapImage == null) {
        break missingId;
      }

      id = 2131362574;
      DescriptionImageView signImage = ViewBindings.findChildViewById(rootView, id);
      if (signImage == null) {
        break missingId;
      }

      id = 2131362811;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      // The FrameLayout cast happens only once every child has been found, so a missing view is
      // reported before a root of the wrong class would fail.
      return new BlockMapBinding((FrameLayout) rootView, blockMap, legendBinding, stopImage,
          platformImage, entranceImage, exitImage, topLayout, ticketImage, mapImage, signImage,
          bottomLayout);
    }
    // The name is resolved against rootView's own resources, which turns the int that failed into
    // a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

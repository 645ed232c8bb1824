/*
 * Binds the map screen layout, rooted in a CoordinatorLayout, to its floating button, map frame
 * and an included sub-layout. The included part is not kept as a raw view: bind finds its root and
 * builds a nested LoadingStatusBinding from it, so callers reach its views through
 * includedContent. The inflate methods create the view tree and hand its root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gw.swipeback.custom.SBLMapViewFrame;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.fab.AutoIconSizeFloatingActionButton;

public final class MapScreenBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final AutoIconSizeFloatingActionButton floatingButton;

  @NonNull
  public final SBLMapViewFrame mapFrame;

  @NonNull
  public final LoadingStatusBinding includedContent;

  private MapScreenBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout container,
      @NonNull AutoIconSizeFloatingActionButton floatingButton,
      @NonNull SBLMapViewFrame mapFrame, @NonNull LoadingStatusBinding includedContent) {
    this.rootView = rootView;
    this.container = container;
    this.floatingButton = floatingButton;
    this.mapFrame = mapFrame;
    this.includedContent = includedContent;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapScreenBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root of the wrong type throws ClassCastException
      // before any child is checked.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.floatingButton_scrollableToolbar;
      AutoIconSizeFloatingActionButton floatingButton = ViewBindings.findChildViewById(rootView, id);
      if (floatingButton == null) {
        break missingId;
      }

      id = R.id.map_frame;
      SBLMapViewFrame mapFrame = ViewBindings.findChildViewById(rootView, id);
      if (mapFrame == null) {
        break missingId;
      }

      id = R.id.included_content;
      View includedContent = ViewBindings.findChildViewById(rootView, id);
      if (includedContent == null) {
        break missingId;
      }
      // Runs only after the included root is known to exist; any exception it raises propagates
      // from here instead of producing this method's missing-view message.
      LoadingStatusBinding binding_includedContent = LoadingStatusBinding.bind(includedContent);

      return new MapScreenBinding((CoordinatorLayout) rootView, container, floatingButton, mapFrame,
          binding_includedContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static MapScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null. Inflation itself never attaches, so the
   * view given to bind is always the layout's root.
   */
  @NonNull
  public static MapScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}

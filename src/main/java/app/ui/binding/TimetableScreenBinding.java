/*
 * Binds the timetable_screen layout, whose root is a BaseNestedScrollView, to typed fields. It
 * also wraps two included sub-layouts in their own NativeAdBinding and IconBarBinding holders.
 * inflate inflates without attaching, optionally adds the root to the parent and delegates to
 * bind. bind checks each child id in order and throws a NullPointerException naming the first id
 * it cannot find. Several field names differ from their ids: titleText, contentLayout and
 * extraLayout come from timetable_title, header and container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.hanks.htextview.scale.ScaleTextView;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.scrollview.BaseNestedScrollView;
import hu.hd.jalterix.view.textview.CustomTextClock;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TimetableScreenBinding implements ViewBinding {
  @NonNull
  private final BaseNestedScrollView rootView;

  @NonNull
  public final MaterialCardView cardView;

  /**
   * Nested holder built by NativeAdBinding.bind from the view with id header_binding, so its
   * children are reached as headerBinding's own fields.
   */
  @NonNull
  public final NativeAdBinding headerBinding;

  /**
   * Nested holder built by IconBarBinding.bind from the view with id footer_binding.
   */
  @NonNull
  public final IconBarBinding footerBinding;

  @NonNull
  public final MaterialTextView titleText;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final MaterialTextView subtitleText;

  @NonNull
  public final LinearLayout extraLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The same object as the root returned by getRoot, not a separately looked-up child.
   */
  @NonNull
  public final BaseNestedScrollView scrollView;

  @NonNull
  public final MaterialTextView footerText;

  @NonNull
  public final ScaleTextView animatedText;

  @NonNull
  public final CustomTextClock clock;

  private TimetableScreenBinding(@NonNull BaseNestedScrollView rootView,
      @NonNull MaterialCardView cardView, @NonNull NativeAdBinding headerBinding,
      @NonNull IconBarBinding footerBinding, @NonNull MaterialTextView titleText,
      @NonNull LinearLayout contentLayout, @NonNull MaterialTextView subtitleText,
      @NonNull LinearLayout extraLayout, @NonNull RecyclerView recyclerView,
      @NonNull BaseNestedScrollView scrollView, @NonNull MaterialTextView footerText,
      @NonNull ScaleTextView animatedText, @NonNull CustomTextClock clock) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.headerBinding = headerBinding;
    this.footerBinding = footerBinding;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
    this.subtitleText = subtitleText;
    this.extraLayout = extraLayout;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
    this.footerText = footerText;
    this.animatedText = animatedText;
    this.clock = clock;
  }

  @Override
  @NonNull
  public BaseNestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TimetableScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself, which bind must receive;
    // the parent still supplies layout params.
    View root = inflater.inflate(R.layout.timetable_screen, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, despite the @Nullable annotation.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a BaseNestedScrollView inflated from timetable_screen, since it is cast twice
   * below.
   */
  @NonNull
  public static TimetableScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    // Every failed lookup below breaks here with id still set to the missing id. A
    // NullPointerException naming that id then replaces the return.
    missingId: {
      id = R.id.card_view;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.header_binding;
      // Looked up as a plain View, so the nested bind call decides what the included layout must
      // contain.
      View headerBinding = ViewBindings.findChildViewById(rootView, id);
      if (headerBinding == null) {
        break missingId;
      }
      // The nested bind runs at once, before the later ids are checked. Anything it throws
      // propagates directly instead of going through the missing-id path here.
      NativeAdBinding binding_headerBinding = NativeAdBinding.bind(headerBinding);

      id = R.id.footer_binding;
      View footerBinding = ViewBindings.findChildViewById(rootView, id);
      if (footerBinding == null) {
        break missingId;
      }
      IconBarBinding binding_footerBinding = IconBarBinding.bind(footerBinding);

      id = R.id.timetable_title;
      MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The id header fills contentLayout; no header field exists in this holder.
      id = R.id.header;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.timetable_subtitle;
      MaterialTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The id container fills extraLayout.
      id = R.id.container;
      LinearLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // No lookup here; the root is reused as scrollView. A root of another type throws
      // ClassCastException at this point, before footer_text is checked.
      BaseNestedScrollView scrollView = (BaseNestedScrollView) rootView;

      id = R.id.footer_text;
      MaterialTextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.animated_text;
      ScaleTextView animatedText = ViewBindings.findChildViewById(rootView, id);
      if (animatedText == null) {
        break missingId;
      }

      id = R.id.clock;
      CustomTextClock clock = ViewBindings.findChildViewById(rootView, id);
      if (clock == null) {
        break missingId;
      }

      // By this point every required child was found.
      return new TimetableScreenBinding((BaseNestedScrollView) rootView, cardView,
          binding_headerBinding, binding_footerBinding, titleText, contentLayout, subtitleText,
          extraLayout, recyclerView, scrollView, footerText, animatedText, clock);
    }
    // getResourceName gives the package:type/entry form, so the message shows the id by name
    // rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

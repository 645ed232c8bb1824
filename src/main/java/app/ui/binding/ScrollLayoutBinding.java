/*
 * Maps the views of a layout made of text rows, icons, wrappers and scrolling sections to typed
 * final fields. inflate builds the tree from a layout resource, adds it to a parent only on
 * request, and passes its root to bind. bind finds twenty-eight required descendants by id, in a
 * fixed order, and constructs the object only when all are present. A missing view stops the
 * lookups: bind throws with the first missing view's resource name and creates no binding.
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

import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.view.scrollview.BaseNestedScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The private constructor leaves bind as the only way in. Every instance therefore has every field
 * set to a view of the declared type.
 */
public final class ScrollLayoutBinding implements ViewBinding {
  /**
   * Private, and exposed only as the ViewBinding root through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field here is final and non-null once built, because bind checks each one before
   * the constructor runs.
   */
  @NonNull
  public final MaterialTextView arrivalText;

  @NonNull
  public final LinearLayout arrivalContainer;

  @NonNull
  public final AppCompatImageView arrowIcon;

  @NonNull
  public final LinearLayout arrowSection;

  @NonNull
  public final LinearLayout photoContainer;

  @NonNull
  public final MaterialTextView customBottomText;

  @NonNull
  public final LinearLayout customBottomText6Wrapper;

  @NonNull
  public final MaterialTextView textView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final LinearLayout imageWrapper;

  @NonNull
  public final MaterialTextView customProgressText;

  @NonNull
  public final LinearLayout customProgressText7Wrapper;

  @NonNull
  public final MaterialTextView lastVehicleText;

  @NonNull
  public final LinearLayout lastVehicleSection;

  @NonNull
  public final MaterialTextView customTopText;

  @NonNull
  public final LinearLayout customTopText5Wrapper;

  @NonNull
  public final FrameLayout deviationContainer;

  @NonNull
  public final MaterialTextView deviationText;

  @NonNull
  public final MaterialTextView durationText;

  @NonNull
  public final LinearLayout extraInfoSection;

  /**
   * Declared as BaseNestedScrollView. The view under this id must be that class or a subclass for
   * bind to get past its lookup.
   */
  @NonNull
  public final BaseNestedScrollView extraInfoSecondPlaceScroll;

  @NonNull
  public final MaterialTextView extraInfoSecondPlaceText;

  @NonNull
  public final LinearLayout extraInfoThirdPlace;

  @NonNull
  public final MaterialTextView extraInfoThirdPlace1;

  @NonNull
  public final MaterialTextView extraInfoThirdPlace2;

  /**
   * Typed as a LinearLayout, unlike extraInfoSecondPlaceScroll. The view under this id must
   * therefore be a LinearLayout or a subclass.
   */
  @NonNull
  public final LinearLayout extraInfoThirdPlaceScroll;

  @NonNull
  public final MaterialTextView extraInfoThirdPlaceText;

  @NonNull
  public final LinearLayout extraInfoThirdPlaceWrapper;

  /**
   * The parameter order mirrors the lookup order in bind. Many neighbouring parameters share a
   * type, so a swapped argument would compile and silently bind the wrong view.
   */
  private ScrollLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialTextView arrivalText, @NonNull LinearLayout arrivalContainer,
      @NonNull AppCompatImageView arrowIcon, @NonNull LinearLayout arrowSection,
      @NonNull LinearLayout photoContainer, @NonNull MaterialTextView customBottomText,
      @NonNull LinearLayout customBottomText6Wrapper, @NonNull MaterialTextView textView,
      @NonNull AppCompatImageView imageView, @NonNull LinearLayout imageWrapper,
      @NonNull MaterialTextView customProgressText,
      @NonNull LinearLayout customProgressText7Wrapper,
      @NonNull MaterialTextView lastVehicleText, @NonNull LinearLayout lastVehicleSection,
      @NonNull MaterialTextView customTopText,
      @NonNull LinearLayout customTopText5Wrapper, @NonNull FrameLayout deviationContainer,
      @NonNull MaterialTextView deviationText, @NonNull MaterialTextView durationText,
      @NonNull LinearLayout extraInfoSection,
      @NonNull BaseNestedScrollView extraInfoSecondPlaceScroll,
      @NonNull MaterialTextView extraInfoSecondPlaceText, @NonNull LinearLayout extraInfoThirdPlace,
      @NonNull MaterialTextView extraInfoThirdPlace1,
      @NonNull MaterialTextView extraInfoThirdPlace2,
      @NonNull LinearLayout extraInfoThirdPlaceScroll,
      @NonNull MaterialTextView extraInfoThirdPlaceText,
      @NonNull LinearLayout extraInfoThirdPlaceWrapper) {
    // Each argument goes into the field of the same name, with no checks. All validation happens
    // earlier, in bind.
    this.rootView = rootView;
    this.arrivalText = arrivalText;
    this.arrivalContainer = arrivalContainer;
    this.arrowIcon = arrowIcon;
    this.arrowSection = arrowSection;
    this.photoContainer = photoContainer;
    this.customBottomText = customBottomText;
    this.customBottomText6Wrapper = customBottomText6Wrapper;
    this.textView = textView;
    this.imageView = imageView;
    this.imageWrapper = imageWrapper;
    this.customProgressText = customProgressText;
    this.customProgressText7Wrapper = customProgressText7Wrapper;
    this.lastVehicleText = lastVehicleText;
    this.lastVehicleSection = lastVehicleSection;
    this.customTopText = customTopText;
    this.customTopText5Wrapper = customTopText5Wrapper;
    this.deviationContainer = deviationContainer;
    this.deviationText = deviationText;
    this.durationText = durationText;
    this.extraInfoSection = extraInfoSection;
    this.extraInfoSecondPlaceScroll = extraInfoSecondPlaceScroll;
    this.extraInfoSecondPlaceText = extraInfoSecondPlaceText;
    this.extraInfoThirdPlace = extraInfoThirdPlace;
    this.extraInfoThirdPlace1 = extraInfoThirdPlace1;
    this.extraInfoThirdPlace2 = extraInfoThirdPlace2;
    this.extraInfoThirdPlaceScroll = extraInfoThirdPlaceScroll;
    this.extraInfoThirdPlaceText = extraInfoThirdPlaceText;
    this.extraInfoThirdPlaceWrapper = extraInfoThirdPlaceWrapper;
  }

  /**
   * Returns the LinearLayout that bind received, which is the layout's own root, not any parent it
   * was added to.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * If attachToParent is true, parent has to be non-null, because it is then used to add the
   * inflated root.
   */
  @NonNull
  public static ScrollLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false yields the layout root, not the parent. Passing the parent still
    // gives the root layout params suited to that parent.
    View root = inflater.inflate(2131558492, parent, false);
    // The root is added by hand so that the view inserted into the parent is the same one bind
    // receives and getRoot later returns.
    if (attachToParent) {
      parent.addView(root);
    }
    // Routes inflated trees through bind, so both entry points share the lookups and the failure
    // behaviour.
    return bind(root);
  }

  /**
   * Requires a LinearLayout root and, among its descendants, each required id with a matching view
   * type. A missing id throws NullPointerException, and a mismatched type throws
   * ClassCastException at the lookup's assignment.
   */
  @NonNull
  public static ScrollLayoutBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by resource name.
    int id;
    // Each break leaves this block at once and jumps past the constructor call to the error path,
    // so later lookups are never attempted.
    missingId: {
      id = 2131361901;
      // The generic lookup is cast to MaterialTextView at this assignment. A non-text view under
      // this id makes bind fail here.
      MaterialTextView arrivalText = ViewBindings.findChildViewById(rootView, id);
      if (arrivalText == null) {
        break missingId;
      }

      id = 2131361902;
      LinearLayout arrivalContainer = ViewBindings.findChildViewById(rootView, id);
      if (arrivalContainer == null) {
        break missingId;
      }

      id = 2131361923;
      AppCompatImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = 2131362027;
      LinearLayout arrowSection = ViewBindings.findChildViewById(rootView, id);
      if (arrowSection == null) {
        break missingId;
      }

      id = 2131362071;
      LinearLayout photoContainer = ViewBindings.findChildViewById(rootView, id);
      if (photoContainer == null) {
        break missingId;
      }

      id = 2131362102;
      MaterialTextView customBottomText = ViewBindings.findChildViewById(rootView, id);
      if (customBottomText == null) {
        break missingId;
      }

      id = 2131362103;
      LinearLayout customBottomText6Wrapper = ViewBindings.findChildViewById(rootView, id);
      if (customBottomText6Wrapper == null) {
        break missingId;
      }

      id = 2131362127;
      MaterialTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = 2131362128;
      // Lookups follow ascending id order. For example, if everything before this succeeded and
      // this returns null, id holds this lookup's value when the block breaks, so the message
      // names the image view, not the wrapper after it.
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131362129;
      LinearLayout imageWrapper = ViewBindings.findChildViewById(rootView, id);
      if (imageWrapper == null) {
        break missingId;
      }

      id = 2131362187;
      MaterialTextView customProgressText = ViewBindings.findChildViewById(rootView, id);
      if (customProgressText == null) {
        break missingId;
      }

      id = 2131362188;
      LinearLayout customProgressText7Wrapper = ViewBindings.findChildViewById(rootView, id);
      if (customProgressText7Wrapper == null) {
        break missingId;
      }

      id = 2131362202;
      MaterialTextView lastVehicleText = ViewBindings.findChildViewById(rootView, id);
      if (lastVehicleText == null) {
        break missingId;
      }

      id = 2131362203;
      LinearLayout lastVehicleSection = ViewBindings.findChildViewById(rootView, id);
      if (lastVehicleSection == null) {
        break missingId;
      }

      id = 2131362205;
      MaterialTextView customTopText = ViewBindings.findChildViewById(rootView, id);
      if (customTopText == null) {
        break missingId;
      }

      id = 2131362206;
      LinearLayout customTopText5Wrapper = ViewBindings.findChildViewById(rootView, id);
      if (customTopText5Wrapper == null) {
        break missingId;
      }

      id = 2131362208;
      FrameLayout deviationContainer = ViewBindings.findChildViewById(rootView, id);
      if (deviationContainer == null) {
        break missingId;
      }

      id = 2131362254;
      MaterialTextView deviationText = ViewBindings.findChildViewById(rootView, id);
      if (deviationText == null) {
        break missingId;
      }

      id = 2131362304;
      MaterialTextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = 2131362305;
      LinearLayout extraInfoSection = ViewBindings.findChildViewById(rootView, id);
      if (extraInfoSection == null) {
        break missingId;
      }

      id = 2131362407;
      // A view under this id that is not a BaseNestedScrollView fails the cast at this assignment,
      // before any later lookup runs.
      BaseNestedScrollView extraInfoSecondPlaceScroll = ViewBindings.findChildViewById(rootView, id);
      if (extraInfoSecondPlaceScroll == null) {
        break missingId;
      }

      id = 2131362510;
      MaterialTextView extraInfoSecondPlaceText = ViewBindings.findChildViewById(rootView, id);
      if (extraInfoSecondPlaceText == null) {
        break missingId;
      }

      id = 2131362511;
      LinearLayout extraInfoThirdPlace = ViewBindings.findChildViewById(rootView, id);
      if (extraInfoThirdPlace == null) {
        break missingId;
      }

      id = 2131362579;
      MaterialTextView extraInfoThirdPlace1 = ViewBindings.findChildViewById(rootView, id);
      if (extraInfoThirdPlace1 == null) {
        break missingId;
      }

      id = 2131362673;
      MaterialTextView extraInfoThirdPlace2 = ViewBindings.findChildViewById(rootView, id);
      if (extraInfoThirdPlace2 == null) {
        break missingId;
      }

      id = 2131362674;
      // Cast to LinearLayout at this assignment, so the view under this id must be one despite the
      // name it shares with a scroll view field.
      LinearLayout extraInfoThirdPlaceScroll = ViewBindings.findChildViewById(rootView, id);
      if (extraInfoThirdPlaceScroll == null) {
        break missingId;
      }

      id = 2131362801;
      MaterialTextView extraInfoThirdPlaceText = ViewBindings.findChildViewById(rootView, id);
      if (extraInfoThirdPlaceText == null) {
        break missingId;
      }

      id = 2131362802;
      // The last lookup; only after it succeeds does control fall through to the constructor call
      // below.
      LinearLayout extraInfoThirdPlaceWrapper = ViewBindings.findChildViewById(rootView, id);
      if (extraInfoThirdPlaceWrapper == null) {
        break missingId;
      }

      // Reached only when all twenty-eight lookups succeeded. The root is cast to LinearLayout,
      // which throws if it is any other class.
      return new ScrollLayoutBinding((LinearLayout) rootView, arrivalText, arrivalContainer,
          arrowIcon, arrowSection, photoContainer, customBottomText, customBottomText6Wrapper,
          textView, imageView, imageWrapper, customProgressText, customProgressText7Wrapper,
          lastVehicleText, lastVehicleSection, customTopText, customTopText5Wrapper,
          deviationContainer, deviationText, durationText, extraInfoSection,
          extraInfoSecondPlaceScroll, extraInfoSecondPlaceText, extraInfoThirdPlace,
          extraInfoThirdPlace1, extraInfoThirdPlace2, extraInfoThirdPlaceScroll,
          extraInfoThirdPlaceText, extraInfoThirdPlaceWrapper);
    }
    // Converts the failing lookup's integer id into its resource entry name, so the message
    // identifies the missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, during binding, means a layout that lacks a required view is caught at once,
    // not when a field marked non-null is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

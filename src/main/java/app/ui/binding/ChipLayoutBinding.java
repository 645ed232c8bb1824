/*
 * Keeps typed references to the views of one inflated layout, so callers use fields instead of
 * repeated id lookups. The static inflate builds the view tree from a layout resource. It can add
 * that tree to a parent and then passes the root to bind. bind looks up each required child by id
 * in a fixed order. Only when all nineteen are found does it pass them, with the root, to the
 * private constructor. If any lookup fails, bind returns nothing and throws, naming the first
 * absent view. A built binding never changes: every field is final and set once.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.chip.Chip;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;
import hu.hd.jalterix.view.scrollview.BaseHorizontalScrollview;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private.
 * Holding an instance therefore means every listed view was present when the binding was made.
 */
public final class ChipLayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. Callers reach the root as the ViewBinding contract's
   * root view, not as a field.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is final and non-null by construction: bind refuses to build an
   * instance while any of them is missing. The field order matches the constructor parameters and
   * the lookup order in bind.
   */
  @NonNull
  public final Chip busAsChipCB;

  @NonNull
  public final AppCompatImageView busAsChipCBIcon;

  @NonNull
  public final LinearLayout busAsChipCBRowContainer;

  @NonNull
  public final RelativeLayout busAsChipCBRowContainerInner;

  @NonNull
  public final MaterialTextView busAsChipCBScheduleGroupRowA;

  @NonNull
  public final AppCompatImageView busAsChipCBScheduleGroupRowB;

  @NonNull
  public final FrameLayout busAsChipCBScheduleGroupRowC;

  @NonNull
  public final Chip busAsChipCBScheduleGroupRowChip1;

  /**
   * Typed as plain View, so whatever class the view under this id has, the lookup result fits this
   * field without a cast failure.
   */
  @NonNull
  public final View busAsChipCBScheduleGroupRowD;

  @NonNull
  public final MaterialTextView busAsChipCBScheduleGroupRowE;

  @NonNull
  public final LinearLayout busAsChipCBScheduleRowB;

  @NonNull
  public final AppCompatImageView busAsChipCBScheduleRowIcon;

  @NonNull
  public final Chip busAsChipCBScheduleRowStopNameChip;

  @NonNull
  public final Chip busAsChipCBScheduleRowTerminusNameChip;

  @NonNull
  public final MaterialTextView busAsChipCBScheduleRowValue;

  /**
   * Typed as BaseRecyclerView. The view found under this id must be that class or a subclass, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final BaseRecyclerView busAsChipStatusRecyclerView;

  @NonNull
  public final Chip customChip;

  @NonNull
  public final BaseHorizontalScrollview scrollView;

  @NonNull
  public final MaterialTextView value;

  /**
   * Only stores its arguments and does no checks of its own. The null and type checks all happen
   * in bind before this is called.
   */
  private ChipLayoutBinding(@NonNull LinearLayout rootView, @NonNull Chip busAsChipCB,
      @NonNull AppCompatImageView busAsChipCBIcon,
      @NonNull LinearLayout busAsChipCBRowContainer,
      @NonNull RelativeLayout busAsChipCBRowContainerInner,
      @NonNull MaterialTextView busAsChipCBScheduleGroupRowA,
      @NonNull AppCompatImageView busAsChipCBScheduleGroupRowB,
      @NonNull FrameLayout busAsChipCBScheduleGroupRowC,
      @NonNull Chip busAsChipCBScheduleGroupRowChip1,
      @NonNull View busAsChipCBScheduleGroupRowD,
      @NonNull MaterialTextView busAsChipCBScheduleGroupRowE,
      @NonNull LinearLayout busAsChipCBScheduleRowB,
      @NonNull AppCompatImageView busAsChipCBScheduleRowIcon,
      @NonNull Chip busAsChipCBScheduleRowStopNameChip,
      @NonNull Chip busAsChipCBScheduleRowTerminusNameChip,
      @NonNull MaterialTextView busAsChipCBScheduleRowValue,
      @NonNull BaseRecyclerView busAsChipStatusRecyclerView, @NonNull Chip customChip,
      @NonNull BaseHorizontalScrollview scrollView, @NonNull MaterialTextView value) {
    // Plain one-to-one assignments; each parameter goes into the field of the same name. Adding a
    // view means adding a field, a parameter here and a lookup in bind, in matching order.
    this.rootView = rootView;
    this.busAsChipCB = busAsChipCB;
    this.busAsChipCBIcon = busAsChipCBIcon;
    this.busAsChipCBRowContainer = busAsChipCBRowContainer;
    this.busAsChipCBRowContainerInner = busAsChipCBRowContainerInner;
    this.busAsChipCBScheduleGroupRowA = busAsChipCBScheduleGroupRowA;
    this.busAsChipCBScheduleGroupRowB = busAsChipCBScheduleGroupRowB;
    this.busAsChipCBScheduleGroupRowC = busAsChipCBScheduleGroupRowC;
    this.busAsChipCBScheduleGroupRowChip1 = busAsChipCBScheduleGroupRowChip1;
    this.busAsChipCBScheduleGroupRowD = busAsChipCBScheduleGroupRowD;
    this.busAsChipCBScheduleGroupRowE = busAsChipCBScheduleGroupRowE;
    this.busAsChipCBScheduleRowB = busAsChipCBScheduleRowB;
    this.busAsChipCBScheduleRowIcon = busAsChipCBScheduleRowIcon;
    this.busAsChipCBScheduleRowStopNameChip = busAsChipCBScheduleRowStopNameChip;
    this.busAsChipCBScheduleRowTerminusNameChip = busAsChipCBScheduleRowTerminusNameChip;
    this.busAsChipCBScheduleRowValue = busAsChipCBScheduleRowValue;
    this.busAsChipStatusRecyclerView = busAsChipStatusRecyclerView;
    this.customChip = customChip;
    this.scrollView = scrollView;
    this.value = value;
  }

  /**
   * Returns the same LinearLayout that bind received and cast, so it is the top of the inflated
   * layout, not any parent it was attached to.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Needs a non-null parent whenever attachToParent is true, because the parent is then
   * dereferenced to add the root.
   */
  @NonNull
  public static ChipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout's own root, not the parent. Passing the
    // parent still lets the inflater build layout params suited to it.
    View root = inflater.inflate(2131558493, parent, false);
    // Attaching is done here by hand, after inflating with false. This way, the root added to the
    // parent and the root given to bind are the same view.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation and binding share one path. Calling inflate gives the same checks and exception as
    // calling bind on an existing tree.
    return bind(root);
  }

  /**
   * The given view must be a LinearLayout, and each required id must belong to one of its
   * descendants with the declared type. Otherwise this throws: NullPointerException for a missing
   * id, ClassCastException for a wrong type.
   */
  @NonNull
  public static ChipLayoutBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by resource name.
    int id;
    // The labeled block turns every failed lookup into a single exit. Each break skips the
    // remaining lookups and the return, and lands on the code that builds the error message.
    missingId: {
      id = 2131361873;
      // findChildViewById is generic, so its result is cast to the declared type here. A view with
      // the right id but an unrelated class fails at this assignment, not later.
      Chip busAsChipCB = ViewBindings.findChildViewById(rootView, id);
      if (busAsChipCB == null) {
        break missingId;
      }

      id = 2131361923;
      AppCompatImageView busAsChipCBIcon = ViewBindings.findChildViewById(rootView, id);
      if (busAsChipCBIcon == null) {
        break missingId;
      }

      id = 2131361966;
      LinearLayout busAsChipCBRowContainer = ViewBindings.findChildViewById(rootView, id);
      if (busAsChipCBRowContainer == null) {
        break missingId;
      }

      id = 2131362027;
      RelativeLayout busAsChipCBRowContainerInner = ViewBindings.findChildViewById(rootView, id);
      if (busAsChipCBRowContainerInner == null) {
        break missingId;
      }

      id = 2131362120;
      MaterialTextView busAsChipCBScheduleGroupRowA = ViewBindings.findChildViewById(rootView, id);
      if (busAsChipCBScheduleGroupRowA == null) {
        break missingId;
      }

      id = 2131362165;
      AppCompatImageView busAsChipCBScheduleGroupRowB = ViewBindings.findChildViewById(rootView, id);
      if (busAsChipCBScheduleGroupRowB == null) {
        break missingId;
      }

      id = 2131362208;
      FrameLayout busAsChipCBScheduleGroupRowC = ViewBindings.findChildViewById(rootView, id);
      if (busAsChipCBScheduleGroupRowC == null) {
        break missingId;
      }

      id = 2131362263;
      Chip busAsChipCBScheduleGroupRowChip1 = ViewBindings.findChildViewById(rootView, id);
      if (busAsChipCBScheduleGroupRowChip1 == null) {
        break missingId;
      }

      id = 2131362283;
      // Every check follows the same pattern. For example, if the first eight lookups succeed and
      // this one returns null, id still holds this lookup's value. The message then names this
      // view, not any later one that may also be missing.
      View busAsChipCBScheduleGroupRowD = ViewBindings.findChildViewById(rootView, id);
      if (busAsChipCBScheduleGroupRowD == null) {
        break missingId;
      }

      id = 2131362290;
      MaterialTextView busAsChipCBScheduleGroupRowE = ViewBindings.findChildViewById(rootView, id);
      if (busAsChipCBScheduleGroupRowE == null) {
        break missingId;
      }

      id = 2131362291;
      LinearLayout busAsChipCBScheduleRowB = ViewBindings.findChildViewById(rootView, id);
      if (busAsChipCBScheduleRowB == null) {
        break missingId;
      }

      id = 2131362298;
      AppCompatImageView busAsChipCBScheduleRowIcon = ViewBindings.findChildViewById(rootView, id);
      if (busAsChipCBScheduleRowIcon == null) {
        break missingId;
      }

      id = 2131362332;
      Chip busAsChipCBScheduleRowStopNameChip = ViewBindings.findChildViewById(rootView, id);
      if (busAsChipCBScheduleRowStopNameChip == null) {
        break missingId;
      }

      id = 2131362393;
      Chip busAsChipCBScheduleRowTerminusNameChip = ViewBindings.findChildViewById(rootView, id);
      if (busAsChipCBScheduleRowTerminusNameChip == null) {
        break missingId;
      }

      id = 2131362482;
      MaterialTextView busAsChipCBScheduleRowValue = ViewBindings.findChildViewById(rootView, id);
      if (busAsChipCBScheduleRowValue == null) {
        break missingId;
      }

      id = 2131362486;
      BaseRecyclerView busAsChipStatusRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (busAsChipStatusRecyclerView == null) {
        break missingId;
      }

      id = 2131362705;
      Chip customChip = ViewBindings.findChildViewById(rootView, id);
      if (customChip == null) {
        break missingId;
      }

      id = 2131362737;
      BaseHorizontalScrollview scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131362785;
      MaterialTextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // Reached only after all nineteen lookups returned non-null. The cast requires the root
      // itself to be a LinearLayout.
      return new ChipLayoutBinding((LinearLayout) rootView, busAsChipCB, busAsChipCBIcon,
          busAsChipCBRowContainer, busAsChipCBRowContainerInner,
          busAsChipCBScheduleGroupRowA, busAsChipCBScheduleGroupRowB,
          busAsChipCBScheduleGroupRowC, busAsChipCBScheduleGroupRowChip1,
          busAsChipCBScheduleGroupRowD, busAsChipCBScheduleGroupRowE,
          busAsChipCBScheduleRowB, busAsChipCBScheduleRowIcon,
          busAsChipCBScheduleRowStopNameChip, busAsChipCBScheduleRowTerminusNameChip,
          busAsChipCBScheduleRowValue, busAsChipStatusRecyclerView, customChip, scrollView, value);
    }
    // Turns the integer id left by the failed lookup into its resource entry name, so the message
    // shows a readable name, not a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException so a missing view surfaces at bind time, not as a later null
    // dereference of a field declared non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

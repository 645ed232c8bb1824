/*
 * Binds the views of a layout built around a list and its surrounding title and header rows to
 * typed final fields. inflate creates the tree from a layout resource, optionally adds it to a
 * parent, and always ends in bind. bind looks up fifteen required descendants by id, one after
 * another, and builds the object only when every lookup succeeded. The first missing view stops
 * the lookups, and bind throws with that view's resource name, so no partly filled binding can
 * exist.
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

import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;
import hu.hd.jalterix.view.recyclerview.fastscroll.FastScroller;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Instances can only be made by bind, because the constructor is private. A caller holding one can
 * rely on every field being set.
 */
public final class FastScrollBinding implements ViewBinding {
  /**
   * The root stays private and is reached through getRoot, which returns it as the ViewBinding
   * root.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The public view fields are all final. Each is filled once from the matching lookup in bind and
   * never reassigned.
   */
  @NonNull
  public final AppCompatImageView fastscrollListTitleIcon;

  @NonNull
  public final LinearLayout fastscrollListTitleIconContainer;

  @NonNull
  public final RelativeLayout fastscrollListTitleIconContent;

  @NonNull
  public final LinearLayout fastscrollListTitleIconWrapper;

  @NonNull
  public final MaterialTextView fastscrollListTitleText;

  /**
   * Declared as FastScroller. The view under this id must be that class or a subclass for the
   * assignment in bind to succeed.
   */
  @NonNull
  public final FastScroller fastscrollAppbarFollow;

  @NonNull
  public final FrameLayout fastscrollListTitleIconActionBackground;

  @NonNull
  public final LinearLayout fastscrollListTitleIconActionBackgroundWrapper;

  @NonNull
  public final MaterialTextView fastscrollListTitleIconActionText;

  @NonNull
  public final LinearLayout fastscrollListTitleIconActionTextWrapper;

  @NonNull
  public final LinearLayout fastscrollListTitleIconTextContainer;

  /**
   * Declared as BaseRecyclerView, so a view of any other class under this id makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final BaseRecyclerView fastscrollRecyclerView;

  @NonNull
  public final MaterialTextView fastscrollTopText;

  @NonNull
  public final MaterialTextView fastscrollTopTitleText;

  @NonNull
  public final MaterialTextView fastscrollTopTopTitleText;

  /**
   * Takes the root and then the views in the same order bind finds them. A reordered call would
   * still compile wherever adjacent parameters share a type, so the order matters when editing.
   */
  private FastScrollBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView fastscrollListTitleIcon,
      @NonNull LinearLayout fastscrollListTitleIconContainer,
      @NonNull RelativeLayout fastscrollListTitleIconContent,
      @NonNull LinearLayout fastscrollListTitleIconWrapper,
      @NonNull MaterialTextView fastscrollListTitleText,
      @NonNull FastScroller fastscrollAppbarFollow,
      @NonNull FrameLayout fastscrollListTitleIconActionBackground,
      @NonNull LinearLayout fastscrollListTitleIconActionBackgroundWrapper,
      @NonNull MaterialTextView fastscrollListTitleIconActionText,
      @NonNull LinearLayout fastscrollListTitleIconActionTextWrapper,
      @NonNull LinearLayout fastscrollListTitleIconTextContainer,
      @NonNull BaseRecyclerView fastscrollRecyclerView,
      @NonNull MaterialTextView fastscrollTopText,
      @NonNull MaterialTextView fastscrollTopTitleText,
      @NonNull MaterialTextView fastscrollTopTopTitleText) {
    // Straight field assignments with no validation. bind has already rejected any null before
    // reaching here.
    this.rootView = rootView;
    this.fastscrollListTitleIcon = fastscrollListTitleIcon;
    this.fastscrollListTitleIconContainer = fastscrollListTitleIconContainer;
    this.fastscrollListTitleIconContent = fastscrollListTitleIconContent;
    this.fastscrollListTitleIconWrapper = fastscrollListTitleIconWrapper;
    this.fastscrollListTitleText = fastscrollListTitleText;
    this.fastscrollAppbarFollow = fastscrollAppbarFollow;
    this.fastscrollListTitleIconActionBackground = fastscrollListTitleIconActionBackground;
    this.fastscrollListTitleIconActionBackgroundWrapper = fastscrollListTitleIconActionBackgroundWrapper;
    this.fastscrollListTitleIconActionText = fastscrollListTitleIconActionText;
    this.fastscrollListTitleIconActionTextWrapper = fastscrollListTitleIconActionTextWrapper;
    this.fastscrollListTitleIconTextContainer = fastscrollListTitleIconTextContainer;
    this.fastscrollRecyclerView = fastscrollRecyclerView;
    this.fastscrollTopText = fastscrollTopText;
    this.fastscrollTopTitleText = fastscrollTopTitleText;
    this.fastscrollTopTopTitleText = fastscrollTopTopTitleText;
  }

  /**
   * Gives back the LinearLayout passed to the constructor, which is the layout root, even when
   * inflate attached it to a parent.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must not be null, since it is used to add the new root.
   */
  @NonNull
  public static FastScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's root rather than the parent. The
    // parent argument still shapes the root's layout params.
    View root = inflater.inflate(2131558494, parent, false);
    // Adding the view here, after inflating, lets the same root go both into the parent and into
    // bind.
    if (attachToParent) {
      parent.addView(root);
    }
    // Reuses bind so an inflated tree passes through the same lookups and failure handling as an
    // existing one.
    return bind(root);
  }

  /**
   * Expects a LinearLayout root whose descendants hold every required id with the declared view
   * type. A missing id ends in NullPointerException, and a wrong type in ClassCastException.
   */
  @NonNull
  public static FastScrollBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by resource name.
    int id;
    // Any failed lookup breaks out of this block to the shared error path below, skipping the
    // remaining lookups and the constructor call.
    missingId: {
      id = 2131361923;
      // The generic lookup result is cast to the variable's type at this assignment. A type
      // mismatch is reported here, not when the field is first used.
      AppCompatImageView fastscrollListTitleIcon = ViewBindings.findChildViewById(rootView, id);
      if (fastscrollListTitleIcon == null) {
        break missingId;
      }

      id = 2131361966;
      LinearLayout fastscrollListTitleIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (fastscrollListTitleIconContainer == null) {
        break missingId;
      }

      id = 2131362027;
      RelativeLayout fastscrollListTitleIconContent = ViewBindings.findChildViewById(rootView, id);
      if (fastscrollListTitleIconContent == null) {
        break missingId;
      }

      id = 2131362079;
      LinearLayout fastscrollListTitleIconWrapper = ViewBindings.findChildViewById(rootView, id);
      if (fastscrollListTitleIconWrapper == null) {
        break missingId;
      }

      id = 2131362120;
      MaterialTextView fastscrollListTitleText = ViewBindings.findChildViewById(rootView, id);
      if (fastscrollListTitleText == null) {
        break missingId;
      }

      id = 2131362156;
      // Same pattern as the other lookups. If this one returns null after the first five
      // succeeded, id keeps this lookup's value, and the message names this view even if later
      // ones are also absent.
      FastScroller fastscrollAppbarFollow = ViewBindings.findChildViewById(rootView, id);
      if (fastscrollAppbarFollow == null) {
        break missingId;
      }

      id = 2131362208;
      FrameLayout fastscrollListTitleIconActionBackground = ViewBindings.findChildViewById(rootView, id);
      if (fastscrollListTitleIconActionBackground == null) {
        break missingId;
      }

      id = 2131362209;
      LinearLayout fastscrollListTitleIconActionBackgroundWrapper = ViewBindings.findChildViewById(rootView, id);
      if (fastscrollListTitleIconActionBackgroundWrapper == null) {
        break missingId;
      }

      id = 2131362290;
      MaterialTextView fastscrollListTitleIconActionText = ViewBindings.findChildViewById(rootView, id);
      if (fastscrollListTitleIconActionText == null) {
        break missingId;
      }

      id = 2131362291;
      LinearLayout fastscrollListTitleIconActionTextWrapper = ViewBindings.findChildViewById(rootView, id);
      if (fastscrollListTitleIconActionTextWrapper == null) {
        break missingId;
      }

      id = 2131362417;
      LinearLayout fastscrollListTitleIconTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (fastscrollListTitleIconTextContainer == null) {
        break missingId;
      }

      id = 2131362486;
      // The lookups run in ascending id order, and the constructor receives the views in that same
      // sequence.
      BaseRecyclerView fastscrollRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (fastscrollRecyclerView == null) {
        break missingId;
      }

      id = 2131362676;
      MaterialTextView fastscrollTopText = ViewBindings.findChildViewById(rootView, id);
      if (fastscrollTopText == null) {
        break missingId;
      }

      id = 2131362725;
      MaterialTextView fastscrollTopTitleText = ViewBindings.findChildViewById(rootView, id);
      if (fastscrollTopTitleText == null) {
        break missingId;
      }

      id = 2131362731;
      MaterialTextView fastscrollTopTopTitleText = ViewBindings.findChildViewById(rootView, id);
      if (fastscrollTopTopTitleText == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null. The root is cast, so a root that
      // is not a LinearLayout throws here.
      return new FastScrollBinding((LinearLayout) rootView, fastscrollListTitleIcon,
          fastscrollListTitleIconContainer, fastscrollListTitleIconContent,
          fastscrollListTitleIconWrapper, fastscrollListTitleText, fastscrollAppbarFollow,
          fastscrollListTitleIconActionBackground, fastscrollListTitleIconActionBackgroundWrapper,
          fastscrollListTitleIconActionText, fastscrollListTitleIconActionTextWrapper,
          fastscrollListTitleIconTextContainer, fastscrollRecyclerView, fastscrollTopText,
          fastscrollTopTitleText, fastscrollTopTopTitleText);
    }
    // Looks up the entry name for the id left by the failed lookup, giving a readable name instead
    // of the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown at bind time, so a layout lacking a required view fails immediately, not at some
    // later use of a field marked non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

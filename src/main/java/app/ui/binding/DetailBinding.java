/*
 * Binds the detail screen layout, rooted at a CoordinatorLayout, to typed fields for its toolbar,
 * refresh layout, one image view, seventeen text views and fifteen cards. inflate builds the view
 * tree and passes its root to bind. bind resolves each of the 35 children by id in a fixed order
 * and leaves its labeled block at the first one that is absent. The result is all or nothing: the
 * caller gets a binding with every field non-null, or a NullPointerException carrying the resource
 * name of the first missing id, and never a partly filled binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.refreshlayout.BaseSwipeRefreshLayout;

public final class DetailBinding implements ViewBinding {
  /**
   * Holds the same view that was passed to bind. The cast in bind makes it a CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout root;

  /** {@code text1} */
  @NonNull
  public final MaterialTextView text1;

  /** {@code card1} */
  @NonNull
  public final CardView card1;

  /** {@code refreshLayout} */
  @NonNull
  public final BaseSwipeRefreshLayout refreshLayout;

  /** {@code toolbar} */
  @NonNull
  public final MaterialToolbar toolbar;

  /** {@code text2} */
  @NonNull
  public final MaterialTextView text2;

  /** {@code card2} */
  @NonNull
  public final CardView card2;

  /** {@code text3} */
  @NonNull
  public final MaterialTextView text3;

  /** {@code icon1} */
  @NonNull
  public final AppCompatImageView icon1;

  /** {@code card3} */
  @NonNull
  public final CardView card3;

  /** {@code text4} */
  @NonNull
  public final MaterialTextView text4;

  /** {@code card4} */
  @NonNull
  public final CardView card4;

  /** {@code text5} */
  @NonNull
  public final MaterialTextView text5;

  /** {@code card5} */
  @NonNull
  public final CardView card5;

  /** {@code text6} */
  @NonNull
  public final MaterialTextView text6;

  /** {@code card6} */
  @NonNull
  public final CardView card6;

  /** {@code text7} */
  @NonNull
  public final MaterialTextView text7;

  /** {@code card7} */
  @NonNull
  public final CardView card7;

  /** {@code text8} */
  @NonNull
  public final MaterialTextView text8;

  /** {@code text9} */
  @NonNull
  public final MaterialTextView text9;

  /** {@code card8} */
  @NonNull
  public final CardView card8;

  /** {@code text10} */
  @NonNull
  public final MaterialTextView text10;

  /** {@code card9} */
  @NonNull
  public final CardView card9;

  /** {@code text11} */
  @NonNull
  public final MaterialTextView text11;

  /** {@code card10} */
  @NonNull
  public final CardView card10;

  /** {@code text12} */
  @NonNull
  public final MaterialTextView text12;

  /** {@code text13} */
  @NonNull
  public final MaterialTextView text13;

  /** {@code card11} */
  @NonNull
  public final CardView card11;

  /** {@code text14} */
  @NonNull
  public final MaterialTextView text14;

  /** {@code text15} */
  @NonNull
  public final MaterialTextView text15;

  /** {@code card12} */
  @NonNull
  public final CardView card12;

  /** {@code card13} */
  @NonNull
  public final CardView card13;

  /** {@code text16} */
  @NonNull
  public final MaterialTextView text16;

  /** {@code card14} */
  @NonNull
  public final CardView card14;

  /** {@code text17} */
  @NonNull
  public final MaterialTextView text17;

  /** {@code card15} */
  @NonNull
  public final CardView card15;

  /**
   * Assigns the 35 child views to their fields exactly as given and checks nothing. The non-null
   * promise on the fields rests entirely on bind, which refuses to call this with a null.
   */
  private DetailBinding(@NonNull CoordinatorLayout rootView, @NonNull MaterialTextView text1,
      @NonNull CardView card1, @NonNull BaseSwipeRefreshLayout refreshLayout,
      @NonNull MaterialToolbar toolbar, @NonNull MaterialTextView text2, @NonNull CardView card2,
      @NonNull MaterialTextView text3, @NonNull AppCompatImageView icon1, @NonNull CardView card3,
      @NonNull MaterialTextView text4, @NonNull CardView card4, @NonNull MaterialTextView text5,
      @NonNull CardView card5, @NonNull MaterialTextView text6, @NonNull CardView card6,
      @NonNull MaterialTextView text7, @NonNull CardView card7, @NonNull MaterialTextView text8,
      @NonNull MaterialTextView text9, @NonNull CardView card8, @NonNull MaterialTextView text10,
      @NonNull CardView card9, @NonNull MaterialTextView text11, @NonNull CardView card10,
      @NonNull MaterialTextView text12, @NonNull MaterialTextView text13,
      @NonNull CardView card11, @NonNull MaterialTextView text14,
      @NonNull MaterialTextView text15, @NonNull CardView card12, @NonNull CardView card13,
      @NonNull MaterialTextView text16, @NonNull CardView card14,
      @NonNull MaterialTextView text17, @NonNull CardView card15) {
    this.root = rootView;
    this.text1 = text1;
    this.card1 = card1;
    this.refreshLayout = refreshLayout;
    this.toolbar = toolbar;
    this.text2 = text2;
    this.card2 = card2;
    this.text3 = text3;
    this.icon1 = icon1;
    this.card3 = card3;
    this.text4 = text4;
    this.card4 = card4;
    this.text5 = text5;
    this.card5 = card5;
    this.text6 = text6;
    this.card6 = card6;
    this.text7 = text7;
    this.card7 = card7;
    this.text8 = text8;
    this.text9 = text9;
    this.card8 = card8;
    this.text10 = text10;
    this.card9 = card9;
    this.text11 = text11;
    this.card10 = card10;
    this.text12 = text12;
    this.text13 = text13;
    this.card11 = card11;
    this.text14 = text14;
    this.text15 = text15;
    this.card12 = card12;
    this.card13 = card13;
    this.text16 = text16;
    this.card14 = card14;
    this.text17 = text17;
    this.card15 = card15;
  }

  /**
   * Returns the CoordinatorLayout that bind received, so callers can hand it to setContentView or
   * add it to a container.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  /**
   * Passes a null parent, so the root's own layout_ attributes get no parent to interpret them,
   * and the view comes back detached.
   */
  @NonNull
  public static DetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false here so that inflate returns the layout root instead of parent. When
    // attachToParent is true, the root is added afterwards, and parent must be non-null.
    View root = inflater.inflate(2131558438, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so that a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks to the code after this block with id still holding the failing
    // value. Only the earliest absent view is ever reported: if card1 and toolbar are both
    // missing, the exception names card1, because card1 is checked three steps earlier.
    missingId: {
      // findChildViewById returns null when no view under rootView carries this id, and that null
      // is what triggers the break.
      id = R.id.text1;
      MaterialTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.card1;
      CardView card1 = ViewBindings.findChildViewById(rootView, id);
      if (card1 == null) {
        break missingId;
      }

      // The lookup is generic, so the view found is cast to BaseSwipeRefreshLayout at this
      // assignment. A view of another class under this id throws ClassCastException rather than
      // the missing-view exception.
      id = R.id.refreshLayout;
      BaseSwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.text2;
      MaterialTextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.card2;
      CardView card2 = ViewBindings.findChildViewById(rootView, id);
      if (card2 == null) {
        break missingId;
      }

      id = R.id.text3;
      MaterialTextView text3 = ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      // icon1 is the only AppCompatImageView checked here. It has the same all-or-nothing rule as
      // the text and card lookups around it.
      id = R.id.icon1;
      AppCompatImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.card3;
      CardView card3 = ViewBindings.findChildViewById(rootView, id);
      if (card3 == null) {
        break missingId;
      }

      id = R.id.text4;
      MaterialTextView text4 = ViewBindings.findChildViewById(rootView, id);
      if (text4 == null) {
        break missingId;
      }

      id = R.id.card4;
      CardView card4 = ViewBindings.findChildViewById(rootView, id);
      if (card4 == null) {
        break missingId;
      }

      id = R.id.text5;
      MaterialTextView text5 = ViewBindings.findChildViewById(rootView, id);
      if (text5 == null) {
        break missingId;
      }

      id = R.id.card5;
      CardView card5 = ViewBindings.findChildViewById(rootView, id);
      if (card5 == null) {
        break missingId;
      }

      id = R.id.text6;
      MaterialTextView text6 = ViewBindings.findChildViewById(rootView, id);
      if (text6 == null) {
        break missingId;
      }

      id = R.id.card6;
      CardView card6 = ViewBindings.findChildViewById(rootView, id);
      if (card6 == null) {
        break missingId;
      }

      id = R.id.text7;
      MaterialTextView text7 = ViewBindings.findChildViewById(rootView, id);
      if (text7 == null) {
        break missingId;
      }

      id = R.id.card7;
      CardView card7 = ViewBindings.findChildViewById(rootView, id);
      if (card7 == null) {
        break missingId;
      }

      // Lookup order decides only which missing id gets reported. It does not have to follow the
      // constructor's parameter order, because the locals are passed by name in the final call.
      id = R.id.text8;
      MaterialTextView text8 = ViewBindings.findChildViewById(rootView, id);
      if (text8 == null) {
        break missingId;
      }

      // text9 comes right after text8 with no card between them, breaking the text-then-card
      // rhythm of the earlier lookups. The same happens later with text12 and text13, and with
      // text14 and text15.
      id = R.id.text9;
      MaterialTextView text9 = ViewBindings.findChildViewById(rootView, id);
      if (text9 == null) {
        break missingId;
      }

      id = R.id.card8;
      CardView card8 = ViewBindings.findChildViewById(rootView, id);
      if (card8 == null) {
        break missingId;
      }

      id = R.id.text10;
      MaterialTextView text10 = ViewBindings.findChildViewById(rootView, id);
      if (text10 == null) {
        break missingId;
      }

      id = R.id.card9;
      CardView card9 = ViewBindings.findChildViewById(rootView, id);
      if (card9 == null) {
        break missingId;
      }

      id = R.id.text11;
      MaterialTextView text11 = ViewBindings.findChildViewById(rootView, id);
      if (text11 == null) {
        break missingId;
      }

      id = R.id.card10;
      CardView card10 = ViewBindings.findChildViewById(rootView, id);
      if (card10 == null) {
        break missingId;
      }

      id = R.id.text12;
      MaterialTextView text12 = ViewBindings.findChildViewById(rootView, id);
      if (text12 == null) {
        break missingId;
      }

      id = R.id.text13;
      MaterialTextView text13 = ViewBindings.findChildViewById(rootView, id);
      if (text13 == null) {
        break missingId;
      }

      id = R.id.card11;
      CardView card11 = ViewBindings.findChildViewById(rootView, id);
      if (card11 == null) {
        break missingId;
      }

      id = R.id.text14;
      MaterialTextView text14 = ViewBindings.findChildViewById(rootView, id);
      if (text14 == null) {
        break missingId;
      }

      id = R.id.text15;
      MaterialTextView text15 = ViewBindings.findChildViewById(rootView, id);
      if (text15 == null) {
        break missingId;
      }

      id = R.id.card12;
      CardView card12 = ViewBindings.findChildViewById(rootView, id);
      if (card12 == null) {
        break missingId;
      }

      // card12 and card13 are adjacent and of the same type, so they are easy to confuse when
      // editing this block or the constructor call below.
      id = R.id.card13;
      CardView card13 = ViewBindings.findChildViewById(rootView, id);
      if (card13 == null) {
        break missingId;
      }

      id = R.id.text16;
      MaterialTextView text16 = ViewBindings.findChildViewById(rootView, id);
      if (text16 == null) {
        break missingId;
      }

      id = R.id.card14;
      CardView card14 = ViewBindings.findChildViewById(rootView, id);
      if (card14 == null) {
        break missingId;
      }

      id = R.id.text17;
      MaterialTextView text17 = ViewBindings.findChildViewById(rootView, id);
      if (text17 == null) {
        break missingId;
      }

      // Last check in the chain. Once card15 is found, all 35 locals are non-null and the block
      // can only exit through the return.
      id = R.id.card15;
      CardView card15 = ViewBindings.findChildViewById(rootView, id);
      if (card15 == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Neighbours of the same type, such
      // as text8 and text9 or card12 and card13, can be swapped with no compile error, which would
      // silently bind each field to the other view.
      return new DetailBinding((CoordinatorLayout) rootView, text1, card1, refreshLayout, toolbar,
          text2, card2, text3, icon1, card3, text4, card4, text5, card5, text6, card6, text7, card7,
          text8, text9, card8, text10, card9, text11, card10, text12, text13, card11, text14, text15,
          card12, card13, text16, card14, text17, card15);
    }
    // Reached only through a break. getResourceName turns the integer id into its full package,
    // type and entry name, so the message says which view is missing instead of showing a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than returning null, so callers do not have to check
    // the result of bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

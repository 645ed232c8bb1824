/*
 * Gives typed access to the views of the expandable_list2 layout. inflate creates the layout
 * without attaching it, optionally adds it to the given parent, and then calls bind. bind looks up
 * seven required children one after another and stops at the first one it cannot find. It then
 * throws an exception carrying that view's resource name. Only when every lookup succeeds does it
 * construct the binding, so a returned instance never holds a null field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;
import hu.hd.jalterix.view.expandable.ExpandableLayout;
import hu.hd.jalterix.view.recyclerview._base.BaseRecyclerView;
import hu.hd.jalterix.view.recyclerview.fastscroll.FastScroller;

public final class ExpandableListBinding2 implements ViewBinding {
  private final LinearLayout root;

  public final ExpandableLayout expandable;

  /**
   * Looked up by R.id.expandDivider rather than an id matching the field name.
   */
  public final View divider;

  public final AppCompatImageView image;

  public final FastScroller scroller;

  public final LinearLayout content;

  public final BaseRecyclerView recyclerView;

  /**
   * Looked up by the shared R.id.text id.
   */
  public final MaterialTextView header;

  private ExpandableListBinding2(LinearLayout root, ExpandableLayout expandable, View divider,
      AppCompatImageView image, FastScroller scroller, LinearLayout content,
      BaseRecyclerView recyclerView, MaterialTextView header) {
    this.root = root;
    this.expandable = expandable;
    this.divider = divider;
    this.image = image;
    this.scroller = scroller;
    this.content = content;
    this.recyclerView = recyclerView;
    this.header = header;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * The root is inflated detached and added by hand afterwards. bind therefore runs on a tree that
   * is already in parent when attachToParent is true, and parent must then be non-null.
   */
  public static ExpandableListBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.expandable_list2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, or the final cast throws ClassCastException. The lookups
   * search only the descendants of rootView, never rootView itself.
   */
  public static ExpandableListBinding2 bind(View rootView) {
    // Records the id being looked up. If, say, scroller is found but content is not, the break
    // leaves id equal to R.id.content, and that is the id reported.
    int id;
    missingId: {
      id = R.id.expandable;
      ExpandableLayout expandable = ViewBindings.findChildViewById(rootView, R.id.expandable);
      if (expandable == null) {
        break missingId;
      }

      id = R.id.expandDivider;
      View divider = ViewBindings.findChildViewById(rootView, R.id.expandDivider);
      if (divider == null) {
        break missingId;
      }

      id = R.id.image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, R.id.image);
      if (image == null) {
        break missingId;
      }

      id = R.id.scroller;
      FastScroller scroller = ViewBindings.findChildViewById(rootView, R.id.scroller);
      if (scroller == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, R.id.content);
      if (content == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      BaseRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.text;
      MaterialTextView header = ViewBindings.findChildViewById(rootView, R.id.text);
      if (header == null) {
        break missingId;
      }

      return new ExpandableListBinding2((LinearLayout) rootView, expandable, divider, image,
          scroller, content, recyclerView, header);
    }
    // Resolves the failing id to its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

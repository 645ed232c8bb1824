/*
 * Wraps the views of the card_item layout in one object with typed fields, so callers look up each
 * id only once. inflate builds the layout detached, adds it to the parent if asked, then passes
 * the root to bind. bind finds nine required children in a fixed order. It either returns a
 * binding that holds all of them or throws an exception naming the first one it could not find.
 * Every field is final, so a binding keeps pointing at the same views for its whole life.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;

public final class CardItemBinding implements ViewBinding {
  /**
   * The layout's top-level view, which is the same object that was passed to bind, cast to
   * RelativeLayout; callers reach it through getRoot.
   */
  private final RelativeLayout root;

  public final RelativeLayout container;

  public final AppCompatImageView icon;

  public final MaterialCardView card;

  /**
   * Looked up by R.id.cardTitle, and footer below is looked up by R.id.text, so neither id matches
   * its field name.
   */
  public final MaterialTextView title;

  public final AppCompatImageView arrow;

  public final View divider;

  public final MaterialTextView subtitle;

  public final LinearLayout details;

  public final MaterialTextView footer;

  private CardItemBinding(RelativeLayout root, RelativeLayout container, AppCompatImageView icon,
      MaterialCardView card, MaterialTextView title, AppCompatImageView arrow, View divider,
      MaterialTextView subtitle, LinearLayout details, MaterialTextView footer) {
    this.root = root;
    this.container = container;
    this.icon = icon;
    this.card = card;
    this.title = title;
    this.arrow = arrow;
    this.divider = divider;
    this.subtitle = subtitle;
    this.details = details;
    this.footer = footer;
  }

  @Override
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Inflating with attachToRoot false still lets the root take layout params from parent, but does
   * not add it yet; addView does the attaching. When attachToParent is true, parent must be
   * non-null or addView throws.
   */
  public static CardItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout, or the cast at the end throws ClassCastException.
   * ViewBindings.findChildViewById searches the children of rootView, not rootView itself, and
   * returns null when none matches.
   */
  public static CardItemBinding bind(View rootView) {
    // id is set before each lookup, so after a break it names the view that failed. For example,
    // if container and icon are found but card is not, id still holds R.id.card when control
    // leaves the block.
    int id;
    missingId: {
      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, R.id.container);
      if (container == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, R.id.icon);
      if (icon == null) {
        break missingId;
      }

      id = R.id.card;
      MaterialCardView card = ViewBindings.findChildViewById(rootView, R.id.card);
      if (card == null) {
        break missingId;
      }

      id = R.id.cardTitle;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, R.id.cardTitle);
      if (title == null) {
        break missingId;
      }

      id = R.id.arrow;
      AppCompatImageView arrow = ViewBindings.findChildViewById(rootView, R.id.arrow);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, R.id.divider);
      if (divider == null) {
        break missingId;
      }

      id = R.id.subtitle;
      MaterialTextView subtitle = ViewBindings.findChildViewById(rootView, R.id.subtitle);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.details;
      LinearLayout details = ViewBindings.findChildViewById(rootView, R.id.details);
      if (details == null) {
        break missingId;
      }

      id = R.id.text;
      MaterialTextView footer = ViewBindings.findChildViewById(rootView, R.id.text);
      if (footer == null) {
        break missingId;
      }

      return new CardItemBinding((RelativeLayout) rootView, container, icon, card, title, arrow,
          divider, subtitle, details, footer);
    }
    // Turns the int id into a name of the form package:type/entry, so the message says which view
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

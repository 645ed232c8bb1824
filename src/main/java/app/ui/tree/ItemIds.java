/*
 * Integer identifiers for an item's name, icon and hint, held as compile-time constants.
 */
package app.ui.tree;

public final class ItemIds {
  public static final int nameId = 2131362157;
  public static final int iconId = 2131362158;
  public static final int hintId = 2131362159;
}

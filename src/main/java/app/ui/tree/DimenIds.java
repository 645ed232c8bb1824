/*
 * Holds integer resource identifiers as compile-time constants; it has no behavior.
 */
package app.ui.tree;

public final class DimenIds {
  public static final int buttonId = 2131230938;
  public static final int labelId = 2131230941;
}

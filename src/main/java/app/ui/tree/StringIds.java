/*
 * Holds a single integer identifier for a title as a compile-time constant.
 */
package app.ui.tree;

public final class StringIds {
  public static final int titleId = 2131558514;
}

/*
 * Loads the named native library when this class is first initialized.
 */
package app.graphics

abstract class PathLibrary {
  private companion object {
    init {
      System.loadLibrary("androidx.graphics.path")
    }
  }
}

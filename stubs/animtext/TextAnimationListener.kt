// Stand-in for the animated-text library built into the app (its listener type; the library is not
// served by a registry): told when a text animation has finished.
package animtext

fun interface TextAnimationListener {
    fun onAnimationEnd(view: AnimatedTextView)
}

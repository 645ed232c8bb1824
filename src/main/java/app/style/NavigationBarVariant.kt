/*
 * Declares an empty subclass of BaseVariant that adds no members.
 */
package app.style

class NavigationBarVariant : BaseVariant() {
}

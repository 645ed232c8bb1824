/*
 * Concrete SortedListBase that adds nothing; all behaviour comes from the base.
 */
package app.sorting

class SortedList : SortedListBase() {
}

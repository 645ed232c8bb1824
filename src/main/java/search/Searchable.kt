/*
 * Lets a list filter test an item against a query of type Q.
 */
package search

/**
 * An item that a list filter can test against the typed query.
 */
interface Searchable<Q> {
    fun matchesQuery(s: Q): Boolean
}

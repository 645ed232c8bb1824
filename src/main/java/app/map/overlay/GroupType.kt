/*
 * Chip groups; ChipMenuAdapter shows them in this declaration order.
 */
package app.map.overlay

enum class GroupType {
    FIXED,
    ROUTE_TYPE
}

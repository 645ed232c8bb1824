/*
 * Plain enum of three vehicle groups, with no data or behaviour.
 */
package app.model.route

enum class VehicleGroup {
    MAIN,
    GARAGE,
    OTHER
}

/*
 * FlexibleAdapter for RouteTypeItem rows, created with no initial items or listeners and with
 * stable IDs enabled.
 */
package app.routetype

import eu.davidea.flexibleadapter.FlexibleAdapter

class RouteTypeItemFactory : FlexibleAdapter<RouteTypeItem>(null, null, true)

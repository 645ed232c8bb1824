package app.routetype

import app.ui.tree.ItemListAdapter

/**
 * Adapter that holds RouteTypeItem rows; the constructor arguments are passed through as they
 * stand.
 */
class RouteTypeItemFactory : ItemListAdapter<RouteTypeItem>(null, null, true)

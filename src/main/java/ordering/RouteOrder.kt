package ordering

/**
 * The order routes are listed in: by route type, then by their order within the type.
 */
object RouteOrder {
    /** SQL order by terms over the route table aliased `r` */
    fun orderByClause() = "r.type, r.order_in_type"
}

/*
 * Serializable base holding an optional route error reference and whether one is set.
 */
package app.model.holder

import app.route.provider.RouteError
import java.io.Serializable

abstract class ReferenceHolder : Serializable {
    var reference: RouteError? = null

    val hasReference: Boolean
        get() = this.reference != null
}

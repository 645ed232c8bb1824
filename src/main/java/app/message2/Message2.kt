/*
 * Holds message text with an integer type. The default type is 1, and Int constructors resolve a
 * string resource when constructed.
 */
package app.message2

import app.context.AppContext

open class Message2(val message: String, val type: Int) {
    constructor(message: String) : this(message, 1)

    constructor(message: Int) : this(message, 1)

    /**
     * Needs AppContext resources to be ready, because the lookup runs immediately.
     */
    constructor(message: Int, type: Int) : this(
        AppContext.getResources().getString(message),
        type
    )
}

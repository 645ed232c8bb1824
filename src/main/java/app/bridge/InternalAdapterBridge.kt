/*
 * Wraps an InternalAdapter and offers sendBody for a_2<String> bodies.
 */
package app.bridge

import app.adapter.InternalAdapter
import xa.a_2

class InternalAdapterBridge(private val adapter: InternalAdapter) {

    fun sendBody(body: a_2<String>) {
        // Does nothing.
    }
}

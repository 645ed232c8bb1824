/*
 * Supplies an optional f0_2; NullProvider always returns null.
 */
package transport

import Db.f0_2

interface Provider {

    fun provide(): f0_2?

    object NullProvider : Provider {
        override fun provide(): f0_2? = null
    }

}

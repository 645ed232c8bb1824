/*
 * Adds a read-only canonicalName extension on d_2 through an inline getter.
 */
package resources

import Ea.d_2

val <T> d_2<T>.canonicalName: String
    inline get() = q()

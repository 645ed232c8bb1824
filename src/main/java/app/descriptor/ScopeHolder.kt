/*
 * An l_2 that also exposes a d_2 as its descriptor scope.
 */
package app.descriptor

import Na.d_2
import Na.l_2

interface ScopeHolder : l_2 {
    val descriptorScope: d_2
}

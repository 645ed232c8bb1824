/*
 * Opens an InputStream for a source named by an FqName.
 */
package transport

import kotlin.reflect.jvm.internal.impl.name.FqName
import java.io.InputStream

interface StreamOpener {
    fun openStream(source: FqName): InputStream
}

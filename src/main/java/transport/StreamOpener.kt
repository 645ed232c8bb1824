package transport

import mb.c_2
import java.io.InputStream

interface StreamOpener {
    /**
     * Returns a stream for the given source; the caller owns and closes it.
     */
    fun openStream(source: c_2): InputStream
}

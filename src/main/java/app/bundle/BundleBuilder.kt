/*
 * Collects string entries into one Bundle, and getBundle returns that same instance.
 */
package app.bundle

import android.os.Bundle

class BundleBuilder {

    private val bundle = Bundle()

    fun putString(key : String, value : String) {
        bundle.putString(key, value)
    }

    fun getBundle() : Bundle {
        return bundle
    }
}

package app.descriptor

import Cb.n_2
import Na.G_2
import Na.V_2
import Qa.F_2
import Qa.x_2
import mb.c_2

interface PackageViewDescriptorFactory {
    fun createPackage(module: F_2, fqName: c_2, storageManager: n_2): V_2

    /**
     * Builds a new x_2 on every call, with no caching between calls.
     */
    object DefaultFactory : PackageViewDescriptorFactory {
        override fun createPackage(module: F_2, fqName: c_2, storageManager: n_2): V_2 {
            return x_2(module, fqName, storageManager)
        }
    }

    companion object {
        // Key under which the factory is registered as a module capability
        val instance: G_2<PackageViewDescriptorFactory> = G_2("PackageViewDescriptorFactory")
    }
}

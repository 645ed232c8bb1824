package app.descriptor

import kotlin.reflect.jvm.internal.impl.storage.StorageManager
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleCapability
import kotlin.reflect.jvm.internal.impl.descriptors.PackageViewDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.ModuleDescriptorImpl
import kotlin.reflect.jvm.internal.impl.descriptors.impl.LazyPackageViewDescriptorImpl
import kotlin.reflect.jvm.internal.impl.name.FqName

interface PackageViewDescriptorFactory {
    fun createPackage(module: ModuleDescriptorImpl, fqName: FqName, storageManager: StorageManager): PackageViewDescriptor

    /**
     * Builds a new LazyPackageViewDescriptorImpl on every call, with no caching between calls.
     */
    object DefaultFactory : PackageViewDescriptorFactory {
        override fun createPackage(module: ModuleDescriptorImpl, fqName: FqName, storageManager: StorageManager): PackageViewDescriptor {
            return LazyPackageViewDescriptorImpl(module, fqName, storageManager)
        }
    }

    companion object {
        // Key under which the factory is registered as a module capability
        val instance: ModuleCapability<PackageViewDescriptorFactory> = ModuleCapability("PackageViewDescriptorFactory")
    }
}

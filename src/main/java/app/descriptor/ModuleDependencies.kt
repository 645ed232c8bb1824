/*
 * Exposes a module's regular dependencies, friend dependencies and expected-by modules as
 * ModuleDescriptorImpl collections.
 */
package app.descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.impl.ModuleDescriptorImpl

interface ModuleDependencies {
    val dependencies: List<ModuleDescriptorImpl>
    val friendDependencies: Set<ModuleDescriptorImpl>
    val expectedByModules: List<ModuleDescriptorImpl>
}

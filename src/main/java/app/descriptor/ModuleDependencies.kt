package app.descriptor

import Qa.F_2

/**
 * dependencies and expectedByModules keep order, while friendDependencies holds no duplicates.
 */
interface ModuleDependencies {
    val dependencies: List<F_2>
    val friendDependencies: Set<F_2>
    val expectedByModules: List<F_2>
}

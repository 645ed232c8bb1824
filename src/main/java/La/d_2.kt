package La

import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassDescriptor
import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionInvokeDescriptor
import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionTypeKind
import kotlin.reflect.jvm.internal.impl.resolve.scopes.GivenFunctionsMemberScope
import kotlin.reflect.jvm.internal.impl.storage.StorageManager
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor

internal class d_2(storageManager: StorageManager, containingClass: FunctionClassDescriptor) : GivenFunctionsMemberScope(storageManager, containingClass) {
    override fun computeDeclaredFunctions(): List<FunctionDescriptor> {
        val description = containingClass as FunctionClassDescriptor
        val functionKind = description.functionTypeKind
        // Only two function kinds get a single entry, differing in the boolean flag; every other
        // kind yields an empty list.
        return if (functionKind == FunctionTypeKind.Function.INSTANCE) {
            listOf(FunctionInvokeDescriptor.Factory.create(containingClass as FunctionClassDescriptor, false))
        } else if (functionKind == FunctionTypeKind.SuspendFunction.INSTANCE) {
            listOf(FunctionInvokeDescriptor.Factory.create(containingClass as FunctionClassDescriptor, true))
        } else emptyList()
    }
}

/*
 * Combines several MemberScope instances into one lookup view that asks them in array order.
 * Variable, function and descriptor lookups short-circuit for zero or one scope; otherwise they
 * fold every scope's results through mergeCollections. Name sets are unions, and classifier lookup
 * prefers the first result that is not a placeholder class. Instances come only from Factory.
 * createChained drops EMPTY and flattens nested composites, then create returns EMPTY, the single
 * scope, or a new composite, so every CompositeScope holds at least two scopes.
 */
package app.scope

import descriptors.ClassDescriptor
import descriptors.ClassifierDescriptor
import descriptors.DeclarationDescriptor
import descriptors.FunctionDescriptor
import descriptors.MemberDescriptor
import descriptors.VariableDescriptor
import lists.ScopeCollection
import lookup.LookupLocation
import naming.Name
import util2.mergeCollections

/**
 * Private, so only create builds instances, always with two or more entries. The array order is
 * the query order.
 */
class CompositeScope private constructor(
    private val debugName: String,
    private val scopes: Array<out MemberScope>
) : MemberScope {
    /**
     * The fold starts from null, so the first scope's result is merged with nothing. If the fold
     * still ends at null, an empty set is returned.
     */
    override fun getContributedVariables(name: Name, location: LookupLocation): Collection<VariableDescriptor> {
        return when (scopes.size) {
            0 -> emptyList()
            1 -> scopes[0].getContributedVariables(name, location)
            else -> scopes
                .fold<MemberScope, Collection<VariableDescriptor>?>(null) { previous, scope ->
                    mergeCollections(previous, scope.getContributedVariables(name, location))
                }
                ?: emptySet()
        }
    }

    /**
     * A name found in several scopes appears once, in the order it was first seen.
     */
    override fun getVariableNames(): Set<Name> = LinkedHashSet<Name>().apply {
        scopes.forEach { addAll(it.getVariableNames()) }
    }
    override fun getFunctionNames(): Set<Name> = LinkedHashSet<Name>().apply {
        scopes.forEach { addAll(it.getFunctionNames()) }
    }
    override fun getContributedFunctions(name: Name, location: LookupLocation): Collection<FunctionDescriptor> {
        return when (scopes.size) {
            0 -> emptyList()
            1 -> scopes[0].getContributedFunctions(name, location)
            else -> scopes
                .fold<MemberScope, Collection<FunctionDescriptor>?>(null) { previous, scope ->
                    mergeCollections(
                        previous,
                        scope.getContributedFunctions(name, location)
                    )
                }
                ?: emptySet()
        }
    }
    override fun getContributedClassifier(name: Name, location: LookupLocation): ClassifierDescriptor? {
        var result: ClassifierDescriptor? = null

        // A flagged class is only returned when no scope offers anything else.
        scopes.forEach {
            val classifier = it.getContributedClassifier(name, location)
            if (classifier != null) {
                if (classifier !is ClassDescriptor || !(classifier as MemberDescriptor).isPlaceholder()) {
                    // forEach is inline, so this return leaves getContributedClassifier itself,
                    // skipping every later scope.
                    return classifier
                }
                // Only the first placeholder is kept. For example, with A giving placeholder P1, B
                // giving placeholder P2 and C giving nothing, P1 is returned.
                if (result == null) {
                    result = classifier
                }
            }
        }
        return result
    }

    override fun getClassifierNames(): Set<Name>? {

        return collectClassifierNames(scopes.asList())
    }

    override fun getContributedDescriptors(
        kindFilter: DescriptorKindFilter,
        nameFilter: (Name) -> Boolean
    ): Collection<DeclarationDescriptor> {
        return when (scopes.size) {
            0 -> emptyList()
            1 -> scopes[0].getContributedDescriptors(kindFilter, nameFilter)
            else -> scopes
                .fold<MemberScope, Collection<DeclarationDescriptor>?>(null) { previous, scope ->
                    mergeCollections(
                        previous,
                        scope.getContributedDescriptors(kindFilter, nameFilter)
                    )
                }
                ?: emptySet()
        }
    }

    override fun toString(): String = debugName

    companion object Factory {

        /**
         * Example: [EMPTY, X, composite of Y and Z] becomes [X, Y, Z], which create wraps in a new
         * three-scope composite.
         */
        fun createChained(debugName: String, scopes: Iterable<MemberScope>): MemberScope =
            ScopeCollection<MemberScope>().apply {
                scopes.forEach { scope ->
                    if (scope !== MemberScope.ScopeConstants.EMPTY) {
                        if (scope is CompositeScope) {

                            addAll(scope.scopes)
                        } else {
                            add(scope)
                        }
                    }
                }
            }
                .let { create(debugName, it) }

        fun create(debugName: String, scopes: List<MemberScope>): MemberScope {

            return when (scopes.size) {
                // With no scopes, the shared EMPTY constant is returned and no composite is
                // allocated.
                0 -> MemberScope.ScopeConstants.EMPTY
                1 -> scopes[0]
                else -> CompositeScope(debugName, scopes.toTypedArray())
            }
        }
    }
}

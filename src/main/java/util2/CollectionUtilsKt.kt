package util2

import kotlin.reflect.jvm.internal.impl.utils.SmartList
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope

/**
 * Adds [collection] to [collection1], reusing [collection1] when it is already a LinkedHashSet
 */
fun <T> mergeCollections(collection1: Collection<T>?, collection: Collection<T>) = when {
    // Nothing to add, so collection1 comes back as is, including null.
    collection.isEmpty() -> collection1
    collection1 == null -> collection
    // The caller's set is changed in place and returned. Callers should not expect collection1 to
    // stay unchanged.
    collection1 is LinkedHashSet<T> -> {
        collection1.addAll(collection)
        collection1
    }
    else -> {
        // Copying into a LinkedHashSet keeps first-seen order and drops duplicates, e.g. [a,b]
        // plus [b,c] gives [a,b,c].
        val lhs = LinkedHashSet(collection1)
        lhs.addAll(collection)
        lhs
    }
}

fun filterOutEmptyScopes(scopes: Iterable<MemberScope?>): SmartList<MemberScope> {
    val result = SmartList<MemberScope>()
    for (scope in scopes) {
        // Skips nulls and the MemberScope.Empty.INSTANCE instance. That instance is matched by identity, not by
        // equals.
        if (scope != null && scope !== MemberScope.Empty.INSTANCE) {
            result.add(scope)
        }
    }
    return result
}

package util2

import Nb.j_2
import wb.k_2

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

fun filterOutEmptyScopes(scopes: Iterable<k_2?>): j_2<k_2> {
    val result = j_2<k_2>()
    for (scope in scopes) {
        // Skips nulls and the k_2.b_2 instance. That instance is matched by identity, not by
        // equals.
        if (scope != null && scope !== k_2.b_2) {
            result.add(scope)
        }
    }
    return result
}

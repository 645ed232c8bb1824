/*
 * Wraps a context and keeps its application context, falling back to the given context when that
 * is null.
 */
package provider

import android.content.Context

/**
 * Hands the application context to the parts that are given one through [registry.ProviderRegistry]
 * rather than reaching for AppContext.
 */
class ContextProvider(context: Context) {
    val context: Context = context.applicationContext ?: context
}

/*
 * Sealed base with covariant parameter, so Value<Nothing> fits any Value<M>.
 */
package app.config

sealed class Value<out M>

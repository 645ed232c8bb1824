/*
 * A single shared key whose random id is fixed once for the process.
 */
package app.identity

object NullKey : UniqueKey()

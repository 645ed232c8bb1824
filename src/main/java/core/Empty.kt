package core

/**
 * Stateless placeholder value.
 */
object Empty : SingletonBase()

package core

import java.io.Serializable

/**
 * Serializable base for singleton objects.
 */
abstract class SingletonBase : Serializable

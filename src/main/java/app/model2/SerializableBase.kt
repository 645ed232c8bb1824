package app.model2

import java.io.Serializable

/**
 * Subclasses become java.io.Serializable, so their fields must be serializable too.
 */
abstract class SerializableBase : Serializable

/*
 * Abstract base that marks subclasses as java.io.Serializable.
 */
package app.model

import java.io.Serializable

abstract class SerializableBase : Serializable

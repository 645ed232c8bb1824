/*
 * Gives subclasses Java serialization through one shared open base class.
 */
package base

import java.io.Serializable

open class BaseSerializable : Serializable

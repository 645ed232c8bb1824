package base

import java.io.Serializable

/**
 * Base of the small values cached with a favourite (label, meta data, position), stored as JSON.
 */
abstract class BaseCache : Serializable

package network

import java.io.Serializable

/**
 * Common base of the REST request classes; each one's fields become the query of its call.
 */
abstract class BaseRequest : Serializable

package preconfig

import java.io.Serializable

/**
 * A selection asked for before a route request loads; RouteConfig.applyPreConfig applies it once.
 */
interface PreConfig : Serializable

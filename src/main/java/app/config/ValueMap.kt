package app.config

/**
 * Typed façade for [Map].
 */
internal class ValueMap<M> : HashMap<String, Value<Any>>()

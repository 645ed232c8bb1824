package prerequest

import preconfig.PreConfig

/**
 * Selects the stop [stopKey] on the direction whose last stop is [lastStopKey].
 */
class DefaultPreConfigByKey(val stopKey: Int, val lastStopKey: Int) : PreConfig

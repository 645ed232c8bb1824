package prerequest

import preconfig.PreConfig

/**
 * Selects the stop [stopKey] on a direction that runs through the stops [sequenceKeys] in order.
 */
class SequencedPreConfig(val sequenceKeys: List<Int>, val stopKey: Int) : PreConfig

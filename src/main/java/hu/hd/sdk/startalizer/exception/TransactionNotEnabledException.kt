package hu.hd.sdk.startalizer.exception

import hu.hd.sdk.startalizer.exception._base.StartalizerRuntimeException

/**
 * Thrown when a transactional list is changed outside a begin/commit pair.
 */
class TransactionNotEnabledException : StartalizerRuntimeException("The list can be changed only inside a transaction")

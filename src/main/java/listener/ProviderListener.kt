package listener

/**
 * A follower of a RouteProvider. The provider hands each event only to the followers that
 * implement the matching callback (RouteRequestListener, NewRequestListener, StopSelectionListener).
 */
interface ProviderListener

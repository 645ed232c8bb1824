/*
 * Lets a realtime entry resolve its route keys through a map of route references, which may be
 * null.
 */
package reference

import hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response.RouteReferenceResponse

/**
 * Lookup tables sent beside a realtime entry; the entry refers to routes by their keys.
 */
interface ReferenceContainer {
    fun routes(): Map<String, RouteReferenceResponse>?
}

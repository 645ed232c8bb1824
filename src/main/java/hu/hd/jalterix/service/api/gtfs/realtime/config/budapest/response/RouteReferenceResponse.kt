package hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response

import base.BaseSerializable

/**
 * One row of the "routes" reference table; nothing reads its fields yet.
 */
class RouteReferenceResponse : BaseSerializable()

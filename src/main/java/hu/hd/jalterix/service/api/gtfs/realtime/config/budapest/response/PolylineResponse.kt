package hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response

import base.BaseSerializable

/**
 * The encoded shape of a trip; nothing reads it yet.
 */
class PolylineResponse : BaseSerializable()

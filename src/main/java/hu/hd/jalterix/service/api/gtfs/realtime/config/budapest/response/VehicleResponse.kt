package hu.hd.jalterix.service.api.gtfs.realtime.config.budapest.response

import base.BaseSerializable

/**
 * The live vehicle of a trip; only its presence is read ([TripDetailsResponse.isHasVehicle]).
 */
class VehicleResponse : BaseSerializable()

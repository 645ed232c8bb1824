/*
 * Holds the user's preferences as a Gson- and Java-serializable object whose twelve constructor
 * properties carry JSON keys through the SerializedName alias c_2. Any property not passed to the
 * constructor takes its value from the companion object's defaults. equals, hashCode and toString
 * are written by hand over the same twelve properties, so a new property must be added to all
 * three. The nested LocationObj holds the camera center with matching value semantics.
 */
package hu.hd.jalterix.modul.preferences.model

import com.google.gson.annotations.SerializedName as c_2
import app.device.AndroidVersion
import app.model.route.RegionConfig
import app.settings2.ArchiveFormat
import app.settings2.NetworkType
import app.settings2.Period
import java.io.Serializable

/**
 * The two realtime flags are private and reach callers only through isTripSourceEnabled; the other
 * properties stay freely mutable.
 */
class SettingsInfo(
    @c_2("enabled_download_connection")
    var enabledDownloadConnection: Int = SettingsInfo.defaultDownloadConnection,

    @c_2("gtfs_config_id")
    var gtfsConfigID: String = SettingsInfo.defaultGtfsConfigId,

    @c_2("gtfs_download_format")
    var gtfsDownloadFormat: String = SettingsInfo.defaultGtfsDownloadFormat,

    @c_2("gtfs_download_timetable_period")
    var gtfsDownloadTimetablePeriod: Int = SettingsInfo.defaultGtfsDownloadTimetablePeriod,

    @c_2("storage_check")
    var storageCheck: Boolean = SettingsInfo.defaultStorageCheck,

    @c_2("realtime_api_enabled")
    private var realTimeApiEnabled: Boolean = SettingsInfo.defaultRealTimeApiEnabled,

    @c_2("realtime_api_tlb")
    private var realTimeApiBlocked: Boolean = SettingsInfo.defaultRealTimeApiBlocked,

    @c_2("use_personalized_ads")
    var usePersonalizedAds: Boolean = SettingsInfo.defaultUsePersonalizedAds,

    @c_2("analytics_enabled")
    var analyticsEnabled: Boolean = SettingsInfo.defaultAnalyticsEnabled,

    @c_2("rotated_dialogs")
    var rotatedDialogs: Boolean = SettingsInfo.defaultRotatedDialogs,

    @c_2("map_camera_ux")
    var mapCameraUx: Boolean = SettingsInfo.defaultMapCameraUx,

    @c_2("last_camera_center")
    var lastCameraCenter: LocationObj? = null,
) : Serializable {

    val isDisabled: Boolean
        get() = false

    /** A realtime trip source is used only when the realtime API is on and not blocked. */
    fun isTripSourceEnabled() = realTimeApiEnabled && !realTimeApiBlocked

    /**
     * Compares every constructor property, including the private realtime flags; a null
     * lastCameraCenter on both sides counts as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SettingsInfo) return false

        if (enabledDownloadConnection != other.enabledDownloadConnection) return false
        if (gtfsConfigID != other.gtfsConfigID) return false
        if (gtfsDownloadFormat != other.gtfsDownloadFormat) return false
        if (gtfsDownloadTimetablePeriod != other.gtfsDownloadTimetablePeriod) return false
        if (storageCheck != other.storageCheck) return false
        if (realTimeApiEnabled != other.realTimeApiEnabled) return false
        if (realTimeApiBlocked != other.realTimeApiBlocked) return false
        if (usePersonalizedAds != other.usePersonalizedAds) return false
        if (analyticsEnabled != other.analyticsEnabled) return false
        if (rotatedDialogs != other.rotatedDialogs) return false
        if (mapCameraUx != other.mapCameraUx) return false
        if (lastCameraCenter != other.lastCameraCenter) return false
        return true
    }

    /**
     * Folds the same properties in the same order as equals, so equal objects hash equally, and
     * Int overflow simply wraps; after two steps the result is 31 * enabledDownloadConnection +
     * gtfsConfigID.hashCode().
     */
    override fun hashCode(): Int {
        var result = enabledDownloadConnection
        result = 31 * result + gtfsConfigID.hashCode()
        result = 31 * result + gtfsDownloadFormat.hashCode()
        result = 31 * result + gtfsDownloadTimetablePeriod
        result = 31 * result + storageCheck.hashCode()
        result = 31 * result + realTimeApiEnabled.hashCode()
        result = 31 * result + realTimeApiBlocked.hashCode()
        result = 31 * result + usePersonalizedAds.hashCode()
        result = 31 * result + analyticsEnabled.hashCode()
        result = 31 * result + rotatedDialogs.hashCode()
        result = 31 * result + mapCameraUx.hashCode()
        // A null camera center adds 0.
        result = 31 * result + (lastCameraCenter?.hashCode() ?: 0)
        return result
    }

    /**
     * Also prints the private realtime flags, showing the raw values behind isTripSourceEnabled.
     */
    override fun toString(): String {
        return "SettingsInfo(enabledDownloadConnection=$enabledDownloadConnection, gtfsConfigID=$gtfsConfigID, gtfsDownloadFormat=$gtfsDownloadFormat, gtfsDownloadTimetablePeriod=$gtfsDownloadTimetablePeriod, storageCheck=$storageCheck, realTimeApiEnabled=$realTimeApiEnabled, realTimeApiBlocked=$realTimeApiBlocked, usePersonalizedAds=$usePersonalizedAds, analyticsEnabled=$analyticsEnabled, rotatedDialogs=$rotatedDialogs, mapCameraUx=$mapCameraUx, lastCameraCenter=$lastCameraCenter)"
    }

    /**
     * Its coordinates are private and readable only as a Pair through toPair, with first as
     * latitude and second as longitude.
     */
    class LocationObj(
        @c_2("latitude")
        private val latitude: Double,

        @c_2("longitude")
        private val longitude: Double,
    ) : Serializable {

        /**
         * Reads the pair in the order toPair writes it, so LocationObj(x.toPair()) equals x.
         */
        constructor(latLng: Pair<Double, Double>) : this(latLng.first, latLng.second)

        fun toPair(): Pair<Double, Double> {
            return Pair(latitude, longitude)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LocationObj) return false

            // compareTo gives a total order, so NaN matches NaN and 0.0 differs from -0.0, keeping
            // equals consistent with Double.hashCode.
            if (latitude.compareTo(other.latitude) != 0) return false
            if (longitude.compareTo(other.longitude) != 0) return false

            return true
        }

        override fun hashCode(): Int {
            var result = latitude.hashCode()
            result = 31 * result + longitude.hashCode()
            return result
        }

        override fun toString(): String {
            return "LocationObj(latitude=$latitude, longitude=$longitude)"
        }
    }

    companion object {
        /**
         * Both realtime flags start false, so isTripSourceEnabled is false on a fresh instance.
         */
        private val defaultRealTimeApiEnabled: Boolean = false
        private val defaultRealTimeApiBlocked: Boolean = false
        private val defaultRotatedDialogs: Boolean = false
        private val defaultDownloadConnection = NetworkType.WIFI.id
        private val defaultGtfsConfigId: String = RegionConfig.getDefault().configID

        /**
         * Picks SEVENZIP on Oreo or later and ZIP on older versions, keeping only the format's
         * extension2 string.
         */
        private val defaultGtfsDownloadFormat: String = (
            if (AndroidVersion.isAtLeastOreo()) {
                ArchiveFormat.SEVENZIP
            } else {
                ArchiveFormat.ZIP
            }
            ).extension2

        private val defaultGtfsDownloadTimetablePeriod: Int = Period.default.period
        /**
         * Uses the same Oreo check, so storage checking is on by default exactly when SEVENZIP is
         * the default format.
         */
        private val defaultStorageCheck: Boolean = AndroidVersion.isAtLeastOreo()
        private val defaultUsePersonalizedAds: Boolean = true
        private val defaultAnalyticsEnabled: Boolean = true
        private val defaultMapCameraUx: Boolean = true

        /**
         * Every property is at its default and lastCameraCenter is null.
         */
        fun create(): SettingsInfo = SettingsInfo()
    }
}

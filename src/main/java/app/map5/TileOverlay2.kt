package app.map5

import B2.y_2
import app.extension.ProviderBase
import app.maps.GoogleMapProvider
import app.maps.HuaweiMapProvider
import com.huawei.hms.maps.model.TileOverlayOptions

/**
 * No tile options are taken, so both providers get default options and only the tag is forwarded.
 */
class TileOverlay2(
    tag: Any? = null
) : ProviderBase(clickable = null, tag = tag) {
    private val wrapperOptions = lazy { buildWrapperOptions() }
    private val platformOptions = lazy { buildPlatformOptions() }

    override fun createTripResult(): y_2 {
        return wrapperOptions.value

    }

    override fun createStopResult(): TileOverlayOptions {
        return platformOptions.value
    }

    companion object {
        // The provider is resolved although no options are set yet
        private fun buildWrapperOptions(): y_2 {
            return y_2().apply {
                // The instance is fetched but not used further. The fetch can still cause provider
                // initialisation.
                val provider = GoogleMapProvider.instance
            }
        }

        private fun buildPlatformOptions(): TileOverlayOptions {
            return TileOverlayOptions().apply {
                val provider = HuaweiMapProvider.instance
            }
        }
    }
}

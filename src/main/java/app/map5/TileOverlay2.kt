/*
 * Wraps tile overlay options for Google Maps and Huawei HMS, carrying only a tag for ProviderBase.
 * Each override returns a default options object, built lazily on the first call and the same
 * object afterwards.
 */
package app.map5

import com.google.android.gms.maps.model.TileOverlayOptions as GoogleTileOverlayOptions
import app.extension.ProviderBase
import app.maps.GoogleMapProvider
import app.maps.HuaweiMapProvider
import com.huawei.hms.maps.model.TileOverlayOptions

class TileOverlay2(
    tag: Any? = null
) : ProviderBase(clickable = null, tag = tag) {
    /**
     * Both builders take no arguments, so the cached objects hold only SDK defaults until a caller
     * changes them.
     */
    private val wrapperOptions = lazy { buildWrapperOptions() }
    private val platformOptions = lazy { buildPlatformOptions() }

    override fun createTripResult(): GoogleTileOverlayOptions {
        return wrapperOptions.value

    }

    override fun createStopResult(): TileOverlayOptions {
        return platformOptions.value
    }

    companion object {
        // The provider is resolved although no options are set yet
        private fun buildWrapperOptions(): GoogleTileOverlayOptions {
            return GoogleTileOverlayOptions().apply {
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

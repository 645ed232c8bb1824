/*
 * Wraps the SDK MapView, constructible only inside this module.
 */
package huawei.map.adapter

import android.content.Context
import com.huawei.hms.maps.HuaweiMapOptions
import com.huawei.hms.maps.MapView

class HuaweiMapView internal constructor(context: Context, options: HuaweiMapOptions?) : MapView(context, options)

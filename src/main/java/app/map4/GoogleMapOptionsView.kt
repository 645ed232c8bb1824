/*
 * Plain MapView that takes its GoogleMapOptions at construction time.
 */
package app.map4

import android.content.Context
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView

class GoogleMapOptionsView(context: Context, options: GoogleMapOptions) : MapView(context, options)

/*
 * Extension properties filter the map's circle, marker, polygon and polyline collections down to
 * their model types. A test can thus read what was added to the map as typed lists.
 */
package com.huawei.hms.maps

import com.huawei.hms.maps.model.Circle
import com.huawei.hms.maps.model.Marker
import com.huawei.hms.maps.model.Polygon
import com.huawei.hms.maps.model.Polyline

/** Test helper: what the stand-in map holds (it draws nothing a test could look at). */
val HuaweiMap.drawnCircles: List<Circle> get() = circles.filterIsInstance<Circle>()
val HuaweiMap.drawnMarkers: List<Marker> get() = markers.filterIsInstance<Marker>()
val HuaweiMap.drawnPolygons: List<Polygon> get() = polygons.filterIsInstance<Polygon>()
val HuaweiMap.drawnPolylines: List<Polyline> get() = polylines.filterIsInstance<Polyline>()

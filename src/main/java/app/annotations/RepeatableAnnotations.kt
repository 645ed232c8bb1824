package app.annotations

import Na.h0_2
import Wa.y_2
import Wa.z_2
import fb.x_2
import mb.b_2

object RepeatableAnnotations {

	val annotationClassIds = setOf(
		b_2.c(z_2.a),
		b_2.c(z_2.l),
		b_2.c(z_2.m),
		b_2.c(z_2.d),
		b_2.c(z_2.f),
		b_2.c(z_2.i),
	)

	val repeatableAnnotationId = b_2.c(z_2.j)

	/**
	 * True when any annotation reported by the visitor has the y_2.a.a() class id.
	 */
	fun hasRepeatableAnnotation(klass: x_2): Boolean {
		var found = false
		klass.c(object : x_2.c_2 {
			override fun a() {}

			override fun c(classId: b_2, source: h0_2): x_2.a_2? {
				if (classId == y_2.a.a()) found = true
				// Returning null asks the visitor for no argument details.
				return null
			}
		}, null)
		return found
	}
}

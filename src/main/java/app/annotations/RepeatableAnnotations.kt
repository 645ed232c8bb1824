/*
 * Builds ClassId values for several JVM annotation names and tests whether a compiled class
 * carries JvmAbi's repeatable-container meta-annotation. The test passes a visitor to the class's
 * annotation loading. The visitor only records a match in a local flag, which is read once loading
 * returns.
 */
package app.annotations

import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.load.java.JvmAbi
import kotlin.reflect.jvm.internal.impl.load.java.JvmAnnotationNames
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinJvmBinaryClass
import kotlin.reflect.jvm.internal.impl.name.ClassId

object RepeatableAnnotations {

	val annotationClassIds = setOf(
		ClassId.topLevel(JvmAnnotationNames.METADATA_FQ_NAME),
		ClassId.topLevel(JvmAnnotationNames.JETBRAINS_NOT_NULL_ANNOTATION),
		ClassId.topLevel(JvmAnnotationNames.JETBRAINS_NULLABLE_ANNOTATION),
		ClassId.topLevel(JvmAnnotationNames.TARGET_ANNOTATION),
		ClassId.topLevel(JvmAnnotationNames.RETENTION_ANNOTATION),
		ClassId.topLevel(JvmAnnotationNames.DOCUMENTED_ANNOTATION),
	)

	val repeatableAnnotationId = ClassId.topLevel(JvmAnnotationNames.REPEATABLE_ANNOTATION)

	/**
	 * True when any annotation reported by the visitor has JvmAbi's repeatable-container meta-annotation class id.
	 */
	fun hasRepeatableAnnotation(klass: KotlinJvmBinaryClass): Boolean {
		var found = false
		// The visitor skips every annotation's arguments and compares each reported annotation by
		// ClassId alone; a later match just sets the flag again.
		klass.loadClassAnnotations(object : KotlinJvmBinaryClass.AnnotationVisitor {
			override fun visitEnd() {}

			override fun visitAnnotation(classId: ClassId, source: SourceElement): KotlinJvmBinaryClass.AnnotationArgumentVisitor? {
				if (classId == JvmAbi.INSTANCE.getREPEATABLE_ANNOTATION_CONTAINER_META_ANNOTATION()) found = true
				return null
			}
		}, null)
		return found
	}
}

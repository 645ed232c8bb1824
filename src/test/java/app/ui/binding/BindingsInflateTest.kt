/*
 * Finds the compiled binding classes by scanning the test classpath, then calls each class's
 * static three-argument inflate by reflection into a fresh FrameLayout. A failing inflate arrives
 * wrapped in InvocationTargetException. Its cause is collected, so every broken binding is
 * reported together instead of stopping at the first. The final count check keeps the test from
 * passing when the scan finds too few bindings.
 */
package app.ui.binding

import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

/**
 * Every binding class that is built inflates its layout through inflate(LayoutInflater, ViewGroup,
 * boolean) with the app theme: a view missing from the layout, or of another type, fails it.
 */
@RunWith(RobolectricTestRunner::class)
class BindingsInflateTest {

    /** The binding classes beside this test's package in the compiled app. */
    private fun bindingClasses(): List<Class<*>> {
        // The class directory is the first classpath entry that holds HeaderBinding.class. first
        // throws NoSuchElementException if no entry does.
        val dir = System.getProperty("java.class.path").split(File.pathSeparator)
            .map { File(it, "app/ui/binding") }
            .first { File(it, "HeaderBinding.class").isFile }
        // Names containing '$' are nested or synthetic classes and are skipped. The ViewBinding
        // filter drops the package's other top-level classes, and sorting fixes the order in which
        // failures are reported.
        return dir.listFiles { f -> f.name.endsWith(".class") && !f.name.contains('$') }!!
            .map { Class.forName("app.ui.binding." + it.name.removeSuffix(".class")) }
            .filter { ViewBinding::class.java.isAssignableFrom(it) }
            .sortedBy { it.name }
    }

    @Test
    fun everyBindingInflatesItsLayout() {
        val context = RuntimeEnvironment.getApplication()
        // The layouts resolve theme attributes, so the theme is set on the application before the
        // inflater is made from it.
        context.setTheme(hu.hd.jalterix.R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        val failures = mutableListOf<String>()
        var inflated = 0
        for (cls in bindingClasses()) {
            val inflate = cls.methods.firstOrNull {
                it.name == "inflate" && Modifier.isStatic(it.modifiers) && it.parameterCount == 3
            } ?: continue
            val parent = FrameLayout(context)
            try {
                // With attachToParent set to true, a correct binding adds exactly its root to
                // parent, which the next two asserts check.
                val binding = inflate.invoke(null, inflater, parent, true) as ViewBinding
                assertEquals(cls.simpleName, 1, parent.childCount)
                assertTrue(cls.simpleName, parent.getChildAt(0) === binding.root)
                inflated++
            } catch (e: InvocationTargetException) {
                failures += "${cls.simpleName}: ${e.targetException}"
            }
        }
        assertEquals(failures.joinToString("\n"), emptyList<String>(), failures)
        // Runs whatever the inflated views posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("only $inflated bindings inflated", inflated >= 40)
    }
}

package app.ui.binding

import android.view.LayoutInflater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The aapt -> R -> Robolectric path: a first-commit binding inflates its pinned layout. */
@RunWith(RobolectricTestRunner::class)
class HeaderBindingTest {
    @Test
    fun inflatesPinnedLayoutWithEveryView() {
        val context = RuntimeEnvironment.getApplication()
        context.setTheme(hu.hd.jalterix.R.style.AppTheme)
        val binding = HeaderBinding.inflate(LayoutInflater.from(context))
        assertEquals(hu.hd.jalterix.R.id.headerText1, binding.text1.id)
        assertEquals(hu.hd.jalterix.R.id.headerIcon2, binding.icon2.id)
        assertNotSame(binding.text1, binding.text3)
    }
}

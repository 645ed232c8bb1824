/*
 * Writes a long and a serializable object through one PreferenceStore, then reads them back
 * through fresh lookups by the same name. It checks that values outlive the instance that wrote
 * them, that removeKey clears a key for later lookups, and that a store of another name sees none
 * of them.
 */
package app.storage

import java.io.Serializable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceStoreTest {
    data class Saved(val name: String, val count: Int) : Serializable

    @Test
    fun valuesOutliveTheStoreInstance() {
        PreferenceStore.create("app").apply {
            putLong("runs", 7L)
            putObject("saved", Saved("a", 2))
        }
        val reopened = PreferenceStore.of("app")
        assertEquals(7L, reopened.getLong("runs"))
        assertEquals(Saved("a", 2), reopened.getObject("saved", Saved::class))
        reopened.removeKey("runs")
        assertNull(PreferenceStore.of("app").getLong("runs"))
        assertNull(PreferenceStore.of("other").getObject("saved", Saved::class))
    }
}

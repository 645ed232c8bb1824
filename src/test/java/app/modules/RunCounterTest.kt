/*
 * Checks the first-run flag, the version code recorded by updateRunInfo, and isEveryNth over
 * successive counted runs.
 */
package app.modules

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RunCounterTest {
    @Test
    fun firstRunLastsUntilMarkedAndRecordsTheVersion() {
        assertTrue(RunCounter.isFirstRun())
        RunCounter.updateRunInfo()
        // Recording a run does not end the first run; only markNotFirstRun does.
        assertTrue(RunCounter.isFirstRun())
        assertEquals(401, RunCounter.getLastVersionCode())
        RunCounter.markNotFirstRun()
        assertFalse(RunCounter.isFirstRun())
    }

    /** The app's start counted the first run; each later start counts one more. */
    @Test
    fun everyNthRunMatchesEachMultiple() {
        // Run 1 was counted at start-up, so the count goes 1 to 10. isEveryNth(5) is true at 5 and
        // at 10.
        val matches = (1..10).map { run ->
            if (run > 1) RunCounter.updateRunInfo()
            RunCounter.isEveryNth(5)
        }
        assertEquals(listOf(false, false, false, false, true, false, false, false, false, true), matches)
    }
}

package app.modules

import app.runtime.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class RunCounterTest {
    @Test
    fun firstRunLastsUntilMarkedAndRecordsTheVersion() {
        assertTrue(RunCounter.isFirstRun())
        RunCounter.updateRunInfo()
        assertTrue(RunCounter.isFirstRun())
        assertEquals(401, RunCounter.getLastVersionCode())
        RunCounter.markNotFirstRun()
        assertFalse(RunCounter.isFirstRun())
    }

    @Test
    fun everyNthRunMatchesRunZeroAndEachMultiple() {
        val matches = (0..10).map { run ->
            if (run > 0) RunCounter.updateRunInfo()
            RunCounter.isEveryNth(5)
        }
        assertEquals(listOf(true, false, false, false, false, true, false, false, false, false, true), matches)
    }
}

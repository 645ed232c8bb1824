/*
 * Both forms share one loop: each try moves the main looper's clock 50 ms ahead and then checks,
 * so the default 200 tries cover 10 s of posted and delayed work.
 */
package testutil

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper (and its delayed messages) until [condition] holds; the app's observers
 * hand their calls between a worker thread and the main thread.
 */
fun awaitMain(condition: () -> Boolean) = awaitMain(200, condition)

/** [awaitMain] with [tries] runs of 50 ms, for work that takes longer (a download). */
fun awaitMain(tries: Int, condition: () -> Boolean) {
    repeat(tries) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        // Real time for worker threads.
        Thread.sleep(5)
    }
    assertTrue("condition not reached", condition())
}

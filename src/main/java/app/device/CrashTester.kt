/*
 * Throws a TestException on purpose after a delay scheduled through
 * ThreadFactoryHolder.runDelayed; scheduleCrash and instance only forward to crashAfterDelay and
 * to this object.
 */
package app.device

import app.base.ComponentBase
import app.threading.ThreadFactoryHolder
import hu.hd.sdk.startalizer.exception.TestException

object CrashTester : ComponentBase() {

    fun crashAfterDelay(delay: Int) {
        ThreadFactoryHolder.runDelayed({ this.crash() }, delay)
    }

    val instance: CrashTester
        get() = this

    fun scheduleCrash(delay: Int) = crashAfterDelay(delay)

    private fun crash() {
        throw TestException()
    }
}

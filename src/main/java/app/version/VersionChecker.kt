/*
 * Groups a check given the current version code and an optional stored one.
 */
package app.version

object VersionChecker {

    fun checkVersion(currentVersionCode: Int, storedVersionCode: Int?) {
    }
}

/*
 * Derives release-channel, build-type and expiry flags from AppContext.buildConfig and exposes
 * them to the rest of the app. Each derived flag sits behind a Lazy, so its compute function runs
 * once on first read and the answer is kept for the life of the process. AppContext must therefore
 * already hold the build config by then. A public release means the release build type with DEBUG
 * off, and restriction combines that with whether an expiry period is set. The build date is
 * parsed once, and both the expiry check and the formatted date string read that cached Calendar.
 */
package app.runtime

import app.context.AppContext
import app.maps.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

@Suppress("UNUSED")
object AppConfig {
    /**
     * Evaluated with the configured APP_EXPIRED_IN_DAYS, so it answers whether this build is past
     * its own expiry period.
     */
    private val isExpired: Lazy<Boolean> = lazy { computeExpired() }

    private val isStabile: Lazy<Boolean> = lazy { computeStabile() }
    private val isBeta: Lazy<Boolean> = lazy { computeBeta() }
    private val isAlpha: Lazy<Boolean> = lazy { computeAlpha() }
    private val isDev: Lazy<Boolean> = lazy { computeDev() }

    private val isRelease: Lazy<Boolean> = lazy { computeRelease() }

    private val publicReleaseCheck: Lazy<Boolean> = lazy { computePublicRelease() }

    private val expiryCheck: Lazy<Boolean> = lazy { computeHasExpiry() }

    private val notPublicReleaseCheck: Lazy<Boolean> = lazy { computeNotPublicRelease() }

    private val buildDate: Lazy<Calendar> = lazy { parseBuildDate() }

    private val buildDateString: Lazy<String> = lazy { formatBuildDate() }

    private fun computeExpired(): Boolean =
        isExpiredAfter(AppContext.buildConfig.APP_EXPIRED_IN_DAYS)

    /**
     * A value of 0 or below means the build never expires, and isExpiredAfter then always answers
     * false.
     */
    private fun computeHasExpiry(): Boolean =
        AppContext.buildConfig.APP_EXPIRED_IN_DAYS >= 1

    private fun computeNotPublicRelease(): Boolean =
        !isPublicRelease()

    private fun computePublicRelease(): Boolean =
        isRelease() && !isDebug()

    /**
     * This is a substring test, so a group text containing the label anywhere counts, and several
     * channel flags can be true together.
     */
    private fun computeAlpha(): Boolean =
        containsFlavor { alphaLabel() }

    private fun alphaLabel(): String = "alpha"
    private fun computeBeta(): Boolean =
        containsFlavor { betaLabel() }

    private fun betaLabel(): String = "beta"
    private fun computeDev(): Boolean =
        containsFlavor { devLabel() }

    private fun devLabel(): String = "dev"
    private fun computeStabile(): Boolean =
        containsFlavor { stabileLabel() }

    private fun stabileLabel(): String = "stabile"
    private fun computeDebug(): Boolean =
        matchesBuildType { debugLabel() }

    private fun debugLabel(): String = AppContext.buildConfig.BUILD_TYPE_DEBUG
    private fun computeRelease(): Boolean =
        matchesBuildType { releaseLabel() }

    private fun releaseLabel(): String = AppContext.buildConfig.BUILD_TYPE_RELEASE

    private fun parseBuildDate(): Calendar {
        val calendar: Calendar = DateUtils.getCalendar()
        // BUILD_DATE_TIME is a Long rendered as decimal text, so BUILD_DATE_TIME_FORMAT has to
        // describe that digit string for parse to succeed.
        val date: Date? = SimpleDateFormat(AppContext.buildConfig.BUILD_DATE_TIME_FORMAT).parse(AppContext.buildConfig.BUILD_DATE_TIME.toString())
        calendar.time = date
        return calendar
    }

    private fun formatBuildDate(): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm")
            .format(getBuildDate().time)

    private fun matchesBuildType(f: () -> String): Boolean =
        AppContext.buildConfig.BUILD_TYPE == f()

    // The channel label is looked up inside the application version group.
    private fun containsFlavor(f: () -> String): Boolean =
        AppContext.buildConfig.APPLICATION_VERSION_GROUP.contains(f())

    /**
     * Counts whole days since the build date, truncated by TimeUnit, and expires only when
     * strictly more than blockAfterInDays have passed. For example, with a limit of 30, a build
     * from 31 days and 5 hours ago gives 31 > 30, so true, while 30 days and 23 hours gives 30, so
     * false. It returns false when no expiry is configured, when the limit is 0 or less, or when
     * the build date is not yet past.
     */
    fun isExpiredAfter(blockAfterInDays: Int): Boolean {
        if (hasExpiry() && blockAfterInDays > 0) {
            val today: Calendar = Calendar.getInstance()
            val expiryBase: Calendar = getBuildDate()
            if (today.after(expiryBase)) {
                val diffInMs: Long = today.timeInMillis - expiryBase.timeInMillis
                val diffInDays: Long = TimeUnit.MILLISECONDS.toDays(diffInMs)
                if (diffInDays > blockAfterInDays)
                    return true
            }
        }
        return false
    }

    /**
     * Exact equality against FLAVOR, unlike the substring channel checks on
     * APPLICATION_VERSION_GROUP.
     */
    fun matchesFlavor(f: () -> String): Boolean =
        f() == AppContext.buildConfig.FLAVOR

    fun getBuildDate(): Calendar =
        buildDate.value

    fun getBuildDateString(): String =
        buildDateString.value

    fun isRelease(): Boolean =
        isRelease.value

    fun isDebug(): Boolean =
        AppContext.buildConfig.DEBUG

    fun hasExpiry(): Boolean =
        expiryCheck.value

    fun isNotPublicRelease(): Boolean =
        notPublicReleaseCheck.value

    /**
     * True for every build that is not a public release, and also for public releases that carry
     * an expiry period.
     */
    fun isRestricted(): Boolean =
        isNotPublicRelease() || hasExpiry()

    fun isPublicRelease(): Boolean =
        publicReleaseCheck.value

    //region Flags the screens and helpers read
    val instance: AppConfig
        get() = this

    val versionName: String
        get() = AppContext.buildConfig.VERSION_NAME

    @get:JvmName("debug")
    val isDebug: Boolean
        get() = isDebug()

    val isDebugMode: Boolean
        get() = isDebug()

    val isDevMode: Boolean
        get() = isDevBuild()

    fun isDebugBuild(): Boolean = isDebug()

    fun isDebugEnabled(): Boolean = isDebug()

    fun isLogEnabled(): Boolean = isDebug()

    fun isToastEnabled(): Boolean = isDebug()

    /** Ad placeholders are shown instead of an empty slot only outside public releases. */
    fun isPlaceholderEnabled(): Boolean = isNotPublicRelease()

    fun isDevBuild(): Boolean = isDev.value

    /** The brand's own build is the "dev" channel, which shows the brand name in place of the app's. */
    fun isDefaultBrand(): Boolean = isDevBuild()

    fun isBranded(): Boolean = isDefaultBrand()

    /** The national region is offered by the build of that flavour only. */
    fun isMavVolanVisible(): Boolean = matchesFlavor { "mav" }
    //endregion
}

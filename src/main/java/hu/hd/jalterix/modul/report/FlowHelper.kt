package hu.hd.jalterix.modul.report

import app.crash.CrashReporter
import log.LogFacade

/**
 * The user's flow through the app: the screens shown, the clicks, the actions and the API calls.
 * While the crash flow is on, each step also goes to the crash reports as a breadcrumb, so a
 * crash report tells what led up to it.
 *
 * FlowComparator sorts by sortValue in descending order, because rhs is compared against lhs.
 */
object FlowHelper {
    class FlowComparator<T> : Comparator<T> {
        override fun compare(lhs: T, rhs: T): Int {
            // Throws when either element is null or not a BaseFlow.
            return compareValues(
                (rhs as BaseFlow?)!!.sortValue(),
                (lhs as BaseFlow?)!!.sortValue())
        }
    }

    //region Flow entries
    /** One step of the flow; [sortValue] is when it happened. */
    abstract class BaseFlow(val label: String) {
        private val time: Long = System.currentTimeMillis()

        fun sortValue(): Long = time

        override fun toString(): String = label
    }

    /** A route screen's state: the route and what was selected on it. */
    class GtfsFlow(routeId: Any?, extra: Map<String, String>) : BaseFlow("route $routeId $extra")

    private class StepFlow(label: String) : BaseFlow(label)

    /** The screens, sheets and pages a flow can show. */
    enum class ScreenContent {
        BS_APP_INFO, BS_APP_STATUS_BLOCKED, BS_APP_STATUS_UPDATE_AVAILABLE,
        BS_DOWNLOAD_GTFS_BLOCKED_BY_CONNECTION_SETTINGS, BS_EMAIL_INTENT, BS_FACEBOOK_GROUP,
        BS_FACEBOOK_PAGE, BS_FORCE_DELETE_GTFS, BS_H_CONTACT, BS_H_COVERAGE, BS_H_HIREK, BS_H_HOME,
        BS_H_HOW_IT_WORKS, BS_H_JARATOK, BS_H_KEDVENCEK, BS_H_KERESO, BS_H_KOZELI_JARATOK,
        BS_H_MEGALLOK, BS_H_MEGALLO_CSOPORT, BS_H_MENETBRAND_OWNER, BS_H_MENETBRAND_ROLUNK,
        BS_H_SETTINGS, BS_H_SZOLGALTATO, BS_H_SZOLGALTATOK, BS_H_TELEPULES, BS_H_TELEPULESEK,
        BS_H_UPDATES, BS_IMPRESSUM, BS_INSTAGRAM_INTENT, BS_MORE_OPTIONS, BS_PHONE_INTENT,
        BS_REPAIR_APP, BS_SETTINGS_ANALYTICS_ENABLED, BS_SETTINGS_DOWNLOAD_FORMAT,
        BS_SETTINGS_ENABLED_DOWNLOAD_CONNECTION, BS_SETTINGS_GTFS_CONFIG, BS_SETTINGS_HOME_PAGE,
        BS_SETTINGS_MAP_CAMERA_UX, BS_SETTINGS_NEARBY_STOP_COUNT, BS_SETTINGS_NEARBY_STOP_DISTANCE,
        BS_SETTINGS_ROTATED_DIALOGS, BS_SETTINGS_STORAGE_CHECK, BS_SETTINGS_TIMETABLE_PERIOD,
        BS_SETTINGS_USE_PERSONALIZED_ADS, BS_STOP_MENU, BS_STOP_SELECTOR, BS_TRIP_DETAILS,
        BS_URL_INTENT, F_H_DRAWER, F_H_MAP, F_H_MODAL, PA_AGENCY, PA_DATABASE_CHECKER,
        PA_DEVELOPERS, PA_INDEX_HOME, PA_INDEX_LINES, PA_PROVIDERS, PA_ROUTE_DETAILS,
        PA_ROUTE_DETAILS_FULL_MAP, PA_SETTINGS, PA_SPLASH, PA_TUTORIAL, PF_INDEX_LINES,
        PF_ROUTE_DETAILS_MAP, PF_ROUTE_DETAILS_TABLE, PF_TUTORIAL_INSTALLER, PF_TUTORIAL_WELCOME;
    }

    /** The clicks worth following. */
    enum class ClickType {
        DC_CHECK_DB_DOWNLOAD_REQUEST, DC_CHECK_DB_REFRESH, DC_CHECK_DB_SETTINGS, DISMISS_DIALOG,
        FULL_FINISH_APP, H_AGENCY_ELEMENT_EMAIL, H_AGENCY_ELEMENT_PHONE, H_AGENCY_ELEMENT_WEB,
        H_AGENCY_JARATOK, H_AGENCY_MEGALLOK, H_AGENCY_TELEPULESEK, H_DRAWER_HEADER_CONFIG_CLOSED,
        H_DRAWER_HEADER_CONFIG_OPENED, H_DRAWER_HEADER_CONFIG_REQUESTED, H_MAP_CLICK_LAYER_PLACE,
        H_MAP_CLICK_LAYER_STOP_GROUP, H_MAP_CLICK_MARKER_STOP, H_NEWS_ARTICLE_READ,
        H_NEWS_LOAD_MORE, H_ONE_AGENCY, H_ONE_JARAT, H_ONE_MEGALLO_CSOPORT, H_ONE_TELEPULES,
        H_OWNER_EMAIL, H_OWNER_WEB, H_ROLUNK_EMAIL, H_ROLUNK_WEB, H_TELEPULES_JARATOK,
        H_TELEPULES_MEGALLOK, H_TELEPULES_TERKEPEN, OPEN_EMAIL_APP, OPEN_EXTERNAL_APP,
        OPEN_EXTERNAL_URL, OPEN_NATIVE_PHONE_APP, OPEN_NATIVE_STORE,
        OPEN_NATIVE_STORE_DEVELOPER_DETAILS, RD_DATE_SELECTOR, RD_JUMP_TO_CURENT_POSITION,
        RD_JUMP_TO_DATE, RD_LOAD_MORE_DEPARTURES_AFTER, RD_LOAD_MORE_DEPARTURES_BEFORE,
        RD_RELATED_ROUTE_CLICK, RD_SHOW_ON_FULL_MAP, RD_STOP_LONG_SELECTED, RD_STOP_SELECTED,
        RD_STOP_SELECTOR_DETAILS_MARK_INFO, RD_TOGGLE_DIRECTION_LINES_CLOSING,
        RD_TOGGLE_DIRECTION_LINES_OPENING, RD_TRIP_DETAILS_MARK_INFO, RD_TYPE_GARAGE_SELECTED,
        RD_TYPE_MAIN_SELECTED, RD_TYPE_OTHERS_SELECTED, ROUTE_LINE_SELECTED, ROUTE_TYPE_SELECTED;
    }

    /** The actions, the user's and the app's own. */
    enum class ActionType {
        COPIED_TO_CLIPBOARD, GTFS_AUTO_CHECK_FAILED, GTFS_CHECK_REQUESTED_AUTO,
        GTFS_CHECK_REQUESTED_USER, GTFS_CONFIG_CHANGED, GTFS_DOWNLOAD_FORCE_AUTO,
        GTFS_DOWNLOAD_FORCE_USER, GTFS_DOWNLOAD_REQUESTED_AUTO, GTFS_DOWNLOAD_REQUESTED_USER,
        GTFS_FORCE_DELETED_AUTO, GTFS_FORCE_DELETED_USER, GTFS_REFRESH_AUTO, GTFS_REFRESH_USER,
        GTFS_SELECT_STEP_DIRECTION, GTFS_SELECT_STOP_NEAREST, GTFS_SELECT_STOP_OPPOSITE_SIDE,
        GTFS_SELECT_STOP_START, GTFS_SELECT_STOP_TERMINAL, H_CONTACT_EMAILED,
        H_CONTACT_PREVIEW_CLOSED, H_CONTACT_PREVIEW_OPENED, H_CONTACT_SHARED,
        H_D_DEV_REQUESTED_CRASH, H_D_DEV_REQUESTED_FIREBASE_TOKEN, H_D_DEV_REQUESTED_JARATOK,
        H_D_DEV_REQUESTED_TELEPITO, H_D_DEV_TOOLS_UNLOCKED, H_FAVORITES_DELETED,
        H_FAVORITE_ADDED_BY_USER, H_FAVORITE_REMOVED_BY_SYSTEM, H_MAP_CAMERA_MY_LOCATION_REQUESTED,
        H_MAP_CAMERA_ZOOM_IN, H_MAP_CAMERA_ZOOM_OUT, H_MAP_FAB_PERMISSION_REQUESED,
        H_NEWS_CATEGORIES_CHANGED, H_NEWS_FILTER_CLOSED, H_NEWS_FILTER_OPENED,
        H_NEWS_PLACES_CHANGED, H_POPUP_CLOSED, H_POPUP_OPENED, H_SEARCH_GLOBAL_MODE_REQUESTED,
        H_SEARCH_KEYBOARD_TYPE_INTO_NUMBER, H_SEARCH_KEYBOARD_TYPE_INTO_TEXT,
        H_SETTINGS_INSTALLION_ID_COPIED, H_STATE_OFFLINE, H_STATE_ONLINE, MAP_NAVIGATE,
        RD_DATE_SELECTED, SEARCH_ON_GOOGLE, SETTINGS_UPDATED_USER, T_ELSO_LETOLTES,
        T_IMPRESSZUM_ELFOGADVA, T_JOGOSULTSAG_KERDES, T_TELEPITO_BEFEJEZVE;
    }
    //endregion

    /** The newest steps, at most [MAX_STEPS]. */
    private const val MAX_STEPS = 100
    private val steps = ArrayDeque<BaseFlow>()
    private var crashFlowEnabled = false
    private var crashReportEnabled = false

    val instance: FlowHelper
        get() = this

    fun setCrashFlowEnabled(enabled: Boolean) {
        crashFlowEnabled = enabled
    }

    /** With crash reports on, a session start is reported too, so reports carry whole sessions. */
    fun setCrashReportEnabled(enabled: Boolean) {
        crashReportEnabled = enabled
    }

    fun logFlow(flow: BaseFlow) {
        synchronized(steps) {
            if (steps.size == MAX_STEPS) steps.removeFirst()
            steps.addLast(flow)
        }
        LogFacade.debug({ "Flow" }, { flow.label })
        if (crashFlowEnabled) CrashReporter.log(flow.label)
    }

    private fun step(label: String) = logFlow(StepFlow(label))

    //region Sessions
    /** A new session: the steps of the previous one are dropped. */
    fun start() {
        synchronized(steps) { steps.clear() }
        if (crashReportEnabled) CrashReporter.log("session started")
        step("session started")
    }

    fun startFlow() = start()

    /** The app came back to the foreground. */
    fun refresh() = step("app resumed")
    //endregion

    //region Screens
    fun onScreenResumed(screen: ScreenContent) = step("screen resumed $screen")

    fun onScreenPaused(screen: ScreenContent) = step("screen paused $screen")

    fun screenResumed(screen: ScreenContent) = onScreenResumed(screen)

    fun screenPaused(screen: ScreenContent) = onScreenPaused(screen)

    fun screenStarted(screen: ScreenContent) = step("screen started $screen")

    fun screenStopped(screen: ScreenContent) = step("screen stopped $screen")

    fun trackScreen(screen: ScreenContent) = step("screen shown $screen")

    object Tracker {
        fun startScreen(screen: ScreenContent) = onScreenResumed(screen)

        fun endScreen(screen: ScreenContent) = onScreenPaused(screen)
    }
    //endregion

    //region Clicks and actions
    fun logClick(click: ClickType) = step("click $click")

    fun trackClick(click: ClickType) = logClick(click)

    fun reportClick(click: ClickType) = logClick(click)

    fun logAction(action: ActionType) = step("action $action")

    fun trackAction(action: ActionType) = logAction(action)

    fun log(action: ActionType) = logAction(action)

    object Flow {
        fun trackClick(click: ClickType) = logClick(click)

        fun trackAction(action: ActionType) = logAction(action)
    }
    //endregion

    //region Data
    fun logApiCall(url: String?, result: String) = step("api $url => $result")

    /** A new timetable database was stored, described by [info]. */
    fun recordInfo(info: Any) = step("gtfs info $info")

    fun onGtfsDeleted() = step("gtfs deleted")

    fun timetablePeriodChanged() = step("timetable period changed")
    //endregion
}

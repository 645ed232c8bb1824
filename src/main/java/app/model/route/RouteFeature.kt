/*
 * Describes the features a route can carry, each with a title string resource, an icon drawable
 * resource and an icon padding for each side. Titles and icons are resolved from
 * AppContext.context the first time they are needed and then cached per entry, so that context
 * must be set before getTitle is first called. Entries given one padding number go through the
 * secondary constructor, which uses it for all four sides; entries given none get 14 on every
 * side.
 */
package app.model.route

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.context.AppContext
import hu.hd.jalterix.R
import java.io.Serializable

enum class RouteFeature(@StringRes val titleRes: Int,
                        @DrawableRes val iconRes: Int,
                        val paddingStart: Int = 14,
                        val paddingTop: Int = 14,
                        val paddingEnd: Int = 14,
                        val paddingBottom: Int = 14): Serializable {
    COVID_MASK(R.string.route_feature_name_covid_mask, R.drawable.ic_mask_black, 10),
    LOW_FLOOR(R.string.route_feature_name_low_floor, R.drawable.ic_stepless_black, 13),
    BOARDING_DOOR(R.string.route_feature_name_boarding_door, R.drawable.ic_door_black),
    REAL_TIME_RESULT(R.string.route_feature_name_real_time_result, R.drawable.ic_has_rtr),
    EXACT_SERVICE(R.string.route_feature_name_exact_service, R.drawable.ic_exact_black),
    QUICK_SERVICE(R.string.route_feature_name_quick_service, R.drawable.ic_quick_line),
    LATE_SERVICE(R.string.route_feature_name_late_service, R.drawable.ic_late_black),
    MORNING_SERVICE(R.string.route_feature_name_morning_service, R.drawable.ic_dawn_black, 11),
    DAYTIME_SERVICE(R.string.route_feature_name_daytime_service, R.drawable.ic_day_black),
    NIGHTLY_SERVICE(R.string.route_feature_name_nightly_service, R.drawable.ic_night_black),
    GARAGE_TRIP(R.string.route_feature_name_garage_trip, R.drawable.ic_garage_black),
    WHEEL_CHAIR_ACCESSIBLE(R.string.route_feature_name_wheel_chair_accessible, R.drawable.ic_wheel_chair_black),
    BIKES_ALLOWED(R.string.route_feature_name_bikes_accessible, R.drawable.ic_bike_black),
    SEAT_TICKET_MANDATORY(R.string.route_feature_name_seat_ticket_mandatory, R.drawable.ic_seat_ticket_black, 14),
    GENERAL_TICKET_MANDATORY(R.string.route_feature_name_general_ticket_mandatory, R.drawable.ic_general_ticket_black, 12);

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls load the string once;
     * the cached text is kept for the life of the entry.
     */
    private val lazyTitle: Lazy<String> = lazy {
        loadTitle(this)
    }

    private val lazyIcon: Lazy<Drawable> = lazy {
        loadIcon(this)
    }

    /**
     * With three Int arguments Kotlin picks this constructor over the defaulted primary one. For
     * example, LOW_FLOOR passes 13 and gets padding 13 on every side, while BOARDING_DOOR passes
     * none and keeps 14.
     */
    constructor(title: Int, icon: Int, padding: Int) : this(title, icon, padding, padding, padding, padding) {

    }

    @Suppress("MemberVisibilityCanPrivate")
    companion object {
        private fun loadIcon(routeFeature: RouteFeature): Drawable {
            return AppContext.context.getDrawable(routeFeature.iconRes)
        }

        private fun loadTitle(routeFeature: RouteFeature): String {
            return AppContext.context.getString(routeFeature.titleRes)
        }
    }

    /**
     * The first call reads the string resource, and later calls return the cached value.
     */
    fun getTitle() = lazyTitle.value

}

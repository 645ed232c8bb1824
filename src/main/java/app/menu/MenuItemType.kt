/*
 * Lists every menu entry type and pairs a title string resource with an icon drawable resource.
 * MainMenu keys each item by one of these constants and passes it both to openItem and to the
 * buildMenu callback. Because the enum is Serializable, a constant can be put into Intent extras
 * or a Bundle.
 */
package app.menu

import hu.hd.jalterix.R
import java.io.Serializable

/**
 * nameRes and iconRes are resource ids, not the text or image themselves; they have to be resolved
 * against a context's resources wherever the entry is shown.
 */
enum class MenuItemType(val nameRes: Int, val iconRes: Int) : Serializable {

    // social media
    FACEBOOK(R.string.facebook_menu_title, R.drawable.ic_facebook),
    INSTAGRAM(R.string.instagram_menu_title, R.drawable.ic_instagram),
    FORUM(R.string.forum_menu_title, R.drawable.ic_facebook_group),

    // feedback
    RATE(R.string.rate_menu_title, R.drawable.ic_google_play),
    WEBSITE(R.string.website_menu_title, R.drawable.ic_browser),
    FEEDBACK(R.string.feedback_menu_title, R.drawable.ic_email),

    // main menu items
    SETTINGS(R.string.settings_menu_title, R.drawable.ic_settings),
    UPDATES(R.string.updates_menu_title, R.drawable.ic_update),
    REALTIME(R.string.realtime_menu_title, R.drawable.ic_sign),

    // info
    DEVELOPERS(R.string.developers_menu_title, R.drawable.ic_developers),
    AGENCY(R.string.agency_menu_title, R.drawable.ic_info),
    PLACES(R.string.places_menu_title, R.drawable.ic_place),
    CITIES(R.string.cities_title, R.drawable.ic_cities),
    COVERAGE(R.string.coverage_menu_title, R.drawable.ic_bus_broken),
    HOW_IT_WORKS(R.string.how_it_works_menu_title, R.drawable.ic_how_it_works),
    NEWS(R.string.news_menu_title, R.drawable.ic_news),
    ABOUT_US(R.string.about_us_menu_title, R.drawable.ic_about_us),
    PRIVACY_POLICY(R.string.privacy_policy_title, R.drawable.ic_data_privacy),

    // development items
    LINES_OLD(R.string.jaratok_menu_title, R.drawable.ic_bus),
    TUTORIAL(R.string.tutorial_menu_title, R.drawable.ic_tutorial),
    CRASH_TEST(R.string.crashtest_menu_title, R.drawable.ic_error_fatal),
    EXPORT_GTFS_FILE(R.string.export_gtfs_menu_title, R.drawable.ic_creating),
    FIREBASE_TOKEN(R.string.firebase_token_menu_title, R.drawable.ic_key);
}

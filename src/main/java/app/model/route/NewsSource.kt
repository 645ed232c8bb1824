/*
 * Lists the news feeds, each pairing the name the API uses with a string resource for display;
 * toString returns the API name, so string templates emit that name.
 */
package app.model.route

import androidx.annotation.StringRes
import hu.hd.jalterix.R

enum class NewsSource(val apiName: String, @StringRes val visibleName: Int) {
    MENETBRAND("menetbrand", R.string.news_source_menetbrand),
    GENERAL_NEWS("news", R.string.news_source_general),
    TIMETABLE_NEWS( "timetable_news", R.string.news_source_timetable_news),
    TRAFFIC_NEWS("traffic_news", R.string.news_source_traffic_news);

    companion object {}

    override fun toString(): String {
        return apiName
    }

}

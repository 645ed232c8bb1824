/*
 * Runs text searches over GTFS data off the main thread and hands the combined result to the
 * onResult callback on the main thread. search() cancels queued work and posts a SearchBlock to
 * the search thread after the given delay, where runSearch() queries places, stops, agencies and
 * routes through GtfsDatabaseReader. pendingBlock is shared by both threads. It marks the newest
 * search; a run whose block no longer equals it drops its results. Results are wrapped in
 * SearchResults subclasses that bucket items by match type, and stops are further grouped by place
 * and stop group.
 */
package app.gtfs

import app.threading.ThreadFactoryHolder
import app.data.GtfsDatabaseReader
import android.os.Handler
import android.os.Looper
import android.os.Message
import hu.hd.jalterix.modul.gtfs.model.StopGroup
import hu.hd.jalterix.modul.gtfs.model.StopGroupByPlaceWithStops
import hu.hd.jalterix.modul.gtfs.model.StopGroupWithStops
import hu.hd.jalterix.modul.gtfs.model.search.SearchAgencyResult
import hu.hd.jalterix.modul.gtfs.model.search.SearchPlaceResult
import hu.hd.jalterix.modul.gtfs.model.search.SearchRouteResult
import hu.hd.jalterix.modul.gtfs.model.search.SearchStopResult
import hu.hd.jalterix.modul.gtfs.model.search._base.GtfsSearchResult
import log.LogFacade
import app.search.SearchQuery

/**
 * Adds debounce instruction to Search query.
 */
class GtfsSearchManager(private val onResult: (response: SearchResponse) -> Unit) {
    private val logTag = "GtfsSearch"
    private val debounceDelay = 250
    /**
     * Runs on its own thread; every search message is processed there in posting order, so only
     * one runSearch executes at a time.
     */
    private val searchHandler: Handler = ThreadFactoryHolder.createHandler("search_thread") { m -> handleSearch(m) }
    /**
     * Bound to the main looper so onResult is always invoked on the UI thread.
     */
    private val resultHandler: Handler = Handler(Looper.getMainLooper()) { m -> deliverResult(m) }
    private val repository: GtfsDatabaseReader
        get() = GtfsDatabaseReader
    private var pendingBlock: SearchBlock? = null
    private var lastQuery: SearchQuery? = null

    /**
     * Returning true tells the Handler the message was consumed.
     */
    private fun deliverResult(m: Message): Boolean {
        onResult.invoke(m.obj as SearchResponse)
        return true
    }

    private fun handleSearch(m: Message): Boolean {
        runSearch(m.obj as SearchBlock)
        return true
    }

    private fun runSearch(searchBlock: SearchBlock) {
        // A still-set pendingBlock here means the earlier search was never completed or cleared,
        // so it is logged as cancelled before being replaced.
        pendingBlock?.let { previous ->
            LogFacade.warn(
                { logTag },
                { describeCancel(previous) }
            )
        }
        val searchStart = System.currentTimeMillis()

        /* Create search filter */
        pendingBlock = searchBlock
        val query = SearchQuery.parse(searchBlock.rawText)
        // Null when no place filter was given; otherwise the child place IDs of the given place,
        // used to restrict stops, agencies and routes.
        val allowedPlaces: List<Int>? = searchBlock.placeId?.let {
            repository.getChildPlaceIds(it)
        }

        /* Search places */
        val places: PlaceResults? = if (query.level >= 2 && query.isSearchable && (allowedPlaces?.isEmpty() != false)) {
            PlaceResults(query, repository.searchPlaces(query.text, -1))
        } else {
            null
        }

        /* Search stops */
        val stops: StopResults? = if (query.level >= 3 && query.allowsStops) {
            val data = repository.searchStopsByName(query.text, allowedPlaces)
            // Collects the non-null stop group IDs of the matched stops, sorts them and loads
            // those groups; a null lookup falls back to an empty list.
            StopResults(query, data, repository.getStopGroups(data.mapNotNull { it.stop.stopGroupID }.sorted()) ?: emptyList())
        } else {
            null
        }

        /* Search Agencies */
        val agencies: AgencyResults? = if (query.level >= 2 && query.isSearchable) {
            AgencyResults(query, repository.searchAgencies(query.text, false, allowedPlaces))
        } else {
            null
        }

        // These flags record whether any place or stop matched the text exactly.
        val isPlace = places?.hasType(MatchType.PERFECT_MATCH) == true
        val isStop = stops?.hasType(MatchType.PERFECT_MATCH) == true

        /* Search short name routes */
        val routesByShortName: RouteResults? = repository.searchRoutesByShortName(
            query.text,
            query.level >= 3,
            allowedPlaces,
        )?.let { RouteResults(query, it) }

        /* Search long name routes */
        val routesByLongName: RouteResults? = if (query.level >= 3) {
            repository.searchRoutesByLongName(query.text, true, allowedPlaces)
                ?.let { RouteResults(query, it) }
        } else {
            null
        }

        /* If search canceled or there is new search since, end inner loop */
        if (searchBlock != pendingBlock) {
            return
        }

        /* Elapsed time */
        val elapsedTime = System.currentTimeMillis() - searchStart

        /* Combine search results */
        val response = SearchResponse(
            query = query,
            elapsedTime = elapsedTime,
            isPlace = isPlace,
            isStop = isStop,
            agencies = agencies,
            places = places,
            stops = stops,
            routesByShortName = routesByShortName,
            routesByLongName = routesByLongName
        )

        /* If search canceled or there is new search since, end inner loop */
        if (searchBlock != pendingBlock) {
            return
        }

        /* Last query holder */
        lastQuery = query

        /* Send message to handler */
        val msg = Message.obtain(resultHandler, 0, response)
        resultHandler.sendMessage(msg)

        /* Clear pending search */
        pendingBlock = null

        /* Log search result */
        LogFacade.info({ logTag }, { describeResult(searchBlock, response, elapsedTime) })
    }

    private fun describeResult(
        searchBlock: SearchBlock,
        response: SearchResponse,
        it: Long
    ) = "raw_text => '${searchBlock.rawText}' size => '${response.totalCount}' elapsed_time => '$it'"

    private fun describeCancel(searchBlock: SearchBlock) = "Last search canceled ('${searchBlock.rawText}')"

    /**
     * Clears the pending marker so a running search discards its results, and drops any search
     * still waiting out its delay.
     */
    fun cancelPending() {
        pendingBlock = null
        searchHandler.removeMessages(0)
    }

    /**
     * You can use the last client search result.
     */
    fun needsNewSearch(wizzard: SearchQuery): Boolean {
        // Parses the raw text of the search still in progress, or yields null when none is
        // pending.
        val pending = pendingBlock?.let { block -> SearchQuery.parse(block.rawText) }
        // Returns true whenever no search is pending. It returns false only when a pending search
        // exists and the given query covers it, and lastQuery is non-null and also covered.
        return pending?.let {
            !wizzard.covers(pending)
        } != false || lastQuery?.let {
            !wizzard.covers(it)
        } != false
    }

    fun getLastQuery(): SearchQuery? = lastQuery

    /* Search input event */
    fun search(rawText: String, placeID: Int?, delay: Int) {
        // Each new input supersedes the previous one; with a delay such as 250 ms, only the last
        // keystroke within that window reaches the search thread.
        cancelPending()
        val searchBlock = SearchBlock(rawText, placeID)
        val msg = Message.obtain(searchHandler, 0, searchBlock)
        searchHandler.sendMessageDelayed(msg, delay.toLong())
    }

    /**
     * Container for search result. Wraps original response.
     */
    class SearchResponse(
        val query: SearchQuery,
        val elapsedTime: Long,
        val isPlace: Boolean,
        val isStop: Boolean,
        val agencies: AgencyResults?,
        val places: PlaceResults?,
        val stops: StopResults?,
        val routesByShortName: RouteResults?,
        val routesByLongName: RouteResults?,
    ) {
        override fun toString(): String = query.displayText
        /**
         * Sums the counts of the non-null result sets, e.g. agencies 2, places null, stops 5 and
         * no routes gives 7.
         */
        val totalCount: Int = listOf(
            agencies?.count,
            places?.count,
            stops?.count,
            routesByShortName?.count,
            routesByLongName?.count,
        ).filterNotNull().sum()
        val isEmpty = totalCount == 0
        val hasResults = !isEmpty
    }

    /**
     * Search result container.
     */
    open class SearchResults<T : GtfsSearchResult>(
        searchBy: SearchQuery,
        orderedSourceData: List<T>,
    ) {
        /**
         * Insertion order follows the first occurrence of each match type in the source order.
         */
        private val byType: LinkedHashMap<MatchType, ArrayList<T>> = LinkedHashMap()
        private val nonPerfect: ArrayList<T> = ArrayList()
        val items: List<T> = orderedSourceData
        val count = orderedSourceData.size
        val isEmpty = count <= 0
        val hasResults = !isEmpty
        fun hasType(type: MatchType): Boolean = byType.containsKey(type)
        fun getByType(type: MatchType): List<T>? = byType[type]
        /**
         * Null rather than an empty list when every item was a perfect match.
         */
        val nonPerfectItems: List<T>? get() = nonPerfect.takeIf { it.isNotEmpty() }
        val perfectItems: List<T>? get() = getByType(MatchType.PERFECT_MATCH)

        init {
            for (item in orderedSourceData) {
                // The first true flag wins, so an item flagged both equal and starts-with is a
                // perfect match; an item with no flag set aborts construction.
                val matchType = when {
                    item.meta.isEquals -> MatchType.PERFECT_MATCH
                    item.meta.isStartsWith -> MatchType.STARTS_WITH
                    item.meta.isEndsWith -> MatchType.ENDS_WITH
                    item.meta.isContains -> MatchType.CONTAINS
                    else -> throw RuntimeException("Invalid case")
                }
                val items = byType.getOrPut(matchType) { ArrayList() }
                items.add(item)
                // Every item lands in exactly one type bucket, and also in nonPerfect unless it
                // matched perfectly.
                if (matchType != MatchType.PERFECT_MATCH) {
                    nonPerfect.add(item)
                }
            }
        }
    }

    /* Route search result */
    class RouteResults(
        searchBy: SearchQuery,
        sourceData: List<SearchRouteResult>
    ) : SearchResults<SearchRouteResult>(searchBy, sourceData)

    /* Agency search result */
    class AgencyResults(
        searchBy: SearchQuery,
        sourceData: List<SearchAgencyResult>
    ) : SearchResults<SearchAgencyResult>(searchBy, sourceData)

    /* Place search result */
    class PlaceResults(
        searchBy: SearchQuery,
        sourceData: List<SearchPlaceResult>
    ) : SearchResults<SearchPlaceResult>(searchBy, sourceData)

    /**
     * Stop search result. Splits, then groups results hierarchically by place and stop group.
     */
    class StopResults(
        searchBy: SearchQuery,
        sourceData: List<SearchStopResult>,
        private val stopGroups: List<StopGroup>
    ) : SearchResults<SearchStopResult>(searchBy, sourceData) {
        /**
         * Computed after the superclass init has filled the buckets; stopGroups is a constructor
         * property, so it is already set when groupByPlace reads it.
         */
        private val perfectGroups: List<StopGroupByPlaceWithStops>? = perfectItems?.groupByPlace()
        private val nonPerfectGroups: List<StopGroupByPlaceWithStops>? = nonPerfectItems?.groupByPlace()
        /**
         * Groups stops by place, then by stop group ID within each place. It pairs each ID with
         * the first StopGroup having that groupID and orders places by their parent's sortOrder.
         */
        fun List<SearchStopResult>.groupByPlace(): List<StopGroupByPlaceWithStops> {
            return this
                .groupBy { item ->
                    item.stop.place
                }
                .mapValues { byPlace ->
                    byPlace.value
                        .groupBy { item -> item.stop.stopGroupID }
                        .mapValues { byStopGroup ->
                            StopGroupWithStops(
                                stopGroups.first { group -> group.groupID == byStopGroup.key },
                                byStopGroup.value.map { item -> item.stop },
                            )
                        }
                }
                .map { item -> StopGroupByPlaceWithStops(item.key, item.value.values.toList()) }
                .sortedWith(StopGroupComparator())
        }
        /**
         * Exposes only the non-perfect matches; perfect matches are reached through
         * getPerfectGroups.
         */
        val groups: List<StopGroupByPlaceWithStops>? get() = nonPerfectGroups
        fun getPerfectGroups(): List<StopGroupByPlaceWithStops>? = perfectGroups
        private class StopGroupComparator : Comparator<StopGroupByPlaceWithStops> {
            override fun compare(o: StopGroupByPlaceWithStops, o1: StopGroupByPlaceWithStops): Int
                    = compareValues(o.placeParent.sortOrder, o1.placeParent.sortOrder)
        }
    }

    /* Match type */
    enum class MatchType(private val id: Int) {
        PERFECT_MATCH(10), STARTS_WITH(20), ENDS_WITH(30), CONTAINS(40),
    }

    /**
     * Identity of a queued search; searchId defaults to the creation time in milliseconds.
     */
    private class SearchBlock(
        val rawText: String,
        val placeId: Int?,
        val searchId: Long = System.currentTimeMillis()
    ) {
        /**
         * Equality ignores rawText and placeId, so two blocks equal exactly when their searchId
         * values match.
         */
        override fun equals(other: Any?): Boolean {
            return other is SearchBlock && this.searchId == other.searchId
        }
        override fun hashCode(): Int {
            return rawText.hashCode()
        }
        override fun toString(): String = rawText
    }
}

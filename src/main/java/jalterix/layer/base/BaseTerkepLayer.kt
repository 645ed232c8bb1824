/*
 * Base for a map layer that debounces camera changes and reloads its content from the GTFS reader.
 * It keeps the markers it has drawn in sync with the latest result. Callers attach a map, then set
 * a current config before calling onClear. reload waits briefly, compares the current config with
 * the last loaded one (or the pending one if none has been loaded), and sends the work to
 * onLittleCameraChange or onNewCamera on the Default dispatcher. Subclasses publish results
 * through postNewItems, which changes markers on Main by diffing keys per provider class, and
 * through postSourceChanged and postSearchCallback.
 */
package jalterix.layer.base

import androidx.core.graphics.ColorUtils
import androidx.collection.ArrayMap
import app.coroutine.CoroutineLauncher
import app.agency.AgencyCollection
import app.agency.NullableIdSet
import app.data.GtfsDatabaseReader
import app.extension.ProviderBase
import app.map3.MapExtension
import app.maps.MapProvider
import app.model.SerializableBase
import app.runtime.AppConfig
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.StopGroupWithStops
import hu.hd.sdk.startalizer.exception._base.StartalizerNullPointerException
import hu.hd.sdk.startalizer.exception._base.StartalizerRuntimeException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import log.LogFacade
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.math.roundToInt
import kotlin.reflect.KClass

abstract class BaseTerkepLayer<S : SerializableBase> {

    companion object {
        /**
         * Each target's level is its ordinal plus one, so CALCULATOR_RADIUS is 1 and STOP is 4.
         */
        enum class SearchTarget {
            CALCULATOR_RADIUS,
            PLACE,
            STOP_GROUP,
            STOP;

            val level: Float = (ordinal + 1).toFloat()
        }
    }

    /**
     * A map a hozzá kapcsolódó minden olyan információ szükséges a betöltéshez, amit a felhasználó
     * mozgat a map felett (ezen keresztül terjedjen a Fragment felé).
     */
    data class MapConfig(
        val radiusInKm: Float,
        val center: Pair<Double, Double>,
        val zoom: Float,
        val silentRefresh: Boolean = false
    ) {
        /**
         * Built from zoom and center only. Two configs that differ only in radius or silentRefresh
         * share a key.
         */
        val cacheKey = "${zoom}_${center.first}_${center.second}"
    }

    /** A térkép felhasználói interakcióinak elkapására. */
    interface Callback {
        fun onRoutesChanged(routes: NullableIdSet?)
        fun onAgenciesChanged(agencies: AgencyCollection?)
        fun onStopChanged(stop: StopGroupWithStops?)
        fun onPlaceChanged(place: Place?)
    }

    interface DataSource<T : SerializableBase> {
        suspend fun fetch(sourceData: List<T>?)
    }

    /**
     * Wraps one or more items under one ID. It serves as the required tag of clickable map items.
     */
    class ItemGroup<T> {
        val uniqueID: String
        val items: List<T>

        constructor(uniqueID: String, item: T) {
            this.uniqueID = uniqueID
            items = listOf(item)
        }

        constructor(uniqueID: String, items: List<T>) {
            this.uniqueID = uniqueID
            this.items = items
        }

        // nem fordítási időben már nem tudjuk
        @Suppress("UNCHECKED_CAST")
        fun <G> firstItem(): G = items.first() as G
        /**
         * Like firstItem, this throws NoSuchElementException if the group was built from an empty
         * list.
         */
        fun itemClass() = (items.first() as Any)::class
        /**
         * Equality and hash use only uniqueID, so groups with the same ID but different items
         * count as equal.
         */
        override fun equals(other: Any?) = ((other as? ItemGroup<*>)?.uniqueID == uniqueID)
        override fun hashCode() = uniqueID.hashCode()
    }

    protected lateinit var map: MapExtension
    /**
     * Supplied by attachMap together with map. Subclasses read both, so attachMap must run before
     * any load.
     */
    protected lateinit var isShowing: (KClass<out BaseTerkepLayer<*>>) -> Boolean

    private var layerJob: Job? = null
    private var dataSource: DataSource<S>? = null
    private var callback: Callback? = null

    /**
     * The config of the last onNewCamera load. Small changes are measured against it until the
     * next new-camera load.
     */
    private var lastConfig: MapConfig? = null
    /**
     * Used as the comparison base only while lastConfig is still null.
     */
    private var pendingConfig: MapConfig? = null
    private var currentConfig: MapConfig? = null
    private var items: List<S>? = null

    protected val itemsList
        get() = items
    protected val itemLimit = 100

    private val zoomThreshold = 3f
    private val radiusLimit = 75
    private val zoomStep = .25f

    private val TAG = this::class.java.simpleName
    /**
     * Drawn map objects, keyed first by provider class and then by item key. postNewItems diffs
     * against this.
     */
    private val itemCache = ArrayMap<KClass<out ProviderBase>, ArrayMap<String, Any>>()
    private val debugEnabled = AppConfig.isDebug()

    fun attachMap(map: MapExtension, isShowing: (KClass<out BaseTerkepLayer<*>>) -> Boolean) {
        this.map = map
        this.isShowing = isShowing
    }

    open fun onAttach() {
        if (debugEnabled) LogFacade.info({ TAG }) { "onAttach" }
    }

    /**
     * Stops any pending load, then clears markers and source through loadData and forgets configs
     * and listeners. This happens in a new coroutine, so it finishes after onDetach returns.
     */
    open fun onDetach() {
        if (debugEnabled) LogFacade.info({ TAG }) { "onDetach" }
        cancelLayerJob()

        CoroutineLauncher.launch {
            loadData()
            pendingConfig = null
            lastConfig = null
            currentConfig = null
            dataSource = null
            callback = null
        }
    }

    open fun onClear() {
        if (debugEnabled) LogFacade.info({ TAG }) { "onClear" }
        reload()
    }

    /**
     * Each call cancels the previous job, so a burst of calls results in a single load.
     */
    private fun reload() {
        cancelLayerJob()
        layerJob = CoroutineLauncher.launch {
            // Clearing again within 250 ms cancels this job before it loads, so only the last call
            // in a burst runs.
            delay(250) // debounce

            if (layerJob?.isCancelled == true) return@launch

            if (debugEnabled) LogFacade.info({ TAG }) { "Load started" }
            // setCurrentMapConfig must be called before onClear, or this throws.
            val currentConfig = currentConfig!!
            // With no previous load, the pending config is the comparison base. If both are null,
            // every difference below is null and the change counts as a new camera.
            val lastConfig = lastConfig ?: pendingConfig
            val currentZoom = currentConfig.zoom
            val currentLatLng = currentConfig.center
            val currentKey = currentConfig.cacheKey
            val silent = currentConfig.silentRefresh

            val isSameAsLastConfigCache = currentKey == lastConfig?.cacheKey
            // Relative zoom change in percent. For example, 12 to 12.3 gives (1 - 12/12.3) * 100 ≈
            // 2.44, which is below the threshold of 3.
            val lastConfigZoomDiffPercent = lastConfig
                ?.run { 1f - min(zoom, currentZoom) / max(zoom, currentZoom) }
                ?.times(100f)
            // Distance between the old center and the new one, compared with radiusLimit below.
            val lastConfigCenterDiffPercent = lastConfig
                ?.let { c -> with(MapProvider) { c.center.toLocation().distanceFrom(currentLatLng) } }
            val lastConfigRadiusDiff = lastConfig?.radiusInKm?.run { abs(this - currentConfig.radiusInKm) }

            // csak akkor kis változás, ha mindhárom eltérés a küszöb alatt marad
            val isLittleZoomChange = lastConfigZoomDiffPercent != null && lastConfigZoomDiffPercent < zoomThreshold
            val isLittleDragChange = lastConfigCenterDiffPercent != null && lastConfigCenterDiffPercent < radiusLimit
            val isLittleRadiusChange = lastConfigRadiusDiff != null && lastConfigRadiusDiff < zoomStep
            // Any missing difference makes this true, because each small-change flag needs a
            // non-null value.
            val isNewCamera = !(isLittleZoomChange && isLittleDragChange && isLittleRadiusChange)

            // A silent refresh with a base config always takes the small-change path. A small move
            // with a new cache key does too. Everything else, including an unchanged cache key,
            // reloads as a new camera.
            when {
                lastConfig != null && silent -> {
                    if (debugEnabled) LogFacade.info({ TAG }) { "onSilentRefresh" }
                    withContext(Dispatchers.Default) { onLittleCameraChange(currentConfig, lastConfig, GtfsDatabaseReader) }
                }

                !isNewCamera && !isSameAsLastConfigCache -> {
                    if (debugEnabled) LogFacade.info({ TAG }) { "onLittleCameraChange" }
                    // lastConfig is not updated here, so repeated small moves add up against the
                    // same base until one exceeds a threshold.
                    withContext(Dispatchers.Default) { onLittleCameraChange(currentConfig, lastConfig, GtfsDatabaseReader) }
                }

                else -> {
                    if (debugEnabled) LogFacade.info({ TAG }) { "onNewCamera" }
                    withContext(Dispatchers.Default) { onNewCamera(currentConfig, lastConfig, GtfsDatabaseReader) }
                    // Only a new-camera load moves the comparison base forward.
                    this@BaseTerkepLayer.lastConfig = currentConfig
                }
            }

            if (debugEnabled) LogFacade.info({ TAG }) { "Load finished" }
            // Cleared only when the load runs to the end. A cancelled job leaves it to the next
            // reload, which replaces it.
            layerJob = null
        }
    }

    fun cancelLayerJob() {
        layerJob?.let {
            if (debugEnabled) LogFacade.error({ TAG }) { "Last load canceled" }
            it.cancel()
        }
    }


    /**
     * Runs on the Default dispatcher. last may be the pending config or null on the silent path,
     * never on the small-change path.
     */
    protected abstract suspend fun onLittleCameraChange(
        current: MapConfig,
        last: MapConfig?,
        gtfs: GtfsDatabaseReader
    ) // jelen nézet betöltése, nagyítás vagy közelítés
    /**
     * Runs on the Default dispatcher. last is null when neither a loaded nor a pending config
     * exists.
     */
    protected abstract suspend fun onNewCamera(
        current: MapConfig,
        last: MapConfig?,
        gtfs: GtfsDatabaseReader
    ) // ha ráközelítünk vagy elemagnyítunk régi layereknél szükséges lehet
    /**
     * The base version clears every cached marker and sends a null source. onDetach relies on this
     * to empty the layer.
     */
    protected open suspend fun loadData() {
        if (debugEnabled) LogFacade.info({ TAG }) { "clearMapElements" }
        postNewItems(null)
        postSourceChanged(null)
    }

    fun setCurrentMapConfig(mapConfig: MapConfig) {
        currentConfig = mapConfig
    }

    fun setPendingMapConfig(mapConfig: MapConfig?) {
        pendingConfig = mapConfig
    }

    fun setCallbackListener(callback: Callback) {
        this.callback = callback
    }

    @Suppress("UNCHECKED_CAST")
    fun setDataSourceListener(callback: DataSource<out SerializableBase>?) {
        // The cast is unchecked, so a source of another element type fails only when fetch uses
        // the list.
        dataSource = callback as DataSource<S>?
    }

    /**
     * Null or empty input removes the markers of every provider class. Otherwise only keys that
     * disappeared are removed and only new keys are added, so markers whose key stays are not
     * redrawn.
     */
    protected suspend fun postNewItems(newItems: Map<String, ProviderBase>?) {
        return withContext(Dispatchers.Default) {
            // newItems gyakran tartalmaz ugyanolyan objektumokat
            // érdemes kulcs:objektum hozzáadásánál figyelni a kulcs egyezésére
            // ha megegyezik a kulcs egy eleme az új és a legutóbbi lekéréséknek akkor
            // az érték ugyan az is marad
            if (newItems.isNullOrEmpty()) {
                for (key in itemCache.keys) {
                    removeItemsBy(key)
                }
                if (debugEnabled) LogFacade.info({ TAG }) { "Map items cleared" }
            } else {
                // The cache bucket comes from the first value's class. Values of other classes
                // land in that same bucket.
                val itemClass = newItems.values.first()::class // feltételezés, hogy egyforma típusú elemek vannak a newItems-ben
                val oldMapItemsByProviderClass = itemCache.getOrElse(itemClass) {
                    val mapItems = ArrayMap<String, Any>()
                    itemCache[itemClass] = mapItems
                    mapItems
                }

                // Example: old keys {a,b}, new keys {b,c} remove a, add c, and keep b untouched.
                val oldIDS = oldMapItemsByProviderClass.keys.sorted().toSet()
                val newIDS = newItems.keys.sorted().toSet()
                val removeIDS = oldIDS - newIDS
                val addIDS = newIDS - oldIDS

                // Map objects are changed only on Main, while the diffing above runs on Default.
                withContext(Dispatchers.Main) {
                    for (id in removeIDS) {
                        val removeItem = oldMapItemsByProviderClass[id]!!
                        map.removeItem(removeItem)
                        oldMapItemsByProviderClass.remove(id)
                    }

                    for (id in addIDS) {
                        val addItem = newItems[id]!!

                        // A clickable item must carry an ItemGroup tag, otherwise the whole batch
                        // stops with an exception.
                        if (addItem.clickable == true) {
                            if (addItem.tag == null) throw StartalizerNullPointerException("The object tag is mandatory!")
                            if (addItem.tag !is ItemGroup<*>) { throw StartalizerRuntimeException("MapTag only!") }
                        }

                        // The object returned by the map is cached so it can be removed later by
                        // key.
                        val addMapItem = map.addOptions(addItem)!!
                        oldMapItemsByProviderClass[id] = addMapItem
                    }
                }

                if (debugEnabled) LogFacade.info({ TAG }) { "Map items added" }
            }
        }
    }

    /**
     * Runs the block on Main against the listener. Nothing happens if no callback is set or it was
     * cleared on detach.
     */
    protected suspend fun postSearchCallback(d: Callback.() -> Unit) {
        withContext(Dispatchers.Main) { callback?.apply(d) }
    }

    /**
     * items is updated after the data source has fetched the list, so itemsList shows the new list
     * only then.
     */
    protected suspend fun postSourceChanged(d: List<S>?) =
        withContext(Dispatchers.Default) { dataSource?.fetch(d); items = d }

    protected suspend fun removeItemsBy(d: KClass<out ProviderBase>) {
        withContext(Dispatchers.Main) {
            // A provider class that was never posted has no cache entry and is skipped.
            val mapItems = itemCache[d] ?: return@withContext
            for ((_, mapItem) in mapItems) { map.removeItem(mapItem) }
            mapItems.clear()
        }
    }

    /**
     * For example, joinKeyValues(1, "x", 2.5) gives "1_x_2.5".
     */
    protected fun joinKeyValues(vararg values: Any): String = values.joinToString("_")

    // region Util

    // 0..255 lesz, csak nem chaneli, nem értem most miért
    protected fun Int.applyAlpha(alpha: Int): Int {
        // alpha is a percentage scaled to 0..255. For example, 50 gives 127.5, which rounds to
        // 128.
        val setAlpha = round(alpha.toFloat() / 100 * 255.0).roundToInt()

        return ColorUtils.setAlphaComponent(this, setAlpha)
    }

    /**
     * A `source` elemeit `Float` értékekre képzi le. A `keyFetcher` paraméterrel megadható, hogy az egyes elemekhez
     * melyik kulcs tartozzon a visszaadott mapben.
     *
     * Az osztó a `source` méretének 10 többszörösére felfelé kerekített értéke, az elemek 1-től induló sorszámát
     * ezzel osztva kapjuk az egyes `Float` értékeket.
     */
    protected fun <L, A> mapByFraction(source: List<L>, keyFetcher: (L) -> A): Map<A, Float> {
        val out = mutableMapOf<A, Float>()
        val size = source.size.toDouble()
        val base = 10.toDouble()
        // The divisor is the size rounded up to a multiple of ten. For example, 23 items give 30,
        // so values run from 1/30 to 23/30. Items with the same key keep the last value, and an
        // empty list gives an empty map.
        val maxRoundBy = ceil(size / base)

        var code = 0
        for (s in source) {
            out[keyFetcher(s)] = ((++code).toDouble() / (maxRoundBy * base)).toFloat()
        }

        return out.toMap()
    }
    // endregion

    // region ext

    protected fun List<Float>.medianOf(): Float {
        val thisList = this.sorted()
        // For an even count the two middle values are averaged. For example, [1, 3, 5, 7] gives (5
        // + 3) / 2 = 4.
        return if (thisList.size % 2 == 0) {
            ((thisList[thisList.size / 2]) + thisList[((thisList.size - 1) / 2)]) / 2 // " / 2f"?
        } else {
            // For an odd count the middle element is returned. An empty list throws
            // IndexOutOfBoundsException.
            thisList[thisList.size / 2]
        }
    }


    // endregion
}

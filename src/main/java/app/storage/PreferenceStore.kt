/*
 * Wraps one named SharedPreferences file. The typed getters return null for an absent key instead
 * of a default, and objects are stored as JSON strings through one shared Gson. Every write goes
 * through edit. The preferences are looked up from the application context on each access, so a
 * store can be created before the context is needed.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import app.context.AppContext
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import kotlin.reflect.KClass

/**
 * A named key-value store kept in the app's shared preferences, so values outlive the process.
 * Objects are kept as JSON. A missing key reads as null.
 */
class PreferenceStore private constructor(private val name: String) {

    companion object {
        /**
         * One Gson for all stores, built on the first object read or write.
         */
        private val gson by lazy { Gson() }

        fun of(name: String): PreferenceStore = PreferenceStore(name)

        fun create(name: String): PreferenceStore = of(name)

        fun preference(name: String): PreferenceStore = of(name)
    }

    private val preferences: SharedPreferences
        get() = AppContext.context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after a put already sees the value.
     */
    private fun edit(block: SharedPreferences.Editor.() -> Unit) = preferences.edit().apply(block).apply()

    //region Values
    fun putLong(key: String, value: Long) = edit { putLong(key, value) }

    /**
     * contains is checked first because getLong needs a default. A stored 0 reads as 0, and an
     * absent key reads as null.
     */
    fun getLong(key: String): Long? = if (preferences.contains(key)) preferences.getLong(key, 0L) else null

    fun putInt(key: String, value: Int) = edit { putInt(key, value) }

    fun getInt(key: String): Int? = if (preferences.contains(key)) preferences.getInt(key, 0) else null

    fun putBoolean(key: String, value: Boolean) = edit { putBoolean(key, value) }

    fun getBoolean(key: String): Boolean? = if (preferences.contains(key)) preferences.getBoolean(key, false) else null

    fun putString(key: String, value: String) = edit { putString(key, value) }

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putStringSet(key: String, items: Set<String>) = edit { putStringSet(key, items) }

    /**
     * An absent set reads as empty, so callers cannot tell it from a stored empty set.
     */
    fun getStringSet(key: String): Set<String> = preferences.getStringSet(key, null) ?: emptySet()
    //endregion

    //region Objects (JSON)
    fun putObject(key: String, obj: Serializable) = putString(key, gson.toJson(obj))

    /**
     * Gson rebuilds the object as clazz from the stored JSON. Text that is not valid JSON for that
     * class makes fromJson throw.
     */
    fun <T : Serializable> getObject(key: String, clazz: KClass<T>): T? =
        getString(key)?.let { gson.fromJson(it, clazz.java) }

    /** A list stored with [putObject]; empty when nothing is stored. */
    fun <T : Serializable> getObjectList(key: String, clazz: KClass<T>): List<T> =
        getString(key)?.let {
            // The parameterized List type lets Gson build elements of clazz. With a raw List it
            // would produce maps instead.
            gson.fromJson<List<T>>(it, TypeToken.getParameterized(List::class.java, clazz.java).type)
        } ?: emptyList()
    //endregion

    fun removeKey(key: String) = edit { remove(key) }

    fun remove(key: String) = removeKey(key)
}

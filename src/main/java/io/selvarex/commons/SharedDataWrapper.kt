/*
 * Gives a SharedPreferences-style API over a named group whose values are read as text, first from
 * an in-memory cache (SharedDataCacheHelper) and then from a content provider helper, and written
 * through the nested Editor. Every getter follows the same order. With telemetry off it returns
 * the default. With useSharedPrefs set it reads and parses text from a local SharedPreferences
 * file of the same name. Otherwise it goes through readRawValue. A SecurityException falls back to
 * the local file, and a ClassCastException there retries with the typed SharedPreferences getter.
 */
package io.selvarex.commons

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.analytics.core.sharedDataPermissionMissingFailure
import app.logging2.Logger
import app.sync.logFailure
import app.sync.toBoolean

class SharedDataWrapper(
    context: Context,
    prefName: String,
    mode: Int
) {
    private val logTag = "EsperSharedDataWrapper"
    /**
     * Local file with the group's own name, read instead of the provider when useSharedPrefs is
     * set and as the fallback after a SecurityException.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(prefName, mode)

    /**
     * Computed once per instance: true in debug mode or when a boolean flag is set in its own
     * preferences file. Changing that flag later does not affect an existing wrapper.
     */
    private val useSharedPrefs = PrefsHelper.isDebugMode() ||
            context.getSharedPreferences(
                "esper.dpc.forceUseSharedPref",
                mode
            )
                .getBoolean("esper.dpc.forceUseSharedPref", false)

    /**
     * Handed to the Editor as well, so reads and the Editor's clear and remove reach the same
     * provider helper.
     */
    private val contentProviderHelper = EsperSharedDataHelper(context)
    private val dataStore = SharedDataCacheHelper.getInstance(context)

    /**
     * Built on the first edit() call and reused afterwards, so every edit() on one wrapper returns
     * the same Editor.
     */
    private val editorLazy: Editor by lazy { Editor(prefName, context, contentProviderHelper) }

    private val securityErrorMessage = "returned because of security exception: "

    private val prefName = prefName

    /**
     * With telemetry off this reports false even when the key exists locally. The provider path
     * asks contentProviderHelper directly and skips the dataStore cache that the getters read
     * first.
     */
    fun contains(key: String): Boolean {
        return try {
            if (PrefsHelper.isTelemetryEnabled()) {
                if (useSharedPrefs) {
                    logError("contains: returned while migration was in progress:$key")
                    prefs.contains(key)
                } else {
                    contentProviderHelper.containsKey(prefName, key)
                }
            } else {
                false
            }
        } catch (exp: SecurityException) {
            logError("contains: $securityErrorMessage $key", exp)
            prefs.contains(key)
        }
    }

    fun edit(): Editor = getEditor()

    /**
     * With telemetry off, a new empty map is returned rather than the local file's contents.
     */
    fun getAll(): Map<String, *> {
        return try {
            if (PrefsHelper.isTelemetryEnabled()) {
                if (useSharedPrefs) {
                    val value = prefs.all
                    logError("getAll: returned while migration was in progress: key: $value")
                    value
                } else {
                    contentProviderHelper.getAll(prefName)
                }
            } else {
                mutableMapOf()
            }
        } catch (exp: SecurityException) {
            val value = prefs.all
            logError("getAll: $securityErrorMessage value: $value", exp)
            value
        }
    }

    fun getBoolean(key: String): Boolean {
        return getBooleanOrDefault(key, false)
    }

    /**
     * The local file is expected to hold text, so its value is read with getString and parsed. If
     * the key holds a real Boolean, getString throws ClassCastException and the matching catch
     * rereads it with getBoolean. On the provider path, a missing raw value becomes the default's
     * text and parses back to the default.
     */
    fun getBooleanOrDefault(key: String, defaultValue: Boolean): Boolean {
        return try {
            if (PrefsHelper.isTelemetryEnabled()) {
                if (useSharedPrefs) {
                    val value = toBoolean(prefs.getString(key, defaultValue.toString())) ?: defaultValue
                    logError("getBoolean: returned while migration was in progress: key: $key value: $value")
                    value
                } else {
                    getValueOr(key, defaultValue).toBoolean()
                }
            } else {
                defaultValue
            }
        } catch (exp: SecurityException) {
            // A separate ClassCastException catch is needed here, because an exception thrown
            // inside a catch block is not caught by its sibling catches.
            try {
                val value = toBoolean(prefs.getString(key, defaultValue.toString())) ?: defaultValue
                logError("getBoolean: $securityErrorMessage key: $key value: $value", exp)
                value
            } catch (exp: ClassCastException) {
                val value = prefs.getBoolean(key, defaultValue)
                logError("getBoolean: returned while migration was in progress: key: $key value: $value")
                value
            }
        } catch (exp: ClassCastException) {
            val value = prefs.getBoolean(key, defaultValue)
            logError("getBoolean: returned while migration was in progress: key: $key value: $value")
            value
        }
    }

    /**
     * Follows the same order as getBooleanOrDefault. The local branch uses toFloatOrNull, so text
     * such as "abc" returns defaultValue.
     */
    fun getFloat(key: String, defaultValue: Float): Float {
        return try {
            if (PrefsHelper.isTelemetryEnabled()) {
                if (useSharedPrefs) {
                    val value = prefs.getString(key, defaultValue.toString())?.toFloatOrNull() ?: defaultValue
                    logError("getFloat: returned while migration was in progress: key: $key value: $value")
                    value
                } else {
                    getValueOr(key, defaultValue).toFloat()
                }
            } else {
                defaultValue
            }
        } catch (exp: SecurityException) {
            try {
                val value = prefs.getString(key, defaultValue.toString())?.toFloatOrNull() ?: defaultValue
                logError("getFloat: $securityErrorMessage key: $key value: $value", exp)
                value
            } catch (exp: ClassCastException) {
                val value = prefs.getFloat(key, defaultValue)
                logError("getFloat: returned while migration was in progress : key: $key value: $value")
                value
            }
        } catch (exp: ClassCastException) {
            val value = prefs.getFloat(key, defaultValue)
            logError("getFloat: returned while migration was in progress: key: $key value: $value")
            value
        }
    }

    fun getInt(key: String): Int {
        return getIntOrDefault(key, 0)
    }

    /**
     * A cache entry holding 42 comes back from readRawValue as "42" through toString, and toInt
     * returns 42.
     */
    fun getIntOrDefault(key: String, defaultValue: Int): Int {
        return try {
            if (PrefsHelper.isTelemetryEnabled()) {
                if (useSharedPrefs) {
                    val value = prefs.getString(key, defaultValue.toString())?.toIntOrNull() ?: defaultValue
                    logError("getInt: returned while migration was in progress: key : $key value: $value")
                    value
                } else {
                    getValueOr(key, defaultValue).toInt()
                }
            } else {
                defaultValue
            }
        } catch (exp: SecurityException) {
            try {
                val value = prefs.getString(key, defaultValue.toString())?.toIntOrNull() ?: defaultValue
                logError("getInt: $securityErrorMessage key: $key value: $value", exp)
                value
            } catch (exp: ClassCastException) {
                val value = prefs.getInt(key, defaultValue)
                logError("getInt: returned while migration was in progress: key : $key value: $value")
                value
            }
        } catch (exp: ClassCastException) {
            val value = prefs.getInt(key, defaultValue)
            logError("getInt: returned while migration was in progress: key : $key value: $value")
            value
        }
    }

    fun getLong(key: String): Long {
        return getLongOrDefault(key, 0)
    }

    /**
     * getLong(key) passes 0 as the default, so a missing key and a stored 0 look the same to
     * callers.
     */
    fun getLongOrDefault(key: String, defaultValue: Long): Long =
        try {
            if (PrefsHelper.isTelemetryEnabled()) {
                if (useSharedPrefs) {
                    val value = prefs.getString(key, defaultValue.toString())?.toLongOrNull() ?: defaultValue
                    logError("getLong: returned while migration was in progress: key: $key value: $value")
                    value
                } else {
                    getValueOr(key, defaultValue).toLong()
                }
            } else {
                defaultValue
            }
        } catch (exp: SecurityException) {
            try {
                val value = prefs.getString(key, defaultValue.toString())?.toLongOrNull() ?: defaultValue
                logError("getLong: $securityErrorMessage key: $key value: $value", exp)
                value
            } catch (exp: ClassCastException) {
                val value = prefs.getLong(key, defaultValue)
                logError("getLong: returned while migration was in progress: key: $key value: $value")
                value
            }
        } catch (exp: ClassCastException) {
            val value = prefs.getLong(key, defaultValue)
            logError("getLong: returned while migration was in progress: key: $key value: $value")
            value
        }

    /**
     * A null from getStringOrDefault and a missing key both come back as an empty string.
     */
    fun getString(key: String): String {
        return getStringOrDefault(key, "")  ?: ""
    }

    /**
     * Only SecurityException is caught here, and the provider path returns the raw text unparsed.
     * defaultValue is used only when neither the cache nor the provider yields a value.
     */
    fun getStringOrDefault(key: String, defaultValue: String?): String? {
        return try {
            if (PrefsHelper.isTelemetryEnabled()) {
                if (useSharedPrefs) {
                    val value = prefs.getString(key, defaultValue)
                    logError("getString: returned while migration was in progress: key: $key value: $value")
                    value
                } else {
                    readRawValue(key) ?: defaultValue
                }
            } else {
                defaultValue
            }
        } catch (exp: SecurityException) {
            val value = prefs.getString(key, defaultValue)
            logError("getString: $securityErrorMessage key: $key value: $value", exp)
            value
        }
    }

    fun getStringSet(key: String): MutableSet<String> {
        return getStringSetOrDefault(key, mutableSetOf()) ?: mutableSetOf()
    }

    /**
     * Sets travel as bracketed text and are rebuilt by toStringSet. The provider path ignores
     * defaultValue, so a missing key yields an empty set. With telemetry off, defaultValue is
     * returned as given, null included.
     */
    fun getStringSetOrDefault(key: String, defaultValue: MutableSet<String>?): MutableSet<String>? {
        return try {
            if (PrefsHelper.isTelemetryEnabled()) {
                if (useSharedPrefs) {
                    // defaultValue.toString() yields the bracketed form, e.g. "[a, b]", so a
                    // missing key round-trips through toStringSet; a null default is returned as is.
                    val value = prefs.getString(key, defaultValue?.toString())
                    val set = if (value == null) defaultValue else toStringSet(value)
                    logError("getStringSet: $securityErrorMessage key: $key value: $value")
                    set
                } else {
                    val value = readRawValue(key)
                    val set = toStringSet(value)
                    logError("getStringSet: $securityErrorMessage key: $key value: $value")
                    set
                }
            } else {
                defaultValue
            }
        } catch (exp: SecurityException) {
            try {
                val value = prefs.getString(key, defaultValue?.toString())
                val set = if (value == null) defaultValue else toStringSet(value)
                logError("getStringSet: $securityErrorMessage key: $key value: $value", exp)
                set
            } catch (exp: ClassCastException) {
                // Reached when the local file holds a real string set, which getString rejects
                // with ClassCastException.
                val value = prefs.getStringSet(key, defaultValue)
                logError("getStringSet: $securityErrorMessage key: $key value: $value")
                value
            }
        } catch (exp: ClassCastException) {
            val value = prefs.getStringSet(key, defaultValue)
            logError("getStringSet: $securityErrorMessage key: $key value: $value")
            value
        }
    }

    /**
     * Example: "[a, b]" loses every "[" to give "a, b]", then its last character to give "a, b",
     * which splits on commas and trims to {a, b}. "[]" gives an empty set and "[x]" gives {x}.
     * Text without both brackets becomes a one-element set. Null, empty text or any exception
     * gives an empty set.
     */
    private fun toStringSet(value: String?): MutableSet<String> {
        try {
            if (value == null || TextUtils.isEmpty(value))
                return mutableSetOf()

            return if (value.startsWith("[") && value.endsWith("]")) {
                val newValue = value.replace("[", "").replaceRange(value.replace("[", "").length - 1, value.replace("[", "").length,"")
                if (newValue.contains(",")) {
                    newValue.split(",").map { it.trim() }.toMutableSet()
                } else {
                    if (newValue.isEmpty()) mutableSetOf<String>() else mutableSetOf(newValue)
                }
            } else {
                mutableSetOf(value)
            }
        } catch (exp: Exception) {
            Logger.debugWithThrowable(logTag, "convertStringToSet: ", exp)
        }
        return mutableSetOf()
    }

    /**
     * Null or empty raw text becomes the default's string form, so default 5 gives "5" and the
     * caller's toInt returns 5. Non-empty text is passed on as is.
     */
    private fun getValueOr(key: String, defaultValue: Any): String {
        val value = readRawValue(key)
        return if (TextUtils.isEmpty(value)) "$defaultValue" else value!!
    }

    /**
     * The in-memory cache is read first. A null entry, or one whose text is empty, falls through
     * to the provider helper, and a non-null provider answer is put in memory before it is
     * returned. Cache entries become text through toString, so a HashSet held there yields the
     * bracketed form toStringSet parses.
     */
    private fun readRawValue(key: String): String? {
        val value = dataStore.get(prefName, key)
        if (value != null && !TextUtils.isEmpty(value.toString()))
            return value.toString()
        else contentProviderHelper.getValue(prefName, key)
            ?.let { valueFromProvider ->
                dataStore.putInMemory(
                    prefName,
                    key,
                    valueFromProvider
                )
                return valueFromProvider
            }
        return null
    }

    /**
     * Logs only in debug mode or when an exception is passed, so the useSharedPrefs branches stay
     * silent outside debug mode. Each logged message is also reported through logFailure.
     */
    private fun logError(message: String, exp: SecurityException? = null) {
        if (PrefsHelper.isDebugMode() || exp != null){
            logFailure(message, sharedDataPermissionMissingFailure(logTag, "Esper Shared Data Helper", "Shared Preference Backup"))
            Logger.debug(logTag, message)
        }
    }

    private fun getEditor(): Editor = editorLazy

    /**
     * Each change applies only while telemetry is enabled and is dropped otherwise. Puts go to the
     * dataStore cache group for prefName. clear and remove also ask the provider helper to delete,
     * and their empty callbacks ignore the outcome. Every method except putStringWithCallback
     * returns this for chaining.
     */
    class Editor(
        private val prefName: String,
        private val context: Context,
        private val esperSharedDataContentProviderHelper: EsperSharedDataHelper
    ) {
        private val dataStore = SharedDataCacheHelper.getInstance(context)

        private fun putRaw(key: String, value: Any?) {
            dataStore.put(prefName, key, value)
        }

        private fun putRawWithCallback(key: String, value: Any?, callback: UpdateCallback) {
            dataStore.put(prefName, key, value, callback)
        }

        /**
         * The cache group is cleared first, then the provider helper is asked to delete the whole
         * group.
         */
        fun clear(): Editor {
            if (PrefsHelper.isTelemetryEnabled()) {
                dataStore.clear(prefName)
                esperSharedDataContentProviderHelper.deleteGroupAsync(prefName) {}
            }
            return this
        }

        /**
         * Each put is already written when it is made, so commit keeps the prefName group as it
         * is, whatever isWeakRef says; clear() is the call that drops the group.
         */
        fun commit(isWeakRef: Boolean): Editor {
            return this
        }

        fun isEditable() = true

        fun putBoolean(key: String, value: Boolean): Editor {
            if (PrefsHelper.isTelemetryEnabled()) {
                putRaw(key, value)
            }
            return this
        }

        fun putFloat(key: String, value: Float): Editor {
            if (PrefsHelper.isTelemetryEnabled()) {
                putRaw(key, value)
            }
            return this
        }

        fun putInt(key: String, value: Int): Editor {
            if (PrefsHelper.isTelemetryEnabled()) {
                putRaw(key, value)
            }
            return this
        }

        fun putLong(key: String, value: Long): Editor {
            if (PrefsHelper.isTelemetryEnabled()) {
                putRaw(key, value)
            }
            return this
        }

        fun putString(key: String, value: String?): Editor {
            if (PrefsHelper.isTelemetryEnabled()) {
                putRaw(key, value)
            }
            return this
        }

        /**
         * Returns nothing, so it ends a chain. With telemetry off, the callback is not handed to
         * anything.
         */
        fun putStringWithCallback(key: String, value: String?, callback: UpdateCallback) {
            if (PrefsHelper.isTelemetryEnabled()) {
                putRawWithCallback(key, value, callback)
            }
        }

        fun putStringSet(key: String, values: MutableSet<String>?): Editor {
            if (PrefsHelper.isTelemetryEnabled()) {
                // A null or empty set is stored as null. Any other set is copied into a new
                // HashSet, so later changes to the caller's set do not reach the stored value.
                putRaw(key, if (!values.isNullOrEmpty()) HashSet(values) else null)
            }
            return this
        }

        /**
         * Drops the key from the cache, then asks the provider helper to delete it too.
         */
        fun remove(key: String): Editor {
            if (PrefsHelper.isTelemetryEnabled()) {
                dataStore.remove(prefName, key)
                esperSharedDataContentProviderHelper.deleteById(prefName, key) {}
            }
            return this
        }
    }
}

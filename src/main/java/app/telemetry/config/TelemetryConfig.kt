/*
 * Serves telemetry settings from a remote config manager, each read under a dotted key that
 * buildKey builds. remoteConfig stays null until init runs, so before then most getters return
 * their hard-coded default; after init the same default is passed to the manager for unset keys.
 * The ConfigProvider overrides take raw keys instead and prefer a manager looked up from the given
 * Context. The list getters split comma-separated strings, and buildTopic joins the topic strings.
 */
package app.telemetry.config

import android.content.Context
import app.analytics.core.ConfigProvider
import app.logging2.Logger
import remoteconfig.RemoteManager
import io.esper.analytics.db.EventCounter
import io.esper.telemetry.init.TelemetryManager
import io.selvarex.commons.eventdb.EventEntityDbAccessor
import java.util.concurrent.TimeUnit

object TelemetryConfig : ConfigProvider {

    /**
     * Set only by init; every getter reads it again on each call.
     */
    private var remoteConfig: RemoteManager? = null

    fun init(context: Context) {
        remoteConfig = RemoteManager.getInstance(context)
    }

    // Null parts are skipped, so a missing data-type gives "esper.telemetry.<key>"
    private fun buildKey(dataType: String?, key: String): String {
        // Example: buildKey("accessibility", "enable") joins the prefix, accessibility and enable
        // with dots.
        return listOfNotNull("esper.telemetry", dataType, key).joinToString(".")
    }

    /**
     * One hour when unset; it is also the fallback for any data type without a fixed default.
     */
    val defaultUpdateInterval: Long
        get() = remoteConfig?.getLong(buildKey(null, "UpdateInterval"), TimeUnit.HOURS.toMillis(1L)) ?: TimeUnit.HOURS.toMillis(1L)

    /* Returns the default interval for a data-type, falling back to the configured default update interval */
    private fun getDefaultIntervalFor(dataType: String): Long {
        // A remote value still wins over these defaults in getUpdateInterval.
        return when (dataType) {
            "accessibility" -> TimeUnit.HOURS.toMillis(6L)
            "app_data_usage" -> TimeUnit.DAYS.toMillis(1L)
            else -> defaultUpdateInterval
        }
    }

    fun isEnabledFor(dataType: String): Boolean {
        // Defaults to true, so a data type stays enabled unless the remote value turns it off.
        return remoteConfig?.getBoolean(buildKey(dataType, "enable"), true) ?: true
    }

    fun getPrioritiesFor(dataType: Int): List<Int>? {
        // The key holds the number alone, with no data-type part. Entries that are not integers
        // are dropped, so "1,x,3" gives [1, 3]. The result is null before init or when no string
        // comes back.
        return remoteConfig?.getString(buildKey(null, dataType.toString()))?.let { prioritiesCSV ->
            prioritiesCSV.split(",").mapNotNull { it.toIntOrNull() }
        }
    }

    val allPriorities: List<Int>
        get() {
            val fallbackDefaultPriorities = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10)

            // The fallback list is used only when the string is null; an empty string gives an
            // empty list instead.
            val prioritiesCSV = remoteConfig?.getString(buildKey(null, "allPriorities"))
            return prioritiesCSV?.split(",")?.mapNotNull { it.toIntOrNull() }
                ?: fallbackDefaultPriorities
        }

    fun getUpdateInterval(dataType: String): Long {
        // Example: for app_data_usage an unset remote value gives one day, and for an unlisted
        // type the default update interval.
        return remoteConfig?.getLong(buildKey(dataType, "UpdateInterval"), getDefaultIntervalFor(dataType)) ?: getDefaultIntervalFor(dataType)
    }

    val internalStorageThreshold: Int
        get() = remoteConfig?.getInt(buildKey(null, "InternalStorageThreshold"), 10) ?: 10


    val syncItemsPerPacketThreshold: Int
        get() = remoteConfig?.getInt(buildKey(null, "SyncItemsPerPacketThreshold"), 25) ?: 25

    val actRegThreshold: Int
        get() = remoteConfig?.getInt(buildKey("activity_recognition", "ActRegQualificationThreshold"), 80) ?: 80

    val appStatsInterval: Long
        get() = remoteConfig?.getLong(buildKey("app_usage_stats", "AppStatsUpdateInterval"), TimeUnit.MINUTES.toMillis(2L)) ?: TimeUnit.MINUTES.toMillis(2L)

    val accessibilityInterval: Long
        get() = remoteConfig?.getLong(buildKey("accessibility", "Accessibility_data_collection_interval"), TimeUnit.HOURS.toMillis(6L)) ?: TimeUnit.HOURS.toMillis(6L)

    val backoffInterval: Long
        get() = remoteConfig?.getLong(buildKey(null, "BackOffExponent"), TimeUnit.MINUTES.toMillis(5L)) ?: TimeUnit.MINUTES.toMillis(5L)

    val groupSyncInterval: Long
        get() = remoteConfig?.getLong(buildKey(null, "groupSyncInterval"), TimeUnit.HOURS.toMillis(1L)) ?: TimeUnit.HOURS.toMillis(1L)

    val hourOfDay: Int
        get() = remoteConfig?.getInt(buildKey("app_data_usage", "hourOfDay"), 1) ?: 1

    fun isUpdateIrrespective(dataType: String, defaultVal: Boolean): Boolean {
        // The caller chooses the default, which is used both for an unset key and before init.
        return remoteConfig?.getBoolean(buildKey(dataType, "updateIrrespective"), defaultVal) ?: defaultVal
    }

    /**
     * Only a data provider that reports the production channel selects the first URL; a null
     * provider or any other channel gives the second.
     */
    private val defaultMqttUrl: String
        get() = if (TelemetryManager.getDataProvider()?.isReleaseChannelProd() == true) {
            "tcp://mqtt-telemetry-prod.broker.example"
        } else {
            "tcp://mqtt-k8s-dev.broker.example:1883"
        }

    val mqttUrl: String
        get() {
            // The default is worked out again on every read, so it follows the provider's current
            // channel.
            return remoteConfig?.getStringWithDefault(buildKey(null, "mqttUrl"), defaultMqttUrl) ?: defaultMqttUrl
        }

    private val baseTopic: String
        get() = remoteConfig?.getStringWithDefault(buildKey(null, "base_topic"), "esper/telemetry/v2/device") ?: "esper/telemetry/v2/device"

    val customTopic: String
        get() = remoteConfig?.getStringWithDefault(buildKey(null, "custom_topic"), "custom") ?: "custom"

    val systemTopic: String
        get() = remoteConfig?.getStringWithDefault(buildKey(null, "system_topic"), "system") ?: "system"

    val dpcTopic: String
        get() = remoteConfig?.getStringWithDefault(buildKey(null, "dpc_topic"), "dpc") ?: "dpc"

    /**
     * Example: a topic containing "system" gives the base topic, a slash, then the system topic
     * value.
     */
    fun buildTopic(topic: String): String {
        val topicBuilder = StringBuilder("$baseTopic/")
        val subTopicPart = when {
            // "system" is checked before "dpc", so a topic that contains both maps to the system
            // topic.
            topic.contains("system") -> systemTopic
            topic.contains("dpc") -> dpcTopic
            else -> customTopic
        }
        topicBuilder.append(subTopicPart)
        return topicBuilder.toString()
    }

    fun isGroupDetailsEnabled(): Boolean = remoteConfig?.getBoolean(buildKey(null, "enableSendGroupDetails"), true) ?: true

    fun isTelemetryEnabled(): Boolean {
        // Logs the manager and the raw value, which is null before init, and then defaults to
        // enabled.
        val enabled =  remoteConfig?.getBoolean(buildKey(null, "enable"), true)
        Logger.debug("TelemetryConfig", "isTelemetryEnabled :: remote config - " + remoteConfig + " & returned value - " + enabled)
        return enabled ?: true
    }
    fun isTelemetryDisabledViaSdk():Boolean{
        // Defaults to false, so the SDK switch is off unless the remote value sets it.
        return remoteConfig?.getBoolean(buildKey(null,"disableTelemetryViaSdk"),false)?:false
    }

    override fun getDatabase(context: Context): EventCounter {
        // Builds a new accessor on each call.
        return EventEntityDbAccessor(context)
    }

    fun getLabels(dataType: String): List<String>? {
        // No trimming: "a, b" gives "a" and " b", and an empty string gives a single empty label;
        // the result is null before init.
        return remoteConfig?.getString(buildKey(dataType, "labels"))?.let { labelCSV ->
            labelCSV.split(",")
        }
    }

    override fun getLong(context: Context?, key: String, defaultValue: Long): Long {
        // With a Context, the manager is looked up directly, so this works without init. Without
        // one, the stored manager is used, then the default. The key is used raw, with no buildKey
        // prefix.
        return context?.let {
            RemoteManager.getInstance(it).getLong(key, defaultValue)
        } ?: (remoteConfig?.getLong(key, defaultValue) ?: defaultValue)
    }

    override fun getBoolean(context: Context?, key: String, defaultValue: Boolean): Boolean {
        // Same lookup order as getLong.
        return context?.let {
            RemoteManager.getInstance(it).getBoolean(key, defaultValue)
        } ?: (remoteConfig?.getBoolean(key, defaultValue) ?: defaultValue)
    }

    override fun getInt(context: Context?, key: String, defaultValue: Int): Int {
        // Same lookup order as getLong.
        return context?.let {
            RemoteManager.getInstance(it).getInt(key, defaultValue)
        } ?: (remoteConfig?.getInt(key, defaultValue) ?: defaultValue)
    }

    override fun getString(context: Context?, key: String, default: String): String {
        // Same lookup order as getLong, using the string-with-default read.
        return context?.let {
            RemoteManager.getInstance(it).getStringWithDefault(key, default)
        } ?: (remoteConfig?.getStringWithDefault(key, default) ?: default)
    }
}

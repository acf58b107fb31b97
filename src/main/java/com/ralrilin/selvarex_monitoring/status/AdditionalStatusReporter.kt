/*
 * Records status updates published on the event bus into the device status database. reportAll
 * subscribes one consumer per status topic, and each consumer carries the type code for its topic:
 * 1 application, 2 system, 3 security, 4 custom settings, 5 call restrictions. A consumer accepts
 * only Pair events whose first item is a String and whose second is non-null. It passes them to
 * saveEntry, which runs the insert as a StatusSaveTask through ExecutorUtils.runDefault rather
 * than inside the consumer.
 */
package com.ralrilin.selvarex_monitoring.status

import android.content.Context
import com.ralrilin.observer.EventBus
import com.ralrilin.selvarex_monitoring.db.DeviceStatusDatabaseFactory
import com.ralrilin.elrarex.utils.ExecutorUtils
import io.selvarex.commons.models.DeviceStatusMapper
import io.reactivex.rxjava3.functions.Consumer

object AdditionalStatusReporter {
    @JvmField
    val instance = this


    // Saves only events that carry a String key and a non-null value
    private class StatusResultConsumer<T>(private val type: Int, private val context: Context) :
        Consumer<Any> {
            override fun accept(o: Any) {
                if (o is Pair<*, *>) {
                    if (o.first is String && o.second != null) {
                        // The cast is unchecked, but the checks above proved the first item is a
                        // String; the second stays typed Any?.
                        saveEntry(type, context, o as Pair<String, Any?>)
                    }
                }
            }
        }

    private class StatusSaveTask(private val context: Context,
                                 private val type: Int,
                                 private val data: Pair<String, Any?>) : Runnable {
        override fun run() {
            // One event becomes one entity and one insertStatus call, tagged with the type
            // captured when the consumer was created.
            DeviceStatusDatabaseFactory.getStatusDao(context)
                .insertStatus(DeviceStatusMapper.toEntity(type, data))
        }
    }

    private fun saveEntry(type: Int, context: Context, data: Pair<String, Any?>) {
        ExecutorUtils.runDefault(StatusSaveTask(context, type, data))
    }

    private fun createConsumer(type: Int, context: Context) : Consumer<Any> {
        return StatusResultConsumer<Any>(type, context)
    }

    private fun sendApplicationStatus(context: Context) {
        EventBus.subscribe("APPLICATION_STATUS", this, createConsumer(1, context), false)
    }

    private fun sendSystemStatus(context: Context) {
        EventBus.subscribe("SYSTEM_STATUS", this, createConsumer(2, context), false)
    }

    private fun sendSecurityStatus(context: Context) {
        EventBus.subscribe("SECURITY_STATUS", this, createConsumer(3, context), false)
    }

    private fun sendCustomSettingsStatus(context: Context) {
        EventBus.subscribe("CUSTOM_SETTINGS_STATUS", this, createConsumer(4, context), false)
    }

    private fun sendCallRestrictionsStatus(context: Context) {
        EventBus.subscribe("CALL_RESTRICTIONS_STATUS", this, createConsumer(5, context), false)
    }


    /**
     * Each call subscribes five consumers, one per topic, all with this object as the subscriber.
     */
    fun reportAll(context: Context) {
        sendApplicationStatus(context)
        sendSystemStatus(context)
        sendSecurityStatus(context)
        sendCustomSettingsStatus(context)
        sendCallRestrictionsStatus(context)
    }
}

/*
 * Supplies a fixed list of four tasks through the TaskProvider contract, in the order they are
 * listed.
 */
package com.ralrilin.defaultactions

import com.ralrilin.task.Task
import com.ralrilin.task.foundation.FoundationDeviceModelIdUploadTask
import com.ralrilin.task.heartbeat.HeartbeatTask
import com.ralrilin.task.executor.mqtt.MqttEndpointChangeCheckTask
import com.ralrilin.task.executor.suspension.SuspendUpdateCheckTask
import com.ralrilin.task.processor.provider.TaskProvider

class DefaultActionProvider : TaskProvider {
    /**
     * The list is built on first access and then kept, so every getTasks call returns the same
     * list instance.
     */
    private val actions: List<Task> by lazy {
        listOf(
            HeartbeatTask,
            MqttEndpointChangeCheckTask,
            SuspendUpdateCheckTask,
            FoundationDeviceModelIdUploadTask
        )
    }

    override fun getTasks(): List<Task> {
        return actions
    }
}

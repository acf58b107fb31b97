package app.logging

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Messenger
import app.logging.callback.LogCallback
import io.esper.logger.models.Log
import java.io.File

/**
 * Client side of MessengerService for log lines: sends each line, the retention threshold, and
 * flush and archive requests, whose replies (IsSuccess, Reason) come back to the given callback.
 */
object LoggerClient : ServiceChannel(176, "MessageToBeLogged", 177, "MessagesToBeLogged") {
    private var threshold: Long? = null
    private val replyHandler: Handler by lazy {
        Handler(HandlerThread("LoggerClientReplies").apply { start() }.looper)
    }

    fun bindMessenger(packageName: String, context: Context) {
        bindService(packageName, context)
    }

    fun logMessage(log: Log, context: Context) {
        sendItem(log, context)
    }

    /**
     * Kept until the service is bound, then sent (again after each reconnect).
     */
    @Synchronized
    fun setLogThreshold(days: Long) {
        threshold = days
        sendThreshold()
    }

    override fun onConnected() {
        sendThreshold()
    }

    private fun sendThreshold() {
        val days = threshold ?: return
        send(Message.obtain(null, 180).apply { data = Bundle().apply { putLong("LogThreshold", days) } })
    }

    fun flush(callback: LogCallback, context: Context) {
        request(Message.obtain(null, 179), callback)
    }

    fun archiveLogs(outputFilePath: String, callback: LogCallback, context: Context) {
        request(Message.obtain(null, 178).apply {
            data = Bundle().apply { putString("ArchiveFilePath", outputFilePath) }
        }, callback)
    }

    /**
     * Deletes every log file and archive in the logs folder; used when the stored logs can no
     * longer be optimized. True when every file was deleted.
     */
    fun clearAllLogs(context: Context): Boolean {
        return File(context.filesDir, "Logs").listFiles()?.map { it.delete() }?.all { it } ?: true
    }

    private fun request(message: Message, callback: LogCallback) {
        message.replyTo = Messenger(object : Handler(replyHandler.looper) {
            override fun handleMessage(msg: Message) {
                callback.onResult(msg.data.getBoolean("IsSuccess"), msg.data.getString("Reason"))
            }
        })
        if (!send(message)) {
            callback.onResult(false, "logger service not bound")
        }
    }
}

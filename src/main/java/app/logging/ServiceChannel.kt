package app.logging

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import android.os.RemoteException

/**
 * Binds the persistent logger's MessengerService and sends it parcelable items, one per message
 * (singleWhat, singleKey). Items given before the bind completes are kept, at most MAX_PENDING,
 * and sent as one batch message (batchWhat, batchKey) once connected.
 */
open class ServiceChannel(
    private val singleWhat: Int, private val singleKey: String,
    private val batchWhat: Int, private val batchKey: String
) {
    private val pending = ArrayList<Parcelable>()
    @Volatile
    var service: Messenger? = null
        private set
    private var bound = false
    private var packageName: String? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            synchronized(this@ServiceChannel) {
                service = binder?.let { Messenger(it) }
                // A refused bind (no binder) is retried with the next item.
                if (service == null) {
                    bound = false
                    return
                }
                if (pending.isNotEmpty()) {
                    val sent = send(Message.obtain(null, batchWhat).apply {
                        data = Bundle().apply { putParcelableArrayList(batchKey, ArrayList(pending)) }
                    })
                    if (sent) pending.clear()
                }
                onConnected()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            synchronized(this@ServiceChannel) {
                service = null
                bound = false
            }
        }
    }

    protected open fun onConnected() {}

    @Synchronized
    fun bindService(packageName: String, context: Context) {
        this.packageName = packageName
        if (bound) return
        val intent = Intent().setComponent(ComponentName(packageName, SERVICE_CLASS))
        bound = context.applicationContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    @Synchronized
    protected fun sendItem(item: Parcelable, context: Context) {
        if (service == null) {
            if (pending.size >= MAX_PENDING) pending.removeAt(0)
            pending.add(item)
            bindService(packageName ?: context.packageName, context)
            return
        }
        send(Message.obtain(null, singleWhat).apply { data = Bundle().apply { putParcelable(singleKey, item) } })
    }

    /**
     * Returns false when the service is not bound or the send failed.
     */
    protected fun send(message: Message): Boolean {
        val messenger = service ?: return false
        return try {
            messenger.send(message)
            true
        } catch (e: RemoteException) {
            service = null
            bound = false
            false
        }
    }

    companion object {
        const val SERVICE_CLASS = "io.esper.persistentlogger.messenger.MessengerService"
        const val MAX_PENDING = 500
    }
}

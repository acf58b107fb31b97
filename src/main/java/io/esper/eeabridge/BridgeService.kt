/*
 * Exposes the stored location to bound clients through a binder built on EeaDpcBridge.Stub. Each
 * getter reads LocationStore when it is called, so clients always see whatever the store holds at
 * that moment.
 */
package io.esper.eeabridge

import android.content.Intent
import android.os.IBinder
import app.bridge.EeaDpcBridge
import io.selvarex.commons.BaseService

class BridgeService : BaseService() {

    private val binder: BridgeBinder

    init {
        binder = BridgeBinder()
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    class BridgeBinder : EeaDpcBridge.Stub() {

        private val version: Int

        init {
            version = 1
        }

        /**
         * Each field is a separate preference read, so the four values are not taken as one atomic
         * snapshot.
         */
        override fun getBridge(): LocationData {
            return LocationData(
                    LocationStore.latitude,
                    LocationStore.longitude,
                    LocationStore.locationAccuracy,
                    LocationStore.locationProvider)
        }

        override fun getVersionName(): String? {
            return LocationStore.monitoringEndpoint
        }

        override fun getVersionCode(): Int {
            return version
        }

        override fun getTimestamp(): Long {
            return LocationStore.timestamp
        }
    }
}

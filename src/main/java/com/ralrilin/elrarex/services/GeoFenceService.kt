/*
 * Listens for local "geofence_location_broadcast" intents and checks each reported point with
 * GeofenceManager.locationChecker, then sets an InsideState or OutsideState on a
 * GeofenceStateManager. onCreate builds the state manager, two preference stores and the receiver,
 * then registers the receiver. Every onStartCommand may first call stopGeofenceMonitoring when
 * "stop_geofence" is true. It then queues onServiceStop, which stops LocationUpdateService after
 * 10 s and restarts it after 20 s with a 180000 ms interval. stopGeofenceMonitoring stops
 * LocationUpdateService, restarts it 5 s later with the default poll interval and stops this
 * service. releaseResources unregisters the receiver and then runs that same stop path.
 */
package com.ralrilin.elrarex.services

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import app.logging2.Logger
import com.ralrilin.selvarex_monitoring.services.LocationUpdateService
import com.ralrilin.elrarex.manager.GeofenceManager
import com.ralrilin.elrarex.manager.GeofenceStateManager
import com.ralrilin.elrarex.manager.InsideState
import com.ralrilin.elrarex.manager.OutsideState
import com.ralrilin.elrarex.utils.ExecutorUtils
import io.selvarex.commons.BaseReceiver
import io.selvarex.commons.BaseService
import io.selvarex.commons.CommonConstants
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.SharedDataWrapper

class GeoFenceService : BaseService() {
    private lateinit var geofenceStateManager: GeofenceStateManager
    private lateinit var geofencePrefs: SharedDataWrapper
    private lateinit var locationPrefs: SharedDataWrapper
    /**
     * Assigned in onCreate. releaseResources unregisters it, so it relies on onCreate having run,
     * or the lateinit access throws.
     */
    private lateinit var locationReceiver: BaseReceiver

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


    override fun onCreate() {
        super.onCreate()

        geofenceStateManager = GeofenceStateManager(applicationContext)
        // Holds the stored geofence centre as strings and the radius as a float, which
        // onStartCommand reads.
        geofencePrefs = PrefsHelper.getPreferences(this, "geofence_state_pref", Context.MODE_PRIVATE)
        // Shared with the location side: the stop and restart paths write
        // "location_update_interval" here.
        locationPrefs = PrefsHelper.getPreferences(this, "location_data", Context.MODE_PRIVATE)

        locationReceiver = object: BaseReceiver(applicationContext) {
            override fun getIntentFilter(): IntentFilter {
                return IntentFilter("geofence_location_broadcast")
            }

            override fun onReceiveInBackground(
                context: Context?,
                intent: Intent?
            ) {
                super.onReceiveInBackground(context, intent)
                val tag = "onCreate"
                Logger.error(TAG, "$tag: Receiving location update")

                // A null intent or a missing extra falls back to 0.0, so a broadcast without
                // coordinates is tested as the point (0, 0).
                val latitude =  intent?.getDoubleExtra("geofence_latitude", 0.0) ?: 0.0
                val longitude = intent?.getDoubleExtra("geofence_longitude", 0.0) ?: 0.0
                val accuracy = intent?.getFloatExtra("geofence_accuracy", 0.0F) ?: 0.0f
                // isWithinGeofence is given longitude first, then latitude.
                if (GeofenceManager.locationChecker.isWithinGeofence(longitude, latitude)) {
                    Logger.debug(TAG, "$tag: Inside Geofence")
                    geofenceStateManager.updateState(InsideState())
                } else {
                    Logger.debug(TAG, "$tag: Outside Geofence")
                    geofenceStateManager.updateState(OutsideState())
                }

                Logger.debug(TAG, "$tag: Latitude: $longitude, Longitude: $latitude, Accuracy:$accuracy")
            }
        }

        startLocationReceiver()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        Logger.debug(TAG, "onStartCommand")

        intent?.let {
            // The extra defaults to false, so an intent without it, including a redelivered start,
            // does not stop monitoring.
            val shouldStopMonitoring = it.getBooleanExtra("stop_geofence", false);
            if (shouldStopMonitoring) {
                stopGeofenceMonitoring()
            }
            val latitude: Double = geofencePrefs.getStringOrDefault("geofence_latitude", "0")?.toDouble() ?: 0.0
            val longitude: Double = geofencePrefs.getStringOrDefault("geofence_longitude", "0")?.toDouble() ?: 0.0
            val radius: Float = geofencePrefs.getFloat("geofence_radius", 0.0F)
        }

        // This runs whether or not an intent arrived, so every start command schedules the
        // stop-and-restart cycle in onServiceStop.
        ExecutorUtils.runDefault(InvokeRunnable { onServiceStop() })
        // START_STICKY asks the system to recreate the service after it is killed. On that restart
        // onStartCommand gets a null intent, which skips the let block.
        return START_STICKY
    }

    private fun startLocationReceiver() {
        val tag = "startLocationReceiver"

        val mCurrentThread = Thread.currentThread()
        Logger.debug(TAG, "$tag: Registering location broadcasts: thread name: ${mCurrentThread.name}")

        // This is the only registration, made once per service instance from onCreate.
        // releaseResources undoes it with unregisterLocal.
        locationReceiver.registerLocal()
    }

    private fun stopGeofenceMonitoring() {
        // The whole body runs through ExecutorUtils, so the caller returns before the location
        // service is stopped.
        ExecutorUtils.runDefault {
            val tag = "stopGeofenceMonitoring"
            val locationIntent = Intent(applicationContext, LocationUpdateService::class.java)

            val mCurrentThread = Thread.currentThread()
            Logger.debug(TAG, "$tag: Stopped Location service: threadName: ${mCurrentThread.name}")
            stopService(locationIntent)

            locationPrefs.edit()
                .putLong(
                    "location_update_interval",
                    CommonConstants.defaultPollIntervalMillis
                )
            // The extra is set on the same intent object that the delayed start uses. The
            // restarted LocationUpdateService therefore receives the default poll interval.
            locationIntent.putExtra("LocationUpdateInterval", CommonConstants.defaultPollIntervalMillis)

            // LocationUpdateService stays stopped for 5000 ms before it is started again.
            ExecutorUtils.scheduleDelayed({
                Logger.debug(TAG, "$tag: Restarting location update service")
                startService(locationIntent)
            }, 5000)

            // stopSelf runs right after the restart is scheduled, so this service stops before
            // LocationUpdateService comes back.
            stopSelf()
        }
    }

    override fun releaseResources() {
        Logger.debug(TAG, "onDestroyService: Unregistering location broadcasts")
        // Unregistering first means no further location broadcasts reach the state manager while
        // the stop path runs.
        locationReceiver.unregisterLocal()
        stopGeofenceMonitoring()
        super.releaseResources()
    }

    /**
     * Locks this service instance, so concurrent calls only serialise the scheduling. The delayed
     * tasks themselves run later, outside the lock.
     */
    @Synchronized
    override fun onServiceStop() {
        super.onServiceStop()

        val tag = "onStartCommandInBackground"
        Logger.debug(TAG, "onStartCommandInBackground")

        val locationIntent = Intent(applicationContext, LocationUpdateService::class.java)
        // The stop is queued at 10 s and the restart at 20 s, so LocationUpdateService stays down
        // for about 10 s between them. Both tasks use this one intent.
        ExecutorUtils.scheduleDelayed({
            Logger.error(TAG, "$tag: Stopping location service")
            stopService(locationIntent)
        }, 10000)

        ExecutorUtils.scheduleDelayed({
            locationPrefs.edit()
                .putLong(
                    "location_update_interval",
                    180000L
                )
            // 180000 ms is a three-minute update interval. The extra is added just before
            // startService, so the restarted service receives it.
            locationIntent.putExtra("LocationUpdateInterval", 180000L)
            Logger.error(TAG, "$tag: Restarting location service")
            startService(locationIntent)
        }, 20000)
    }

    companion object {
        private const val TAG = "GeoFenceService"
    }
}

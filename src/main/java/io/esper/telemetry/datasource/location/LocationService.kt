package io.esper.telemetry.datasource.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import io.esper.telemetry.init.TelemetryManager
import io.esper.telemetry.models.RawDeviceData
import io.selvarex.commons.BaseService

import app.logging2.Logger

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Requests location updates on its own handler thread. It uses the fused client when Play services
 * are available, otherwise the LocationManager providers. Each fix is forwarded to
 * LocationCongregator on a single-thread executor.
 */
open class LocationService : BaseService() {

	private lateinit var looper: Looper
	private var locationClient: FusedLocationProviderClient? = null
	private var locationRequest: LocationRequest? = null
	private var locationListener: LocationListener? = null
	private var locationCallback: LocationCallback? = null
	/**
	 * This is only the default. onStartCommand overwrites both intervals from the intent extra
	 * before tracking starts.
	 */
	private var updateIntervalMillis : Long = 60 * 60 * 1000 // 60 minutes
	/**
	 * Always half the update interval, for example 3,600,000 ms gives 1,800,000 ms.
	 */
	private var fastestIntervalMillis : Long = updateIntervalMillis / 2 //half the update interval
	private val handlerThread = HandlerThread("LocationServiceHandlerThread")

	override fun onBind(arg0: Intent?): IBinder? {
		return null
	}

	// Configure and set the location request parameters.
	private fun configureLocationRequest() {
		locationRequest = LocationRequest()
		locationRequest?.run {
			setInterval(updateIntervalMillis)
			setFastestInterval(fastestIntervalMillis)
			setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
		}
	}

	/**
	 * Called on the handler thread, because both update paths register with its looper.
	 */
	protected open fun handleLocation(location: Location) {
		val longitude = location.longitude
		val latitude = location.latitude
		val altitude = location.altitude
		Logger.debug("Location Service", "onLocationChangedCallback: $latitude, $longitude, $altitude")
		// send the location data on a separate thread
		getOrCreateExecutor()?.submit {
			sendLocationData(latitude, longitude, altitude)
		}
	}

	/**
	 * Both removals are null-guarded, so this works whichever path started tracking, or if neither
	 * did.
	 */
	private fun stopLocationUpdates() {
		// Remove the location listener, stop updating
		if (locationListener != null) {
			LocationCongregator.locationManager?.removeUpdates(locationListener!!)
		}
		// Remove the location callback, stop updating
		if (locationClient != null && locationCallback != null) {
			locationClient?.removeLocationUpdates(locationCallback!!)
		}
	}

	private fun sendLocationData(latitude: Double, longitude: Double, altitude: Double) {
		val data = mapOf(
			"location_lat" to RawDeviceData(latitude),
			"location_long" to RawDeviceData(longitude),
			"location_alt" to RawDeviceData(altitude)
		)
		LocationCongregator.onDataReceived(this, data)
	}

	// Start the location updates using generic location updates.
	@SuppressLint("MissingPermission")
	private fun startGenericLocationUpdates() {
		Logger.debug("Location Service", "startGenericLocationServices: Staring Generic location service")
		// Check location permissions before starting location updates
		if ((androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) && (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED)) {
			// Reached only when neither fine nor coarse permission compares as granted. Either one
			// lets updates start.
			Logger.error("Location Service", "startGenericLocationServices: Location permissions not given")
		} else {
			locationListener = object : LocationListener {

				override fun onLocationChanged(location: Location) {
					Logger.debug("Location Service", "startGenericLocationServices: onLocationChanged")
					handleLocation(location)
				}

				// Provider state changes are ignored. Only new fixes are acted on.
				override fun onProviderDisabled(provider: String) {}

				override fun onProviderEnabled(provider: String) {}

				override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
			}

			// Trying each provider individually
			if (LocationCongregator.locationManager != null && locationListener != null) {
				try {
					// Each provider gets its own try so a provider that throws
					// IllegalArgumentException does not block the others. minTime is
					// fastestIntervalMillis and minDistance is 0, so the default is one update per
					// 1,800,000 ms regardless of movement.
					LocationCongregator.locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, fastestIntervalMillis, 0f, locationListener!!, looper)
				} catch (exception: IllegalArgumentException) {
					Logger.errorWithThrowable("Location Service", "startGenericLocationServices: Network :: ${exception.message}", exception)
				}
				try {
					LocationCongregator.locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, fastestIntervalMillis, 0f, locationListener!!, looper)
				} catch (exception: IllegalArgumentException) {
					Logger.errorWithThrowable("Location Service", "startGenericLocationServices: GPS :: ${exception.message}", exception)
				}
				try {
					LocationCongregator.locationManager!!.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, fastestIntervalMillis, 0f, locationListener!!, looper)
				} catch (exception: IllegalArgumentException) {
					Logger.errorWithThrowable("Location Service", "startGenericLocationServices: Passive Provider :: ${exception.message}", exception)
				}
			} else Logger.error("Location Service", "startGenericLocationServices: Location services are dead")
		}
	}

	// Start the location updates using Google Fused Location API.
	@SuppressLint("MissingPermission")
	private fun startGoogleLocationUpdates() {
		Logger.debug("Location Service", "Starting Google location service")

		// Configure the location request in order to get updates
		configureLocationRequest()

		// Create a new instance of Google's new Location client
		locationClient = LocationServices.getFusedLocationProviderClient(this)

		// Callback to be informed when a location is received
		locationCallback = object : LocationCallback() {
			override fun onLocationResult(locationResult: LocationResult) {
				Logger.debug("Location Service", "googleLocationServices: onLocationResult")
				// Pull location from result
				val location = locationResult.lastLocation
				location?.let { handleLocation(it) }
			}
		}

		// Ask Google for location updates
		if (locationClient != null) {
			// Results are delivered on the handler thread's looper, not the main thread.
			locationClient!!.requestLocationUpdates((locationRequest)!!, locationCallback as LocationCallback, looper)
		}
	}

	private fun startTracking() {
		val dpcDataProvider = TelemetryManager.getDataProvider()
		if (null != dpcDataProvider && dpcDataProvider.isGooglePlayServicesAvailable(applicationContext)) {
			startGoogleLocationUpdates()
		} else {
			startGenericLocationUpdates()
		}
	}

	@SuppressLint("MissingPermission")
	override fun releaseResources() {
		stopLocationUpdates()
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		// A thread can be started only once. This check keeps repeated start commands from
		// throwing IllegalThreadStateException.
		if(!handlerThread.isAlive){
			handlerThread.start()
		}
		// A sticky restart delivers a null intent. That case, and a missing extra, both fall back
		// to 3,600,000 ms (one hour).
		updateIntervalMillis = intent?.getLongExtra("LocationUpdateInterval", 3600000L) ?: 3600000L
		fastestIntervalMillis = updateIntervalMillis / 2
		val locationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
		if (null == locationManager) {
			Logger.debug("Location Service", "onStartCommand: location service seems to be dead")
		} else {
			Logger.debug("Location Service", "onStartCommand: location providers = ${locationManager.allProviders}")
		}
		// looper must be assigned before startTracking runs, because both update paths pass it.
		// startTracking is posted after this line.
		looper = handlerThread.looper
		Logger.debug("Location Service", "onStartCommand: UPDATE_INTERVAL_IN_MILLISECONDS = $updateIntervalMillis")

		Logger.debug("Location Service", "onStartCommand: FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = $fastestIntervalMillis")
		// Tracking setup runs on the handler thread instead of the caller's thread.
		Handler(handlerThread.looper).post {
			startTracking()
		}
		// The system recreates the service after it is killed, with a null intent, which takes the
		// default interval above.
		return Service.START_STICKY
	}

	/**
	 * The executor is shared by all instances and replaced once terminated. A single thread keeps
	 * sends in arrival order.
	 */
	companion object {
		private var executorService: ExecutorService? = null

		// Executor for offloading the sending of location data
		fun getOrCreateExecutor(): ExecutorService? {
			if (executorService == null || executorService!!.isTerminated) {
				executorService = Executors.newFixedThreadPool(1);
			}
			return executorService
		}
	}
}

package io.esper.telemetry.datasource.location

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.LocationManager

import io.esper.telemetry.models.DeviceDataType
import io.esper.telemetry.models.LOCATION
import io.esper.telemetry.models.RawDeviceData

import app.sync.logFailure
import app.analytics.core.handledRuntimeExceptionFailure
import app.logging2.Logger
import app.telemetry.config.TelemetryConfig
import app.telemetry.congregator.DataCongregator

/**
 * Singleton that owns the LocationManager reference read by LocationService.
 */
object LocationCongregator : DataCongregator() {

	/**
	 * Assigned in flush and cleared again if the service fails to start, so it stays null until a
	 * flush starts the service.
	 */
	@SuppressLint("StaticFieldLeak")
	var locationManager: LocationManager? = null
		private set

	private val dataLock = Any()

	override fun getLock(): Any {
		return dataLock
	}

	override fun getDeviceDataType(): DeviceDataType {
		return LOCATION
	}

	override fun isSupported(context: Context, telemetryConfig: TelemetryConfig): Boolean {
		return true
	}

	/**
	 * Stops any LocationService left running when the congregator initialises. Failures are logged
	 * and ignored.
	 */
	override fun onInitialize(context: Context) {
		super.onInitialize(context)
		try {
			context.stopService(Intent(context, LocationService::class.java))
		} catch (ex: Exception) {
			Logger.errorWithThrowable("LocationCongregator", "doCongregatorSpecificCleanUp :: failed ${ex.message}", ex)
		}
		// TODO: Cleanup some other resources as well (e.g. receivers)
	}

	override fun isValid(
		context: Context,
		config: TelemetryConfig,
		deviceData: Map<String, RawDeviceData>?
	): Boolean {
		return true
	}

	override fun flush(context: Context) {
		// locationManager doubles as a started flag. Flushes fetch it and start the service until
		// a start succeeds, and later flushes do nothing.
		if (locationManager == null) {
			locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
			startLocationService(context)
		}
	}

	private fun startLocationService(context: Context) {
		try {
			Logger.debug("LocationCongregator", "startLocationService: trying to start the location service")
			context.startService(Intent(context, LocationService::class.java))
		} catch (ex: IllegalStateException) {
			locationManager = null
			Logger.errorWithThrowable("LocationCongregator", "startLocationService: Failed to start location service.", ex)
			logFailure("startLocationService: Failed to start location service.", handledRuntimeExceptionFailure("LocationCongregator", "Telemetry", "Location").failureThrowable(ex))
		}

	}

	/**
	 * Dropping null values keeps absent fields out of the hash. A null map gives null and an empty
	 * map gives "".
	 */
	override fun computeDataHash(deviceData: Map<String, RawDeviceData>?): String? {

		// Need to remove null values before computing hashing
		return deviceData?.run {
			filterNot { (_, value) ->
				value.value == null
			}.values.joinToString("|")
		}

	}
}

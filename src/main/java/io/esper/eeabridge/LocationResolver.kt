package io.esper.eeabridge

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import com.ralrilin.SelvarexApplication
import com.ralrilin.command.BlockingFlag
import kotlin.jvm.internal.Ref

/**
 * Gets one location fix synchronously, preferring GPS over network.
 */
object LocationResolver {

    /**
     * Blocks the calling thread until the first fix, for timeoutMillis at most. Callbacks are
     * delivered on the main looper, so calling this on the main thread gets no fix. Returns null
     * if there is no manager, no enabled provider, no fix in time, or the request throws.
     */
    fun resolve(timeoutMillis: Long = 60_000L): LocationData? {
        val manager = SelvarexApplication.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (manager == null) {
            Log.e("LocationResolver", "resolve: failed to access location manager")
            return null
        }
        val waitFlag = BlockingFlag()
        // The listener needs a reference to itself so it can unregister after the first fix. This
        // ref is filled in once the listener is constructed.
        val listenerRef = Ref.ObjectRef<LocationListener?>()
        listenerRef.element = null
        val resultRef = Ref.ObjectRef<LocationData?>()
        resultRef.element = null
        listenerRef.element = ResolverListener(resultRef, waitFlag, manager, listenerRef)
        Log.d("LocationResolver", "resolve: requesting resolution to " + manager.javaClass.name)
        try {
            val provider: String
            provider =
                    if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        LocationManager.GPS_PROVIDER
                    } else if (manager.isProviderEnabled("network")) {
                        "network"
                    } else {
                        Log.e("LocationResolver", "resolve: no supported providers enabled")
                        return null
                    }
            // A zero minimum time and distance asks for the first update as soon as possible.
            manager.requestLocationUpdates(provider, 0, 0f, listenerRef.element, Looper.getMainLooper())

        } catch (security: SecurityException) {
            Log.e("LocationResolver", "resolve: $security")
            return null

        } catch (ex: Exception) {
            Log.d("LocationResolver", "resolve: $ex")
            return null
        }

        // Blocks until the listener reports the first location fix; with none in time, stops listening
        if (!waitFlag.await(timeoutMillis)) {
            manager.removeUpdates(listenerRef.element!!)
        }
        Log.d("LocationResolver", "resolve: wait finished")
        return resultRef.element
    }

    internal class ResolverListener(
        private val resultRef: Ref.ObjectRef<LocationData?>,
        private val flag: BlockingFlag,
        private val manager: LocationManager,
        private val listenerRef: Ref.ObjectRef<LocationListener?>
    ) : LocationListener {
        /**
         * Unregisters after the first fix, so the result is written only once per resolve.
         */
        override fun onLocationChanged(location: Location) {
            resultRef.element = LocationData.CREATOR.fromLocation(location)
            Log.d("LocationResolver", "resolve: resolved = " + resultRef.element)
            // The result is assigned before signalling, so the waiting thread reads a set value.
            flag.signal()
            manager.removeUpdates(listenerRef.element!!)
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

        }

        override fun onProviderEnabled(provider: String) {

        }

        override fun onProviderDisabled(provider: String) {

        }
    }
}

/*
 * Answers connectivity questions: telephony hardware, SIM readiness, mobile data state, and
 * whether a URL answers with a 2xx status. isMobileDataEnabled checks the SIM first and only then
 * queries ConnectivityManager by reflection. isUrlActive opens its connection through
 * openHttpConnection, which wraps it with Firebase Performance instrumentation. Failures in the
 * reflective call or the HTTP request are logged and reported as false instead of thrown.
 */
package io.selvarex.commons

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import app.logging2.Logger
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

open class NetworkUtils {

    companion object {

        /**
         * Whether the device has a telephony radio at all.
         */
        @JvmStatic
        fun isMobileNetworkSupported(context: Context): Boolean =
            context.packageManager.hasSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY)

        /**
         * A malformed URL throws MalformedURLException, an IOException, before any connection is
         * opened.
         */
        @Throws(IOException::class)
        fun openHttpConnection(downloadUrl: String): HttpURLConnection =
            FirebasePerfUrlConnection.instrument(URL(downloadUrl).openConnection()) as HttpURLConnection


        /**
         * Checks whether the mobile data is enabled
         * @return true if it is enabled
         */
        @JvmStatic
        fun isMobileDataEnabled(context: Context): Boolean {
            // Without a ready SIM, the reflective query is skipped and the result is false.
            if (!isSimReady(context)) {
                Logger.debug("CommonNetworkUtils", "isMobileDataAvailable: Sim card not available")
                return false
            }
            var mobileData = false
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            try {
                // getDeclaredMethod looks only at methods declared on this exact runtime class,
                // not inherited ones. A missing method throws NoSuchMethodException, which the
                // catch below turns into false.
                val cmClass = Class.forName(cm.javaClass.name)
                val method = cmClass.getDeclaredMethod("getMobileDataEnabled")
                // Setting isAccessible lets the call through when the method is not public.
                method.isAccessible = true
                mobileData = method.invoke(cm) as Boolean
            } catch (ex: Exception) {
                Logger.errorWithThrowable(
                    "CommonNetworkUtils",
                    "isMobileDataAvailable: error",
                    ex
                )
            }
            return mobileData
        }

        /**
         * Checks whether the sim card is ready.
         * @return returns true if it is ready
         */
        @JvmStatic
        fun isSimReady(context: Context): Boolean {
            val telMgr = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val simState = telMgr.simState
            // Only SIM_STATE_READY counts; absent, locked or unknown states all give false.
            return TelephonyManager.SIM_STATE_READY == simState
        }

        /**
         * Checks whether the passed url responds with a 2xx status code
         * @return returns true if it is active
         */
        @JvmStatic
        fun isUrlActive(downloadUrl: String): Boolean {
            Logger.debug("CommonNetworkUtils", "isUrlActive: $downloadUrl")
            try {
                val connection: HttpURLConnection = openHttpConnection(downloadUrl)
                try {
                    // The inner finally disconnects even though the return sits inside the try, so
                    // the connection is released on both success and failure.
                    connection.connect()
                    val responseCode: Int = connection.getResponseCode()
                    Logger.debug("CommonNetworkUtils", "isUrlActive: responseCode=$responseCode")
                    // The range is inclusive: 200 and 204 give true, while 404 and 500 give false.
                    return 200 <= responseCode && 299 >= responseCode
                } finally {
                    connection.disconnect()
                }
            } catch (ex: Exception) {
                // Any exception, such as a bad URL, a refused connection or a timeout, is logged
                // and ends in false.
                Logger.errorWithThrowable(
                    "CommonNetworkUtils",
                    "isUrlActive: error occurred",
                    ex
                )
            }
            return false
        }
    }
}

/*
 * Presents data roaming as a toggle. It is available only when NetworkUtils reports mobile network
 * support. Its state and its on/off description are read fresh from MobileDataUtil on each call. A
 * change is handed to ExecutorUtils.runDefault, and its outcome reaches only a callback that logs
 * it.
 */
package com.ralrilin.settings.items

import android.content.Context
import android.os.Bundle
import app.logging2.Logger
import com.ralrilin.elrarex.utils.ExecutorUtils
import com.ralrilin.elrarex.utils.MobileDataUtil
import io.selvarex.commons.NetworkUtils
import io.selvarex.elrarex.R

class DataRoamingItem(private val context: Context) : ToggleSettingItem(
    context.getString(R.string.data_roaming),
    null,
    R.drawable.ic_data_roaming
) {
    /**
     * One callback instance is shared by every setActive call.
     */
    private val callback = DataRoamingCallback()

    override fun isAvailable(): Boolean {
        return NetworkUtils.isMobileNetworkSupported(context)
    }

    override fun isActive(): Boolean {
        return MobileDataUtil.isDataRoamingEnabled(context)
    }

    /**
     * The caller gets no result here. Success or failure shows up only in the callback's log
     * lines.
     */
    override fun setActive(value: Boolean) {
        Logger.debug(TAG, "setEnabled: $value")
        ExecutorUtils.runDefault {
            MobileDataUtil.enableDataRoaming(context, value, callback)
        }
    }

    override fun getDescription(): String {
        return if (MobileDataUtil.isDataRoamingEnabled(context))
            context.getString(R.string.on)
        else context.getString(R.string.off)
    }

    /**
     * This toggle has no screen to open, so both launch methods do nothing.
     */
    override fun launch(activityContext: Context) {}
    override fun launchForResult(activityContext: Context, bundle: Bundle) {}

    /**
     * Both outcomes are only logged at debug level; nothing is passed back to the item.
     */
    class DataRoamingCallback internal constructor(): MobileDataUtil.DataRoamingCallback {
        override fun onSuccess(message: String?) {
            Logger.debug(TAG, "setEnabled: $message")
        }

        override fun onFailure(message: String?) {
            Logger.debug(TAG, "setEnabled: $message")

        }
    }

    companion object {
        const val TAG = "DataRoamingItem"
    }
}

/*
 * Supplies the Avro producer with a registry URL taken from the app's auth details and with the
 * device's enterprise id.
 */
package com.ralrilin.selvarex_monitoring.deviceinfo

import android.content.Context
import avro.producer.AvroDataProvider
import com.ralrilin.SelvarexApplication
import com.ralrilin.selvarex_monitoring.device.DeviceUtils
import com.ralrilin.elrarex.utils.DpcBaseUtils
import io.selvarex.commons.CommonsUtils

class DeviceInfoProvider: AvroDataProvider {
    /**
     * The URL is recomputed on each read from the current auth details bundle, so it follows
     * changes to those details.
     */
    override val registryUrl: String
        get() = CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(SelvarexApplication.getAppContext()))

    override fun getEnterpriseId(context: Context): String {
        return DeviceUtils.getEnterpriseId(context)
    }
}

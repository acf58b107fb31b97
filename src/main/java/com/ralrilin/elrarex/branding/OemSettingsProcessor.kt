package com.ralrilin.elrarex.branding

import android.content.Context
import android.os.Build

import com.elrarex.knox.KnoxUtils
import com.ralrilin.elrarex.models.OemSettings
import com.ralrilin.elrarex.models.device_template.custom_settings.KeyPair
import com.ralrilin.elrarex.oemconfig.BluebirdConfigProcessor
import com.ralrilin.elrarex.oemconfig.ConfigProcessor
import com.ralrilin.elrarex.oemconfig.LenovoConfigProcessor
import com.ralrilin.elrarex.oemconfig.SamsungConfigProcessor
import com.ralrilin.elrarex.oemconfig.TesConfigProcessor

import app.logging2.Logger

/**
 * This class will be responsible for processing oem specific configurations if any
 * To add a new oem configuration
 * 1) Add the processor for that manufacturer under oemconfig package and implement the ConfigProcessor
 * 2) Update the below when statement with a new case and set the config and the oem processor for that manufacturer
 */

class OemSettingsProcessor(
    private val context: Context,
    private val oemSettings: OemSettings
) {

    /**
     * Chooses the configuration by Build.BRAND alone, lowercased so that case differences still
     * match. Returns false for any other brand.
     */
    fun execute(): Boolean {
        val deviceBrand = Build.BRAND
        // list of key pair
        val oemConfig: List<KeyPair>?
        //OEM to specific Config Processor
        val configProcessor: ConfigProcessor?
        when (deviceBrand.lowercase()) {
            "bluebird" -> {
                oemConfig = oemSettings.bluebirdConfig
                configProcessor = BluebirdConfigProcessor(context)
            }
            "lenovo" -> {
                oemConfig = oemSettings.lenovoConfig
                configProcessor = LenovoConfigProcessor(context)
            }
            "tes" -> {
                oemConfig = oemSettings.tesConfig
                configProcessor = TesConfigProcessor(context)
            }
            "samsung" -> {
                oemConfig = oemSettings.samsungConfig
                configProcessor = SamsungConfigProcessor(context)
            }
            else -> {
                Logger.debug(
                    "OemSettingsProcessor",
                    "execute: No matching OEM found"
                )
                oemConfig = null
                configProcessor = null
            }
        }
        // Returns false when no processor matched. A null config list is passed straight to the
        // processor.
        return configProcessor?.processOemConfig(oemConfig) ?: false
    }

    companion object {

        /**
         * Get the config processor depending on the manufacturer
         * @param context the application context
         * @return the ConfigProcessor for processing oem
         */
        @JvmStatic
        fun createProcessor(context: Context): ConfigProcessor? {
            // Samsung is chosen through Knox support and activation rather than by brand. A
            // Samsung device without active Knox therefore gets null here, even though execute
            // would still match it by brand.
            return if (KnoxUtils.isKnoxSupported() && KnoxUtils.isKnoxActivated(context)) {
                SamsungConfigProcessor(context)
            } else when {
                // Knox is checked first, so a device with active Knox gets the Samsung processor
                // whatever its brand.
                Build.BRAND.lowercase() == "bluebird" -> {
                    BluebirdConfigProcessor(context)
                }
                Build.BRAND.lowercase() == "lenovo" -> {
                    LenovoConfigProcessor(context)
                }
                Build.BRAND.lowercase() == "tes" -> {
                    TesConfigProcessor(context)
                }
                else -> {
                    Logger.debug(
                        "OemSettingsProcessor",
                        "getSettingsConfigProcessor: No Specific OEMs found."
                    )
                    null
                }
            }
        }
    }
}

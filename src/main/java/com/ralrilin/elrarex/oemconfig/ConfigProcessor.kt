package com.ralrilin.elrarex.oemconfig

import android.content.Context
import com.ralrilin.elrarex.models.device_template.custom_settings.KeyPair

/* Base class for the OEM-specific config processors in this package. Each subclass applies the custom settings
* of its OEM from the oemConfig list and from a single globalSettings entry. */
abstract class ConfigProcessor(val context: Context) {

	/**
	 * Returns true only if every entry was applied; the subclasses here treat a null list as
	 * failure.
	 */
	abstract fun processOemConfig(oemConfig: List<KeyPair>?): Boolean
	abstract fun processGlobalConfig(oemConfig: KeyPair?): Boolean
}

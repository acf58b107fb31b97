/*
 * Provides the shared flow for executors that apply a list of Wifi access points from a command's
 * "wifiApsList" parameter. executeImpl checks Wifi support, obtains the WifiManager and has the
 * subclass parse the string into items. It then runs isInvalid and process on each item and
 * reports one success or one failure through the stored callback. When at least one item was
 * applied, it requests a full update with the WIFI_AP_UPDATE trigger, even if other items failed.
 */
package com.ralrilin.command.executor.base

import android.content.Context
import android.net.wifi.WifiManager
import android.text.TextUtils

import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.command.executor.AbstractExecuter

import io.selvarex.commons.CommonConstants

import app.analytics.core.commandFailure
import app.sync.logFailure
/**
 * Base class for executors that apply a list of Wifi APs.
 */
abstract class WifiApExecutor<T>(
	context: Context,
	private val subTag: String
) : AbstractExecuter(context) {
	
	private var wifiManager: WifiManager? = null
	private var callback: Callback? = null
	
	/**
	 * Collects the messages added through appendError, joined by ", ". Its text is placed into the
	 * final failure message.
	 */
	private var errors = StringBuilder()
	
	abstract fun parseItems(apsList: String): Array<T>?
	abstract fun isInvalid(item: T?): Boolean
	abstract fun process(item: T): Boolean
	
	/**
	 * Handles a command that carries the list of Wifi APs.
	 */
	override fun executeImpl(command: Command?, callback: Callback?) {
		// Stored first so that reportFailure, called from any early return below, can reach it.
		this.callback = callback
		if (!CommandUtils.isWifiSupported(context)) {
			reportFailure("Operation unsupported on this Android version", command)
			return
		}
		val appContext = context.applicationContext
		val manager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
		if (manager == null) {
			reportFailure("Wifi seem to be unsupported on the device.", command)
			return
		}
		wifiManager = manager
		val wifiApsList = command!!.params["wifiApsList"]
		val isEmptyList = TextUtils.isEmpty(wifiApsList)
		if (isEmptyList) {
			reportFailure("WiFi APs details are not received - null or empty data.", command)
			return
		}
		val items = parseItems(wifiApsList!!)
		if (items == null || items.isEmpty()) {
			reportFailure("WiFi APs details are not received - empty list.", command)
			return
		} else {
			// Example: the items [invalid, applied, rejected] give nullOrEmptyCount 1,
			// fullUpdateNeeded true and failuresPresent true. A failure is reported, and a full
			// update is still requested.
			var nullOrEmptyCount = 0
			var failuresPresent = false
			var fullUpdateNeeded = false
			// Only items for which process returns true count as applied; all others are failures.
			for (item in items) {
				// An invalid item is counted here and also falls through to set the failure flag.
				if (isInvalid(item)) {
					nullOrEmptyCount += 1
				} else if (process(item)) {
					fullUpdateNeeded = true
					continue
				}
				failuresPresent = true
			}
			if (!failuresPresent) {
				callback?.onSuccess()
			} else {
				if (nullOrEmptyCount > 0) {
					this.appendError("$nullOrEmptyCount null or empty SSIDs received")
				}
				reportFailure("Failed to add Wifi APs: $errors", command)
			}
			if (fullUpdateNeeded) {
				CommandUtils.dpcInterface
					.requestUpdate(context, CommonConstants.UpdateTrigger.WIFI_AP_UPDATE,
						CommonConstants.UpdateMode.UPDATE_FULL, true)
			}
		}
	}
	
	fun appendError(text: String) {
		if (errors.isNotEmpty()) {
			errors.append(", ")
		}
		errors.append(text)
	}
	
	fun getWifiManager(): WifiManager? {
		return wifiManager ?: run {
			val appContext = context.applicationContext
			appContext.getSystemService(
				Context.WIFI_SERVICE) as? WifiManager
		}
	}
	
	/**
	 * The log message is prefixed with subTag, but the callback receives the bare failMsg.
	 */
	private fun reportFailure(failMsg: String, command: Command?) {
		val completeMsg = "$subTag - $failMsg"
		val msg = formatMessage(completeMsg, command)
		logFailure(msg, commandFailure(
			"WifiApBaseExecutor",
			"COMMAND",
			subTag
		))
		callback?.onFailure(failMsg)
	}
}

/*
 * Small extension and helper functions for strings, byte arrays, maps, bundles, contexts and
 * org.json values. The JSON helpers convert recursively: toMap and toList pass nested JSONObject
 * values to jsonObjectToMap and nested JSONArray values to toList, so a parsed tree becomes plain
 * maps and lists. Most null receivers give a neutral value such as false, an empty list or null
 * instead of throwing.
 */
@file:JvmName("ExtensionsKt")

package com.ralrilin.elrarex.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Base64
import app.logging2.Logger
import java.nio.charset.StandardCharsets
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.text.toLongOrNull as parseLongOrNull
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Text that is not valid Base64 makes the decode throw, and the raw UTF-8 bytes of the string are
 * returned instead, so the caller cannot tell which path produced the result.
 */
fun String.decodeToBase64(): ByteArray = try {
        Base64.decode(this, Base64.DEFAULT)
    } catch (ignored: IllegalArgumentException) {
        toByteArray(StandardCharsets.UTF_8)
    }

fun ByteArray?.encodeBase64(): String? =
        this?.let { Base64.encodeToString(it, Base64.DEFAULT) }

fun <K, V> Map<K, V?>.filterNotNullValues(): Map<K, V> = mapNotNull {
        it.value?.let { v -> it.key to v }
    }.toMap()

internal fun toPair(key: String, value: Any?): Pair<String, Any?> =
        Pair(key, value)

fun Context?.isActivityAlive(): Boolean =
        this != null && this is Activity && isFinishing.not() && isDestroyed.not()

fun String?.parseBooleanOrFalse() = if (this != null) {
        toBoolean()
    } else false

/**
 * The JSONObject.NULL sentinel gives an empty map; any other object has each key copied, with
 * nested values converted recursively.
 */
@Throws(JSONException::class)
fun toMap(jsonObject: JSONObject): Map<String, Any?> = if (jsonObject != JSONObject.NULL) jsonObjectToMap(
        jsonObject
    ) else emptyMap()

fun String?.containsString(regex: String, ignoreCase: Boolean) =
        this?.contains(regex, ignoreCase) ?: false

fun String?.splitToList(separator: String) =
        this?.split(separator)?.toMutableList() ?: mutableListOf()

/**
 * Elements keep their order, so an array like [1, [2]] becomes listOf(1, listOf(2)).
 */
@Throws(JSONException::class)
fun toList(array: JSONArray): List<Any> = (0 until array.length()).map {
        when (val element = array.get(it)) {
            is JSONArray -> toList(element)
            is JSONObject -> jsonObjectToMap(
                element
            )
            else -> element
        }
    }

fun String?.toLongOrNull() = this?.parseLongOrNull()

inline fun String.toLowerCaseWithEnglishLocale(): String = lowercase(Locale.ENGLISH)

/**
 * A null bundle gives an empty map, and keys whose value is null are left out.
 */
fun Bundle?.toMap(): Map<String, Any> = LinkedHashMap<String, Any>().apply {
        this@toMap?.keySet()?.forEach { key ->
            this@toMap?.get(key)?.let { put(key, it) }
        }
    }

/**
 * Invalid JSON is logged and returns null instead of throwing, and a null string also returns
 * null.
 */
@JvmName("jsonToMap")
fun String?.toMap(): Map<String, Any?>? = this?.let { string ->
        try {
            val jsonObject = JSONObject(string)
            toMap(jsonObject)
        } catch (e: JSONException) {
            Logger.errorWithThrowable(TAG, "toMap :: ${e.message}", e)
            null
        }
    }

@Throws(JSONException::class)
private fun jsonObjectToMap(jsonObject: JSONObject): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        jsonObject.keys().forEach {
            val value = when (val element = jsonObject.get(it)) {
                is JSONArray -> toList(element)
                is JSONObject -> jsonObjectToMap(element)
                else -> element
            }
            map[it] = value
        }
        return map
    }

fun String?.toReadOnlyMap(): Map<String, Any?>? =
        this?.run { toMap()?.let { it.toMap() } }

fun Long?.longToString(): String? = this?.toString()

inline fun String.toUpperCaseWithEnglishLocale(): String = uppercase(Locale.ENGLISH)

private const val TAG = "Extensions.Kt"

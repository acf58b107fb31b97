/*
 * Converts Android Bundles into RestrictionEntry arrays, lists of RestrictionEntry into Gson
 * JsonObjects, and generic maps into Bundles. The first two conversions recurse. Nested Bundles
 * and Parcelable arrays become bundle or bundle-array entries by calling
 * bundleToRestrictionEntries again. Bundle entries come back out as nested JSON objects or arrays
 * through restrictionEntriesToJson. mapToBundle recurses through nested maps and lists of maps,
 * turning non-Int numbers into Int and dropping mixed-type or unsupported lists. Reading nested
 * restrictions needs API M, so on older releases those keys are logged and left out of the JSON.
 */
package com.ralrilin.elrarex.utils

import android.content.RestrictionEntry
import android.content.RestrictionEntry.TYPE_BOOLEAN
import android.content.RestrictionEntry.TYPE_BUNDLE
import android.content.RestrictionEntry.TYPE_BUNDLE_ARRAY
import android.content.RestrictionEntry.TYPE_CHOICE
import android.content.RestrictionEntry.TYPE_INTEGER
import android.content.RestrictionEntry.TYPE_MULTI_SELECT
import android.content.RestrictionEntry.TYPE_NULL
import android.content.RestrictionEntry.TYPE_STRING
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.RequiresApi
import app.logging2.Logger
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.Serializable

private const val TAG = "JsonUtils"

/**
 * Each bundle key yields at most one entry, chosen by the value's runtime type; values of other
 * types such as Long, Double or null, and arrays that are neither String nor Parcelable arrays,
 * produce no entry.
 */
fun bundleToRestrictionEntries(restrictionBundle: Bundle): Array<RestrictionEntry> {
    val restrictionEntries = ArrayList<RestrictionEntry>()

    for (key in restrictionBundle.keySet()) {
        val value = restrictionBundle[key]
        when (value) {
            is Boolean -> restrictionEntries.add(RestrictionEntry(key, value))

            is Int -> restrictionEntries.add(RestrictionEntry(key, value))

            is String -> {
                // Uses the type-and-key constructor and then sets selectedString, so the entry is
                // typed TYPE_STRING.
                val entry = RestrictionEntry(TYPE_STRING, key)
                entry.selectedString = value
                restrictionEntries.add(entry)
            }

            is Array<*> -> when {
                // isArrayOf checks the array's runtime component type, so a String array becomes a
                // multi-select entry.
                value.isArrayOf<String>() -> restrictionEntries.add(RestrictionEntry(key, value as Array<String?>))

                // Parcelable arrays are assumed to hold Bundles; each element is cast to Bundle in
                // addBundleArrayEntry.
                value.isArrayOf<Parcelable>() -> addBundleArrayEntry(restrictionEntries, key, value as Array<Parcelable?>)
            }

            is Bundle -> addBundleEntry(restrictionEntries, key, value)
        }
    }
    return restrictionEntries.toTypedArray()
}

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
private fun addBundleArrayEntry(
    restrictionEntries: ArrayList<RestrictionEntry>,
    key: String,
    bundles: Array<Parcelable?>
) {
    // Every element becomes a bundle entry under the same key, built recursively; a null or
    // non-Bundle element makes the cast throw.
    val bundleEntries = bundles.map {
        RestrictionEntry.createBundleEntry(key, bundleToRestrictionEntries(it as Bundle))
    }.toTypedArray()

    restrictionEntries.add(RestrictionEntry.createBundleArrayEntry(key, bundleEntries))
}

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
private fun addBundleEntry(
    restrictionEntries: ArrayList<RestrictionEntry>,
    key: String,
    value: Bundle
) {
    restrictionEntries.add(
        RestrictionEntry.createBundleEntry(
            key,
            bundleToRestrictionEntries(value)
        )
    )
}

/**
 * Each entry writes one property named by its key; a later entry with the same key replaces the
 * earlier one in the JsonObject.
 */
fun restrictionEntriesToJson(entries: List<RestrictionEntry>): JsonObject {
    val jsonObject = JsonObject()
    for (entry in entries) {
        addRestrictionEntry(jsonObject, entry)
    }
    return jsonObject
}

private fun addRestrictionEntry(
    jsonObject: JsonObject,
    entry: RestrictionEntry
) {
    // An unrecognised type throws, which aborts the whole conversion, including any enclosing
    // recursive call.
    when (entry.type) {
        TYPE_NULL, TYPE_STRING, TYPE_CHOICE ->
            jsonObject.addProperty(entry.key, entry.selectedString)


        TYPE_BOOLEAN -> jsonObject.addProperty(entry.key, entry.selectedState)

        // Written as a JSON array of every selected string.
        TYPE_MULTI_SELECT ->
            addStringArray(jsonObject, entry.key, entry.allSelectedStrings.asList())


        TYPE_INTEGER ->
            jsonObject.addProperty(entry.key, entry.intValue)


        // Both bundle cases write nothing for the key below API M.
        TYPE_BUNDLE -> addBundleRestriction(jsonObject, entry)
        TYPE_BUNDLE_ARRAY -> addBundleArrayRestriction(jsonObject, entry)
        else -> throw IllegalArgumentException("Unsupported restrictionEntry type: ${entry.type}")
    }
}

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
private fun addBundleRestriction(
    jsonObject: JsonObject,
    entry: RestrictionEntry
) {
    // entry.restrictions exists only from API M, so older releases leave this key absent from the
    // JSON.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val nestedRestriction = entry.restrictions
        jsonObject.add(
            entry.key,
            restrictionEntriesToJson(nestedRestriction.asList())
        )
    } else {
        Logger.debug(TAG, "addBundleRestrictionToJsonObject is called in pre-M")
    }
}

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
private fun addBundleArrayRestriction(
    jsonObject: JsonObject,
    entry: RestrictionEntry
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val nestedRestrictions = entry.restrictions
        val jsonArray = JsonArray()
        // Each child becomes one array element, in the same order as the children.
        for (nestedEntry in nestedRestrictions) {
            addBundleToBundleArray(jsonArray, nestedEntry)
        }
        jsonObject.add(entry.key, jsonArray)
    } else {
        Logger.error(TAG, "addBundleArrayRestrictionToJsonObject is called in pre-M")
    }
}

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
private fun addBundleToBundleArray(
    jsonArray: JsonArray,
    nestedEntry: RestrictionEntry
) {
    // restrictions is null for a non-bundle child, and the empty object put in its place keeps the
    // array length equal to the child count.
    val nestedBundlesField = nestedEntry.restrictions
    if (nestedBundlesField == null) {
        // Not a bundle entry: add an empty object in its place
        Logger.debug(
            TAG,
            "addBundleToBundleArray: Non-bundle entry found in bundle array"
        )
        jsonArray.add(JsonObject())
    } else {
        jsonArray.add(restrictionEntriesToJson(nestedBundlesField.asList()))
    }
}

private fun addStringArray(
    jsonObject: JsonObject,
    key: String,
    selectedStrings: List<String>
) {

    // A null string becomes a JSON null element rather than being dropped.
    val jsonArray = JsonArray()
    for (selectedString in selectedStrings) {
        jsonArray.add(selectedString)
    }
    jsonObject.add(key, jsonArray)
}

/**
 * Helper function to convert a map to a JSON compatible bundle
 */
fun mapToBundle(map: Map<*, *>?): Bundle {
    val bundle = Bundle()
    // A null or empty map yields an empty Bundle, never null.
    if (map.isNullOrEmpty()) {
        Logger.debug(TAG, "toCompatibleBundle: Empty or null input map")
        return bundle
    }

    // Only the first key is type-checked here; when it is a String, any later non-String keys are
    // skipped one by one inside the loop.
    if (map.keys.first() !is String) {
        // Only maps with string keys are supported
        Logger.error(TAG, "toCompatibleBundle: Unsupported map type, skipping")
        return bundle
    }

    for (mapKey in map.keys) {
        if (mapKey !is String) {
            Logger.debug(
                TAG,
                "convertMapToBundle: key is not type string"
            )
            continue
        }
        val value = map[mapKey]

        when (value) {
            is List<*> -> {
                // The returned Bundle holds at most this one key, so putAll either adds it or, for
                // a skipped list, leaves the key absent.
                bundle.putAll(listToCompatibleBundle(mapKey, value))
            }

            is Map<*, *> -> {
                val mapBundle = mapToBundle(value)
                bundle.putBundle(mapKey, mapBundle)
            }

            is Serializable -> {
                // Null values and values that are not Serializable match no branch and are
                // dropped; for example 3.7 is stored as 3 and 5L as 5.
                val numberFixed = normalizeNumber(value)
                bundle.putSerializable(mapKey, numberFixed)
            }
        }
    }
    return bundle
}

private fun listToCompatibleBundle(
    key: String,
    value: List<*>
): Bundle {
    Logger.debug(TAG, "toCompatibleBundle: $key, value is a list")
    val bundle = Bundle()

    if (value.isEmpty()) {
        Logger.debug(TAG, "toCompatibleBundle: Skipping $key, empty list")
        return bundle
    }

    // Nulls are ignored by the check, so a list such as [null, "a"] still counts as uniform.
    if (isHeterogeneous(value)) {
        Logger.debug(TAG, "toCompatibleBundle: won't process heterogenour list with key- $key")
        return bundle
    }

    // The first element picks the branch, so a list that starts with null falls to the unsupported
    // case even if its later elements are strings.
    when (value[0]) {
        is String -> {
            val stringValue = value.map { it as String? }.toTypedArray()
            bundle.putStringArray(key, stringValue)
        }

        is Map<*, *> -> {
            // Each element becomes a Bundle through mapToBundle, and a null element becomes an
            // empty Bundle.
            bundle.putSerializable(
                key,
                Array(value.size) { index ->
                    mapToBundle(value[index] as Map<*, *>?)
                }
            )
        }

        else -> {
            Logger.error(TAG, "toCompatibleBundle: Skipping $key, unsupported array type")
        }
    }
    return bundle
}


/**
 * Helper to make all numbers into integers
 */
private fun normalizeNumber(value: Serializable): Serializable =
    if (value is Number && value !is Int) {
        // toInt truncates toward zero, so -2.9 becomes -2, and values outside the Int range do not
        // keep their value.
        value.toInt()
    } else {
        value
    }


/**
 * Helper function to check if a collection contains heterogeneous elements ( i.e different kinds of obj )
 *
 */
private fun isHeterogeneous(value: Collection<*>): Boolean {
    if (value.isEmpty()) return false

    // Runtime class names are compared, so a list of 1 and 2L counts as mixed because Integer
    // differs from Long.
    var firstType = null as String?

    for (i in value) {
        if (i == null) continue

        if (firstType == null) {
            firstType = i::class.java.name
        } else if (i::class.java.name != firstType) {
            return true
        }
    }
    return false
}

/*
 * Reads typed values out of BlueprintField entries for provisioning. The scalar and object readers
 * each accept one numeric type code and throw a bare RuntimeException for any other code or a
 * missing one. The list reader picks a Gson element type from the field's class name instead of
 * the code. A null field yields null from every reader. Deserialisation goes through the shared
 * gson instance, and class lookup by name reports a failure without rethrowing it.
 */
@file:JvmName("BlueprintUtility")

package com.ralrilin.provisioning3

import android.util.Log
import app.analytics.core.handledRuntimeExceptionFailure
import app.sync.logFailure
import app.logging2.Logger
import com.google.gson.reflect.TypeToken
import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.blueprint.Apps
import com.ralrilin.elrarex.models.device_template.blueprint.PhonePolicy
import com.ralrilin.elrarex.models.device_template.blueprint.PreloadedApps
import com.ralrilin.elrarex.models.device_template.blueprint.SecurityPolicy
import com.ralrilin.elrarex.models.device_template.blueprint.Wallpaper
import com.ralrilin.elrarex.models.device_template.custom_settings.ManagedAppConfigurations
import com.ralrilin.elrarex.models.wifi_models.WifiAp
import io.esper.avroserialization.schema.gson

private const val TAG = "BlueprintUtility"

/**
 * A null field returns null. A field whose type is anything but 2, including null, throws before
 * its value is read, so a malformed entry fails loudly instead of falling back to a default. A
 * present field with a null value returns null.
 */
fun getBoolean(field: BlueprintField?): Boolean? {

    Logger.debug(TAG, "getBoolean: field = $field")

    field?.let {
        val fieldType = it.type
        if (fieldType == null || fieldType != 2) {
            Logger.debug(TAG, "getBoolean: Expected type was 2 but found ${it.type}. Throwing RuntimeException...")
            throw RuntimeException()
        }

        val value = it.value ?: return null
        // toBoolean is true only for "true" in any letter case, so values such as "yes" or "1"
        // become false.
        return value.toBoolean()
    }

    return null
}

/**
 * Returns null both for a null name and for a name that Class.forName cannot resolve. The lookup
 * failure is logged with its stack trace through logFailure and is not rethrown.
 */
fun getClassFromName(clazz: String?): Class<*>? {
    Logger.debug(TAG, "getClassFromName: clazz = $clazz")
    var cls: Class<*>? = null
    clazz?.let {
        try {
            cls = Class.forName(clazz)
        } catch (classNotFoundException: ClassNotFoundException) {
            logFailure("getClassFromName :: exception occurred getting class for $clazz " +
                "+ ${Log.getStackTraceString(classNotFoundException)}",
                handledRuntimeExceptionFailure(TAG, "Blueprint", clazz))
        }
    }
    return cls
}

/**
 * Keeps the text after the last dot, so "a.b.Wallpaper" gives "Wallpaper". A name with no dot
 * comes back whole, and null stays null.
 */
fun getSimpleClassName(clazz: String?): String? {
    return clazz?.substringAfterLast(".")
}

/**
 * Follows the same contract as getBoolean, but the field's type must be 4.
 */
fun getInt(field: BlueprintField?): Int? {

    Logger.debug(TAG, "getInt: field = $field")

    field?.let {
        val fieldType = it.type
        if (fieldType == null || fieldType != 4) {
            Logger.debug(TAG, "getInt: Expected type was 4 but found ${it.type}. Throwing RuntimeException...")
            throw RuntimeException()
        }

        val value = it.value ?: return null
        return value.toInt()
    }

    return null
}

fun <T> getList(field: BlueprintField?): List<T>? {
    Logger.debug(TAG, "getList: clazz = ${field?.clazz}")

    // Unlike the other readers, no type code is checked here, and only the simple class name
    // decides the result. A null field or a null class name returns null.
    val fieldClassName = getSimpleClassName(field?.clazz) ?: return null

    // Each branch builds a TypeToken for one concrete element class so Gson creates real element
    // objects. The list is returned as List<T> without a check, so the caller's T must match the
    // class named in the field.
    return when (fieldClassName) {
        Wallpaper::class.java.simpleName -> {
            gson.fromJson(field?.value, object : TypeToken<List<Wallpaper>>() {}.type)
        }
        WifiAp::class.java.simpleName -> {
            gson.fromJson(field?.value, object : TypeToken<List<WifiAp>>() {}.type)
        }
        PhonePolicy.CallNumbers::class.java.simpleName -> {
            gson.fromJson(field?.value, object : TypeToken<List<PhonePolicy.CallNumbers>>() {}.type)
        }
        SecurityPolicy.FrpAccount::class.java.simpleName -> {
            gson.fromJson(field?.value, object : TypeToken<List<SecurityPolicy.FrpAccount>>() {}.type)
        }
        Apps::class.java.simpleName -> {
            gson.fromJson(field?.value, object : TypeToken<List<Apps>>() {}.type)
        }
        PreloadedApps::class.java.simpleName -> {
            gson.fromJson(field?.value, object : TypeToken<List<PreloadedApps>>() {}.type)
        }
        ManagedAppConfigurations::class.java.simpleName -> {
            gson.fromJson(field?.value, object : TypeToken<List<ManagedAppConfigurations>>() {}.type)
        }
        else -> {
            // A class name outside the seven handled ones is treated as an error rather than
            // returning an empty list.
            Logger.debug(TAG, "getList: given field doesn't match any class $field")
            throw RuntimeException()
        }
    }
}

/**
 * Requires type 7 and parses the field's value as JSON into cls. Because the caller supplies the
 * class, no dispatch on the field's class name happens here.
 */
fun <T> getObject(field: BlueprintField?, cls: Class<T>): T? {
    Logger.debug(TAG, "getObject: field = $field | cls = ${cls.simpleName}")

    field?.let {
        val fieldType = it.type
        if (fieldType == null || fieldType != 7) {
            Logger.debug(TAG, "getObject: Expected type was 7 but found ${it.type}. Throwing RuntimeException...")
            throw RuntimeException()
        }

        return gson.fromJson(field.value, cls)
    }

    return null
}

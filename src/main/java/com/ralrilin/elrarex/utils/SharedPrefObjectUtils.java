/*
 * Stores and loads objects as JSON strings in private preferences. The Bundle names both the
 * preference file ("sharedPreferenceName") and the key ("sharedPreferenceKeyName"). Writes
 * serialise through DpcBaseUtils.toJson, and reads deserialise through DpcUtils.fromJsonType.
 */
package com.ralrilin.elrarex.utils;

import android.content.Context;
import android.os.Bundle;

import io.selvarex.commons.PrefsHelper;

import java.lang.reflect.Type;

public class SharedPrefObjectUtils {
    static <T> T readSharedPrefObject(Context context, Bundle bundle, Type type) {
        String jsonString = PrefsHelper.getPreferences(context, bundle.getString("sharedPreferenceName"), Context.MODE_PRIVATE).getStringOrDefault(
                bundle.getString("sharedPreferenceKeyName"), null);
        // A missing key returns null rather than a deserialised default.
        if (jsonString == null)
            return null;

        return DpcUtils.fromJsonType(jsonString, type);
    }

    public static void writeSharedPrefObject(Context context, Bundle bundle, Object writeValue, Type type) {
        String jsonString = DpcBaseUtils.toJson(writeValue);
        PrefsHelper.getPreferences(context, bundle.getString("sharedPreferenceName"), Context.MODE_PRIVATE).edit().putString(
                bundle.getString("sharedPreferenceKeyName"),
                jsonString);
    }
}

package io.selvarex.commons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

import app.logging2.Logger;

/**
 * Holds one snapshot of getprop output, taken when getInstance is first called; property changes
 * after that are not seen.
 */
public class SystemProperties {
    private static SystemProperties instance;

    private final Map<String, String> properties;

    private SystemProperties() {
        properties = new LinkedHashMap<>();

        BufferedReader inputBuffer = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop");
            inputBuffer = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String propString;
            while ((propString = inputBuffer.readLine()) != null) {
                // A getprop line has the form "[key]: [value]", so the brackets are stripped
                // before splitting on the colon.
                propString = propString.replace("[", "").replace("]", "");
                final String[] keyValuePair = propString.split(":", 2);
                try {
                    // A line without a colon has no second element; the exception is caught and
                    // only that line is skipped.
                    properties.put(keyValuePair[0].trim(), keyValuePair[1].trim());
                } catch (RuntimeException e) {
                    Logger.debug("SystemProperties", "Invalid entry in getprop");
                }
            }
        } catch (final IOException exc) {
            //Either the exec command could not be found or there was some failure.
            //The properties variable won't contain properties.
        } finally {
            if (inputBuffer != null) {
                try {
                    inputBuffer.close();
                } catch (final IOException ignored) {
                    // Nothing more to do once reading has ended.
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * To get single instance of class.
     *
     * @return instance of class
     */
    public static SystemProperties getInstance() {
        if (instance == null) {
            instance = new SystemProperties();
        }

        return instance;
    }

    /**
     * To get a system property value.
     *
     * @param key property key
     * @return property value
     */
    public String getProperty(final String key) {
        final String value = properties.get(key);

        // A missing key and a failed getprop both give an empty string, never null.
        if (value == null) {
            //Property key not found
            return "";
        } else {
            return value;
        }
    }
}

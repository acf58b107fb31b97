/*
 * Gson-mapped password requirements: minimum counts of lower-case, upper-case, numeric, symbol and
 * non-letter characters, plus a quality name. There are only getters, so values come from parsing
 * JSON and are read unchanged afterwards.
 */
package com.ralrilin.elrarex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model for the device password policy
 */
public class DevicePasswordPolicy {

    /**
     * Each int minimum reads 0 when its key is missing from the JSON.
     */
    @SerializedName("minimumLowerCase")
    @Expose
    private int minimumLowerCase;
    @SerializedName("minimumSymbols")
    @Expose
    private int minimumSymbols;
    @SerializedName("minimumNonLetter")
    @Expose
    private int minimumNonLetter;
    @SerializedName("minimumNumeric")
    @Expose
    private int minimumNumeric;
    @SerializedName("minimumUpperCase")
    @Expose
    private int minimumUpperCase;
    /**
     * Kept as the raw string from the JSON, with no check against a set of allowed values.
     */
    @SerializedName("passwordQuality")
    @Expose
    private String passwordQuality;

    public int getMinimumLowerCase() {
        return minimumLowerCase;
    }

    public int getMinimumNonLetter() {
        return minimumNonLetter;
    }

    public int getMinimumNumeric() {
        return minimumNumeric;
    }

    public int getMinimumSymbols() {
        return minimumSymbols;
    }

    public int getMinimumUpperCase() {
        return minimumUpperCase;
    }

    public String getPasswordQuality() {
        return passwordQuality;
    }

}

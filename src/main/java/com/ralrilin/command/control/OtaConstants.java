/*
 * Shared constants: the OTA intent action string and a two-value enable state.
 */
package com.ralrilin.command.control;

public class OtaConstants {
    // OTA intent action
    public static String OTA_ACTION = "selvarex.android.intent.action.SEND.OTA";

    public enum EnableState {
        ENABLED,
        DISABLED
    }
}

package com.symbol.emdk;

/** Stand-in for the EMDK version manager; the versions come from system properties when set. */
public class VersionManager {
    public enum VERSION_TYPE { EMDK, MX, BARCODE }

    public String getVersion(VERSION_TYPE type) {
        return System.getProperty("emdk.version." + type.name().toLowerCase(), type == VERSION_TYPE.MX ? "11.0" : "9.1");
    }
}

package com.ralrilin.elrarex.models;

/**
 * The stored identity of an installed package: its name, version code and content hash.
 */
public class PackageIdentity {
    private final String packageName;
    private final long versionCode;
    private final String hash;

    public PackageIdentity(String packageName, long versionCode, String hash) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.hash = hash;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getHash() {
        return hash;
    }
}

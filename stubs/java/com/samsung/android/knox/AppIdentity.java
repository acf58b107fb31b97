package com.samsung.android.knox;

/** Stand-in for the Knox SDK's app identity: a package name and its signature. */
public class AppIdentity {
    private final String packageName;
    private final String signature;

    public AppIdentity(String packageName, String signature) {
        this.packageName = packageName;
        this.signature = signature;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSignature() {
        return signature;
    }
}

package com.ralrilin.packagesync;

public final class FailureReporter {
    /**
     * Reports an unsuccessful sync to the callback as a device internal error.
     */
    public static void reportInternalError(SyncCallback callback)
    {
        // Routes an unsuccessful result through onFailure, so a single handler covers both
        // outcomes.
        callback.onFailure(new Exception("device internal error"));
    }

}

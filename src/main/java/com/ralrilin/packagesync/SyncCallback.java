package com.ralrilin.packagesync;

/**
 * Callback interface for package sync results.
 */
public interface SyncCallback {
    /**
     * Called when the sync completed successfully.
     */
    void onSuccess();

    /**
     * Called when the sync completed without an exception but did not succeed.
     */
    void onUnsuccessful();


    /**
     * {@code onFailure} is called when the sync throws.
     */
    void onFailure(Throwable t);



    /**
     * Default callback: ignores results and reports an unsuccessful sync as a failure.
     */
    class DefaultSyncCallback implements SyncCallback {
        @Override
        public void onSuccess() {}

        /**
         * Forwards to onFailure through FailureReporter. onFailure here is empty, so unsuccessful
         * results are ignored like the others.
         */
        @Override
        public void onUnsuccessful() {
            FailureReporter.reportInternalError(this);
        }

        @Override
        public void onFailure(Throwable t) {}
    }

}

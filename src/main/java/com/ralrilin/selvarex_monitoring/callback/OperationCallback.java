/*
 * Callback that reports completion, or the throwable that caused failure.
 */
package com.ralrilin.selvarex_monitoring.callback;

public interface OperationCallback {
    void onSuccess();

    void onFailure(Throwable throwable);
}

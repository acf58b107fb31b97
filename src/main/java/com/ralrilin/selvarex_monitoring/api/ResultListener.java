/*
 * Callback that reports an outcome as a flag plus a text.
 */
package com.ralrilin.selvarex_monitoring.api;

public interface ResultListener {
    void onResult(boolean success, String resultInfo);
}

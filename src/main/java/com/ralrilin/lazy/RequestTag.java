package com.ralrilin.lazy;

/**
 * Defining request types for which we need to override the default retry logic.
 * Tag a request with one of these values to override the default logic for it.
 */
public enum RequestTag {
    /**
     * isStatusRequest compares by identity; an untagged request is never a status request.
     */
    DEVICE_STATUS,
}

/*
 * Callback contract for reporting setup progress, success or a coded failure. The Error enum holds
 * the codes, mostly one per store, services, work account or checkin step, plus the general
 * FAILED_PRECONDITION and EXCEPTION.
 */
package com.google.android.apps.work.dpcsupport;

/**
 * Progress and failure callbacks. Subclasses must implement onFailure(Error) and onSuccess.
 */
public abstract class WorkingEnvironmentCallback {

    public abstract void onFailure(Error error);

    /**
     * By default the cause is dropped and only the error code reaches onFailure(Error).
     */
    public void onFailure(Error error, Throwable cause) {
        onFailure(error);
    }

    /**
     * Progress reports are ignored unless a subclass overrides this.
     */
    public void onProgress(float progress) {}

    public abstract void onSuccess();

    public static enum Error {
        PLAY_STORE_NOT_FOUND,
        PLAY_STORE_OUTDATED,
        PLAY_STORE_DOWNLOAD_FAILED,
        PLAY_STORE_DOWNLOAD_TIMEOUT,
        PLAY_STORE_INSTALL_FAILED,
        PLAY_STORE_SIGNATURE_MISMATCH,
        PLAY_SERVICES_NOT_FOUND,
        PLAY_SERVICES_OUTDATED,
        PLAY_SERVICES_PACKAGE_UPDATE_FAILED,
        PLAY_SERVICES_SESSION_NOT_FOUND,
        PLAY_SERVICES_UPDATE_CONNECTION_FAILED,
        PLAY_SERVICES_UPDATE_REMOTE_FAILURE,
        PLAY_SERVICES_UPDATE_TIMEOUT,
        PLAY_SERVICES_UPDATE_FAILED_TO_START,
        FAILED_TO_CONNECT_TO_WORK_ACCOUNT_API,
        ENABLE_WORK_ACCOUNT_AUTHENTICATOR_TIMEOUT,
        FAILED_TO_REMOVE_ENROLLER_ACCOUNT,
        CHECKIN_TIMEOUT,
        CHECKIN_COMPLETE_BUT_NO_ANDROID_ID_FOUND,
        FAILED_PRECONDITION,
        EXCEPTION;
    }
}

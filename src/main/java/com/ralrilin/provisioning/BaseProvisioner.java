/*
 * Drives device provisioning as a chain of asynchronous steps and reports progress through an
 * observable state. startProvisioning runs start through the executor. start either handles an
 * already provisioned device or, guarded by a started flag, gets device admin and then runs
 * connectAndFetchPayload, where each step calls the next through a callback and the last one
 * launches the provisioning screen with the payload. Each step calls setState, which feeds the
 * read-only state observable. endFlow clears the started flag so a later start can run again, and
 * injectPayload stores a payload in the saved config for a later run.
 */
package com.ralrilin.provisioning;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alviza.installer.updater.Updater;
import com.ralrilin.SelvarexApplication;
import com.ralrilin.observer.StateObservable;
import com.ralrilin.observer.Observable;
import com.ralrilin.elrarex.activities.ProvisionActivity;
import com.ralrilin.elrarex.activities.MainActivity2;
import com.ralrilin.elrarex.manager.PermissionsManager;
import com.ralrilin.elrarex.models.provisioning_models.AdminExtrasBundle;
import com.ralrilin.elrarex.models.provisioning_models.ProvisioningConfig;
import com.ralrilin.elrarex.utils.SelvarexHelperBridge;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.DateTimeFixer;
import com.ralrilin.elrarex.utils.AnalyticsUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.ReprovisioningUtils;
import com.ralrilin.elrarex.utils.ServiceUtils;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import io.selvarex.commons.PrefsHelper;

public class BaseProvisioner {
    private static final String TAG = "BaseProvisioner";
    private static final Object instanceLock = new Object();
    private static final Object dateTimeLock = new Object();
    /**
     * The static instance holds only the application context, because the constructor swaps in
     * getApplicationContext.
     */
    @SuppressLint("StaticFieldLeak")
    private static ProvisioningStatusHelper instance;

    protected final Context context;
    private final StateObservable<ProvisioningState> stateHolder;
    /**
     * Read-only view of stateHolder handed to observers; only setState changes the value.
     */
    public final Observable<ProvisioningState> state; 
    private final Object startLock = new Object(); 
    protected BaseProvisioner(Context context) {
        // Keeps the application context so the object can outlive the activity that created it;
        // this is why proceedWithConfig starts its activity with FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
        stateHolder = new StateObservable<>(ProvisioningState.INIT);
        state = stateHolder.asObservable();
        setState(ProvisioningState.INIT);
    }

    private void proceedWithAdmin() {
        Logger.debug(TAG, "proceedWithAdmin: confirming permissions");
        if (adminRequested)
            Logger.debug(TAG, "proceedWithAdmin: Provisioning Method:AFW");
        AnalyticsUtils.getInstance(context).storeData("PROVISIONING", "INITIATED",
                "PROVISIONING_INITIATED");
        PermissionsManager.confirmPermissions(context);
        connectAndFetchPayload();
    }

    private void requestAdmin(MainActivity2 activity, Runnable onSuccess, Runnable onRequested) {
        setState(ProvisioningState.REQUESTING_ADMIN);
        AdminUtils.requestAdmin(activity, onSuccess, onRequested);
    }

    /**
     * Set only when start has to ask for admin; proceedWithAdmin reads it just to log the
     * provisioning method.
     */
    private boolean adminRequested = false;

    private void start(MainActivity2 activity) {
        PrefsHelper.setTelemetryEnabled(true);
        // An already provisioned device skips the started guard and the payload flow: with admin
        // it binds the helper and opens the dashboard, and without admin it waits for a regrant.
        if (isProvisioned()) { 
            Logger.debug(TAG, "start: is provisioned");
            if (AdminUtils.isAdminGranted(context)) {
                setState(ProvisioningState.BINDING_HELPER);
                bindHelper(() -> ProvisionFlow.launchDashboard(context, TAG));
            } else {
                setState(ProvisioningState.WAITING_FOR_ADMIN_REGRANT); 
            }
            return;
        }
        // Only one flow may run at a time: the flag is checked and set under startLock, and it is
        // cleared only by endFlow, which the helper activation path in bindHelper and
        // launchQrScanner call.
        synchronized (startLock) { 
            if (started) {
                Logger.debug(TAG, "start: already started");
                return;
            }
            started = true; 
        } 
        Logger.debug(TAG, "start: starting");
        // With admin already granted the precondition is checked first; otherwise admin is
        // requested with proceedWithAdmin as the success callback, and onRequested sets the
        // waiting state.
        if (AdminUtils.isAdminGranted(context)) {
            if (!checkPrecondition()) {
                Logger.debug(TAG, "start: pre-condition failed");
                return;
            }
            proceedWithAdmin();
        } else {
            adminRequested = true;
            requestAdmin(activity, this::proceedWithAdmin, () -> setState(ProvisioningState.WAITING_FOR_ADMIN_GRANT));
        }
    }

    private boolean checkPrecondition() {
        // When the device is not ready the flow stops here: the state becomes REBOOTING_DEVICE and
        // a reboot is scheduled 5000 ms later, with a logged failure if the reboot does not
        // succeed.
        if (ProvisionFlow.isReadyToProvision(context)) {
            return true;
        }
        Logger.debug(TAG, "checkPrecondition: setup wizard not yet complete, device will reboot");
        setState(ProvisioningState.REBOOTING_DEVICE);
        ExecutorUtils.scheduleDelayed(() -> {
            Logger.debug(TAG, "start: rebooting device now");
            DpcUtils.rebootDevice(context, success -> {
                if (!success)
                    LoggerKt.logFailure("start: failed to reboot", FailureEvents.systemAccessFailure(TAG, 
                            "Provisioning", null));
            });
        }, 5000);
        return false; 
    }

    /**
     * Creates the shared ProvisioningStatusHelper on first use, checking the field again inside
     * instanceLock so two threads that both pass the first check do not each create one.
     */
    public static ProvisioningStatusHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null)
                    instance = new ProvisioningStatusHelper(context);
            }
        }
        return instance;
    }

    public void onAdminGrant() {
        Logger.debug(TAG, "notifyAdminGrant");
        AdminUtils.notifyAdminGranted(context);
    }

    public void onPasscodeEntry(String passcode) {
        Logger.debug(TAG, "notifyPasscodeEntry");
        ElsPasscodeUtils.broadcastPasscodeEntered(context, passcode);
    }

    public void onPasscodeEntryCancelled() {
        Logger.debug(TAG, "notifyPasscodeEntryCancellation");
        ElsPasscodeUtils.broadcastPasscodeCancelled(context);
    }

    protected interface ConfigCallback {
        void onConfigReady(ProvisioningConfig payload);
    }

    /**
     * Adapts an updater's progress to the flow: the check and update starts set their states, and
     * both success and failure run the same next step, so a failed update is recorded in analytics
     * but does not stop provisioning.
     */
    public class ProvisioningCallback extends Updater.UpdateListener {

        private final Runnable onSuccessAction;
        private final Runnable onCheckingStep;
        private final Runnable onUpdatingStep;

        ProvisioningCallback(Runnable onSuccessAction, Runnable onCheckingStep, Runnable onUpdatingStep) {
            this.onSuccessAction = onSuccessAction;
            this.onCheckingStep = onCheckingStep;
            this.onUpdatingStep = onUpdatingStep;
        }

        @Override
        public void onProgress(float v) {
            Logger.debug(TAG, "onProgress: " + v);
        }

        @Override
        public void onStartCheck() {
            onCheckingStep.run();
        }

        @Override
        public void onFailure(Throwable e) {
            AnalyticsUtils.getInstance(context).storeData("PROVISIONING", "INTERIM_FAILURE",
                    e != null ? e.toString() : "");
            onSuccessAction.run();
        }

        @Override
        public void onSuccess() {
            onSuccessAction.run();
        }

        @Override
        public void onStartUpdate() {
            onUpdatingStep.run();
        }
    }

    protected void proceedWithConfig(ProvisioningConfig config) {
        Logger.debug(TAG, "proceedWithConfig");
        // Converts the config's payload to a Bundle that goes to ProvisionActivity as the
        // PROVISIONING_PAYLOAD extra.
        Bundle payload = config.getPayload().asBundle();
        setState(ProvisioningState.POST_PAYLOAD_FETCH);
        Intent newIntent = new Intent(context, ProvisionActivity.class);
        newIntent.putExtra("PROVISIONING_PAYLOAD", payload);
        // Needed because context is the application context, which can start an activity only into
        // a new task.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newIntent);
        Logger.debug(TAG, "proceedWithConfig: triggered provisioning");
        // Set right after startActivity returns, so it marks that the screen was launched, not
        // that provisioning finished.
        setState(ProvisioningState.STARTED_PROVISIONING);
    }
    protected void connectAndFetchPayload() {
        Logger.debug(TAG, "proceedWithAdmin: connecting internet");
        // Each step receives the rest of the chain as its callback, so the order is fixed; a step
        // that never calls back, such as bindHelper when it activates the helper, stops the chain
        // at that point.
        connectInternet(() -> fixDateTime(() -> checkHelperUpdate(() -> bindHelper( () -> fetchPayload(config ->
                checkDpcUpdate(() -> {
                    // A missing config ends the flow and opens the QR scanner instead.
                    if (config == null) {
                        LoggerKt.logFailure("proceedWithAdmin: failed to fetch payload", FailureEvents.necessaryDataMissingFailure(TAG, 
                                "Provisioning", null));
                        launchQrScanner();
                        return;
                    }
                    // Re-provisioning takes two passes: the first dispatches the command and stops
                    // without launching anything; once ReprovisioningUtils reports it done,
                    // success is reported and the flag cleared before the normal launch.
                    if(config.isReProvision()) {
                        if (!ReprovisioningUtils.isReProvisionDone(context)) {
                            ReprovisioningUtils.dispatchReProvisionCommand(context);
                            return;
                        } else {
                            ReprovisioningUtils.reportSuccess(context);
                            config.setReProvision(false);
                        }
                    }
                    proceedWithConfig(config);
                }, config))
        ))));
    }

    public void startProvisioning(MainActivity2 activity) {
        // Hands start to ExecutorUtils.runDefault rather than running it directly on the caller.
        ExecutorUtils.runDefault(() -> start(activity));
    }

    protected void checkDpcUpdate(Runnable onSuccess, ProvisioningConfig config) {
        SelvarexApplication.enabled = false; 
        ServiceUtils.enableDeviceAdminService(context);
        // onSuccess goes both to updateDpc directly and into the callback, which runs it on
        // success and on failure alike.
        ProvisionFlow.updateDpc(context, onSuccess, config, new ProvisioningCallback(onSuccess,
                () -> setState(ProvisioningState.CHECKING_DPC_UPDATE),
                () -> setState(ProvisioningState.UPDATING_DPC)), TAG);
    }

    protected void checkHelperUpdate(Runnable onSuccess) {
        ProvisionFlow.updateHelper(context, onSuccess, new ProvisioningCallback(onSuccess,
                () -> setState(ProvisioningState.CHECKING_HELPER_UPDATE),
                () -> setState(ProvisioningState.UPDATING_HELPER)), TAG);
    }

    /**
     * Read and written under startLock by start and endFlow.
     */
    private boolean started = false;

    public enum ProvisioningState {
        INIT, // the initial state
        REQUESTING_ADMIN, // requesting admin
        WAITING_FOR_INTERNET, // waiting for internet to switch on
        FIXING_DATE_TIME, // fixing date and time
        UPDATING_HELPER, // helper update
        UPDATING_DPC, // dpc update
        CHECKING_HELPER_UPDATE, // checking helper update
        CHECKING_DPC_UPDATE, // checking dpc update
        BINDING_HELPER, // helper binding
        LOCATING_ENDPOINT, // waiting for endpoint locating
        FETCHING_PAYLOAD, // waiting for payload fetching
        POST_PAYLOAD_FETCH, // set once the payload fetch follow up steps begin
        STARTED_PROVISIONING, // provisioning screen launched
        ABORTED, // aborted
        WAITING_FOR_ADMIN_REGRANT, // admin is not yet granted
        DATE_TIME_FIXING_FAILED, // date time fixing failed
        HELPER_UPDATE_FAILED, // helper update failed
        DPC_UPDATE_FAILED, // dpc update failed
        REBOOTING_DEVICE,
        WAITING_FOR_ADMIN_GRANT, // waiting for admin grant
        WAITING_FOR_PASSCODE, // waiting for passcode to enter
        WRONG_PASSCODE_RE_WAITING, // wrong passcode, waiting again
        CHECKING_SOFTWARE_UPDATE,
        FINISHED_PROVISIONING,
    }

    public void setState(ProvisioningState state) {
        stateHolder.setValue(state);
    }

    public void bindHelper(Runnable onSuccess) {
        // Three cases continue at once without binding: helper not installed, the skip setting on,
        // or helper already bound. If the helper has not finished its first launch, the flow is
        // ended and the helper activated, and onSuccess is not called.
        if (!SelvarexHelperBridge.isInstalled(context)) {
            Logger.debug(TAG, "bindHelper: not installed");
            onSuccess.run();
            return;
        }
        if (DpcUtils.getShouldSkipProvisionHelperBind(context)) {
            Logger.debug(TAG, "bindHelper: Skip Binding Setting set, skipping binding");
            onSuccess.run();
            return;
        }
        if (!SelvarexHelperBridge.isFirstLaunchDone(context)) {
            Logger.debug(TAG, "bindHelper: activating helper, dpc will be suspended and resumed again");
            // Clears the started flag so start can run the flow again later.
            endFlow();
            SelvarexHelperBridge.activateComponent(context);
            return;
        }
        if (SelvarexHelperBridge.isCrashProtectorBound()) {
            Logger.debug(TAG, "bindHelper: helper is bound already");
            onSuccess.run();
            return;
        }
        Logger.debug(TAG, "bindHelper: binding to helper");
        setState(ProvisioningState.BINDING_HELPER);
        SelvarexHelperBridge.bindHelperWithCallback(context, onSuccess);
    }

    protected void connectInternet(Runnable onSuccess) {
        Logger.debug(TAG, "connectInternet");
        setState(ProvisioningState.WAITING_FOR_INTERNET);
        InternetUtils.connectInternet(context, onSuccess);
    }

    protected void endFlow() {
        synchronized (startLock) {
            started = false;
            Logger.debug(TAG, "endFlow");
        }
    }

    protected void launchQrScanner() {
        Logger.debug(TAG, "fail: launching QR code scanner");
        // Clearing started first lets a later start begin a new flow after the scanner.
        endFlow();
        ProvisionFlow.launchQRCodeScanner(context, TAG);
    }

    private static final Runnable NO_OP = () -> {};
    /**
     * Shared by the timeout task and the direct path; volatile so the early check outside the lock
     * sees a value set by the other thread.
     */
    private volatile boolean dateTimeFixed = false;

    protected void fixDateTime(Runnable onSuccess) {
        Logger.debug(TAG, "fixDateTime");
        // Without set-time permission the step is skipped and the state is left unchanged.
        if (!DateTimeFixer.hasSetTimePermission(context)) {
            Logger.debug(TAG, "fixDateTime: no permissions");
            onSuccess.run();
            return;
        }
        setState(ProvisioningState.FIXING_DATE_TIME);
        // Once set on this object, later flows go straight on without another fix attempt.
        if (dateTimeFixed) {
            Logger.debug(TAG, "fixDateTime: DateTime is already fixed. Continuing with provisioning...");
            onSuccess.run();
            return;
        }

        // Continue anyway after 30 seconds if fixing the time has not finished by then
        Logger.debug(TAG, "fixDateTime: Scheduling 30 seconds move forward call...");
        // Races the direct fix below: whichever reaches the dateTimeLock block first sets
        // dateTimeFixed and runs onSuccess, and the other returns. If fixSystemDateTime returns
        // after 2 s, onSuccess runs then and this task returns at 30 s; if it blocks for 45 s,
        // this task continues the flow at 30 s and the direct path returns at 45 s.
        ExecutorUtils.scheduleDelayed(() -> {
            Logger.debug(TAG, "fixDateTime: 30 seconds wait complete!");
            synchronized(dateTimeLock) {
                Logger.debug(TAG, "fixDateTime: Inside 30 seconds wait 'synchronized' block");
                if (dateTimeFixed) return;
                Logger.debug(TAG, "fixDateTime: After 30 seconds wait... marking isDateTimeFixed to 'true'");
                dateTimeFixed = true;
                onSuccess.run();
            }
        }, 30000);
        Logger.debug(TAG, "fixDateTime: Trying to fix date time...");
        // The call runs on the current thread and its result is only logged, so the flow continues
        // whether the fix succeeded or not.
        Logger.debug(TAG, "fixDateTime: fixed = " + DateTimeFixer.fixSystemDateTime(context));
        synchronized(dateTimeLock) {
            Logger.debug(TAG, "fixDateTime: Inside 'synchronized' block");
            if (dateTimeFixed) return;
            Logger.debug(TAG, "fixDateTime: marking isDateTimeFixed to 'true'");
            dateTimeFixed = true;
            onSuccess.run();
        }
    }

    protected void fetchPayload(ConfigCallback onSuccess) {
        // Loads the config synchronously and passes it on even when null; the chain's last step
        // handles a null config.
        onSuccess.onConfigReady(ProvisioningConfigUtils.loadConfig(context));
    }

    public String describeState(ProvisioningState state) {
        return ProvisionStatusText.getStatusText(context, state);
    }

    public void injectPayload(AdminExtrasBundle payload) {
        // An incomplete payload is dropped with only a log line.
        if (!payload.isComplete()) {
            Logger.debug(TAG, "injectPayload: invalid payload");
            return;
        }
        payload.remapBundle();
        Logger.debug(TAG, "injectPayload: reading config from local");
        ProvisioningConfig config = ProvisioningConfigUtils.fetchFromLocal(context);
        // With no saved config an empty one is created, so the payload is still saved.
        if (config == null) {
            Logger.debug(TAG, "injectPayload: config absent in local, creating dummy");
            config = new ProvisioningConfig();
        }
        config.setPayload(payload);
        Logger.debug(TAG, "injectPayload: injected in config");
        ProvisioningConfigUtils.saveConfig(context, config);
        Logger.debug(TAG, "injectPayload: done");
    }

    protected boolean isProvisioned() {
        return DpcUtils.isProvisioned(context);
    }
}

/*
 * Runs the first provisioning screen of a device-management app. It picks one of two provisioning
 * paths, the newer onboarding manager or the older provisioner, and mirrors that path's state into
 * the status text, the secret entry box, the Wi-Fi link and the retry or reset buttons. onResume
 * decides the path, sometimes first detouring through auth-token entry or the write-settings
 * screen, then registers a state observer and calls continueResume. continueResume hands any admin
 * extras bundle from the launching intent to the chosen path once, tracked by payloadSent. onPause
 * removes both observers, so each resume must register again.
 */
package com.ralrilin.elrarex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.textfield.TextInputLayout;
import com.ralrilin.accessibility2.BackoffAction;
import com.ralrilin.commons.FinishableActivity;
import com.ralrilin.observer.Observable;
import com.ralrilin.onboarding.OnboardingStateKt;
import com.ralrilin.onboarding.OnboardingView;
import com.ralrilin.provisioning.BaseProvisioner;
import com.ralrilin.provisioning.ContextSingleton;
import com.ralrilin.provisioning.ProvisionFlow;
import com.ralrilin.provisioning.ProvisioningStatusHelper;
import com.ralrilin.selvarex_monitoring.receivers.USBDeviceReceiver;
import com.ralrilin.elrarex.manager.PermissionsManager;
import com.ralrilin.elrarex.models.provisioning_models.AdminExtrasBundle;
import com.ralrilin.elrarex.utils.AnalyticsUtils;
import com.ralrilin.elrarex.utils.AppUtils;
import com.ralrilin.elrarex.utils.ClickHandler;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.EventThresholdTracker;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.FirebaseUtils;
import com.ralrilin.elrarex.utils.LogArchiver;
import com.ralrilin.elrarex.utils.PolicyChecks;

import app.logging2.Logger;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.provisioning.ProvisioningState;
import io.selvarex.elrarex.R;

import java.util.ArrayList;

/**
 * Implements OnboardingView so that continueResume can pass this instance to
 * onboardingManager.attachCoordinator; the overridden view methods below are what that coordinator
 * gets to call.
 */
public class MainActivity2 extends FinishableActivity implements OnboardingView {

    /**
     * Static, so it is shared by every instance and only the constructor increments it; the third
     * instance created logs as BaseMainActivity(3).
     */
    private static int instanceCount = 0;

    /**
     * Kept in final fields so that onPause removes the same observer objects that
     * registerOnboardingListener registered, rather than fresh method references.
     */
    private final Observable.Observer<BaseProvisioner.ProvisioningState> provisionerListener = this::onProvisionerStateChange;
    private final Observable.Observer<ProvisioningState> onboardingListener = this::onOnboardingStateChange;

    /**
     * Rebuilt in onResume with the resume count. It reads the static instanceCount at that moment,
     * so the first number is the latest instance count, not necessarily this instance's own.
     */
    private String logTag;

    private View loginView = null;
    private TextView ipView;
    private TextView versionView;
    private TextView statusView;
    private TextView deviceNameView;
    private View wifiConnectView;
    private View logoView;
    private View factoryResetButton;
    private View rebootButton;
    private View continueButton;
    private View cancelButton;
    private TextView secretInput;
    private TextView invalidSecretsView;
    private TextInputLayout secretInputLayout;
    private TextView statusExplanationView;

    private View resetButton;
    private View retryButton;
    private View retryContainer;

    private ProvisioningStatusHelper provisioner;
    private ContextSingleton onboardingManager;

    private AlertDialog dialog;

    private ClickHandler bottomBarHelper;

    private EventThresholdTracker timeoutHandler;

    /**
     * Guards continueResume so the admin extras are injected into a path at most once per
     * activity; both reroute paths reset it so the old provisioner also receives the payload.
     */
    private boolean payloadSent = false;

    /**
     * Built in onCreate by initPreProvisioningAuth, started by the Continue button and stopped in
     * onDestroy.
     */
    private BackoffAction preProvisioningAuth;

    private Handler handler;

    /**
     * Posted 60 s after the write-settings screen is opened; onResume and onDestroy remove it, so
     * it only relaunches this activity if the activity has not come back by then.
     */
    private final Runnable returnToForeground = () -> {
        Logger.debug(logTag, "onResume: coming to foreground");
        startActivity(new Intent(this, MainActivity2.class));
    };

    /**
     * Completion from the backoff action for the last submission; updateForProvisionerState
     * completes it with false on WRONG_PASSCODE_RE_WAITING and then clears it, so each completion
     * is reported at most once.
     */
    private BackoffAction.Retryable.Completion pendingAuthCallback;

    private int resumeCount = 0;

    /**
     * Chooses how onSecretSubmitted routes the typed text, which hint the input shows, and whether
     * Cancel does anything.
     */
    private SecretEntryMode secretEntryMode = SecretEntryMode.NONE;

    /**
     * Registered in a field initializer because androidx requires result launchers to be
     * registered before the activity reaches STARTED; the result is only logged.
     */
    ActivityResultLauncher<Intent> networkSettingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Logger.debug(logTag, "Result OK");
                }
            }
    );

    /**
     * Pre-increment makes the first instance number 1, not 0.
     */
    public MainActivity2() {
        logTag = "BaseMainActivity(" + (++instanceCount) + ")";
        Logger.debug(logTag, "init");
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }

    /**
     * Posts through handler, which onCreate builds on the UI thread, so the callback can touch
     * views whatever thread calls it; count fills the placeholder in wrong_credentials.
     */
    private void showWrongCredentials(int count) {
        handler.post(() -> {
            invalidSecretsView.setText(getString(R.string.wrong_credentials, count));
            invalidSecretsView.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Hides Continue and disables the input so nothing can be submitted while waiting;
     * enableContinue undoes exactly these three changes.
     */
    private void showBackoffMessage(long retryInSecs) {
        handler.post(() -> {
            invalidSecretsView.setText(getString(R.string.exponential_backoff_msg, retryInSecs));
            invalidSecretsView.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.GONE);
            secretInputLayout.setEnabled(false);
        });
    }

    /**
     * For ONBOARDING_FAILED, the status line asks for a QR code instead of the state's own string.
     * The retry container is hidden on every state and shown again only for
     * DEVICE_PROPERTIES_FAILED.
     */
    private void onOnboardingStateChange(ProvisioningState oldState, ProvisioningState newState) {
        Logger.debug(logTag, "onOnboardingStateChange: " + newState);
        runOnUiThread(() -> {

            statusView.setText(
                    newState == ProvisioningState.ONBOARDING_FAILED ?
                    R.string.scan_qr_code : OnboardingStateKt.getStateStringResource(newState));

            wifiConnectView.setVisibility(
                    newState.equals(ProvisioningState.WAITING_FOR_INTERNET) ?
                            View.VISIBLE :
                            View.GONE);

            retryContainer.setVisibility(View.GONE);
            switch (newState) {
                case ACTIVE:
                    Logger.debug(logTag, "onOnboardingStateChange: ACTIVE: transitioning to next screen");
                    // Reaching ACTIVE ends this screen.
                    super.finish();
                    break;
                    
                case REROUTE_PROVISIONING:
                    Logger.debug(logTag, "onOnboardingStateChange: REROUTE_PROVISIONING: Provisioning with the old flow");
                    // Restarts the manager and clears its state, then makes the provisioner path
                    // take over. The provisioner observer is added and continueResume(false)
                    // starts the old provisioner. The onboarding observer stays registered until
                    // onPause.
                    onboardingManager.start();
                    onboardingManager.getState().clear();

                    payloadSent = false;
                    registerOnboardingListener(false);

                    // Resume provisioning with the old flow
                    continueResume(false);
                    break;

                case ONBOARDING_FAILED:
                    Logger.debug(logTag, "onOnboardingStateChange: ONBOARDING_FAILED");
                    // Clears the manager state, reveals the factory-reset and reboot buttons and
                    // opens the QR scanner as another way in.
                    onboardingManager.start();
                    onboardingManager.getState().clear();

                    // Let the user know that onboarding failed, this would help an ADB user to use a QR code
                    factoryResetButton.setVisibility(View.VISIBLE);
                    rebootButton.setVisibility(View.VISIBLE);
                    ProvisionFlow.launchQRCodeScanner(this, logTag);
                    break;

                case REGISTERING_DEVICE:
                    String deviceName = CommonsUtils.getDeviceName(this);
                    Logger.debug(logTag, "onOnboardingStateChange: setting device name = " + deviceName);
                    deviceNameView.setText(deviceName);
                    break;

                case DEVICE_PROPERTIES_FAILED:
                    // The retry button re-runs the device-properties upload on the onboarding
                    // manager.
                    showRetryContainer(() ->
                        onboardingManager.uploadDeviceProperties()
                    );
                    break;

                default:
                    break;
            }

        });
    }

    /**
     * Same handling as the onboarding listener, but the text comes from the provisioner's
     * describeState and the controls from updateForProvisionerState.
     */
    private void onProvisionerStateChange(BaseProvisioner.ProvisioningState oldState, BaseProvisioner.ProvisioningState newState) {
        runOnUiThread(() -> {

            Logger.debug(logTag, "onProvisionerStateChange: " + newState);

            statusView.setText(provisioner.describeState(newState));

            wifiConnectView.setVisibility(
                    newState.equals(BaseProvisioner.ProvisioningState.WAITING_FOR_INTERNET) ?
                            View.VISIBLE :
                            View.GONE);


            updateForProvisionerState(newState);
        });
    }

    /**
     * Action callback of the backoff action. PASSCODE forwards the text to the provisioner.
     * AUTH_TOKEN stores it as the keyboard token and resumes with the onboarding flag read back
     * from CommonsUtils. NONE does nothing. The callback is stored afterwards for
     * updateForProvisionerState.
     */
    private void onSecretSubmitted(BackoffAction.Retryable.Completion callback) {
        String secret = secretInput.getText().toString();

        switch (secretEntryMode) {
            case PASSCODE:
                provisioner.onPasscodeEntry(secret);
                break;

            case AUTH_TOKEN:
                DpcUtils.saveKeyboardInjectedToken(this, secret);
                continueResume(CommonsUtils.isOnboardingAndManagementEnabled(this, true));
                break;
        }

        pendingAuthCallback = callback;
    }

    /**
     * Reverses showBackoffMessage once the backoff action allows another attempt.
     */
    private void enableContinue() {
        handler.post(() -> {
            continueButton.setVisibility(View.VISIBLE);
            invalidSecretsView.setVisibility(View.GONE);
            secretInputLayout.setEnabled(true);
        });
    }

    /**
     * Touches views directly, so callers run it on the UI thread: runOnUiThread in
     * onProvisionerStateChange, or onResume itself.
     */
    private void setSecretEntryMode(SecretEntryMode mode) {

        Logger.debug(logTag, "setSecretEntryMode: " + mode);

        secretEntryMode = mode;

        if (mode.equals(SecretEntryMode.NONE)) {
            loginView.setVisibility(View.GONE);
            statusExplanationView.setVisibility(View.GONE);
        } else {
            loginView.setVisibility(View.VISIBLE);
            statusExplanationView.setText(R.string.provisioning_auth_explanation);
            statusExplanationView.setVisibility(View.VISIBLE);
            secretInput.requestFocus();
        }

        // Nested choice: PASSCODE gets prompt_passcode, AUTH_TOKEN gets prompt_auth_token, and
        // NONE gets empty_string.
        secretInputLayout.setHint(
                getString(
                        mode.equals(SecretEntryMode.PASSCODE) ?
                                R.string.prompt_passcode : mode.equals(SecretEntryMode.AUTH_TOKEN) ?
                                R.string.prompt_auth_token : R.string.empty_string
                ));
    }

    /**
     * Every provisioner state other than the two passcode states switches entry to NONE, so the
     * login form disappears as soon as the provisioner stops waiting for a passcode.
     */
    protected void updateForProvisionerState(BaseProvisioner.ProvisioningState state) {

        // Passcode related.
        if (state.equals(BaseProvisioner.ProvisioningState.WAITING_FOR_PASSCODE) ||
                state.equals(BaseProvisioner.ProvisioningState.WRONG_PASSCODE_RE_WAITING)) {

            setSecretEntryMode(SecretEntryMode.PASSCODE);

        } else {
            setSecretEntryMode(SecretEntryMode.NONE);
        }

        // If entry of passcode failed, that callback needs to know.
        if (pendingAuthCallback != null && state.equals(BaseProvisioner.ProvisioningState.WRONG_PASSCODE_RE_WAITING)) {
            pendingAuthCallback.onComplete(false /* wrong passcode */);
            pendingAuthCallback = null;
        }

        // STARTED_PROVISIONING means the provisioner has taken over, so this screen closes.
        if (state.equals(BaseProvisioner.ProvisioningState.STARTED_PROVISIONING)) {
            Logger.debug(logTag, "transitioning to provision screen");
            finish();
        }
    }

    /**
     * Starts the onboarded screen before finishing, so the next screen is already requested when
     * this one closes.
     */
    @Override
    public void launchOnboardedScreen() {

        Logger.debug(logTag, "launchOnboardedAndProvisionActivity: called");

        Logger.debug(logTag, "transitioning to next screen");

        ProvisionFlow.launchOnboardedActivity(this, logTag);
        finish();
    }

    @Override
    public void launchQrScanner() {
        ProvisionFlow.launchQRCodeScanner(this, logTag);
    }

    /**
     * The message is posted before the container, and both go through runOnUiThread, so the text
     * is set by the time the retry button appears.
     */
    @Override
    public void showRetry(Runnable action, String message) {
        Logger.debug(logTag, "showRetryAndResetButton: called");
        runOnUiThread(() -> {
            statusView.setText(message);
        });

        showRetryContainer(action);
    }

    /**
     * Same steps as the REROUTE_PROVISIONING case above, except the manager's state is not cleared
     * here.
     */
    @Override
    public void rerouteProvisioning() {
        Logger.debug(logTag, "REROUTE_PROVISIONING");
        onboardingManager.start();

        payloadSent = false;
        registerOnboardingListener(false);

        // Resume provisioning with the old flow
        continueResume(false);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 200 is handled; other results fall through to the superclass alone.
        if (requestCode == 200) {

            if (resultCode == RESULT_OK) {
                // On success the caller gets RESULT_OK and this screen closes.
                setResult(RESULT_OK);
                finish();
                Logger.debug(logTag, "onActivityResult: request admin success, finished main with result");
            } else {
                Logger.debug(logTag, "onActivityResult: request admin failure");

                // On refusal the failure is recorded in analytics, and a dialog explains that the
                // device cannot be provisioned; dismissing it finishes the activity.
                AnalyticsUtils.getInstance(getApplicationContext())
                        .storeData(
                                "PROVISIONING",
                                "FAILURE",
                                "DEVICE_CANNOT_BE_PROVISIONED: FAILED_TO_OBTAIN_ADMIN_PERMISSION");

                dialog = new AlertDialog.Builder(this, R.style.AlertDialogBlack)
                        .setMessage(R.string.non_provisionable_device_msg)
                        .setPositiveButton(R.string.dismiss, (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        })
                        .create();
                // show can throw a RuntimeException such as WindowManager.BadTokenException when
                // the window is going away; it is ignored, leaving the activity open with no
                // dialog.
                try {
                    dialog.show();
                } catch (RuntimeException ignored) {}
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreate");

        Logger.debug(logTag, "onCreate: Provisioning Method: getIntent: "+getIntent().getAction());

        // The two log calls above run before super.onCreate; they only read the intent.
        super.onCreate(savedInstanceState);

        Logger.debug(logTag, "onCreate: revived by helper: " + getIntent().getBooleanExtra(
                "REVIVED_BY_HELPER", false));

        // The no-argument Handler binds to the current looper, the UI thread here, which the
        // helper methods rely on when they post view changes.
        handler = new Handler();
        bottomBarHelper = new ClickHandler();

        initPreProvisioningAuth();

        // For a device admin or owner on Android M and later, permissions are checked before
        // anything else is set up.
        if (DpcUtils.isDeviceAdminOrOwner(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // check if this permission is acquired properly.
            // If not, continuing this activity is pointless.
            PermissionsManager.confirmPermissions(this);
        }

        registerFinishReceiver();

        onboardingManager = ContextSingleton.Companion.getInstance(getApplicationContext());

        provisioner = BaseProvisioner.getInstance(this);

        // Each logo tap is passed to the tracker with onEvent; the tracker's callback reveals the
        // factory-reset and reboot buttons. Those buttons are found after setContentView, before
        // any tap can happen.
        timeoutHandler = new EventThresholdTracker(() -> {
            factoryResetButton.setVisibility(View.VISIBLE);
            rebootButton.setVisibility(View.VISIBLE);
        });

        setContentView(R.layout.activity_main);

        // A saved orientation wins. With no saved state, API 26 exactly stays unspecified, and
        // every other version locks to the current orientation; a portrait launch, for example,
        // locks to portrait.
        if (savedInstanceState != null) {
            setRequestedOrientation(savedInstanceState.getInt("CURRENT_ORIENTATION"));
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        versionView = findViewById(R.id.version_view);
        ipView = findViewById(R.id.ip_view);
        statusView = findViewById(R.id.status_view);
        deviceNameView = findViewById(R.id.device_name);
        wifiConnectView = findViewById(R.id.wifi_connect_view);
        loginView = findViewById(R.id.login_view);
        secretInput = findViewById(R.id.secret_input);
        invalidSecretsView = findViewById(R.id.invalid_secrets);
        secretInputLayout = findViewById(R.id.secret_input_layout);
        statusExplanationView = findViewById(R.id.status_explanation_view);
        logoView = findViewById(R.id.esper_logo);
        factoryResetButton = findViewById(R.id.factory_reset_button);
        rebootButton = findViewById(R.id.reboot_button);
        continueButton = findViewById(R.id.continue_button);
        cancelButton = findViewById(R.id.cancel_button);
        retryContainer = findViewById(R.id.ll_retry_container);
        retryButton = findViewById(R.id.retry_button);
        resetButton = findViewById(R.id.reset_button);

        // The version name is read on a background executor and applied on the UI thread; a null
        // name hides the version view.
        ExecutorUtils.runDefault(() -> {
            String versionName = AppUtils.getAppVersionName(this, getPackageName());

            runOnUiThread(() -> {

                if (versionName != null) {
                    versionView.setVisibility(View.VISIBLE);
                    versionView.setText(getResources().getString(R.string.version_text, versionName));

                } else {
                    versionView.setVisibility(View.GONE);
                }
            });
        });

        // If the call with true returns null or an empty string, it is retried with false;
        // whatever comes back, even null, is formatted into ip_text.
        String ip = CommonsUtils.getFirstIpAddress(getApplicationContext(), true);

        if (TextUtils.isEmpty(ip)) {
            ip = CommonsUtils.getFirstIpAddress(getApplicationContext(), false);
        }

        ipView.setText(getResources().getString(R.string.ip_text, ip));

        wifiConnectView.setOnClickListener(v -> {
            // On Android M and later the tap is ignored until this app is device owner; below M it
            // always opens settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DpcUtils.isDeviceOwner(this)) {
                Logger.debug(logTag, "wifiConnectView: onClick: owner rights not present yet");
                return;
            }
            openNetworkSettings(this, networkSettingsLauncher);
        });

        // Hands the submission to the backoff action, whose action callback is onSecretSubmitted.
        continueButton.setOnClickListener(v -> preProvisioningAuth.start());

        // Cancel only acts while a passcode is being asked for; in AUTH_TOKEN or NONE mode it does
        // nothing.
        cancelButton.setOnClickListener(v -> {
            if (secretEntryMode == SecretEntryMode.PASSCODE) {
                Logger.debug(logTag, "cancelButton: user canceled PIN entry");
                provisioner.onPasscodeEntryCancelled();
            }
        });

        logoView.setOnClickListener(v -> {
            timeoutHandler.onEvent();

        });

        factoryResetButton.setOnClickListener(v ->
            DpcUtils.wipeDevice(this, true, true));

        // The reboot result callback is empty, so the outcome is not shown.
        rebootButton.setOnClickListener(v ->
                DpcUtils.rebootDevice(this,
                        result -> {
                        }));

        // Taps on the bottom bar go to LogArchiver together with the shared ClickHandler.
        findViewById(R.id.bottom_layout).setOnClickListener(v ->
                LogArchiver.fetchLogs(this, bottomBarHelper, logTag));

        FirebaseUtils.Companion.initCrashlytics(this);

        disableAppNotifications();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.debug(logTag, "onDestroy");

        // Dismissing here keeps a showing dialog from outliving its window.
        if (dialog != null) {
            dialog.dismiss();
        }

        preProvisioningAuth.stop();
        // Drops a pending relaunch so a destroyed instance cannot start a new one.
        handler.removeCallbacks(returnToForeground);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs. setIntent is not called, so getIntent keeps returning the intent that created
        // the activity, and readProvisioningExtras never sees this one.
        Logger.debug(logTag, "onNewIntent: " + intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Logger.debug(logTag, "onPause");

        // Both observers come off and onboarding pauses; onResume registers again only through
        // checkOnboardingAndResume, not in the write-settings or auth-token branches.
        provisioner.state.removeObserver(provisionerListener);
        onboardingManager.getState().removeObserver(onboardingListener);
        onboardingManager.pauseOnboarding();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels the 60 s relaunch first, because the activity is already back in the foreground.
        handler.removeCallbacks(returnToForeground);

        logTag = "BaseMainActivity(" + instanceCount + "-" + (++resumeCount) + ")";

        Logger.debug(logTag, "--------------------");
        Logger.debug(logTag, "onResume");

        Logger.debug(logTag, "onResume: Provisioning Method: getIntent: "+getIntent().getAction());

        if (!(CommonsUtils.getDeviceName(this) == null)) {

            String deviceName = CommonsUtils.getDeviceName(this);
            deviceNameView.setText(deviceName);

        }

        // On Lollipop and later, for a device owner, lock task packages are set on a high-priority
        // background thread. Only after that does showNextStep run on the UI thread to apply lock
        // task features and start lock task.
        ExecutorUtils.runHighPriority(() ->  {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (DpcUtils.isDeviceOwner(this)) {

                    // The app is device owner. Let's start lock task mode.
                    DevicePolicyManager dpm = DpcUtils.getDevicePolicyManager(this);

                    if (dpm != null) {
                        Logger.debug(logTag, "onResume: starting lock task");
                        ArrayList<String> packageNames = AppUtils.getAllowedPackages(this);

                        dpm.setLockTaskPackages(
                                DpcUtils.getAdminComponent(this),
                                DpcUtils.toStringArray(packageNames));

                        runOnUiThread(this::showNextStep);
                    }
                }
            }
        });

        // With the provisioning keyboard attached, there are three outcomes. With no
        // authentication and no keyboard token, the screen asks for an auth token. If the device
        // is marked provisioned but not yet set up here and cannot write settings, it detours to
        // the write-settings screen. Otherwise it resumes normally.
        if(USBDeviceReceiver.hasProvisioningKeyboardAttached(this)) {

            Logger.debug(logTag, "onResume: acme kb is attached");

            if(DpcBaseUtils.isAuthenticated(this) || DpcUtils.hasKeyboardToken(this)) {

                // All four conditions must hold: Android M or later, ProvisionFlow reports
                // provisioned, DpcUtils reports not provisioned, and write-settings permission is
                // missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ProvisionFlow.isDeviceProvisioned(getApplicationContext()) &&
                        !DpcUtils.isProvisioned(this) && !canWriteSettings()) {

                    // Request permission to write settings, then come back to the foreground after a minute.
                    Logger.debug(logTag, "onResume: launching write settings manager");

                    // The settings screen opens in a new task, and this activity is brought back
                    // after 60000 ms, which is 60 s, unless it resumes or is destroyed first.
                    Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                    handler.postDelayed(returnToForeground, 60000L);

                } else {
                    Logger.debug(logTag, "onResume: inputs from acme kb not needed");
                    checkOnboardingAndResume();
                }

            } else {
                        Logger.debug(logTag, "onResume: switching to auth token entry");
                        // No observer is registered on this branch; submitting the token in
                        // onSecretSubmitted calls continueResume directly.
                        setSecretEntryMode(SecretEntryMode.AUTH_TOKEN);
            }

        } else {
            checkOnboardingAndResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle oldState) {
        super.onSaveInstanceState(oldState);
        // Read back in onCreate so the lock chosen on first launch survives recreation.
        oldState.putInt("CURRENT_ORIENTATION", getRequestedOrientation());
    }

    public void showNextStep() {
        // Lock task features are applied before lock task starts, so they are in force when it
        // begins.
        DpcUtils.applyLockTaskFeatures(this);

        startLockTaskSafely();
    }

    /**
     * Left empty so the back button cannot leave the provisioning screen.
     */
    @Override
    public void onBackPressed() {
        // Block
    }

    private void checkOnboardingAndResume() {
        // Resolves which path to use, registers the matching observer, then resumes along that
        // path.
        boolean isOnboardingEnabled = OnboardingStateKt.resolveProvisioningFlag(this,true);

        Logger.debug(logTag,
                "checkOnboardingEnabledAndResumeProvisioning : isOnboardingEnabled - "  + isOnboardingEnabled);

        registerOnboardingListener(isOnboardingEnabled);

        continueResume(isOnboardingEnabled);
    }

    /**
     * Registers only one of the two observers per call; true attaches the onboarding manager's
     * observer, false the provisioner's.
     */
    private void registerOnboardingListener(boolean isOnboardingEnabled) {

        if (isOnboardingEnabled) {
            onboardingManager.getState().observe(onboardingListener,true);
        } else {
            provisioner.state.observe(provisionerListener, true);
        }
    }

    private void continueResume(boolean isOnboardingEnabled) {

        // Extras come from the launching intent; below Lollipop readProvisioningExtras returns
        // null and the bundle step is skipped.
        Bundle provisioningAdminExtrasBundle =
                DpcUtils.toBundle(readProvisioningExtras(this));

        AdminExtrasBundle adminExtrasBundle = null;

        if (provisioningAdminExtrasBundle != null) {
            adminExtrasBundle = AdminExtrasBundle.fromBundle(provisioningAdminExtrasBundle);
        }

        Logger.debug(logTag,
                "continueResume: AdminExtrasBundle - " + adminExtrasBundle);

        if(adminExtrasBundle != null) {
            // The bundle's flag overrides the argument. For example, with an argument of false and
            // a bundle saying true, the onboarding observer is added, true is persisted and the
            // payload goes to the onboarding manager.
            if (adminExtrasBundle.isOnboardingEnabled() != isOnboardingEnabled) {
                isOnboardingEnabled = adminExtrasBundle.isOnboardingEnabled();
                registerOnboardingListener(isOnboardingEnabled);
            }
            String provisionWith = adminExtrasBundle.getProvisionWith();
            String blueprintID = adminExtrasBundle.getBlueprintUrl();

            Logger.debug(logTag,
                "continueResume: isOnboardingEnabled - "  + isOnboardingEnabled +
                " provisionWith - " + provisionWith +
                " BlueprintID - " + blueprintID
            );

            // The flag and the value from getBlueprintUrl are persisted only when the intent
            // carried extras.
            ProvisionFlow.setOnboardingAndManagementEnabled(getApplicationContext(), isOnboardingEnabled);

            ProvisionFlow.setBlueprintId(getApplicationContext(), blueprintID);
        }

        if (isOnboardingEnabled) {

            // The payload is followed by the admin-grant notice only the first time; later resumes
            // just reattach this activity as coordinator.
            if(adminExtrasBundle != null && !payloadSent) {
                Logger.debug(logTag, "continueResume: provisioning payload present, notifying provisioner");
                onboardingManager.injectPayload(adminExtrasBundle);
                onboardingManager.notifyAdminGrant();

                payloadSent = true;
            }

            onboardingManager.attachCoordinator(this);
        } else {

            Logger.debug(logTag, "continueResume: requesting provisioner start");
            // The old path asks the provisioner to start on every call, but the payload and admin
            // grant go in only once.
            provisioner.startProvisioning(this);

            if (adminExtrasBundle != null && !payloadSent) {
                Logger.debug(logTag, "continueResume: provisioning payload present, notifying provisioner");
                provisioner.injectPayload(adminExtrasBundle);
                provisioner.onAdminGrant();

                payloadSent = true;
            }
        }
    }

    /**
     * Below Android M the permission does not exist, so it counts as granted.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.System.canWrite(this);
    }

    /**
     * Listeners are replaced on each call, so retry runs only the most recent action, and it hides
     * the container before running it. Reset wipes the device.
     */
    private void showRetryContainer(final Runnable retryAction) {
        Logger.debug(logTag, "showRetryContainer: called");
        runOnUiThread(() -> {
            Logger.debug(logTag, "showRetryContainer: setting visibility On");
            retryContainer.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(v -> {
                Logger.debug(logTag, "showRetryContainer: retry clicked");
                retryContainer.setVisibility(View.GONE);
                retryAction.run();
            });

            resetButton.setOnClickListener(v -> {
                Logger.debug(logTag, "showRetryContainer: reset Clicked");
                DpcUtils.wipeDevice(this, true, true);
            });
        });
    }

    private enum SecretEntryMode {
        PASSCODE, AUTH_TOKEN, NONE,
    }

    public static Intent settingsIntent() {
        return new Intent(Settings.ACTION_SETTINGS);
    }

    /**
     * Targets the settings app's network dashboard explicitly; openNetworkSettings checks that it
     * resolves before launching it.
     */
    public static Intent networkSettingsIntent() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.setComponent(new ComponentName(
                "com.android.settings",
                "com.android.settings" + ".Settings$NetworkDashboardActivity"));
        return intent;
    }

    /**
     * Below Lollipop returns null. With no extras, the analytics method is set to ADB. The two
     * recognised provisionType values each map to their own label, and any other value leaves the
     * method unset.
     */
    private PersistableBundle readProvisioningExtras(MainActivity2 context) {
        PersistableBundle payloadBundle = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        payloadBundle = getIntent().getParcelableExtra(
                DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);

        Logger.debug(logTag, "continueResume: Provisioning Method: payloadBundle available: QRCode or Zero Touch " + payloadBundle);

        if (payloadBundle == null) {
            AnalyticsUtils.getInstance(getApplicationContext()).setProvisioningMethod("ADB");
        } else {
            if (payloadBundle.get("provisionType") != null) {
                if ("DPC_IDENTIFIER".equals(payloadBundle.get("provisionType"))) {
                    AnalyticsUtils.getInstance(getApplicationContext()).setProvisioningMethod("AFW");
                } else if ("QR_CODE".equals(payloadBundle.get("provisionType"))) {
                    AnalyticsUtils.getInstance(getApplicationContext()).setProvisioningMethod("6_TAP");
                }
            }
        }
        return payloadBundle;
    }

    /**
     * Builds the backoff action with, in order, onSecretSubmitted as the attempt,
     * showWrongCredentials on failure, showBackoffMessage while waiting and enableContinue when
     * input is allowed again.
     */
    private void initPreProvisioningAuth() {
        preProvisioningAuth =
                new BackoffAction(
                        getApplicationContext(),
                        "PRE_PROVISIONING_ELS_OR_CLOUD_AUTH",
                        20L,
                        3,
                        this::onSecretSubmitted,
                        this::showWrongCredentials,
                        this::showBackoffMessage,
                        this::enableContinue);
    }

    /**
     * We should try 2 possible intents. If the first one is not possible, we'll use
     * the latter one.
     *
     * @param context Context
     * @param networkSettingsLauncher Launcher
     */
    public void openNetworkSettings(Context context, ActivityResultLauncher<Intent> networkSettingsLauncher) {

        Intent intent = networkSettingsIntent();
        Intent alternateIntent = settingsIntent();

        // When neither intent resolves, nothing is launched and only a log line records it.
        if (DpcUtils.canResolveIntent(context, intent)) {
            Logger.debug(logTag, "openNetworkSettings: intent available");
            // activity that can handle this intent is available
            networkSettingsLauncher.launch(intent);
        } else if (DpcUtils.canResolveIntent(context, alternateIntent)) {
            Logger.debug(logTag, "openNetworkSettings: intent un-available, launching generic settings");
            // Use generic settings
            networkSettingsLauncher.launch(alternateIntent);
        } else {
            Logger.debug(logTag, "openNetworkSettings: Settings activity not found");
        }
    }

    public void disableAppNotifications() {

        // Returns early unless the disable-notifications setting is on and secure settings are
        // allowed; otherwise notifications for three packages are turned off on a background
        // executor.
        if(!DpcUtils.getDisableNotificationsSetting(getApplicationContext()) ||
                !PolicyChecks.isSecureSettingsAllowed(getApplicationContext())) {

            Logger.debug(logTag,
                    "checkSettingDisableAcmeNotifications: Either supervisor" +
                            " is not available, notification management is not supported," +
                            " or setting allows notification");
            return;
        }

        ExecutorUtils.runDefault(() -> {
            AppUtils.setAppNotificationsEnabled(
                    getApplicationContext(),
                    "io.selvarex.elrarex",
                    false);

            AppUtils.setAppNotificationsEnabled(
                    getApplicationContext(),
                    "io.selvarex.helper",
                    false);

            AppUtils.setAppNotificationsEnabled(
                    getApplicationContext(),
                    "io.esper.remoteviewer",
                    false);
        });
    }
}

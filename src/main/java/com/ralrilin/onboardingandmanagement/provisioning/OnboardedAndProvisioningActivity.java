/*
 * Runs the device onboarding and provisioning screen. It locks the task and the orientation, then
 * reads a provisioning payload from the launching intent or from saved auth prefs. From there it
 * either starts provisioning at once or waits for a StartProvisioning command on the EventBus,
 * which carries either blueprint settings or a group URL. ProvisioningManager does the
 * provisioning on a background executor and reports back through the ProvisioningView and
 * OnboardingScreen methods, which post their view changes to the UI thread. App install events
 * from an AppInstallReceiver and EventBus topics feed an install status dialog and the progress
 * bar until the dashboard is launched.
 */
package com.ralrilin.onboardingandmanagement.provisioning;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.alviza.installer.updater.CloudBasedUpdater;
import com.ralrilin.command.Command;
import com.ralrilin.observer.EventBus;
import com.ralrilin.observer.Observable;
import com.ralrilin.security.AppListFilter;
import com.ralrilin.security.AuthBaseActivity;
import com.ralrilin.onboarding.provisioning.ProvisioningView;
import com.ralrilin.devicesettings.ApplicationProcessor;
import com.ralrilin.provisioning2.OnboardingScreen;
import com.ralrilin.provisioning2.ProvisioningManager;
import com.ralrilin.provisioning3.ProvisionStateCheck;
import com.ralrilin.onboarding.OnboardingStateKt;
import com.ralrilin.provisioning.ProvisionFlow;
import com.ralrilin.selvarex_monitoring.MonitoringManager;
import com.ralrilin.elrarex.activities.DashboardActivity;
import com.ralrilin.elrarex.adapters.ImageSliderAdapter;
import com.ralrilin.elrarex.adapters.NoScrollViewPager;
import com.ralrilin.elrarex.constants.PolicyConstants;
import com.ralrilin.elrarex.dialogs.AppInstallStatusDialog;
import com.ralrilin.elrarex.manager.SpecialAccessManager;
import com.ralrilin.elrarex.models.AppInstallStatusListTab;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.device_template.blueprint.Blueprint;
import com.ralrilin.elrarex.models.device_template.blueprint_v2.BlueprintV2;
import com.ralrilin.elrarex.models.install_models.AppActionData;
import com.ralrilin.elrarex.models.provisioning_models.FailureDetails;
import com.ralrilin.elrarex.models.provisioning_models.ProvisionConstants;
import com.ralrilin.elrarex.receivers.AppInstallReceiver;
import com.ralrilin.elrarex.utils.AnalyticsUtils;
import com.ralrilin.elrarex.utils.AppUtils;
import com.ralrilin.elrarex.utils.ClickHandler;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.EventThresholdTracker;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.FgServiceNotifier;
import com.ralrilin.elrarex.utils.LauncherUtils;
import com.ralrilin.elrarex.utils.LogArchiver;
import com.ralrilin.elrarex.utils.PlaystoreWorkaround;
import com.ralrilin.elrarex.utils.ProgressAnimationUtils;
import com.ralrilin.elrarex.utils.ServiceUtils;
import com.ralrilin.elrarex.utils.TemplateUtils;
import com.ralrilin.eventinjector.EventInjector;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.esper.analytics.models.LogSeverity;
import io.selvarex.commons.BaseReceiver;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.commons.provisioning.ProvisioningState;
import io.selvarex.elrarex.R;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;
import app.supervisor.bridge.SupervisorBridge;
import app.function.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the provisioning view, the onboarding screen and the ServiceConnection in one object.
 * The same instance is passed to ProvisionFlow as the connection, so the injection service result
 * from onServiceConnected is stored here.
 */
public class OnboardedAndProvisioningActivity extends AuthBaseActivity implements ProvisioningView, OnboardingScreen, ServiceConnection {

    /**
     * Holds the single permission snackbar; showPermissionSnack dismisses any previous one before
     * making a new one, so at most one indefinite snackbar is shown.
     */
    private Snackbar installSnackbar;

    /**
     * Set by requestSpecialPermissionsIfNeeded when a permission is still missing. onResume then
     * re-checks it on each return from a settings screen and starts provisioning once it turns
     * false.
     */
    private boolean waitingForPermissions;
    /**
     * Makes the supervisor update and deferred provisioning in onResume run at most once for this
     * activity instance, even though onResume runs on every return to the screen.
     */
    private boolean eventInjectorRequested;

    /**
     * Null until onServiceConnected receives a binder that reports ready. checkRequiredPermissions
     * passes it to DpcUtils.isSupervisorCapable, which decides whether the write settings
     * permission must be asked for.
     */
    private EventInjector injectionService;
    private TextView deviceNameProvText;
    private TextView provisionDetailsText, statusText, stepsText, awaitingCommandText, deviceNameView, deviceNameSecondaryView;
    private ImageView provisionLogo;
    private ProgressBar downloadProgressBar;
    private ConstraintLayout provisionLayout;
    private Button retryButton, factoryResetButton, secretFactoryResetButton;
    private View googleSkipView, googleRetryView, googleRelatedButtonsView;

    private View contentView;

    private NoScrollViewPager imagePager;

    private TextView versionView, ipView;

    /**
     * Created in initProvisioningUi with a callback that forwards each reported package to
     * onAppInstalled. It is registered through registerAppInstallReceiver and unregistered on
     * destroy, on launch of the dashboard, or when no apps remain.
     */
    private BaseReceiver appInstallReceiver;

    /**
     * Becomes true in updatePendingAppCount once apps remain to install. While it is true,
     * onAppInstalled recounts the pending Google Play installs after each package arrives.
     */
    private boolean appsInstallInProgress = false;

    /**
     * Each click on the logo or on the awaiting command text is passed to its tracker. The tracker
     * runs the action that reveals the matching factory reset button.
     */
    private EventThresholdTracker logoClickAction, awaitingClickAction;

    /**
     * The StartProvisioning command last received from the EventBus, or null when provisioning
     * started without one. It is exposed to the provisioning code through getCurrentCommand and
     * getCommand.
     */
    private Command currentCommand = null;

    private ConstraintLayout dashboardView;

    private KeyguardManager keyguardManager;

    private TextView showAppInstallStatusButton;
    private AppInstallStatusDialog appInstallStatusDialog;

    private ClickHandler diagnosticsHelper;

    /**
     * Created with the no-argument constructor while the activity is built, so it uses the main
     * looper. runDelayed therefore runs its runnables on the UI thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Carries the auth and provisioning extras passed on through getProvisioningBundle. It can be
     * filled from the intent payload once auth details are saved, rebuilt from auth prefs, or
     * created for a group URL command under the key "G".
     */
    private Bundle provisioningBundle;

    /**
     * Window setup has to come first, because content transitions must be requested before the
     * layout is set. After the views are bound and the UI is set up, the method picks a path: wait
     * for a StartProvisioning command when shouldStartProvisioningFromCommand is true, otherwise
     * start provisioning with a null blueprint at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(getTag(), "onCreate");
        setupWindowAndOrientation(savedInstanceState);
        setContentView(R.layout.activity_onboarded_and_prov);
        bindViews();
        initProvisioningUi();
        startPersistentForegroundService();

        // Kept for onResume, which dismisses a secure keyguard before entering lock task mode.
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        diagnosticsHelper = new ClickHandler();

        // In the command path nothing starts provisioning until a command arrives, so the device
        // is made to keep this DPC as launcher meanwhile and the user sees the awaiting command
        // text.
        if (shouldStartProvisioningFromCommand()) {
            if (!LauncherUtils.isDpcLauncher(getContext())) {
                LauncherUtils.setDpcAsLauncherForOnboarding(this);
            }
            Logger.debug(getTag(), "onCreate: groupUrl not found, subscribing to provisioning event");
            awaitingCommandText.setVisibility(View.VISIBLE);
            awaitingCommandText.setOnClickListener(v -> awaitingClickAction.onEvent());
            // The listener checks the event type and ignores anything that is not a Command. The
            // false flag is passed through to EventBus unchanged.
            EventBus.subscribe("StartProvisioning", this, eventInfo -> {
                if (eventInfo instanceof Command) {
                    Blueprint blueprint;
                    currentCommand = (Command) eventInfo;

                    // All params are cast to String, so a non-string value for any of these keys
                    // would throw a ClassCastException here instead of being skipped.
                    String name = (String) currentCommand.getParams().get("name");
                    String blueprintId = (String) currentCommand.getParams().get("blueprint_id");
                    String blueprintVersionId = (String) currentCommand.getParams().get("version_id");
                    String blueprintVersionNumber = (String) currentCommand.getParams().get("version_number");
                    String settingsString = (String) currentCommand.getParams().get("settings");

                    // When a settings JSON is present it takes priority: the blueprint is built
                    // locally from name, ids, version number and settings. Without settings the
                    // command is treated as a group URL command.
                    if(settingsString != null){
                        try {
                            Logger.debug(getTag(), "onCreate: START_PROVISIONING Received BlueprintV2_Setting_String - "+settingsString);
                            // Gson maps the settings JSON onto the Settings model. Malformed JSON
                            // throws JsonParseException, handled below by showing the invalid
                            // blueprint failure.
                            com.ralrilin.elrarex.models.device_template.blueprint_v2.Settings settings = new Gson()
                                    .fromJson(settingsString, com.ralrilin.elrarex.models.device_template.blueprint_v2.Settings.class);
                            BlueprintV2 blueprintV2 = new BlueprintV2(name,blueprintId,blueprintVersionId,blueprintVersionNumber,settings);
                            // Null settings are only logged. Provisioning does not start, and the
                            // UI reset below is skipped.
                            if(blueprintV2.getSettings() != null){
                                Logger.debug(getTag(), "onCreate: START_PROVISIONING Received BlueprintV2 - "+blueprintV2);
                                // Converts the v2 blueprint into the older Blueprint type, which
                                // is what startProvisioning and ProvisioningManager accept.
                                blueprint = BlueprintV2.getBlueprintObjectFromBlueprintV2(blueprintV2);
                                Logger.debug(getTag(), "onCreate: START_PROVISIONING Generated Blueprint - "+blueprint);
                                startProvisioning(blueprint);
                            } else {
                                Logger.debug(getTag(), "onCreate: START_PROVISIONING Received BlueprintV2 is null");
                                return;
                            }
                        } catch (JsonParseException e) {
                            Logger.error(getTag(),"Invalid Blueprint received, cannot provision the device");
                            showInvalidBlueprintFailure();
                            return;
                        }
                    } else {
                        // The group URL is stored in two places: in the provisioning bundle under
                        // "G" and through DpcBaseUtils.setGroupUrl.
                        String groupUrl = (String) currentCommand.getParams().get("groupUrl");

                        Logger.debug(getTag(), "onCreate: command received to start provisioning: "
                                + currentCommand.getCommandId() + " groupURL: " + groupUrl);

                        // The bundle may already hold payload or prefs data from
                        // initProvisioningUi; only a missing bundle is created fresh, so existing
                        // extras are kept.
                        if (provisioningBundle == null) {
                            provisioningBundle = new Bundle();
                        }
                        provisioningBundle.putString("G", (String) currentCommand.getParams().get("groupUrl"));
                        DpcBaseUtils.setGroupUrl(this, groupUrl);

                        // Provisioning starts only from the callback of saveAuthDetails, once the
                        // bundle with the group URL has been saved to authPrefs.
                        saveAuthDetails(PrefsHelper.getPreferences(this,
                                        "authPrefs", Context.MODE_PRIVATE),
                                provisioningBundle, () -> startProvisioning(null));
                    }
                    // runOnUiThread keeps this reset safe on whichever thread the event is
                    // delivered. It runs on both branches, but not after parse failures or null settings.
                    runOnUiThread(() -> {
                        statusText.setText("");
                        provisionDetailsText.setText("");
                        factoryResetButton.setVisibility(View.GONE);
                        awaitingCommandText.setVisibility(View.GONE);
                        secretFactoryResetButton.setVisibility(View.GONE);
                    });
                }
            }, false);
        } else {
            // Reached when provisioning does not wait for a command. A null blueprint is passed,
            // so ProvisioningManager works from the stored provisioning data.
            Logger.debug(getTag(), "onCreate: has group url, starting provisioning. Group URL = "
                    + DpcBaseUtils.getGroupUrl(this));
            startProvisioning(null);
        }
        // Tapping the device name or the version line collects logs through LogArchiver, with
        // diagnosticsHelper passed along on every tap.
        deviceNameView.setOnClickListener(v -> LogArchiver.fetchLogs(this, diagnosticsHelper, getTag()));
        versionView.setOnClickListener(v -> LogArchiver.fetchLogs(this, diagnosticsHelper, getTag()));
    }

    /**
     * Shown when no provisioning payload came with the intent and no auth data exists. It logs the
     * failure, stores an analytics record, shows the terminated message and the factory reset
     * button, and zeroes the progress bar.
     */
    private void showPayloadMissingFailure() {
        LoggerKt.logFailure("onCreate: Provisioning failed : Provisioning payload not provided",
                FailureEvents.provisioningFailure(getTag(), "Provisioning", "Provisioning payload"));
        AnalyticsUtils.getInstance(getApplicationContext())
                .storeData("PROVISIONING", "FAILURE", "PAYLOAD_NOT_PROVIDED");
        statusText.setText(R.string.provisioning_payload_message);
        provisionDetailsText.setText(R.string.provisioning_terminated);
        // The animated setProgress overload exists from API 24 (N); older releases fall back to
        // the plain setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            downloadProgressBar.setProgress(0, true);
        } else {
            downloadProgressBar.setProgress(0);
        }
        // Passing -1 is clamped to 0 by updateProgress, so the animated bar also lands on zero.
        updateProgress(-1);
        factoryResetButton.setVisibility(View.VISIBLE);
    }

    /**
     * Same failure screen as for a missing payload, but logged at CRITICAL severity with the
     * INVALID_BLUEPRINT analytics reason. It is used when the command's settings JSON cannot be
     * parsed.
     */
    private void showInvalidBlueprintFailure() {
        LoggerKt.logFailureSeverity("onCreate: Provisioning failed : Provisioning Blueprint Incorrect",
                FailureEvents.provisioningFailure(getTag(), "Provisioning", "Blueprint"), LogSeverity.CRITICAL);
        AnalyticsUtils.getInstance(getApplicationContext())
                .storeData("PROVISIONING", "FAILURE", "INVALID_BLUEPRINT");
        statusText.setText(R.string.invalid_blueprint_message);
        provisionDetailsText.setText(R.string.provisioning_terminated);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            downloadProgressBar.setProgress(0, true);
        } else {
            downloadProgressBar.setProgress(0);
        }
        updateProgress(-1);
        factoryResetButton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the callback given to AppInstallReceiver. It takes only the package name from each
     * AppActionData and hands it to onAppInstalled.
     */
    @SuppressLint("SetTextI18n")
    private Consumer<AppActionData> createAppActionCallback() {
        return appActionData -> {
            String packageName = appActionData.getPackageName();
            onAppInstalled(packageName);
        };
    }

    /**
     * Called from onCreate before the layout is set. Lock task is entered first, then window
     * features, screen-on and orientation are set, in that order.
     */
    private void setupWindowAndOrientation(Bundle savedInstanceState) {
        // Goes through the OnboardingScreen implementation, which applies lock task features and
        // then starts lock task mode.
        enterLockTask();

        // requestFeature is only valid before content is added, so this must stay ahead of every
        // setContentView call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enableWindowFeature();
        }

        contentView = findViewById(android.R.id.content);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Logger.debug(getTag(), "IS LANDSCAPE SUPPORTED : " + getResources().getBoolean(R.bool.isLandscapeSupported));

        // After recreation, the orientation saved by onSaveInstanceState is reapplied so the
        // screen does not flip. Example: a device saved in landscape restores
        // SCREEN_ORIENTATION_LANDSCAPE here instead of being reset to portrait.
        if (savedInstanceState != null) {
            setRequestedOrientation(savedInstanceState.getInt("CURRENT_ORIENTATION"));
            Logger.debug(getTag(), "Screen orientation set as : " + savedInstanceState.getInt("CURRENT_ORIENTATION"));
        } else {
            // On a fresh start the orientation is locked to the current one when landscape is
            // supported, otherwise always to portrait.
            if (getResources().getBoolean(R.bool.isLandscapeSupported)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Logger.debug(getTag(), "Screen orientation set as : Landscape");
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Logger.debug(getTag(), "Screen orientation set as : Portrait");
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Logger.debug(getTag(), "Screen orientation set as : Portrait");
            }
        }
        setContentView(R.layout.activity_onboarded_and_prov);
    }

    /**
     * Binds every view field used later. It must run after setContentView and before
     * initProvisioningUi, which reads these fields.
     */
    private void bindViews() {
        dashboardView = findViewById(R.id.dashboardView);
        deviceNameView = findViewById(R.id.device_name);
        deviceNameSecondaryView = findViewById(R.id.deviceName2);
        deviceNameProvText = findViewById(R.id.deviceNameProv);
        provisionLayout = findViewById(R.id.provisionView);
        imagePager = findViewById(R.id.imageScrollPager);
        downloadProgressBar = findViewById(R.id.downloadProgressBar);
        statusText = findViewById(R.id.statusText);
        stepsText = findViewById(R.id.textViewSteps);
        provisionDetailsText = findViewById(R.id.textProvisionDetails);
        awaitingCommandText = findViewById(R.id.tv_onb_awaiting_command);
        googleRelatedButtonsView = findViewById(R.id.googleRelatedButtons);
        factoryResetButton = findViewById(R.id.factoryResetButton);
        secretFactoryResetButton = findViewById(R.id.secret_factory_reset_button);
        googleRetryView = findViewById(R.id.google_retry);
        googleSkipView = findViewById(R.id.google_skip);
        retryButton = findViewById(R.id.retryButton);
        provisionLogo = findViewById(R.id.imageProvisionLogo);
        versionView = findViewById(R.id.version_view);
        ipView = findViewById(R.id.ip_view);
        showAppInstallStatusButton = findViewById(R.id.showAppInstallStatusListBtn);
    }

    /**
     * Fills in the device info, wires the buttons and decides where the provisioning bundle comes
     * from. It shows the payload failure when neither an intent payload nor saved auth data is
     * available.
     */
    private void initProvisioningUi() {
        deviceNameView.setText(CommonsUtils.getDeviceName(getContext()));
        deviceNameSecondaryView.setText(CommonsUtils.getDeviceAlias(getContext()));

        final String deviceName = CommonsUtils.getDeviceName(getContext());
        if (!TextUtils.isEmpty(deviceName)) {
            setDeviceName(true, deviceName);
        }

        // Reading the version name and the IP address is done on the default executor, off the
        // main thread. Only the resulting text is posted back to the UI thread.
        ExecutorUtils.runDefault(() -> {
            final String appVersionName = AppUtils.getAppVersionName(OnboardedAndProvisioningActivity.this, getPackageName());
            String ip = CommonsUtils.getFirstIpAddress(getApplicationContext(), true);
            // The first lookup is called with true. If it returns nothing, a second lookup with
            // false is used, so the IP line still shows an address.
            if (TextUtils.isEmpty(ip)) {
                ip = CommonsUtils.getFirstIpAddress(getApplicationContext(), false);
            }
            String finalIp = ip;
            runOnUiThread(() -> {
                versionView.setText(getResources().getString(R.string.version_text, appVersionName));
                ipView.setText(getResources().getString(R.string.ip_text, finalIp));
            });
        });

        // Created here but not yet registered; registration happens when the provisioning code
        // calls registerAppInstallReceiver.
        appInstallReceiver = new AppInstallReceiver(OnboardedAndProvisioningActivity.this, createAppActionCallback());

        // Below KitKat the wipe actions are not wired and both reset buttons are made invisible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            factoryResetButton.setOnClickListener(v -> DpcUtils.wipeDevice(OnboardedAndProvisioningActivity.this, true, true));
            secretFactoryResetButton.setOnClickListener(v -> DpcUtils.wipeDevice(OnboardedAndProvisioningActivity.this, true, true));
        } else {
            factoryResetButton.setVisibility(View.INVISIBLE);
            secretFactoryResetButton.setVisibility(View.INVISIBLE);
        }

        // The authPrefs store checked for existing auth data and used to build or save the auth
        // bundle.
        final SharedDataWrapper mPrefs = PrefsHelper.getPreferences(OnboardedAndProvisioningActivity.this,
                "authPrefs", Context.MODE_PRIVATE);

        // From Lollipop the payload may arrive as a PersistableBundle, which is converted to a
        // Bundle. Otherwise the extra is read directly as a Bundle.
        final Bundle provisioningPayload;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && getIntent().getParcelableExtra("PROVISIONING_PAYLOAD")
                instanceof PersistableBundle) {
            provisioningPayload = DpcUtils.toBundle((PersistableBundle) getIntent().getParcelableExtra("PROVISIONING_PAYLOAD"));
        } else {
            provisioningPayload = (Bundle) getIntent().getParcelableExtra("PROVISIONING_PAYLOAD");
        }

        // Failure only when both sources are missing. With a payload present, or with auth data
        // already saved, setup continues.
        if (provisioningPayload == null && !DpcUtils.doesAuthDataExist(mPrefs, false, this)) {
            // If anything's wrong. Stop the whole thing.
            showPayloadMissingFailure();
        } else if (getIntent().getParcelableExtra("PROVISIONING_PAYLOAD") != null) {
            // The payload is read and converted again, in the same way as above, before being
            // saved.
            final Bundle bundle;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && getIntent().getParcelableExtra("PROVISIONING_PAYLOAD")
                    instanceof PersistableBundle) {
                bundle = DpcUtils.toBundle((PersistableBundle) getIntent().getParcelableExtra("PROVISIONING_PAYLOAD"));
            } else {
                bundle = (Bundle) getIntent().getParcelableExtra("PROVISIONING_PAYLOAD");
            }

            // The progress, the provisioning state and provisioningBundle change only after
            // saveAuthDetails finishes. Its callback hops to the UI thread because it may be
            // invoked off the main thread.
            if (bundle != null) {
                Logger.debug(getTag(), "Welcome DPC Bundle: " + bundle);
                // Starts the bar at 5 percent and records GOOGLE_PLAY_CONFIGURATION as the
                // provisioning state, then keeps the bundle for getProvisioningBundle.
                saveAuthDetails(mPrefs, bundle, () -> runOnUiThread(() -> {
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    ProgressAnimationUtils.animateProgress(downloadProgressBar, 5);
                    DpcUtils.saveProvisioningState(OnboardedAndProvisioningActivity.this,
                            PolicyConstants.DeviceState2.GOOGLE_PLAY_CONFIGURATION.name());
                    provisioningBundle = bundle;
                }));
            } else {
                showPayloadMissingFailure();
            }
        } else {
            // With no intent payload but saved auth data, the bundle is rebuilt from authPrefs and
            // the same 5 percent start and state save follow at once.
            provisioningBundle = DpcUtils.buildAuthBundle(mPrefs);
            downloadProgressBar.setVisibility(View.VISIBLE);
            ProgressAnimationUtils.animateProgress(downloadProgressBar, 5);
            DpcUtils.saveProvisioningState(OnboardedAndProvisioningActivity.this,
                    PolicyConstants.DeviceState2.GOOGLE_PLAY_CONFIGURATION.name());
        }

        // Retry only restores the waiting UI: it hides itself, shows the progress bar and resets
        // the details text.
        retryButton.setOnClickListener(v -> {
            retryButton.setVisibility(View.INVISIBLE);
            downloadProgressBar.setVisibility(View.VISIBLE);
            provisionDetailsText.setText(R.string.provision_time_remaining);
        });
        // The listener reads logoClickAction when clicked, so setting the field on the next line
        // is enough for it to work.
        provisionLogo.setOnClickListener(v -> logoClickAction.onEvent());
        // Once its tracker fires, the logo reveals the normal factory reset button and the
        // awaiting command text reveals the hidden one.
        logoClickAction = new EventThresholdTracker(() -> factoryResetButton.setVisibility(View.VISIBLE));
        awaitingClickAction = new EventThresholdTracker(() -> secretFactoryResetButton.setVisibility(View.VISIBLE));
    }

    /**
     * Window.requestFeature must precede any content being set, so this is only called from
     * setupWindowAndOrientation ahead of setContentView.
     */
    private void enableWindowFeature() {
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    }

    /**
     * True when the stored value from ProvisionFlow.getPassword equals the BPv2 name, or when
     * ProvisionStateCheck has no saved value. Either case makes onCreate wait for a
     * StartProvisioning command.
     */
    private boolean shouldStartProvisioningFromCommand() {
        String pwd = ProvisionFlow.getPassword(this);
        return ProvisionConstants.ProvisionWith.BPv2.name().equals(pwd) || !ProvisionStateCheck.hasValue(this);
    }

    /**
     * Checks the special permissions in a fixed order and stops at the first missing one, showing
     * its snackbar and returning true. Example: on API 23 with usage stats already granted but no
     * write settings and no capable supervisor, the write settings snack is shown and true is
     * returned. Below Lollipop it always returns false.
     */
    private boolean checkRequiredPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        // Usage stats access is first requested with an empty callback, then checked right away.
        // The snackbar asks the user for it only if it is still missing.
        SpecialAccessManager.grantUsageStatsAccess(getApplicationContext(), () -> {
        });
        if (!SpecialAccessManager.hasUsageStatsAccess(getApplicationContext())) {
            Logger.debug(getTag(), "showPermissionsSnackIfNeeded: showing usage stats settings write snack");
            showPermissionSnack(R.string.system_alert_usage_stats_allow_request, Settings.ACTION_USAGE_ACCESS_SETTINGS);
            return true;
        }

        // Write settings and overlay permissions exist only from Marshmallow on, so earlier
        // releases stop here with nothing pending.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        // Write settings is requested only when it is not granted and the supervisor, reached
        // through injectionService, cannot stand in for it.
        if (!Settings.System.canWrite(this) && !DpcUtils.isSupervisorCapable(this, injectionService)) {
            Logger.debug(getTag(), "showPermissionsSnackIfNeeded: showing system settings write snack");
            showPermissionSnack(R.string.system_settings_allow_request, Settings.ACTION_MANAGE_WRITE_SETTINGS);
            return true;
        }

        // A missing overlay permission blocks only when the overlay settings screen exists on the
        // device. Otherwise it is logged and provisioning is not held up.
        if (!Settings.canDrawOverlays(this)) {
            final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            if (DpcUtils.canResolveIntent(this, intent)) {
                Logger.debug(getTag(), "showPermissionsSnackIfNeeded: showing draw overlays snack");
                showPermissionSnack(R.string.system_alert_window_allow_request, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                return true;
            }

            Logger.debug(getTag(), "showPermissionsSnackIfNeeded: Settings ACTION_MANAGE_OVERLAY_PERMISSION not present in the device");
        }

        return false;
    }

    /**
     * Shows an indefinite snackbar whose Resolve action opens the given settings screen. It is
     * posted to the UI thread, so any thread may call it.
     */
    private void showPermissionSnack(int resource, String actionCode) {
        runOnUiThread(() -> {
            if (installSnackbar != null) {
                installSnackbar.dismiss();
            }

            installSnackbar = Snackbar.make(contentView, getString(resource) + " "
                    + getString(R.string.to_continue_provisioning), Snackbar.LENGTH_INDEFINITE);
            // After opening settings the snackbar is shown again, because Snackbar dismisses
            // itself when its action is clicked.
            installSnackbar.setAction(R.string.resolve, v -> {
                final Intent settingsIntent = new Intent(actionCode);
                try {
                    startActivity(settingsIntent);
                    installSnackbar.show();
                } catch (final ActivityNotFoundException e) {
                    Logger.errorWithThrowable(getTag(), "showPermissionSnack: not able to do the action:" + actionCode, e);
                    // Only the write settings request has a fallback: the app management settings
                    // screen. Other missing screens are just logged.
                    if (Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(actionCode)) {
                        final Intent appSettingsIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        try {
                            startActivity(appSettingsIntent);
                            installSnackbar.show();
                        } catch (final ActivityNotFoundException fallbackException) {
                            Logger.error(getTag(), "showPermissionSnack: not able to do the action for launching the activity" + e);
                        }
                    }
                }
            });
            // Margins of 0 and 150 are passed to adjustSnackbarMargins before the snackbar is
            // shown.
            DpcUtils.adjustSnackbarMargins(installSnackbar, 0, 150);
            installSnackbar.show();
        });
    }

    /**
     * Subscribes to the app install topics first, so install events that provisioning raises have
     * a listener. Then ProvisioningManager is started on the high priority executor. A null
     * blueprint means no command blueprint was given.
     */
    private void startProvisioning(Blueprint blueprint) {
        registerAppInstallListeners();
        ExecutorUtils.runHighPriority(() -> {
            ProvisioningManager.Companion
                    .getInstance(OnboardedAndProvisioningActivity.this)
                    .start(blueprint);
        });
    }

    /**
     * Builds the onboarding callback for this activity and hands it to ServiceUtils, then starts
     * the foreground service, all on the high priority executor.
     */
    private void startPersistentForegroundService() {
        Logger.debug(getTag(), "startNimbusForegroundService: called");
        ExecutorUtils.runHighPriority(() -> {
            OnboardingCallback onboardingCallback = new OnboardingCallback(OnboardedAndProvisioningActivity.this);
            ServiceUtils.startServiceOrSubscribe(onboardingCallback);
            ServiceUtils.startEsperForegroundServiceSafely();
        });
    }

    /**
     * Starts the monitoring service and, if needed, MQTT on the default executor so the main
     * thread does not block on them.
     */
    final void startMqttAndMonitoringServices() {
        Logger.debug(getTag(), "startMqttAndMonitoringServices: called");
        ExecutorUtils.runDefault(() -> {
            MonitoringManager.startMonitoringService(OnboardedAndProvisioningActivity.this);
            DpcUtils.startMqttIfNeeded(OnboardedAndProvisioningActivity.this);
        });
    }

    /**
     * Registers the callback with the shared FgServiceNotifier, which reports foreground service
     * state as a Boolean.
     */
    final void subscribeToForegroundServiceState(Observable.Observer<Boolean> callback) {
        FgServiceNotifier.INSTANCE.subscribe(callback);
    }

    /**
     * Two topics are subscribed: the init topic delivers the full app list for the status dialog,
     * and the start topic only reveals the button that opens it.
     */
    private void registerAppInstallListeners() {
        EventBus.subscribe("App Installation Init", this, o -> handleInstalledAppList((ArrayList<ApplicationInfo>) o), false);
        EventBus.subscribe("App Installation Start", this, o -> showAppInstallStatusButtonVisible(), false);
    }

    /**
     * Splits the list with filterGPlayApps(false) and filterGPlayApps(true), builds the tabs,
     * shows the dialog and opens the Play Store for the first Google Play app. All of this runs on
     * the default executor.
     */
    private void handleInstalledAppList(ArrayList<ApplicationInfo> appInfos) {
        ExecutorUtils.runDefault(() -> {
            ArrayList<ApplicationInfo> enterpriseApps = AppListFilter.filterGPlayApps(appInfos, false);
            List<ApplicationInfo> gPlayApps = AppListFilter.filterGPlayApps(appInfos, true);

            List<AppInstallStatusListTab> tabList = buildInstallStatusTabs(enterpriseApps, gPlayApps);
            showAppInstallStatusDialog(tabList);

            // Only the first Google Play package is passed to the Play Store workaround. Example:
            // for two Play apps only the first one's package is launched here.
            if (!gPlayApps.isEmpty()) {
                String gPlayApkPackageName = gPlayApps.get(0).getPackageName();
                Logger.debug(getTag(), "onAppInstallInit: launching play store for " + gPlayApkPackageName);
                PlaystoreWorkaround.getInstance(OnboardedAndProvisioningActivity.this)
                        .launchAndReorder(gPlayApkPackageName, true);
            }
        });
    }

    /**
     * Posted to the UI thread because EventBus may call it from any thread.
     */
    private void showAppInstallStatusButtonVisible() {
        runOnUiThread(() -> showAppInstallStatusButton.setVisibility(View.VISIBLE));
    }

    /**
     * Creates a new install status dialog from the tabs and wires the status button to show it on
     * demand.
     */
    private void showAppInstallStatusDialog(List<AppInstallStatusListTab> appInstallStatusListTabList) {
        runOnUiThread(() -> {
            // The dialog height is 40 percent of the screen height, truncated to an int. Example:
            // a 2000 px tall screen gives 800 px.
            double screenHeight = AppUtils.getScreenHeight(OnboardedAndProvisioningActivity.this) * 0.4;
            int dialogHeight = (int) screenHeight;

            runOnUiThread(() -> {
                if (appInstallStatusDialog != null) {
                    appInstallStatusDialog = null;
                }
                // Each call replaces the dialog held in the field. The click listener reads the
                // field at click time, so it always opens the newest dialog.
                appInstallStatusDialog = new AppInstallStatusDialog(appInstallStatusListTabList, dialogHeight);

                showAppInstallStatusButton.setOnClickListener(v -> {
                    Logger.debug(getTag(), "setShowAppInstallStatusListBtnClickListener: see more clicked");
                    getSupportFragmentManager().executePendingTransactions();
                    // Pending fragment transactions are run first so that isAdded reflects a show
                    // still in flight. Then the dialog is shown only if it exists and is neither
                    // added nor visible, which keeps repeated taps from adding it twice.
                    if (appInstallStatusDialog == null || appInstallStatusDialog.isAdded() || appInstallStatusDialog.isVisible()) {
                        return;
                    }
                    appInstallStatusDialog.show(getSupportFragmentManager(), "AppInstallStatusListDialogTag");
                });
            });
        });
    }

    /**
     * Builds one tab per non-empty list, enterprise apps first, then Google Play apps. Null or
     * empty lists add no tab, so the result can be empty.
     */
    private List<AppInstallStatusListTab> buildInstallStatusTabs(List<ApplicationInfo> enterpriseApps, List<ApplicationInfo> gPlayApps) {
        List<AppInstallStatusListTab> tabList = new ArrayList<>();
        if (enterpriseApps != null && !enterpriseApps.isEmpty()) {
            tabList.add(new AppInstallStatusListTab(
                    getString(R.string.esper_cloud_app_installation_status_list_dialog_title),
                    R.drawable.ic_icon_enterprise_app, enterpriseApps
            ));
        }
        if (gPlayApps != null && !gPlayApps.isEmpty()) {
            tabList.add(new AppInstallStatusListTab(
                    getString(R.string.gplay_app_installation_status_list_dialog_title),
                    R.drawable.ic_icon_playstore, gPlayApps
            ));
        }
        return tabList;
    }

    /**
     * Hands this activity to ProvisionFlow both as context and as ServiceConnection, with a
     * callback that starts provisioning with no blueprint.
     */
    private void runDeferredProvisioning() {
        ProvisionFlow.requestPermissionsAndBind(
                OnboardedAndProvisioningActivity.this,
                this, () -> startProvisioning(null),
                getTag());
    }

    /**
     * Asks CloudBasedUpdater to update the supervisor package named by CommonsUtils, then runs
     * onComplete.
     */
    private void installSupervisorUpdate(Runnable onComplete) {
        CloudBasedUpdater.updateCloudBasedWithCallback(OnboardedAndProvisioningActivity.this,
                CommonsUtils.getOculusSupervisorPackage(),
                onComplete);
    }


    /**
     * Returning to the screen, for example from the Play Store, ends the Play Store workaround
     * with no package, passing false.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.debug(getTag(), "onRestart: called");
        PlaystoreWorkaround.getInstance(OnboardedAndProvisioningActivity.this)
                .finishWorkaround(null, false);
    }

    /**
     * On each resume: shows the provisioning or dashboard layout based on the saved onboarding
     * state, enters lock task mode, and then moves provisioning forward either by re-checking
     * permissions or by the one-time supervisor update.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(getTag(), "onResume: called");
        // Read from OnboardingStateKt each time, so the layout matches the stored state even after
        // the activity is recreated.
        boolean isProvisioning = isProvisioningStarted();
        dashboardView.setVisibility(isProvisioning ? View.GONE : View.VISIBLE);
        provisionLayout.setVisibility(isProvisioning ? View.VISIBLE : View.GONE);
        // From Pie, a secure keyguard is dismissed before lock task starts, and lock task starts
        // only in the dismissal success callback. Without a secure keyguard it starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
                keyguardManager.requestDismissKeyguard(OnboardedAndProvisioningActivity.this, new KeyguardManager.KeyguardDismissCallback() {
                    @Override
                    public void onDismissSucceeded() {
                        Logger.debug(getTag(), "onResume: Starting locktask mode after keyguard dismissed");
                        enterLockTaskMode();
                    }
                });
            } else {
                enterLockTaskMode();
            }
        }
        // This branch handles returning from a settings screen. If every permission is now
        // granted, provisioning starts again with no blueprint; otherwise the next snackbar is
        // already on screen.
        if (waitingForPermissions) {
            Logger.debug(getTag(), "onResume: has been waiting for special permissions");
            waitingForPermissions = requestSpecialPermissionsIfNeeded();
            if (!waitingForPermissions) {
                Logger.debug(getTag(), "onResume: done waiting");
                startProvisioning(null);
            } else {
                Logger.debug(getTag(), "onResume: still waiting");
            }
        } else if (isProvisioning && !eventInjectorRequested) {
            Logger.debug(getTag(), "onResume: eventInjector is null, trying to get it");
            // The flag is set before the asynchronous update begins, so a second resume during the
            // update does not start another one.
            eventInjectorRequested = true;
            Logger.debug(getTag(), "onResume: supervisor installed = " + SupervisorBridge.getInstance(this).isShellInstalled());
            Logger.debug(getTag(), "onResume: attempting to update supervisor");
            // Deferred provisioning is posted to the UI thread because the update callback may run
            // on another thread.
            installSupervisorUpdate(() -> runOnUiThread(this::runDeferredProvisioning));
        }
    }

    /**
     * The receiver must be unregistered before super.onDestroy. runOnUiThread runs the unregister
     * right away here, since onDestroy is already on the UI thread.
     */
    @Override
    protected void onDestroy() {
        Logger.debug(getTag(), "onDestroy: called");
        unregisterAppInstallReceiver();
        super.onDestroy();
    }

    /**
     * Safe to call from any thread. It does nothing when the receiver was never created.
     */
    private void unregisterAppInstallReceiver() {
        runOnUiThread(() -> {
            if (appInstallReceiver != null) {
                Logger.debug(getTag(), "unregisterAppInstallReceiver");
                appInstallReceiver.unregister();
            }
        });
    }

    /**
     * Empty on purpose of the code path: back presses are swallowed, so the user cannot leave the
     * provisioning screen with the back key.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Saves the requested orientation, not the current configuration's orientation, so
     * setupWindowAndOrientation can restore the same lock.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug(getTag(), "onSaveInstanceState: Save instance screen orientation set as : "
                + this.getResources().getConfiguration().orientation);
        outState.putInt("CURRENT_ORIENTATION", getRequestedOrientation());
    }

    /**
     * Receives the binder from the binding started through ProvisionFlow. The service is kept only
     * when it reports ready; a not-ready service or a RemoteException leaves injectionService
     * null.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.debug(getTag(), "onServiceConnected: " + name);
        // Wraps the raw binder in the EventInjector AIDL proxy so isReady can be called across
        // processes.
        injectionService = EventInjector.Stub.asInterface(service);
        try {
            if (injectionService != null && !injectionService.isReady()) {
                Logger.debug(getTag(), "onServiceConnected: Injection Permissions not available");
                injectionService = null;
            } else {
                Logger.debug(getTag(), "onServiceConnected: Injection Permissions available.");
            }
        } catch (final RemoteException e) {
            Logger.debugWithThrowable(getTag(), "onServiceConnected", e);
            injectionService = null;
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // nothing to do
    }

    /**
     * Applies the lock task features before starting lock task, the same order enterLockTask uses.
     */
    @Override
    public void enterLockTaskMode() {
        DpcUtils.applyLockTaskFeatures(this);
        startLockTaskSafely();
    }

    /**
     * Shows or hides the details line. The text is replaced only when shown, so hiding keeps the
     * previous text.
     */
    @Override
    public void showProvisionDetailsText(boolean show, final String details) {
        runOnUiThread(() -> {
            provisionDetailsText.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                provisionDetailsText.setText(details);
            }
        });
    }

    @Override
    public void showProvisionDetails(boolean show, final int details) {
        runOnUiThread(() -> {
            provisionDetailsText.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                provisionDetailsText.setText(details);
            }
        });
    }

    @Override
    public void setStepsText(final int details) {
        runOnUiThread(() -> stepsText.setText(details));
    }

    /**
     * Only the text is set; the show flag is not consulted, and the view's visibility stays as it
     * is.
     */
    @Override
    public void showStatusText(boolean show, final String details) {
        runOnUiThread(() -> statusText.setText(details));
    }

    @Override
    public void showStatus(boolean show, final int details) {
        runOnUiThread(() -> statusText.setText(details));
    }

    @Override
    public void showToast(final String details) {
        runOnUiThread(() -> Toast.makeText(getContext(), details, Toast.LENGTH_SHORT).show());
    }

    /**
     * Negative values are clamped to 0. Example: updateProgress(-1) animates to 0, while 75
     * animates to 75.
     */
    @Override
    public void updateProgress(final int progress) {
        runOnUiThread(() -> ProgressAnimationUtils.animateProgress(downloadProgressBar, Math.max(progress, 0)));
    }

    @Override
    public void showImageAt(int position) {
        runOnUiThread(() -> imagePager.setCurrentItem(position));
    }

    /**
     * Ends the Play Store workaround, then on the UI thread unregisters the receiver, opens
     * DashboardActivity and finishes this screen.
     */
    @Override
    public void launchDashboard() {
        Logger.debug(getTag(), "launchDashboard: called");
        PlaystoreWorkaround.getInstance(OnboardedAndProvisioningActivity.this)
                .finishWorkaround(null, false);
        runOnUiThread(() -> {
            unregisterAppInstallReceiver();
            startActivity(new Intent(OnboardedAndProvisioningActivity.this, DashboardActivity.class));
            finish();
        });
    }

    /**
     * Stores the result of checkRequiredPermissions so onResume can re-check it after the user
     * returns from settings.
     */
    @Override
    public boolean requestSpecialPermissionsIfNeeded() {
        waitingForPermissions = checkRequiredPermissions();
        return waitingForPermissions;
    }

    /**
     * Register is posted to the UI thread, matching the unregister that also runs there.
     */
    @Override
    public void registerAppInstallReceiver() {
        runOnUiThread(() -> appInstallReceiver.register());
    }

    @Override
    public void setGoogleSkipClickListener(View.OnClickListener onClickListener) {
        runOnUiThread(() -> googleSkipView.setOnClickListener(onClickListener));
    }

    @Override
    public void setGoogleRetryClickListener(View.OnClickListener onClickListener) {
        runOnUiThread(() -> googleRetryView.setOnClickListener(onClickListener));
    }

    @Override
    public void showGoogleRelatedButtons(boolean show) {
        runOnUiThread(() -> googleRelatedButtonsView.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    /**
     * Closes the install status dialog if it is showing, hides the status button and clears the
     * field.
     */
    @Override
    public void dismissAppInstallStatusListDialog() {
        Logger.debug(getTag(), "dismissAppInstallStatusListDialog: called");
        // The field is copied to a local before posting, so the posted block works on the dialog
        // present at call time even if the field changes.
        final AppInstallStatusDialog dialog = appInstallStatusDialog;
        if (dialog != null) {
            Logger.debug(getTag(), "dismissAppInstallStatusListDialog: dismissing dialog");
            runOnUiThread(() -> {
                // Fragment dismiss is called only while its Dialog exists and is showing; the
                // button is hidden and the field cleared in any case.
                if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    dialog.dismiss();
                }
                showAppInstallStatusButton.setVisibility(View.GONE);
                appInstallStatusDialog = null;
            });
        }
    }

    /**
     * Uses the main-looper handler, so the delayed runnable runs on the UI thread.
     */
    @Override
    public void runDelayed(final Runnable runnable, final long millis) {
        mainHandler.postDelayed(runnable, millis);
    }

    @Override
    public boolean isProvisioningStarted() {
        return OnboardingStateKt.isProvisioningBegun(getContext());
    }

    /**
     * Shows failureDetails.getMsg() as the status, the terminated text, a zeroed bar and the
     * factory reset button, and records the failure in logs and analytics.
     */
    @Override
    public void onProvisioningFailed(FailureDetails failureDetails) {
        Logger.debug(getTag(), "onProvisioningFailed: called - Failure Details = " + failureDetails);
        runOnUiThread(() -> {
            LoggerKt.logFailure("onProvisioningFailed: called - Failure Details = " + failureDetails,
                    FailureEvents.provisioningFailure(getTag(), "Provisioning", "Provisioning"));
            AnalyticsUtils.getInstance(getApplicationContext())
                    .storeData("PROVISIONING", "FAILURE", "PROVISIONING");
            statusText.setText(failureDetails.getMsg());
            provisionDetailsText.setText(getString(R.string.provisioning_terminated));
            updateProgress(-1);
            factoryResetButton.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Switches from the dashboard to the provisioning layout and attaches a new image slider
     * adapter. It is posted to the UI thread.
     */
    @Override
    public void onProvisioningStarted() {
        Logger.debug(getTag(), "onProvisioningStarted: called");
        runOnUiThread(() -> {
            dashboardView.setVisibility(View.GONE);
            provisionLayout.setVisibility(View.VISIBLE);
            imagePager.setAdapter(new ImageSliderAdapter(OnboardedAndProvisioningActivity.this));
        });
    }

    /**
     * Called for each reported app install: grants permissions, updates the install status dialog,
     * ends the Play Store workaround for Google Play apps and refreshes the pending app count.
     */
    public void onAppInstalled(String packageName) {
        Logger.debug(getTag(), "appInstalledSuccessfully: packageName = " + packageName);
        // A null or empty package name is ignored completely.
        if (!TextUtils.isEmpty(packageName)) {
            // Automatic permission grants are attempted only from Oreo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppUtils.autoGrantPermissions(getActivity(), packageName);
            }
            if (appInstallStatusDialog != null) {
                Logger.debug(getTag(), "appInstalledSuccessfully: updating app install status list dialog");
                runOnUiThread(() -> appInstallStatusDialog.markAppInstalled(packageName));
            }
            if (AppUtils.isGooglePlayApp(getContext(), packageName)) {
                Logger.debug(getTag(), "appInstalledSuccessfully: Received GPlay app terminating the shutdown process");
                PlaystoreWorkaround.getInstance(OnboardedAndProvisioningActivity.this)
                        .finishWorkaround(null, true);
            }
            // Only after installs are known to be pending does each new package trigger a recount
            // of pending Google installs for that package.
            if (appsInstallInProgress) {
                int appsToBeInstalledAfter = TemplateUtils.countPendingGoogleInstallsForPackage(getActivity(), packageName);
                updatePendingAppCount(appsToBeInstalledAfter);
            }
        }
    }

    // OnboardingScreen: how ProvisioningManager drives this screen, on the views above.

    @Override
    public void setProgressPercent(int percent) {
        updateProgress(percent);
    }

    @Override
    public void setMessageResource(int resourceId) {
        setStepsText(resourceId);
    }

    @Override
    public void setNextClickListener(View.OnClickListener listener) {
        setGoogleRetryClickListener(listener);
    }

    @Override
    public void setSecondaryClickListener(View.OnClickListener listener) {
        setGoogleSkipClickListener(listener);
    }

    @Override
    public void close() {
        runOnUiThread(this::finish);
    }

    @Override
    public void dismiss() {
        dismissAppInstallStatusListDialog();
    }

    @Override
    public void finishScreen() {
        launchDashboard();
    }

    @Override
    public void enterLockTask() {
        // As on the other provisioning screens: lock task features, then lock task mode.
        DpcUtils.applyLockTaskFeatures(this);
        startLockTaskSafely();
    }

    /**
     * The success flag sets visibility: a failed result hides the details line instead of showing
     * the message.
     */
    @Override
    public void showResult(boolean success, String message) {
        showProvisionDetailsText(success, message);
    }

    @Override
    public void showStatus(boolean visible, String status) {
        showStatusText(visible, status);
    }

    @Override
    public void showMessage(boolean visible, String message) {
        showProvisionDetailsText(visible, message);
    }

    /**
     * Hides the details line. The empty text is not applied, because text is set only when shown.
     */
    @Override
    public void clearMessage() {
        showProvisionDetailsText(false, "");
    }

    @Override
    public void showTitle(String title) {
        showStatusText(true, title);
    }

    @Override
    public void showImage(int position) {
        showImageAt(position);
    }

    @Override
    public void showStatusResource(boolean visible, int textResId) {
        showStatus(visible, textResId);
    }

    @Override
    public void showFailure(FailureDetails failureDetails) {
        onProvisioningFailed(failureDetails);
    }

    /** True while the screen waits for the user to grant special permissions. */
    @Override
    public boolean isWaitingForPermissions() {
        return waitingForPermissions;
    }

    @Override
    public boolean isProcessing() {
        return appsInstallInProgress;
    }

    @Override
    public Bundle getExtras() {
        return getProvisioningBundle();
    }

    @Override
    public Command getCommand() {
        return getCurrentCommand();
    }

    @Override
    public void showStep(int index) {
        showImageAt(index);
    }

    /**
     * Only enabling moves the pager; a disabled step leaves the current page as it is.
     */
    @Override
    public void setStepEnabled(boolean enabled, int index) {
        if (enabled) {
            showImageAt(index);
        }
    }

    @Override
    public void showGoogleButtons(boolean show) {
        showGoogleRelatedButtons(show);
    }

    /**
     * Returns the application context, not the activity. Code that needs an activity, such as
     * autoGrantPermissions in onAppInstalled, uses getActivity instead.
     */
    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getTag() {
        return "OnboardedAndProvisioningActivity";
    }

    @Override
    public String getLogTag() {
        return getTag();
    }

    @Override
    public Command getCurrentCommand() {
        return currentCommand;
    }

    /**
     * Maps the remaining installs onto the last quarter of the progress bar and either shows the
     * waiting message or, at zero, closes the dialog and moves provisioning to the KIOSK_APP_SET
     * state.
     */
    @Override
    public void updatePendingAppCount(int appsRemaining) {
        // With a total of 0 the progress step is skipped, which also avoids dividing by zero.
        final int totalApps = TemplateUtils.countAppsToInstallDuringProvisioning();
        if (totalApps > 0) {
            // Integer math puts the progress between 75 and 100. Example: 8 apps in total with 2
            // remaining gives 100 - (50 / 8) = 100 - 6 = 94; 8 remaining gives 75, and 0 remaining
            // gives 100.
            int progressBarValue = 100 - ((appsRemaining * 25) / totalApps);
            updateProgress(progressBarValue);
        }
        // While apps remain, the flag makes onAppInstalled recount, and the pager jumps to page 4
        // with the remaining count in the status text.
        if (appsRemaining > 0) {
            appsInstallInProgress = true;
            runOnUiThread(() -> {
                imagePager.setCurrentItem(4);
                statusText.setText(getString(R.string.awaiting_installation_of_apps, appsRemaining));
            });
        } else {
            Logger.debug(getTag(), "All Google Play apps are installed");
            // Zero pending apps ends the install phase: the dialog and the receiver go away first,
            // then the ApplicationProcessor runs the KIOSK_APP_SET state.
            dismissAppInstallStatusListDialog();
            unregisterAppInstallReceiver();

            ApplicationProcessor applicationProcessor = ApplicationProcessor.Companion.getInstance(getContext());
            applicationProcessor.executeState(ProvisioningState.KIOSK_APP_SET.name(), true,
                    false, null, null);
        }
    }

    /**
     * Shows or hides the provisioning device name line on the UI thread. The name is set only when
     * shown.
     */
    @Override
    public void setDeviceName(boolean show, String name) {
        Logger.debug(getTag(), "setDeviceName: show = " + show + " | name = " + name);
        runOnUiThread(() -> {
            if (show) {
                deviceNameProvText.setVisibility(View.VISIBLE);
                deviceNameProvText.setText(name);
            } else {
                deviceNameProvText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Null until auth details are saved or rebuilt from prefs, or a start command without settings
     * arrives.
     */
    @Override
    public Bundle getProvisioningBundle() {
        return provisioningBundle;
    }
}

/*
 * Runs the on-device provisioning screen: it gets an auth payload, waits for the supervisor
 * package to be updated and bound, loads the device template, registers the device and installs
 * apps before handing off to the dashboard. onCreate takes the payload from the intent or rebuilds
 * it from stored auth prefs, and onResume starts the supervisor update on a background executor.
 * Binding ends in resumeProvisioning, which loads the template and picks one of two routes. The
 * Play route ensures a managed Google working environment, then fetchTemplateForProvisioning
 * requests a token. The non-Play route goes through processDeviceProperties and setTemplate.
 * setTemplate either finishes at once or sets appsInstalling and lets AppInstallReceiver call
 * finishProvisioning when no Play installs remain; fields such as payload, templateUpdater and
 * several boolean flags carry state between these asynchronous steps.
 */
package com.ralrilin.elrarex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alviza.installer.InstallStateHolder;
import com.alviza.installer.updater.CloudBasedUpdater;
import com.google.android.apps.work.dpcsupport.WorkingEnvironmentCallback;
import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport;
import com.google.android.apps.work.dpcsupport.WorkingEnvironmentManager;
import com.google.android.apps.work.dpcsupport.WorkAccountAddedCallback;
import com.google.android.material.snackbar.Snackbar;
import com.ralrilin.wifi.DeviceWiFiApi;
import com.ralrilin.lazy.HttpClientFactory;
import com.ralrilin.observer.Observable;
import com.ralrilin.security.AuthBaseActivity;
import com.ralrilin.devicesettings.DeviceSettingsUtils;
import com.ralrilin.provisioning.ProvisionFlow;
import com.ralrilin.eventinjector.EventInjector;
import com.ralrilin.security2.SecurityAnalysis;
import com.ralrilin.packagesync.PackageSyncManager;
import com.ralrilin.selvarex_monitoring.DeviceProperties;
import com.ralrilin.selvarex_monitoring.MonitoringManager;
import com.ralrilin.selvarex_monitoring.callback.OperationCallback;
import com.ralrilin.selvarex_monitoring.device_status.AdditionalDataMigration;
import com.ralrilin.selvarex_monitoring.receivers.SimStateReceiver;
import com.ralrilin.selvarex_monitoring.status.AdditionalStatusReporter;
import com.ralrilin.selvarex_monitoring.status.SafetyNetChecker;
import com.ralrilin.elrarex.adapters.ImageSliderAdapter;
import com.ralrilin.elrarex.adapters.NoScrollViewPager;
import com.ralrilin.elrarex.api.EnterpriseApi;
import com.ralrilin.elrarex.constants.PolicyConstants.DeviceState2;
import com.ralrilin.elrarex.dialogs.AppInstallStatusDialog;
import com.ralrilin.elrarex.featureflags.FeatureFlagsManager;
import com.ralrilin.elrarex.manager.PackageIdentityManager;
import com.ralrilin.elrarex.manager.SpecialAccessManager;
import com.ralrilin.elrarex.tasks.TemplateUpdateTask;
import com.ralrilin.elrarex.models.AppInstallStatusListTab;
import com.ralrilin.elrarex.models.device_template.Application;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.device_template.DeviceSettings;
import com.ralrilin.elrarex.models.device_template.DeviceTemplate;
import com.ralrilin.elrarex.models.login_models.Profile;
import com.ralrilin.elrarex.models.login_models.User;
import com.ralrilin.elrarex.services.InstallAppPostProvisioningService;
import com.ralrilin.elrarex.services.TimeZoneChangeListenerService;
import com.ralrilin.elrarex.utils.AppUtils;
import com.ralrilin.elrarex.utils.AnalyticsUtils;
import com.ralrilin.elrarex.utils.ClickHandler;
import com.ralrilin.elrarex.utils.DpcFeatureModule;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.EventThresholdTracker;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.FirebaseUtils;
import com.ralrilin.elrarex.utils.LauncherUtils;
import com.ralrilin.elrarex.utils.LogArchiver;
import com.ralrilin.elrarex.utils.PolicyUtils;
import com.ralrilin.elrarex.utils.ProgressAnimationUtils;
import com.ralrilin.elrarex.utils.ServiceUtils;
import com.ralrilin.elrarex.utils.SharedPrefObjectUtils;
import com.ralrilin.elrarex.utils.TemplateUtils;
import com.ralrilin.elrarex.utils.TimeUtils;

import io.esper.eeabridge.LocationStore;
import io.esper.telemetry.init.TelemetryManager;
import io.selvarex.commons.BaseReceiver;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.commons.UpdateCallback;
import io.selvarex.elrarex.R;

import app.analytics.core.AnalyticsManager;
import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.config.remote.RemoteConfigSourceHolder;
import app.logging2.Logger;
import app.supervisor.bridge.SupervisorBridge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The activity is its own ServiceConnection, so a successful bind lands in onServiceConnected,
 * which also restarts the flow through resumeProvisioning. Several provisioning callbacks run on
 * executor or callback threads, so most view updates below are routed through runOnUiThread or the
 * main-thread handler.
 */
public class ProvisionActivity extends AuthBaseActivity implements ServiceConnection {
    /**
     * Admin component of this device policy client; it is passed to DevicePolicyManager calls, to
     * the Google working-environment helpers and to DeviceProperties.
     */
    private ComponentName componentName;
    private DevicePolicyManager devicePolicyManager;
    /**
     * Package-private and hidden by default; it is made visible by most terminal failure paths and
     * by the logo-tap tracker, and it is hidden again when the user retries an app download.
     */
    Button factoryResetButton;
    private Button retryButton;
    private Snackbar snackbar;
    private ProgressBar progressBar;
    TextView statusText, detailsText;
    private TextView stepsText, deviceNameText, versionText, ipText;
    private ImageView logoView;
    /**
     * Provisioning payload used by resumeProvisioning. It may still be null when onResume starts
     * the supervisor flow, because the intent path assigns it only inside the saveAuthDetails
     * callback; resumeProvisioning treats null as a missing payload and terminates.
     */
    private Bundle payload;
    /**
     * Task used by setTemplate and launchDashboard; it is assigned only in
     * fetchTemplateForProvisioning and on the non-Play route. resumeProvisioning declares a local
     * of the same name that does not touch this field.
     */
    private TemplateUpdateTask templateUpdater;
    /**
     * True while a special-access snackbar is waiting for the user; onResume re-checks the
     * permissions and calls setTemplate once this turns false.
     */
    private boolean waitingForPermissions = false;
    /**
     * Set once the Play working environment is ready, so that a later pass through
     * resumeProvisioningWithTemplate does not drop the progress bar back to 0.
     */
    private boolean gmsRouteDone = false;
    private View rootView;
    /**
     * Becomes true only when setTemplate finds pending Play installs; AppInstallReceiver ignores
     * progress and completion work until then.
     */
    private boolean appsInstalling = false;
    /**
     * Guards onResume so the supervisor update and bind sequence is started only once per activity
     * instance. This flag is not saved in onSaveInstanceState.
     */
    private boolean injectionRequested = false;
    private BaseReceiver installReceiver;
    private SafetyNetChecker safetyNetChecker;
    /**
     * Remote injector from the bound supervisor service. It is left null when the service reports
     * that it is not ready or a RemoteException occurs, and showPermissionsSnackIfNeeded passes it
     * to DpcUtils.isSupervisorCapable.
     */
    private EventInjector injector;
    /**
     * Ensures that the bind callback resumes provisioning at most once. It is saved and restored
     * across activity recreation.
     */
    private boolean supervisorBound = false;
    /**
     * Created during activity construction, so it posts to the main looper; finishProvisioning
     * relies on this to update views after a delay even when it is called from a background
     * thread.
     */
    private final Handler handler = new Handler();
    private static final String TAG = "ProvisionScreen";
    private NoScrollViewPager pager;
    private View googleButtonsLayout;
    private View googleRetryView;
    private View googleSkipView;
    private TextView showAppStatusButton;
    /**
     * Replaced each time onAppsResolved builds new tabs and set to null by dismissAppStatusDialog;
     * the receiver and click handlers re-check it for null because it changes across threads.
     */
    private AppInstallStatusDialog appStatusDialog;
    /**
     * Counts taps on the logo and reveals the factory-reset button once its threshold is reached.
     */
    private EventThresholdTracker logoTapTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Must run before setContentView: Window.requestFeature throws if it is called after
        // content has been added.
        registerFinishReceiver();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            enableWindowFeature();
        }
        rootView = findViewById(android.R.id.content);
        // Keeps the display awake for the whole provisioning run, which can include long
        // downloads.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.debug(TAG, "IS LANDSCAPE SUPPORTED : "+getResources().getBoolean(R.bool.isLandscapeSupported));

        // On recreation the previously requested orientation and the supervisor-bound flag are
        // restored. On a fresh start the activity locks to landscape only when the resource allows
        // it and the device is currently landscape; otherwise it locks to portrait.
        if (savedInstanceState != null) {
            //Restore orientation
            setRequestedOrientation(savedInstanceState.getInt("CURRENT_ORIENTATION"));
            Logger.debug(TAG, "Screen orientation set as : "+savedInstanceState.getInt("CURRENT_ORIENTATION"));
            supervisorBound = savedInstanceState.getBoolean("SUPERVISOR_BINDING_FINISHED",false);

        } else if(getResources().getBoolean(R.bool.isLandscapeSupported) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Logger.debug(TAG, "Screen orientation set as : Landscape");
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Logger.debug(TAG, "Screen orientation set as : Portrait");
        }

        setContentView(R.layout.activity_provision_screen);
        pager = findViewById(R.id.imageScrollPager); // get reference to pager
        ImageSliderAdapter adapter = new ImageSliderAdapter(ProvisionActivity.this); // create ViewPagerAdapter
        pager.setAdapter(adapter); // set pager adapter
        progressBar = findViewById(R.id.downloadProgressBar);
        statusText = findViewById(R.id.statusText);
        stepsText = findViewById(R.id.textViewSteps);
        deviceNameText = findViewById(R.id.deviceNameProv);
        detailsText = findViewById(R.id.textProvisionDetails);
        googleButtonsLayout = findViewById(R.id.googleRelatedButtons);
        factoryResetButton = findViewById(R.id.factoryResetButton);
        googleRetryView = findViewById(R.id.google_retry);
        googleSkipView = findViewById(R.id.google_skip);
        // Looked up from the layout but not referenced again in this method.
        Button clearAllWelcomeScrButton = findViewById(R.id.clearAllWelcomeScr);
        componentName = DpcUtils.getAdminComponent(ProvisionActivity.this);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        SharedDataWrapper authPrefs = PrefsHelper.getPreferences(this, "authPrefs", Context.MODE_PRIVATE);
        retryButton = findViewById(R.id.retryButton);
        logoView = findViewById(R.id.imageProvisionLogo);
        versionText = findViewById(R.id.version_view);
        ipText = findViewById(R.id.ip_view);
        showAppStatusButton = findViewById(R.id.showAppInstallStatusListBtn);

        LinearLayout infoLayout;
        infoLayout = findViewById(R.id.info_layout);

        ClickHandler clickHandler = new ClickHandler();

        // Tapping the info area archives logs, with the screen name as the source label.
        infoLayout.setOnClickListener(view -> LogArchiver.fetchLogs(ProvisionActivity.this, clickHandler, "Provision Screen" ));

        // The version name is read on a background executor, and only the TextView update is
        // posted back to the UI thread.
        ExecutorUtils.runDefault(() -> {
            String appVersionName = AppUtils.getAppVersionName(ProvisionActivity.this, getPackageName());
            runOnUiThread(() -> {
                versionText.setText(getResources().getString(R.string.version_text,appVersionName));
            });
        });


        LauncherUtils.setProvisionScreenAsLauncherForTemplate(this);
        // If the lookup with the flag set to true yields an empty string, it is repeated with
        // false, so the label shows whichever address the second call returns, which may also be
        // empty.
        String ipAddress = CommonsUtils.getFirstIpAddress(getApplicationContext(), true);
        if (TextUtils.isEmpty(ipAddress)) {
            ipAddress = CommonsUtils.getFirstIpAddress(getApplicationContext(), false);
        }
        ipText.setText(getResources().getString(R.string.ip_text, ipAddress));

        // Inner-class instance bound to this activity; it is registered in
        // resumeProvisioningWithTemplate and unregistered in onDestroy or once every Play app is
        // installed.
        installReceiver = this.new AppInstallReceiver(this);

        // The wipe action is wired only on API 19 and above; on older releases the button stays
        // hidden, so even the logo-tap reveal makes it visible without any action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            factoryResetButton.setOnClickListener(v -> {
                DpcUtils.wipeDevice(ProvisionActivity.this,true, true);
            });
        } else {
            factoryResetButton.setVisibility(View.INVISIBLE);
        }

        // On API 21 and above the extra may arrive as a PersistableBundle and is converted to a
        // Bundle. Otherwise it is read directly as a Bundle, which also covers a plain Bundle
        // extra on newer releases.
        Bundle tempPayload = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP &&
                getIntent().getParcelableExtra("PROVISIONING_PAYLOAD") instanceof PersistableBundle) {
            PersistableBundle persistablePayload = getIntent().getParcelableExtra("PROVISIONING_PAYLOAD");
            if (persistablePayload != null) {
                tempPayload = DpcUtils.toBundle(persistablePayload);
            }
        } else {
            tempPayload = getIntent().getParcelableExtra("PROVISIONING_PAYLOAD");
        }

        // Three cases. If there is no usable payload and no stored auth data, provisioning stops.
        // If the intent carries a payload, its auth fields are saved first. If neither applies,
        // the payload is rebuilt from the auth prefs saved on an earlier run.
        if (tempPayload == null && !DpcUtils.doesAuthDataExist(authPrefs, false, ProvisionActivity.this)) {
            failPayloadMissing();
        } else if (getIntent().getParcelableExtra("PROVISIONING_PAYLOAD") != null) {
            // Repeats the same PersistableBundle-or-Bundle extraction as above, because this
            // branch is chosen on the raw extra rather than on tempPayload.
            Bundle bundle = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP &&
                    getIntent().getParcelableExtra("PROVISIONING_PAYLOAD") instanceof PersistableBundle) {
                PersistableBundle persistablePayload = getIntent().getParcelableExtra("PROVISIONING_PAYLOAD");
                if (persistablePayload != null) {
                    bundle = DpcUtils.toBundle(persistablePayload);
                }
            } else {
                bundle = getIntent().getParcelableExtra("PROVISIONING_PAYLOAD");
            }
            if (bundle != null) {
                // the payload carries the auth token, so only its keys are logged
                Logger.debug(TAG, "Welcome DPC Bundle: " + bundle.keySet());
                Bundle finalBundle = bundle;
                // The payload field is assigned only after saving completes, inside the callback
                // on the UI thread, together with the 5 percent progress start and the
                // GOOGLE_PLAY_CONFIGURATION state.
                saveAuthDetails(authPrefs, bundle, () -> runOnUiThread(() -> {
                    progressBar.setVisibility(View.VISIBLE);
                    ProgressAnimationUtils.animateProgress(progressBar, 5);
                    DpcUtils.saveProvisioningState(ProvisionActivity.this, DeviceState2.GOOGLE_PLAY_CONFIGURATION.name());
                    payload = finalBundle;
                }));
            } else {
                failPayloadMissing();
            }
        } else {
            // Resuming from stored credentials: the bundle rebuilt from authPrefs is used
            // immediately, without calling saveAuthDetails again.
            Bundle bundle = DpcUtils.buildAuthBundle(authPrefs);
            progressBar.setVisibility(View.VISIBLE);
            ProgressAnimationUtils.animateProgress(progressBar, 5);
            DpcUtils.saveProvisioningState(ProvisionActivity.this, DeviceState2.GOOGLE_PLAY_CONFIGURATION.name());
            payload = bundle;
        }

        // This initial retry handler only resets the UI. setTemplate replaces it with a handler
        // that reloads the template and reinstalls apps after a download failure.
        retryButton.setOnClickListener(v -> {
            retryButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            detailsText.setText(R.string.provision_time_remaining);
        });

        logoView.setOnClickListener(v -> triggerLogoAction());
        logoTapTracker = new EventThresholdTracker(() -> factoryResetButton.setVisibility(View.VISIBLE));
    }

    private void triggerLogoAction(){
        logoTapTracker.onEvent();
    }

    private void enableWindowFeature() {
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.debug(TAG, "onServiceConnected: " + name);
        // Converts the raw binder into the injector interface; a null result is kept as null.
        injector = EventInjector.Stub.asInterface(service);

        try {
            // A null injector or one that reports ready is kept as is. An injector that is not
            // ready, or one that throws a RemoteException, is dropped to null so that later
            // capability checks treat the supervisor as unavailable.
            if (injector == null || injector.isReady()) {
                Logger.debug(TAG, "onServiceConnected: Injection Permissions available.");
            } else {
                Logger.debug(TAG, "onServiceConnected: Injection Permissions not available");
                injector = null;
            }
        } catch (RemoteException e) {
            Logger.debugWithThrowable(TAG, "onServiceConnected", e);
            injector = null;
        }
        // Provisioning continues whether or not the injector is usable; unlike the bind callback,
        // this call is not guarded by supervisorBound.
        resumeProvisioning(payload);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // ignore
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        // prevent touch back button
    }

    @Override
    public void saveAuthDetails(SharedDataWrapper authPrefs, Bundle bundle, UpdateCallback callback) {
        // Copies five payload strings into the auth prefs; a key absent from the bundle is written
        // as null. The superclass then handles the rest of the save and invokes the callback.
        SharedDataWrapper.Editor authEditor = authPrefs.edit();
        authEditor.putString("authToken", bundle.getString("authToken"));
        authEditor.putString("enterpriseId", bundle.getString("enterpriseId"));
        authEditor.putString("environment", bundle.getString("environment"));
        authEditor.putString("groupUrl", bundle.getString("groupUrl"));
        authEditor.putString("templateUrl", bundle.getString("templateUrl"));
        super.saveAuthDetails(authPrefs, bundle, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 is the device provisioning request. On success the activity closes after
        // one second; on any other result the failure is recorded and the user is told to factory
        // reset.
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                handler.postDelayed(ProvisionActivity.this::finish, 1000);
            } else {
                LoggerKt.logFailureThrowable("onActivityResult: Provisioning failed :device cannot be provisioned", null, FailureEvents.provisioningFailure(TAG, "Provisioning","Device Provisioning Request"));
                AnalyticsUtils.getInstance(getApplicationContext()).storeData("PROVISIONING", "FAILURE", "DEVICE_CANNOT_BE_PROVISIONED");
                statusText.setText(R.string.provisioning_not_possible);
                detailsText.setText(R.string.please_factory_reset);
                // A value of -1 is clamped to 0 by setProgressPercent, so the bar is emptied
                // rather than set negative.
                setProgressPercent(-1);
            }
        } else if(requestCode == 3) {
            Logger.debug(TAG, "Install Apk request complete:, result = " + String.valueOf(resultCode));
            if(resultCode == RESULT_CANCELED) {
                //user cancelled installation
                if (InstallStateHolder.getCallback() != null) {
                    InstallStateHolder.getCallback().onFailure("User cancelled the installation, cannot provision the device");
                    InstallStateHolder.setCallback(null);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both teardown calls share one try block, so if unregistering the receiver throws,
        // MonitoringManager.cleanup is skipped and the exception is only logged.
        try {
            installReceiver.unregister();
            MonitoringManager.cleanup(this);
        } catch (java.lang.RuntimeException e) {
            Logger.debugWithThrowable(TAG, "onDestroy", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unbindService throws IllegalArgumentException when nothing is bound, for example
            // before the supervisor bind has happened, so the exception is swallowed.
            unbindService(this);
        } catch (java.lang.RuntimeException e) {
            // ignore
        }
        // A pending permission snackbar is shown again when the activity pauses, for example when
        // the user opens the settings screen from it.
        if (null != snackbar) {
            snackbar.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When returning from a settings screen the permissions are checked again, and setTemplate
        // runs once none remain. Because of the else-if, the supervisor sequence is not started
        // while the activity is waiting for permissions.
        if (waitingForPermissions) {
            Logger.debug(TAG, "onResume: has been waiting for special permissions");
            waitingForPermissions = showPermissionsSnackIfNeeded();
            if (!waitingForPermissions) {
                Logger.debug(TAG, "onResume: done waiting");
                setTemplate();
            } else {
                Logger.debug(TAG, "onResume: still waiting");
            }
        } else if (!injectionRequested) {
            // The supervisor update runs off the UI thread. When it completes,
            // bindSupervisorThenResume binds the service and resumes provisioning.
            // injectionRequested is set inside the task, not before it is queued.
            ExecutorUtils.runDefault(() -> {
                Logger.debug(TAG, "onResume: eventInjector is null, trying to get it");
                injectionRequested = true;
                SupervisorBridge supervisorBridge = SupervisorBridge.getInstance(ProvisionActivity.this);
                Logger.debug(TAG, "onResume: supervisor installed = " + supervisorBridge.isShellInstalled());
                Logger.debug(TAG, "onResume: attempting to update supervisor");
                updateSupervisor(ProvisionActivity.this::bindSupervisorThenResume);
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug(TAG, "Save instance screen orientation set as : "+getResources().getConfiguration().orientation);
        // Saves the requested orientation, which onCreate restores, not the current configuration
        // orientation that is only logged on the line above.
        outState.putInt("CURRENT_ORIENTATION",getRequestedOrientation());
        outState.putBoolean("SUPERVISOR_BINDING_FINISHED",supervisorBound);
    }

    public void showNextStep() {
        // Lock-task features are applied before lock task starts, so the restrictions are in place
        // when the kiosk session begins.
        DpcUtils.applyLockTaskFeatures(this);
        startLockTaskSafely();
    }

    @SuppressLint("ApplySharedPref")
    protected void finishProvisioning() {
        // Completion point of provisioning. It is reached from setTemplate's result handler or
        // from AppInstallReceiver, both on background executors, so view changes here go through
        // the handler or setProgressPercent.
        AnalyticsUtils.getInstance(getApplicationContext()).storeData("PROVISIONING", "SUCCESS", "PROVISIONING_SUCCESSFUL");
        Logger.debug(TAG, "finishProvisioning");
        LocationStore.INSTANCE.scheduleStoreLocation();
        // The ACTIVE state is saved locally and reported through MonitoringManager, so both stores
        // record that provisioning has finished.
        DpcUtils.saveProvisioningState(ProvisionActivity.this, DeviceState2.ACTIVE.name());
        MonitoringManager.updateDeviceState(ProvisionActivity.this, DeviceState2.ACTIVE.getValue());

        DeviceTemplate deviceTemplate = TemplateUtils.getCurrentTemplate(ProvisionActivity.this);

        // The kiosk entry's start-on-boot package becomes the kiosk app. Nothing is set when the
        // template has no kiosk entry or the package name is empty.
        final Application appToLaunchPostProvisioning = TemplateUtils.getKioskApplication(deviceTemplate);

        if (appToLaunchPostProvisioning != null) {
            String packageToStart = appToLaunchPostProvisioning.getStartOnBoot();
            if (!TextUtils.isEmpty(packageToStart)) {
                // check if kiosk app is launchable
                if(!CommonsUtils.hasLaunchIntent(ProvisionActivity.this, packageToStart)){
                    PrefsHelper
                            .getPreferences(ProvisionActivity.this, "KIOSK_APP_PREFS", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("SPK_KIOSK_APP_NOT_LAUNCHABLE_ACK", true);
                }

                Logger.debug(TAG, "finishProvisioning: trying to set Kiosk App..");
                PolicyUtils.setKioskApp(ProvisionActivity.this, packageToStart, true);
            } else {
                Logger.debug(TAG, "finishProvisioning: No Kiosk App Defined in Template");
            }
        } else {
            Logger.debug(TAG, "finishProvisioning: No Kiosk Mode Info Defined");
        }
        // Shows the completion slide and 100 percent after 3 seconds, on the main looper through
        // the handler.
        handler.postDelayed(() -> {
                setProgressPercent(100);
                pager.setCurrentItem(5);
                statusText.setText(io.selvarex.elrarex.R.string.provisioning_complete);
                detailsText.setText("");
        }, 3000);

        TemplateUtils.hashTemplatePassword(getApplicationContext());

        //resetting app install state flags to store fresh data
        TemplateUtils.resetAppInstallFlags(ProvisionActivity.this);

        // mark first launch done
        SharedDataWrapper prefs = PrefsHelper.getPreferences(this, "currentAppDetails", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("isFirstLaunch", false);

        Logger.debug(TAG, "finishProvisioning: marked provisioned");

        PackageSyncManager.getInstance().triggerSyncAll();

        if (DeviceProperties.isSupervisorInstalled(getApplicationContext())) {
            DpcUtils.updateDeviceDetails(getApplicationContext());
        }

        Logger.debug(TAG, "finishProvisioning: Provisioning is success. Update feature flags");
        FeatureFlagsManager.Companion.getInstance(getApplicationContext()).updateFeatureFlagsToCloud();
        DpcUtils.processAfterProvisioningCustomSettings(ProvisionActivity.this);


        // Starts the post-provisioning services and COSU setup only when the observed value
        // becomes true; other values leave the observer waiting.
        ServiceUtils.startServiceOrSubscribe(new Observable.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean oldVal, Boolean newVal) {
                if (newVal) {
                    startServicesAndInitCosuMode();
                }
            }
        });

        Logger.debug(TAG, "finishProvisioning: Provisioning is success. Update feature flags");
        FeatureFlagsManager.Companion.getInstance(getApplicationContext()).updateFeatureFlagsToCloud();

        // First-time data entries are created before all statuses are reported.
        AdditionalDataMigration.instance.createFirstTimeDataEntries(this);
        AdditionalStatusReporter.instance.reportAll(this);

        Logger.debug(TAG, "finishProvisioning: startEsperForegroundService");
        ServiceUtils.startEsperForegroundServiceSafely();

        // register sim change receiver on provisioning start
        SimStateReceiver simReceiver = new SimStateReceiver(getApplicationContext());
        // Registered on the application context rather than the activity, so the receiver stays
        // alive after this screen finishes.
        getApplicationContext().registerReceiver(simReceiver, simReceiver.getIntentFilter());
    }

    private void fetchTemplateForProvisioning(Bundle finalBundle) {
        // Play route only, called after the managed working environment succeeds. It runs the
        // environment check and the SafetyNet check, then loads the template into the
        // templateUpdater field used later by setTemplate.
        WorkingEnvironmentManager workEnvEnsurer = new WorkingEnvironmentManager(ProvisionActivity.this, componentName);
        workEnvEnsurer.ensureWorkingEnvironment();
        safetyNetChecker = new SafetyNetChecker(ProvisionActivity.this, ProvisionActivity.this);
        safetyNetChecker.checkSafetyNet();
        Logger.debug(TAG, "onWorkingEnvironmentEnsured: started security processor");
        templateUpdater = new TemplateUpdateTask(ProvisionActivity.this, finalBundle);
        // The load result is handled on the UI thread. On failure the error text t is shown as the
        // detail message and the factory-reset button is offered.
        templateUpdater.loadTemplate((success, t) -> runOnUiThread(() -> {
            if (success) {
                Logger.debug(TAG, "onWorkingEnvironmentEnsured: template fetched");
                if (DpcUtils.isLauncherLess(ProvisionActivity.this)) {
                    Logger.debug(TAG, "resumeProvisioning: launcher-less dpc");
                } else {
                    Logger.debug(TAG, "onWorkingEnvironmentEnsured: setting dpc as launcher");
                    LauncherUtils.setDpcAsLauncher(ProvisionActivity.this);
                }
                statusText.setText(R.string.step_two_text);
                setProgressPercent(14);
                stepsText.setText(R.string.step_two_of_three);
                pager.setCurrentItem(2);
                SharedDataWrapper authPrefs = PrefsHelper.getPreferences(this, "authPrefs", Context.MODE_PRIVATE);
                // Builds an API client for the payload's environment base URL and requests a token
                // for the payload's enterprise, using an authorization header taken from the
                // payload. The response is handled by DeviceAccountCallback.
                EnterpriseApi accountApiDelegate = HttpClientFactory.getClient(
                        CommonsUtils.getEnvironmentBaseUrl(finalBundle)
                ).create(EnterpriseApi.class);
                User user = new User();
                Profile profile = new Profile();
                profile.setEnterprise(finalBundle.getString("enterpriseId"));
                user.setProfile(profile);
                accountApiDelegate.getToken(CommonsUtils.buildAuthorizationHeader(finalBundle), user)
                        .enqueue(new DeviceAccountCallback(ProvisionActivity.this, finalBundle, authPrefs));
            } else {
                LoggerKt.logFailure("onWorkingEnvironmentEnsured:: failed to fetch template: " + t, FailureEvents.provisioningFailure(TAG, "Provisioning", "Load Template"));
                AnalyticsUtils.getInstance(getApplicationContext()).storeData("PROVISIONING", "FAILURE", "TEMPLATE_FETCH_FAILED: " + (t != null ? t : ""));
                statusText.setText((R.string.failed_to_fetch_template));
                detailsText.setText(t);
                factoryResetButton.setVisibility(View.VISIBLE);
            }
        }));
    }

    /**
     * Uploads device properties and then, on success, stores the device record, starts MQTT if
     * needed, moves to POLICY_APPLICATION_IN_PROGRESS and continues into setTemplate. The
     * callback's thread is not assumed, so view changes are posted to the UI thread.
     */
    void processDeviceProperties(Bundle bundle) {
        Logger.debug(TAG, "processDeviceProperties");
        setProgressPercent(15);
        statusText.setText(R.string.sending_device_details);
        pager.setCurrentItem(2);
        Logger.debug(TAG, "processDeviceProperties: userID: 1: "+ bundle.getString("userIdUrl"));
         MonitoringManager.uploadDeviceProperties(ProvisionActivity.this, new OperationCallback() {

                        // upload retry count
                        int retryCount = 0;

                        @Override
                        public void onFailure(final Throwable t) {
                            Logger.debugWithThrowable(TAG, "uploadDeviceProperties: onFailure", t);

                            if (retryCount < 3) {
                                retryCount++;
                                // Each retry reads the current template again instead of reusing
                                // the one passed to the first call.
                                MonitoringManager.uploadDeviceProperties(ProvisionActivity.this,
                                        this,
                                        TemplateUtils.getCurrentTemplate(ProvisionActivity.this));
                            } else {
                                LoggerKt.logFailureThrowable("uploadDeviceProperties: onFailure: Provision Terminated:", t, FailureEvents.provisioningFailure(TAG, "Provisioning", "Device Properties"));
                                AnalyticsUtils.getInstance(getApplicationContext()).storeData("PROVISIONING", "FAILURE", "UPLOAD_DEVICE_PROPERTIES_FAILED: " + (t != null ? t.toString() : ""));
                                runOnUiThread(() -> {
                                    statusText.setText(R.string.failed_to_push_device_details);
                                    detailsText.setText(R.string.provisioning_terminated);
                                    factoryResetButton.setVisibility(View.VISIBLE);
                                });
                            }
                        }

                        @Override
                        public void onSuccess() {
                            Logger.debug(TAG, "processDeviceProperties: userID: 2: "+ bundle.getString("userIdUrl"));
                            DeviceProperties deviceProperties = new DeviceProperties(ProvisionActivity.this, componentName, bundle, TemplateUtils.getCurrentTemplate(ProvisionActivity.this));

                            // Fills the default device data before reading it. A placeholder FCM
                            // id, "default-fcm-id", means no real token is stored yet, so one is
                            // fetched.
                            deviceProperties.populateDefault(false);

                            DeviceProperties.DeviceData2 deviceData = deviceProperties.getDeviceData();

                            if ("default-fcm-id".equals(deviceData.fcmId)) {
                                Logger.debug(TAG, "Fetching FCM token");
                               FirebaseUtils.Companion.fetchFcmToken(ProvisionActivity.this);
                            }

                            // The device data is written as an object under the deviceObject key
                            // of the deviceObjectPrefs store.
                            Bundle devicePropBundle = new Bundle();
                            devicePropBundle.putString("sharedPreferenceName", "deviceObjectPrefs");
                            devicePropBundle.putString("sharedPreferenceKeyName", "deviceObject");
                            SharedPrefObjectUtils.writeSharedPrefObject(ProvisionActivity.this, devicePropBundle, deviceData, DeviceProperties.DeviceData2.class);
                            DpcUtils.startMqttIfNeeded(ProvisionActivity.this);
                            setProgressPercent(20);
                            runOnUiThread(() -> {
                                pager.setCurrentItem(3);
                                deviceNameText.setText(CommonsUtils.getDeviceName(ProvisionActivity.this));
                                deviceNameText.setVisibility(View.VISIBLE);
                            });

                            DpcUtils.saveProvisioningState(ProvisionActivity.this, DeviceState2.POLICY_APPLICATION_IN_PROGRESS.name());
                            MonitoringManager.updateDeviceState(ProvisionActivity.this, DeviceState2.POLICY_APPLICATION_IN_PROGRESS.getValue());
                            setTemplate();
                        }
                    }, TemplateUtils.getCurrentTemplate(ProvisionActivity.this));
    }

    /**
     * Entry point after binding, after the bind callback, and after the user skips the Play route.
     * It loads the template with a local task and, on success, continues into
     * resumeProvisioningWithTemplate on the UI thread.
     */
    void resumeProvisioning(Bundle bundle) {
        Logger.debug(TAG, "resumeProvisioning");

        // A null payload here usually means onCreate had not yet received the saveAuthDetails
        // callback, or there was no payload at all.
        if (bundle == null) {
            Logger.debug(TAG, "resumeProvisioning: Failing Provisioning since payload is null");
            failPayloadMissing();
            return;
        }

        TemplateUpdateTask templateUpdater = new TemplateUpdateTask(ProvisionActivity.this, bundle);
        templateUpdater.loadTemplate((success, t) -> runOnUiThread(() -> {
            if (success) {
                Logger.debug(TAG, "resumeProvisioning: template fetched");
                resumeProvisioningWithTemplate(bundle);
            } else {
                Logger.debug(TAG, "resumeProvisioning: failed to fetch template: " + t);
                LoggerKt.logFailure("resumeProvisioning: failed to fetch template: " + t, FailureEvents.provisioningFailure(TAG, "Provisioning", "Load Template"));
                AnalyticsUtils.getInstance(getApplicationContext()).storeData("PROVISIONING", "FAILURE", "TEMPLATE_FETCH_FAILED: " + (t != null ? t : ""));
                statusText.setText((R.string.failed_to_fetch_template));
                detailsText.setText(t);
                factoryResetButton.setVisibility(View.VISIBLE);
            }
        }));
    }


    private void resumeProvisioningWithTemplate(Bundle bundle) {
        Logger.debug(TAG, "resumeProvisioningWithTemplate");
        // The install receiver starts listening before any app installation can begin.
        installReceiver.register();
        boolean isGooglePlayServicesAvailable;
        boolean isAndroidForWorkEnabledInTemplate;
        boolean isGoogleEMM;

        // These three values are only logged; the route decision below queries the same checks
        // again.
        isGooglePlayServicesAvailable = DpcUtils.isGooglePlayServicesAvailable(ProvisionActivity.this);
        isAndroidForWorkEnabledInTemplate = DpcUtils.isDeviceUnrestricted(ProvisionActivity.this);
        isGoogleEMM = DpcUtils.isGoogleEmmAvailable(ProvisionActivity.this);

        Logger.debug(TAG, "resumeProvisioningWithTemplate: isGooglePlayServicesAvailable: "+isGooglePlayServicesAvailable+", isAndroidForWorkEnabledInTemplate: "+isAndroidForWorkEnabledInTemplate+", isGoogleEMMAvailable: "+isGoogleEMM);

        ArrayList<ApplicationInfo> apps = PolicyUtils.getRequiredSystemApps(ProvisionActivity.this);
        // As device owner on API 21 and above, the template's required system apps are allowed to
        // run in lock-task mode.
        if (DpcUtils.isDeviceOwner(ProvisionActivity.this) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            devicePolicyManager.setLockTaskPackages(componentName, AppUtils.toPackageNameArray(apps));
        }

        if (DpcUtils.isLauncherLess(ProvisionActivity.this)) {
            Logger.debug(TAG, "resumeProvisioningWithTemplate: launcher-less dpc");
            LauncherUtils.revertToStockLauncher(ProvisionActivity.this);
        } else {
            Logger.debug(TAG, "resumeProvisioningWithTemplate: setting dpc as launcher");
            LauncherUtils.setDpcAsLauncher(ProvisionActivity.this);
        }
        // When the kiosk app is already installed, for example on a re-entry into provisioning,
        // lock task starts immediately.
        if (PolicyUtils.isKioskAppInstalled(ProvisionActivity.this)) {
            showNextStep();
        }

        // Progress is reset to 0 unless the Play working environment has already been set up.
        if (!gmsRouteDone) {
            setProgressPercent(0);
        }

        // The Play route needs an unrestricted device, Play services, Google EMM available and API
        // 23 or above. If any of these fails, the non-Play route below is taken.
        if (DpcUtils.isDeviceUnrestricted(ProvisionActivity.this) &&
                DpcUtils.isGooglePlayServicesAvailable(ProvisionActivity.this) && DpcUtils.isGoogleEmmAvailable(ProvisionActivity.this)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Play GMS Route
            Logger.debug(TAG, "resumeProvisioningWithTemplate: trying GMS route");
            statusText.setText(R.string.upgrading_gservices);
            pager.setCurrentItem(1);
            final AndroidForWorkAccountSupport gmsInstaller = new AndroidForWorkAccountSupport(ProvisionActivity.this, componentName);
            gmsInstaller.ensureWorkingEnvironment(new WorkingEnvironmentCallback() {
                int attemptCount = 0;

                @Override
                public void onProgress(float progress) {
                    super.onProgress(progress);
                    // Working-environment progress fills 0 to 14 percent of the bar; for example,
                    // progress 0.5 gives (int) 7.0, which is 7.
                    setProgressPercent((int) (14 * progress));
                }

                @Override
                public void onSuccess() {
                    gmsRouteDone = true;
                    fetchTemplateForProvisioning(bundle);
                }

                @Override
                public void onFailure(WorkingEnvironmentCallback.Error error) {
                    Logger.debug(TAG, "ensureWorkingEnvironment: onFailure: " + error.toString());
                    // Up to three automatic retries follow the first failure. After that the Retry
                    // and Skip buttons appear. Inside these lambdas, this is the anonymous
                    // callback, so a retry reuses the same counter, and pressing Retry resets it
                    // to allow three more automatic attempts.
                    if (attemptCount < 3) {
                        ++attemptCount;
                        gmsInstaller.ensureWorkingEnvironment(this);
                    } else {
                        statusText.setText(io.selvarex.elrarex.R.string.ensure_working_env_failed_msg);
                        detailsText.setText(error.name());
                        googleButtonsLayout.setVisibility(View.VISIBLE);
                        googleRetryView.setOnClickListener(view -> {
                            googleButtonsLayout.setVisibility(View.GONE);
                            detailsText.setText(io.selvarex.elrarex.R.string.provision_time_remaining);
                            Logger.debug(TAG, "ensureWorkEnvFailed, user requested RETRY");
                            attemptCount = 0;
                            gmsInstaller.ensureWorkingEnvironment(this);
                        });

                        googleSkipView.setOnClickListener(view -> {
                            googleButtonsLayout.setVisibility(View.GONE);
                            detailsText.setText(io.selvarex.elrarex.R.string.provision_time_remaining);
                            Logger.debug(TAG, "ensureWorkEnvFailed, user requested SKIP");
                            // Skip marks Google EMM as unavailable and restarts provisioning, so
                            // the route check, which reads DpcUtils.isGoogleEmmAvailable, can then
                            // fail and send the flow down the non-Play path.
                            DpcUtils.setGoogleEmmAvailable(ProvisionActivity.this, false);
                            resumeProvisioning(bundle);
                        });
                    }
                }
            });

        } else {
            //Non Google Play Route
            Logger.debug(TAG, "resumeProvisioningWithTemplate: going through non-GMS route");
            statusText.setText(R.string.setting_up_device);
            // Non-Play route: the device's security analysis is saved, then the template is loaded
            // into the templateUpdater field used by setTemplate, and the device properties are
            // uploaded.
            SecurityAnalysis.getInstance().analyseAndSaveResult(ProvisionActivity.this);
            templateUpdater = new TemplateUpdateTask(ProvisionActivity.this, bundle);
            templateUpdater.loadTemplate((success, t) -> runOnUiThread(() -> {
                if (success) {
                    Logger.debug(TAG, "resumeProvisioning: template fetched");
                    if (DpcUtils.isLauncherLess(ProvisionActivity.this)) {
                        Logger.debug(TAG, "resumeProvisioning: launcher-less dpc");
                        LauncherUtils.revertToStockLauncher(ProvisionActivity.this);
                    } else {
                        Logger.debug(TAG, "resumeProvisioning: setting dpc as launcher");
                        LauncherUtils.setDpcAsLauncher(ProvisionActivity.this);
                    }
                    statusText.setText(R.string.step_two_text);
                    setProgressPercent(14);
                    pager.setCurrentItem(2);
                    stepsText.setText(R.string.step_two_of_three);
                    processDeviceProperties(bundle);
                } else {
                    LoggerKt.logFailureThrowable("resumeProvisioningWithTemplate: failed to fetch template: " + t, null, FailureEvents.provisioningFailure(TAG, "Provisioning", "Load Template"));
                    AnalyticsUtils.getInstance(getApplicationContext()).storeData("PROVISIONING", "FAILURE", "TEMPLATE_FETCH_FAILED: " + (t != null ? t : ""));
                    statusText.setText((R.string.failed_to_fetch_template));
                    detailsText.setText(t);
                    factoryResetButton.setVisibility(View.VISIBLE);
                }
            }));
        }
    }

    /**
     * Callable from any thread; negative values are clamped to 0, so -1 becomes 0, while values
     * above 100 are passed through unchanged.
     */
    private void setProgressPercent(int progress) {
        runOnUiThread(() -> {
            ProgressAnimationUtils.animateProgress(progressBar, progress < 0 ? 0 : progress);
        });
    }

    private void showAppInstallStatusDialog(List<AppInstallStatusListTab> tabs){
        // The dialog pager is given 40 percent of the screen height, truncated; a 2000-pixel
        // screen gives 800.
        int pagerHeight = (int)(AppUtils.getScreenHeight(this)*0.4);
        runOnUiThread(() -> {

        if (appStatusDialog != null) {
            appStatusDialog = null;
        }

        // A new dialog replaces any earlier one each time apps are resolved, and the button
        // listener is rebound to open it.
        appStatusDialog = new AppInstallStatusDialog(tabs,pagerHeight);

        showAppStatusButton.setOnClickListener(v -> {
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            // Pending fragment transactions are run first so that isAdded reflects an earlier show
            // call and the dialog is not added twice.
            fragmentManager.executePendingTransactions();
            if (appStatusDialog != null) {
                if (!appStatusDialog.isAdded() && !appStatusDialog.isVisible()) {
                    appStatusDialog.show(getSupportFragmentManager(), "AppInstallStatusListDialogTag");
                }
            }
        });
        });
    }

    /**
     * Applies the loaded template: it waits for special permissions, adds the Android for Work
     * account, and then reacts to the result through the callback below. It is called from
     * processDeviceProperties and from onResume once permissions are granted.
     */
    private void setTemplate() {

        Logger.debug(TAG, "setTemplate");
        /* Add the check for the special permissions before the template setting */
        waitingForPermissions = showPermissionsSnackIfNeeded();
        // While waiting, onResume calls this method again after the user returns from settings.
        if (waitingForPermissions) {
            runOnUiThread(() -> statusText.setText(R.string.waiting_for_permissions));
        } else {

            Logger.debug(TAG, "setTemplate: has all required special permissions");

            // Needs the templateUpdater field set by one of the two routes; if it is null, only a
            // failure is logged and provisioning does not advance.
            if (templateUpdater != null) {
                waitingForPermissions = false;
                TemplateUpdateTask.TemplateCallback callback = new TemplateUpdateTask.TemplateCallback() {
                    @Override
                    public void onResult(boolean success, String errorMessage) {
                        if (success) {
                            ExecutorUtils.runDefault(
                                    () -> {
                                        // Counted off the UI thread. If any Play installs are
                                        // pending, completion is left to AppInstallReceiver; with
                                        // none pending, provisioning finishes here.
                                        int pendingGooglePlayApps = TemplateUtils.countPendingGoogleInstalls(ProvisionActivity.this);
                                        if (pendingGooglePlayApps > 0) {
                                            // can't close yet!
                                            appsInstalling = true;

                                            runOnUiThread(() -> statusText.setText(getString(R.string.awaiting_installation_of_apps, pendingGooglePlayApps)));

                                            runOnUiThread(() -> {
                                                showAppStatusButton.setVisibility(View.VISIBLE);
                                            });
                                        } else {
                                            // not waiting for gplay - finish now
                                            dismissAppStatusDialog();
                                            Logger.debug(TAG, "Stopped PlayStoreLaunch service on Google Play apps install finish");
                                            finishProvisioning();
                                        }
                                    });
                        } else {
                            // A download failure is treated as a connectivity problem that can be
                            // retried; any other failure ends provisioning with the error message
                            // shown.
                            if(errorMessage != null && errorMessage.contains("Download failed")){
                                LoggerKt.logFailure("setTemplate: onComplete: Provision Failed: failed to download template apps " + errorMessage, FailureEvents.provisioningFailure(TAG, "Provisioning", "Template App Download"));
                                AnalyticsUtils.getInstance(getApplicationContext()).storeData("PROVISIONING", "FAILURE", "DOWNLOAD_FAILED: " + errorMessage);
                                runOnUiThread(() -> {
                                    statusText.setText((R.string.connectivity_issue));
                                    detailsText.setText(R.string.provision_internet_stable_msg);
                                    factoryResetButton.setVisibility(View.VISIBLE);
                                    retryButton.setVisibility(View.VISIBLE);
                                    retryButton.setOnClickListener(view -> {
                                        retryButton.setVisibility(View.GONE);
                                        factoryResetButton.setVisibility(View.GONE);
                                        detailsText.setText(R.string.provision_time_remaining);
                                        Logger.debug(TAG, "template app processing failed, user requested RETRY");
                                        // On retry the template is reloaded and apps are installed
                                        // again whatever the reload result, reusing this same
                                        // callback, so a successful install comes back through
                                        // onResult.
                                        templateUpdater.loadTemplate((success1, t) -> {
                                            if (success1) {
                                                //template invalidated
                                                Logger.debug(TAG, "Template invalidation is success");
                                            } else {
                                                LoggerKt.logFailure("setTemplate: onComplete: Template invalidation is failed with reason: " + t, FailureEvents.provisioningFailure(TAG, "Provisioning", "Set Template"));
                                            }
                                            ExecutorUtils.runDefault(() -> {
                                                templateUpdater.installApps(asCallback());
                                            });
                                        });
                                    });
                                });
                            }else {
                                LoggerKt.logFailure("setTemplate: Provision Failed: failed to set template", FailureEvents.provisioningFailure(TAG, "Provisioning", "Set Template"));
                                AnalyticsUtils.getInstance(getApplicationContext()).storeData("PROVISIONING", "FAILURE", "TEMPLATE_SET_FAILED: " + (errorMessage != null ? errorMessage : ""));
                                runOnUiThread(() -> {
                                    statusText.setText(R.string.provisioning_terminated);
                                    detailsText.setText(R.string.failed_to_set_template);
                                    detailsText.setText(errorMessage == null ? "" : errorMessage);
                                    factoryResetButton.setVisibility(View.VISIBLE);
                                    retryButton.setVisibility(View.GONE);
                                });
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        runOnUiThread(() -> {
                            showAppStatusButton.setVisibility(View.VISIBLE);
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                        runOnUiThread(() -> {
                            // Installation progress moves the UI to step three and drives the bar
                            // directly with the task's reported percentage.
                            stepsText.setText(R.string.step_three_of_three);
                            setProgressPercent(progress);
                            statusText.setText(status);
                        });
                    }

                    @Override
                    public void onAppsResolved(List<ApplicationInfo> apps) {
                        // The apps are split into non-Play and Play lists on a separate thread;
                        // the dialog itself is created on the UI thread inside
                        // showAppInstallStatusDialog.
                        new Thread(() -> {
                            List<ApplicationInfo> esperApps = TemplateUtils.filterGooglePlayApps(apps, false);
                            List<ApplicationInfo> googlePlayApps = TemplateUtils.filterGooglePlayApps(apps, true);
                            showAppInstallStatusDialog(buildInstallStatusTabs(esperApps,googlePlayApps));
                        }).start();
                    }

                    // Returns this anonymous callback so the nested lambdas in the retry path can
                    // pass it to installApps.
                    public TemplateUpdateTask.TemplateCallback asCallback() {
                        return this;
                    }
                };

                // Account addition drives the callback above. Its failure handler shows the Google
                // Retry and Skip buttons: Skip disables Google EMM and reports a successful
                // result, so pending-install counting goes ahead, and Retry calls addAFWAccount
                // again with the same handlers.
                templateUpdater.addAFWAccount(componentName, callback, new TemplateUpdateTask.AfwFailureCallback() {
                    @Override
                    public void onFailure(WorkAccountAddedCallback.Error error) {
                        googleButtonsLayout.setVisibility(View.VISIBLE);
                        LoggerKt.logFailureThrowable("setTemplate: onAfwAccountAdditionFailed", null, FailureEvents.provisioningFailure(TAG, "Provisioning", "AFW Addition"));
                        AnalyticsUtils.getInstance(getApplicationContext()).storeData("PROVISIONING", "INTERIM_FAILURE", "AFW_ADDITION_FAILED: " + (error != null ? error : ""));
                        statusText.setText(getString(R.string.afw_addition_failed_msg));
                        detailsText.setText(String.valueOf(error));
                        googleSkipView.setOnClickListener(view -> {
                            googleButtonsLayout.setVisibility(View.GONE);
                            detailsText.setText(R.string.provision_time_remaining);
                            Logger.debug(TAG, "afwAccountAdditionFailed, user requested SKIP");
                            InstallStateHolder.active = true;
                            DpcUtils.setGoogleEmmAvailable(ProvisionActivity.this, false);
                            // The empty message string is ignored on success; onResult runs on an
                            // executor because its success branch does blocking work.
                            ExecutorUtils.runDefault(() -> callback.onResult(true, ""));
                        });

                        googleRetryView.setOnClickListener(view -> {
                            googleButtonsLayout.setVisibility(View.GONE);
                            detailsText.setText(R.string.provision_time_remaining);
                            Logger.debug(TAG, "afwAccountAdditionFailed, user requested RETRY");
                            templateUpdater.addAFWAccount(componentName, callback, this);
                        });
                    }
                });
            } else {
                LoggerKt.logFailureThrowable("Device template is null", null, FailureEvents.provisioningFailure(TAG, "Provisioning", "Set Template"));
            }
        }
    }

    private void showPermissionSnack(int msgResourceId, String action) {
        if (null != snackbar) {
            snackbar.dismiss();
        }
        // Only one permission snackbar exists at a time, and an indefinite one stays until it is
        // replaced or dismissed.
        snackbar = Snackbar.make(rootView,
                getString(msgResourceId) + " " + getString(R.string.to_continue_provisioning),
                Snackbar.LENGTH_INDEFINITE);
        // Tapping the action opens the given settings screen. The snackbar is shown again
        // afterwards because a Snackbar dismisses itself when its action is clicked.
        snackbar.setAction(R.string.resolve, view -> {
            startActivity(new Intent(action));
            snackbar.show();
        });
        DpcUtils.adjustSnackbarMargins(snackbar, 0, 150);
        snackbar.show();
    }

    /*
     * If permissions are needed, add snack bar to the root view and return true.
     * Otherwise return false.
     */
    private boolean showPermissionsSnackIfNeeded() {

        // The checks run in a fixed order and return at the first missing access, so the user
        // resolves one snackbar at a time and onResume moves on to the next. Below API 21 nothing
        // is required, and below API 23 only usage-stats access is checked.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        // A programmatic grant of usage-stats access is attempted before the check, so a snackbar
        // is shown only if access is still missing right after that attempt.
        SpecialAccessManager.grantUsageStatsAccess(getApplicationContext(), () -> {
        });


        if (!SpecialAccessManager.hasUsageStatsAccess(getApplicationContext())) {
            Logger.debug(TAG, "showPermissionsSnackIfNeeded: showing usage stats settings write snack");
            showPermissionSnack(R.string.system_alert_usage_stats_allow_request,
                    Settings.ACTION_USAGE_ACCESS_SETTINGS);

            return true;
        }

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        // Write-settings access is not requested when the bound supervisor can do the work, as
        // judged from the injector.
        if (!Settings.System.canWrite(this) && !DpcUtils.isSupervisorCapable(this, injector)) {
            Logger.debug(TAG, "showPermissionsSnackIfNeeded: showing system settings write snack");
            showPermissionSnack(R.string.system_settings_allow_request,
                    Settings.ACTION_MANAGE_WRITE_SETTINGS);
            return true;
        }

        if (!Settings.canDrawOverlays(this)) {

            // the overlay settings screen may be missing on some devices
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            // If no activity can handle the overlay-permission screen, the overlay check is
            // skipped instead of blocking provisioning.
            if (DpcUtils.canResolveIntent(this, intent)) {
                Logger.debug(TAG, "showPermissionsSnackIfNeeded: showing draw overlays snack");
                showPermissionSnack(R.string.system_alert_window_allow_request,
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                return true;
            } else {
                Logger.debug(TAG, "showPermissionsSnackIfNeeded: Settings ACTION_MANAGE_OVERLAY_PERMISSION not present in the device");
            }
        }


        // have the preferred permissions, return false
        return false;
    }

    /**
     * Runs once the service startup observer reports true. It starts background services, stores
     * the post-provisioning package list and the provisioning time, applies locale and Wi-Fi
     * settings from the template, and then launches the dashboard.
     */
    private void startServicesAndInitCosuMode() {
        Logger.debug(TAG, "startServicesAndInitCosuMode");
        startService(new Intent(this, TimeZoneChangeListenerService.class));
        final ArrayList<ApplicationInfo> appListFromTemplate = TemplateUtils.getAppsToInstallPostProvisioning();

        // A set is used, so a package listed more than once is stored only once.
        Set<String> appPackages = new HashSet<>();

        for (ApplicationInfo appInfo: appListFromTemplate) {
            appPackages.add(appInfo.getPackageName());
        }
        PrefsHelper.getPreferences(ProvisionActivity.this,"postInstallationPref",Context.MODE_PRIVATE).edit().putStringSet("postInstallationAppPackages", appPackages);

        // Stored as text with day name, day, month, year, 24-hour time and zone.
        String provisioningDate = TimeUtils.formatTime(System.currentTimeMillis(),"E, dd MMM yyyy HH:mm:ss z");
        DpcUtils.saveProvisioningDate(ProvisionActivity.this,provisioningDate);

        startService(new Intent(this, InstallAppPostProvisioningService.class));
        if (TelemetryManager.Companion.getInstance() != null) {
            TelemetryManager.Companion.getInstance().restartConnection(getApplicationContext());
        }
        /* --------------------------Set locales--------------------------- */
        try {
            DeviceTemplate template = TemplateUtils.getCurrentTemplate(this);

            // A missing template causes an early return, which also skips launchDashboard, so the
            // activity is not finished on this path.
            if(template != null) {
                DeviceSettings deviceSettings = template.getTemplate().getDeviceSettings();

                if(deviceSettings != null && deviceSettings.getDeviceLocale() != null) {
                    DeviceSettingsUtils.setLocale(this, deviceSettings.getDeviceLocale());
                } else {
                    Logger.error(TAG, "startServicesAndInitCosuMode: Failed to set locale!");
                }
            } else {
                LoggerKt.logFailure("startServicesAndInitCosuMode: invalid template", FailureEvents.necessaryDataMissingFailure(TAG, "Provisioning", "Load Template"));
                return;
            }
        } catch (Exception e) {
            // An exception while reading the template or setting the locale is logged, and the
            // method continues to the Wi-Fi setting.
            Logger.error(TAG, "startServicesAndInitCosuMode: Failed to set locale!");
        }

        /* --------------------------Set useOnlySavedApFlag--------------------------- */
        try {

            DeviceTemplate temp = TemplateUtils.getCurrentTemplate(getApplicationContext());
            // As above, a null template here returns before launchDashboard.
            if (temp == null) {
                return;
            }
            final DeviceSettings deviceSettings = temp.getTemplate().getDeviceSettings();

            ExecutorUtils.runHighPriority(() -> {
                // Only a true flag is applied; false or missing settings are logged as errors and
                // the Wi-Fi setting is left untouched.
                if(deviceSettings != null && deviceSettings.shouldUseOnlySavedAp()) {
                    boolean shouldUseSavedAp = deviceSettings.shouldUseOnlySavedAp();
                    DeviceWiFiApi.getApi(getApplicationContext()).setUseOnlySavedAp(shouldUseSavedAp);
                    Logger.debug(
                            TAG,
                            "startServicesAndInitCosuMode: getUseOnlySavedAp: initial template value of use only saved ap: " + shouldUseSavedAp
                    );
                } else {
                    Logger.error(TAG, "startServicesAndInitCosuMode: Failed to set useOnlySavedAp!");
                }
            });
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "startServicesAndInitCosuMode: Failed to set useOnlySavedAp!", e);
        }

        launchDashboard();
    }

    private void bindSupervisorThenResume() {
        // The completion runnable resumes provisioning at most once, because supervisorBound is
        // set before resuming and survives recreation through the saved state.
        ProvisionFlow.requestPermissionsAndBind(
                this,
                this,
                () -> {
                    // resume provisioning only once
                    if (!supervisorBound) {
                        supervisorBound = true;
                        resumeProvisioning(payload);
                    }
                },
                TAG
        );
    }

    private void updateSupervisor(Runnable onComplete) {
        // Updates the supervisor package through the cloud updater and then runs onComplete.
        CloudBasedUpdater.updateCloudBasedWithCallback(this, CommonsUtils.getOculusSupervisorPackage(), onComplete);
    }

    private void failPayloadMissing() {
        LoggerKt.logFailure("onCreate: Provisioning failed : Provisioning payload not provided", FailureEvents.provisioningFailure(TAG, "Provisioning", "Provisioning payload"));
        AnalyticsUtils.getInstance(getApplicationContext()).storeData("PROVISIONING", "FAILURE", "PAYLOAD_NOT_PROVIDED");
        statusText.setText(io.selvarex.elrarex.R.string.provisioning_payload_not_provided);
        detailsText.setText(io.selvarex.elrarex.R.string.provisioning_terminated);
        // The bar is zeroed directly, with animation on API 24 and above, and then again through
        // setProgressPercent, where -1 is clamped to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(0, true);
        } else {
            progressBar.setProgress(0);
        }
        setProgressPercent(-1);
        factoryResetButton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds up to two tabs, non-Play apps first. An empty list gets no tab, so with both lists
     * empty the dialog receives an empty list.
     */
    private List<AppInstallStatusListTab> buildInstallStatusTabs(List<ApplicationInfo> esperApps,List<ApplicationInfo> googlePlayApps){
        List<AppInstallStatusListTab> tabsList = new ArrayList<>();
        if(esperApps.size() > 0){
            tabsList.add(new AppInstallStatusListTab(getString(R.string.esper_cloud_app_installation_status_list_dialog_title), R.drawable.ic_icon_enterprise_app, esperApps));
        }
        if(googlePlayApps.size() > 0){
            tabsList.add(new AppInstallStatusListTab(getString(R.string.gplay_app_installation_status_list_dialog_title),R.drawable.ic_icon_playstore,googlePlayApps));
        }
        return tabsList;
    }

    private class AppInstallReceiver extends BaseReceiver {

        public AppInstallReceiver(Context context){
            super(context);
        }

        @Override
        protected IntentFilter getIntentFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // The package data scheme is required because PACKAGE_ADDED broadcasts carry a
            // package: URI; without it the filter would not match.
            filter.addDataScheme("package");
            return filter;
        }

        @Override
        public void onPreReceive(Context context, Intent intent) {
            Logger.debug(TAG + "$AppInstallReceiver", "onReceiveIntent: " + intent);
            if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                return;
            }
            if (intent.getData() == null) {
                Logger.debug(TAG + "$AppInstallReceiver", "onReceiveIntent: data is null");
                return;
            }

            // The scheme-specific part of a package: URI is the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            Logger.debug(TAG + "$AppInstallReceiver", "onReceiveIntent: " + packageName);

            // All work runs on a background executor; view updates are posted back to the UI
            // thread.
            ExecutorUtils.runDefault(() -> {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppUtils.autoGrantPermissions(context, packageName);
                }

                PackageIdentityManager.onPackageAdded(packageName, AppUtils.getAppVersionCode(context, packageName));

                if (appStatusDialog != null) {
                        // The dialog is checked again on the UI thread because
                        // dismissAppStatusDialog may set it to null in between.
                        runOnUiThread(()->{
                                if (appStatusDialog != null) {
                                    appStatusDialog.markAppInstalled(packageName);
                                }
                        });
                }

                // Progress only moves once setTemplate has found pending Play installs.
                if (appsInstalling) {
                    int pendingGooglePlayApp = TemplateUtils.countPendingGoogleInstallsForPackage(ProvisionActivity.this, packageName);

                    int totalApps = TemplateUtils.countAppsToInstallDuringProvisioning();
                    if(totalApps > 0){
                        // Integer arithmetic maps the pending count onto the last 25 percent of
                        // the bar; for example, 2 pending out of 5 gives 100 - 50/5 = 90, and 0
                        // pending gives 100. When the total is 0 the bar is not changed, so no
                        // division by zero occurs.
                        int progress = 100 - (pendingGooglePlayApp * 25) / totalApps ;
                        setProgressPercent(progress);
                    }

                    runOnUiThread(()->{
                        pager.setCurrentItem(4);
                        statusText.setText(getString(R.string.awaiting_installation_of_apps, pendingGooglePlayApp));
                    });

                    // Once no Play apps remain, the dialog is dismissed and the receiver
                    // unregisters itself before provisioning finishes, so later installs do not
                    // call finishProvisioning again.
                    if (pendingGooglePlayApp <= 0) {
                        Logger.debug(TAG + "$AppInstallReceiver", "All Google Play apps are installed");
                        dismissAppStatusDialog();
                        unregister();
                        finishProvisioning();
                    }
                }
            });
        }
    }

    private void dismissAppStatusDialog(){
        if (appStatusDialog != null) {
            // Dismisses the dialog only if its window is showing, hides the status button, and
            // clears the field on the UI thread.
            runOnUiThread(() -> {
                    if(appStatusDialog.getDialog() != null && appStatusDialog.getDialog().isShowing()){
                        appStatusDialog.dismiss();
                    }
                    if(showAppStatusButton != null){
                        showAppStatusButton.setVisibility(View.GONE);
                    }
                    appStatusDialog = null;
            });
        }
    }

    private void launchDashboard(){
        Logger.debug(TAG, "initCOSUMode");
        Intent welcome = new Intent(ProvisionActivity.this, DashboardActivity.class);
        // Requires the templateUpdater field set by one of the provisioning routes; network
        // settings from the template are applied before the dashboard starts.
        this.templateUpdater.processNetworkSettings();

        AnalyticsManager.Companion.initialize(getApplicationContext(), RemoteConfigSourceHolder.INSTANCE.getInstance(getApplicationContext()), new DpcFeatureModule());

        startActivity(welcome);
        // Finishing removes the provisioning screen from the back stack once the dashboard is
        // started.
        finish();
    }
}

/*
 * Display settings screen with three controls: an orientation spinner, a screen-timeout spinner
 * and a brightness seek bar. On creation each control is first set from the current
 * Settings.System values and only then given its listener. User changes go to
 * DeviceSettingProcessor on a background executor (rotation and timeout) or to DisplayUtils
 * (brightness). When the supervisor app is installed, the activity binds to its event-injection
 * service; onServiceConnected then switches brightness to manual mode and enables the seek bar,
 * and onDestroy releases the binding. Without the supervisor, manual mode is requested directly
 * with no injector.
 */
package com.ralrilin.shoonyasettings.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;
import com.ralrilin.eventinjector.EventInjector;
import com.ralrilin.selvarex_monitoring.DeviceProperties;
import com.ralrilin.elrarex.branding.DeviceSettingProcessor;
import com.ralrilin.elrarex.utils.DisplayUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.elrarex.R;

public class DisplaySettingsActivity extends BaseSettingsActivity implements ServiceConnection {

    /**
     * Set to this activity in onCreate and used wherever listeners and callbacks need a Context.
     */
    private Context context;
    private SeekBar brightnessBar;
    private Spinner orientationSpinner;
    /**
     * Static, so every instance shares it. It stays null until onServiceConnected runs, so
     * brightness changes made before then pass null to DisplayUtils; nothing in this class resets
     * it.
     */
    private static EventInjector injectionService;
    private DeviceSettingProcessor displayController;
    /**
     * True once bindService has been called; it guards the single unbind in onDestroy.
     */
    private boolean serviceBound;
    /**
     * False until the timeout spinner's first selection callback, which is swallowed so that
     * loading the stored timeout is not written back as a user change.
     */
    private boolean timeoutSelectionSynced;


    /**
     * Sync UI State when we open the settings page
     */
    private void syncOrientationSpinner() {
        // Spinner positions 0 to 3 equal the Surface.ROTATION_* values and position 4 means
        // automatic rotation, so an enabled accelerometer flag wins over any stored user rotation.
        int accelerometerState = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        if (1 == accelerometerState) {
            orientationSpinner.setSelection(4);
        } else {
            int rotation = Settings.System.getInt(getContentResolver(), Settings.System.USER_ROTATION, 0);
            // Example: accelerometer rotation 0 and USER_ROTATION 1 (ROTATION_90) selects position
            // 1, which the listener maps to LANDSCAPE_ONLY. Any value outside 0 to 3 falls back to
            // portrait.
            switch (rotation) {
                case Surface.ROTATION_90:
                case Surface.ROTATION_180:
                case Surface.ROTATION_270:
                    orientationSpinner.setSelection(rotation);
                    break;
                case Surface.ROTATION_0:
                default:
                    orientationSpinner.setSelection(Surface.ROTATION_0);
                    break;
            }
        }
    }

    /**
     * Sync UI State when we open the settings page
     */
    public void setTimeoutSpinnerSelection(Spinner spinnerScreenTimeout) {
        try {
            // getInt without a default throws when the setting is absent; the spinner then keeps
            // its adapter default and only the error is logged.
            int screenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            Logger.debug("DisplaySettingsActivity", "setTimeoutSpinnerSelection: current timeout = "+ screenTimeout);
            // Example: a stored 120000 ms maps to position 5, the 2-minute entry.
            spinnerScreenTimeout.setSelection(timeoutToIndex(screenTimeout));
        } catch (Settings.SettingNotFoundException e) {
            Logger.errorWithThrowable("DisplaySettingsActivity", "setTimeoutSpinnerSelection: "+e.getMessage(), e);
        }
    }

    private final AdapterView.OnItemSelectedListener orientationListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Logger.debug("DisplaySettingsActivity", "onOrientationSelectedListener:  position " + position);
            // The rotation is applied on ExecutorUtils' default executor rather than in the UI
            // callback; only Resources.NotFoundException is caught there.
            ExecutorUtils.runDefault(() -> {
                try {
                    // Positions must match the order of the orientations array resource and the
                    // mapping in syncOrientationSpinner; positions outside 0 to 4 do nothing.
                    switch (position) {

                        case 4:  // AUTO
                            displayController.setRotation("AUTO");
                            break;
                        case 0:  // PORTRAIT
                            displayController.setRotation("PORTRAIT_ONLY");
                            break;
                        case 1: // LANDSCAPE
                            displayController.setRotation("LANDSCAPE_ONLY");
                            break;
                        case 2: // REVERSE_PORTRAIT
                            displayController.setRotation("INVERTED_PORTRAIT_ONLY");
                            break;
                        case 3: // REVERSE_LANDSCAPE
                            displayController.setRotation("INVERTED_LANDSCAPE_ONLY");
                            break;
                    }
                } catch (Resources.NotFoundException  err) {
                    LoggerKt.logFailureThrowable("onOrientationSelectedListener: Orientation not found", err, FailureEvents.systemAccessFailure("DisplaySettingsActivity", "Nimbus Settings", "Display"));
                }
            });

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private final AdapterView.OnItemSelectedListener timeoutListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Logger.debug("DisplaySettingsActivity", "onTimeoutSelectedListener: onTimeoutSelectedListener position " + position);
            if (!timeoutSelectionSynced) {
                // The first callback only reports the selection loaded from the current setting.
                timeoutSelectionSynced = true;
                return;
            }
            // The new timeout is applied off the UI callback; only Resources.NotFoundException is
            // caught and logged.
            ExecutorUtils.runDefault(() -> {
                try {
                    // Positions must line up with the screenTimeout array resource and with
                    // timeoutToIndex. Position 11 sends -1, which timeoutToIndex maps back to 11.
                    switch (position) {
                        case 0: //5 seconds
                            displayController.setScreenTimeout(5000);
                            break;
                        case 1: //15 seconds
                            displayController.setScreenTimeout(15000);
                            break;
                        case 2: //30 seconds
                            displayController.setScreenTimeout(30000);
                            break;
                        case 3: //45 seconds
                            displayController.setScreenTimeout(45000);
                            break;
                        case 4: // 60 seconds
                            displayController.setScreenTimeout(60000);
                            break;
                        case 5: // 2 Mins
                            displayController.setScreenTimeout(120000);
                            break;
                        case 6://5 Mins
                            displayController.setScreenTimeout(300000);
                            break;
                        case 7://10 Mins
                            displayController.setScreenTimeout(600000);
                            break;
                        case 8://30 Mins
                            displayController.setScreenTimeout(1800000);
                            break;
                        case 9://60 Mins
                            displayController.setScreenTimeout(3600000);
                            break;
                        case 10: //120 Mins
                            displayController.setScreenTimeout(7200000);
                            break;
                       case 11://never
                            displayController.setScreenTimeout(-1);
                            break;
                    }
                } catch (Resources.NotFoundException err) {
                    LoggerKt.logFailureThrowable("onTimeoutSelectedListener: "+err.getMessage(), err, FailureEvents.systemAccessFailure("DisplaySettingsActivity", "Nimbus Settings", "Display"));
                }
            });
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity_display);
        setTitle(R.string.display_settings);

        context = this;

        displayController = new DeviceSettingProcessor(this);

        brightnessBar = findViewById(R.id.seekbar_brightness);
        orientationSpinner = findViewById(R.id.spinner_orientation);
        Spinner screenTimeoutSpinner = findViewById(R.id.spinner_screentimeout);

        //Init and set adapter for orientation spinner
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this, R.array.orientations, android.R.layout.simple_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orientationSpinner.setAdapter(spinnerArrayAdapter);
        syncOrientationSpinner();
        orientationSpinner.setOnItemSelectedListener(orientationListener);


        //Init and set adapter for screen timeout spinner
        ArrayAdapter<CharSequence> screenTimeoutAdapter = ArrayAdapter.createFromResource(this, R.array.screenTimeout, android.R.layout.simple_spinner_item);
        screenTimeoutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        screenTimeoutSpinner.setAdapter(screenTimeoutAdapter);
        // The selection is set from the stored value before the listener is attached, and the
        // listener still skips its first callback through timeoutSelectionSynced.
        setTimeoutSpinnerSelection(screenTimeoutSpinner);
        screenTimeoutSpinner.setOnItemSelectedListener(timeoutListener);

        if (DeviceProperties.isSupervisorInstalled(getApplicationContext())) {
            // bind to the event injection service to disable auto brightness
            Intent serviceIntent = new Intent();
            // The explicit component names the supervisor package and its EventInjectionService
            // class; BIND_AUTO_CREATE starts the service if it is not already running.
            serviceIntent.setComponent(new ComponentName(CommonsUtils.getOculusSupervisorPackage(), "com.ralrilin.oculus.plugin.supervisor.services.EventInjectionService"));
            context.getApplicationContext().bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
            // The connection is released at destroy even when the bind fails.
            serviceBound = true;

        } else {
            // No injector is available here, so null is passed; the seek bar is enabled only if
            // manual mode could be set.
            brightnessBar.setEnabled(DisplayUtils.setBrightnessModeManual(context, null));
        }

        // The starting progress is set before the change listener is attached, so it is not
        // written back as a brightness change.
        brightnessBar.setProgress(DisplayUtils.getBrightnessPercent(context));
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.debug("DisplaySettingsActivity", "onProgressChanged seekbar: " + progress);

                // Turning off the automatic brightness mode is handled when the service gets connected.
                int brightnessLevels = DisplayUtils.percentToBrightness(DisplaySettingsActivity.this, progress);
                DisplayUtils.applyScreenBrightness(context, injectionService, brightnessLevels);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.debug("DisplaySettingsActivity", "onStartTrackingTouch: ");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.debug("DisplaySettingsActivity", "onStopTrackingTouch: seekbar");
            }
        });
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Wraps the raw binder in the EventInjector AIDL proxy and stores it in the static field
        // used by the seek bar.
        injectionService = EventInjector.Stub.asInterface(service);
        // Manual brightness mode is requested through the injector, and the bar's enabled state
        // follows whether that succeeded.
        brightnessBar.setEnabled(DisplayUtils.setBrightnessModeManual(context, injectionService));
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {

    }

    @Override
    protected void onDestroy() {
        if (serviceBound) {
            // The flag is cleared before unbinding, so a repeated call cannot unbind twice.
            serviceBound = false;
            getApplicationContext().unbindService(this);
        }
        super.onDestroy();
    }

    /**
     * Converts a stored SCREEN_OFF_TIMEOUT in milliseconds to a spinner position. Values not in
     * the list, such as 20000, map to position 11, the never option.
     */
    public int timeoutToIndex(int timeout) {
        switch (timeout) {
            case 5000: return 0;
            case 15000: return 1;
            case 30000: return 2;
            case 45000: return 3;
            case 60000: return 4;
            case 120000: return 5;//2 min
            case 300000://5 Min
                return 6;
            case 600000://10 Min
                return 7;
            case 1800000://30 Min
                return 8;
            case 3600000://60 Min
                return 9;
            case 7200000://120 Min
                return 10;
            case -1://-1 Never sleep
            default:
                return 11;

        }
    }

    @Override
    protected String getLogTag() {
        return "DisplaySettingsActivity";
    }
}

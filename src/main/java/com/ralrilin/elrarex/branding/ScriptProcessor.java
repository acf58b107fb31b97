/*
 * Runs a list of device-template scripts that start Android components. On the executor, process
 * checks each script for an action and params and sends LAUNCH scripts to launchScript.
 * launchScript converts the params into LaunchParams, builds an Intent, then starts an activity,
 * sends a broadcast or starts a service according to launch type and service type. Failures are
 * logged and the next script proceeds; nothing is reported to the caller.
 */
package com.ralrilin.elrarex.branding;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ralrilin.elrarex.models.device_template.script_models.LaunchParams;
import com.ralrilin.elrarex.models.device_template.script_models.Script;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.JsonUtilsKt;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.DpcUtils;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;

import java.util.List;

public class ScriptProcessor {

    private static final String TAG = "ScriptProcessor";

    /**
     * Only LAUNCH is handled, matched by exact, case-sensitive comparison of its name with the
     * script's action string.
     */
    enum ScriptAction {
        LAUNCH
    }

    /**
     * Compared by exact name with the launchType string, so "activity" in lower case falls to the
     * unsupported branch.
     */
    enum LaunchType {
        ACTIVITY, BROADCAST, SERVICE
    }

    /**
     * Only BACKGROUND selects startService; any other non-empty value, not just FOREGROUND, takes
     * the foreground path.
     */
    enum ServiceType {
        BACKGROUND, FOREGROUND
    }

    private final Context context;
    private final List<Script> scripts;

    ScriptProcessor(Context context, List<Script> scripts) {
        this.scripts = scripts;
        this.context = context.getApplicationContext();
    }

    /**
     * Needs a component or an action and returns null with neither; the component string is in the
     * flattened "package/class" form that ComponentName.unflattenFromString reads, and a data URI
     * is set whenever given.
     */
    private Intent buildIntent(LaunchParams params) {
        final Intent intent = new Intent();
        boolean isComponent = !TextUtils.isEmpty(params.getComponentName());
        boolean isAction = !TextUtils.isEmpty(params.getIntentAction());
        if (!TextUtils.isEmpty(params.getIntentData())) {
            intent.setData(Uri.parse(params.getIntentData()));
        }
        if (isComponent) {
            intent.setComponent(ComponentName.unflattenFromString(params.getComponentName()));
            if (isAction) {
                intent.setAction(params.getIntentAction());
            }
        } else if (isAction) {
            intent.setAction(params.getIntentAction());
        } else {
            LoggerKt.logFailure("processLaunchScript: invalid script, cannot proceed", FailureEvents.systemAccessFailure(TAG, "Update Device Config", "Script Processor"));
            return null;
        }
        // getExtras must not be null; a NullPointerException here is caught by launchScript and
        // logged.
        if(!params.getExtras().isEmpty()) {
            intent.putExtras(JsonUtilsKt.mapToBundle(params.getExtras()));
        }
        // -1 means no flags were given
        if(params.getFlags() != -1) {
            // setFlags replaces any flags on the intent rather than adding to them.
            intent.setFlags(params.getFlags());
        }
        return intent;
    }

    /**
     * Turns the untyped action params into JSON and parses that into LaunchParams, binding the
     * values to typed fields; empty JSON yields null.
     */
    private LaunchParams parseLaunchParams(Script script) {
        final String json = DpcBaseUtils.toJson(script.getActionParams());
        LaunchParams params = null;
        if(TextUtils.isEmpty(json)) {
            LoggerKt.logFailure("processLaunchScript: failed to parse launchParams", FailureEvents.parseFailure(TAG, "Update Device Config", "Script Processor"));
        } else {
            params = DpcUtils.fromJson(json, LaunchParams.class);
        }
        return params;
    }

    /**
     * Catching Throwable means an exception from starting a component is logged and does not stop
     * the remaining scripts.
     */
    private void launchScript(Script script) {
        try {
            LaunchParams params = parseLaunchParams(script);
            if (params == null) {
                LoggerKt.logFailure("processLaunchScript: launchParams null, cannot proceed", FailureEvents.necessaryDataMissingFailure(TAG, "Update Device Config", "Script Processor"));
                return;
            }
            final Intent intent = buildIntent(params);
            if(intent == null) return;
            final String launchType = params.getLaunchType();
            // Order of choice: an explicit launch type wins, then a service type implies a
            // service, otherwise an activity is started.
            if(!TextUtils.isEmpty(launchType)) {
                launchByType(launchType, intent, params);
            } else {
                if(!TextUtils.isEmpty(params.getServiceType())) {
                    startService(intent, params);
                } else {
                    // Starting an activity from the application context needs
                    // FLAG_ACTIVITY_NEW_TASK, so it is added only when no flags were given;
                    // explicit flags are used as they stand.
                    if(params.getFlags() == -1) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    Logger.info(TAG, "processLaunchScript: starting activity: " + intent);
                    context.startActivity(intent);
                }
            }
        } catch (Throwable ty) {
            LoggerKt.logFailureThrowable("processLaunchScript: failed to process launch script", ty, FailureEvents.systemAccessFailure(TAG, "Update Device Config", "Script Processor"));
        }
    }

    private void launchByType(String launchType, Intent intent, LaunchParams params) {
        if(LaunchType.ACTIVITY.name().equals(launchType)) {
            Logger.info(TAG, "processLaunchScriptByType: starting activity: " + intent);
            context.startActivity(intent);
        } else if(LaunchType.BROADCAST.name().equals(launchType)) {
            Logger.info(TAG, "processLaunchScriptByType: sending broadcast: " + intent);
            context.sendBroadcast(intent);
        } else if(LaunchType.SERVICE.name().equals(launchType)) {
            // A SERVICE launch also requires a service type, otherwise nothing starts.
            if(!TextUtils.isEmpty(params.getServiceType())) {
                startService(intent, params);
            } else {
                LoggerKt.logFailure("processLaunchScriptByType: service type not provided, cannot start service", FailureEvents.necessaryDataMissingFailure(TAG, "Custom Settings", "Script Processor"));
            }
        } else {
            LoggerKt.logFailure("processLaunchScriptByType: launch type '" + launchType + "' " +
                    "not supported. Expected 'ACTIVITY', 'BROADCAST', or 'SERVICE'", FailureEvents.unsupportedOperationFailure(TAG, "Update Device Config", "Script Processor"));
        }
    }

    private void startService(Intent intent, LaunchParams params) {
        // Services start only with an explicit component.
        if(TextUtils.isEmpty(params.getComponentName())) {
            LoggerKt.logFailure("startService: componentName not defined, cannot start a service", FailureEvents.necessaryDataMissingFailure(TAG, "Update Device Config", "Script Processor"));
            return;
        }
        if(ServiceType.BACKGROUND.name().equals(params.getServiceType())) {
            Logger.info(TAG, "startService: starting background service: " + intent);
            context.startService(intent);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.info(TAG, "startService: starting foreground service: " + intent);
            context.startForegroundService(intent);
        } else {
            Logger.warn(TAG, "startService: foreground service not supported on this device");
            Logger.info(TAG, "startService: starting background service: " + intent);
            context.startService(intent);
        }
    }

    public void process() {
        ExecutorUtils.runDefault(() -> {
            // scripts must be non-null; an empty list is logged as missing data.
            if (scripts.isEmpty()) {
                LoggerKt.logFailure("process: no scripts present", FailureEvents.necessaryDataMissingFailure(TAG, "Update Device Config", "Script Processor"));
                return;
            }
            for (int i = 0; i < scripts.size(); i++) {
                final boolean isValid = scripts.get(i).getAction() != null
                        && scripts.get(i).getActionParams() != null;
                if (!isValid) {
                    LoggerKt.logFailure("process: scripts[" + i + "]: invalid script", FailureEvents.handledRuntimeExceptionFailure(TAG, "Update Device Config", "Script Processor"));
                    continue;
                }
                // Valid scripts whose action is not LAUNCH are skipped without logging.
                if (scripts.get(i).getAction().equals(ScriptAction.LAUNCH.name())) {
                    launchScript(scripts.get(i));
                }

            }
        });
    }
}

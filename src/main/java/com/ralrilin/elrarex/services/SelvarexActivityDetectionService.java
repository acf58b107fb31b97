package com.ralrilin.elrarex.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.ralrilin.elrarex.activities.DashboardActivity;
import com.ralrilin.elrarex.utils.AppUtils;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.PolicyUtils;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Accessibility service that, up to Android 5.1, moves the user away from screens that break
 * device policy.
 */
public class SelvarexActivityDetectionService extends AccessibilityService {

    private static final String TAG = "SelvarexActivityDetectionService";

    private ExecutorService executor;

    /**
     * Settings screens resolved from these actions are exempt from the allowed-package check.
     */
    private final String[] blockedSettingsActions = {
            Settings.ACTION_INPUT_METHOD_SETTINGS,
            Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS,
            Settings.ACTION_ACCESSIBILITY_SETTINGS,
            Settings.ACTION_BLUETOOTH_SETTINGS,
            Settings.ACTION_LOCALE_SETTINGS,
            Settings.ACTION_DATE_SETTINGS
    };

    /**
     * Determines if an Activity is one of the blocked settings screens
     *
     * @param activityInfo - the ActivityInfo object describing the activity
     * @return - true if the activity belongs to the blacklist, false otherwise
     */
    private boolean isSettingsActivity(ActivityInfo activityInfo) {
        // Every action is resolved on each call. The comparison only runs below Android P, so on P
        // and later this always returns false.
        for (String blockedSettingsAction : blockedSettingsActions) {
            List<ResolveInfo> activities = DpcUtils.queryActivities(getApplicationContext(), new Intent(blockedSettingsAction, null));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // Only the first resolved activity is compared, and only by class name.
                if (activities != null && !activities.isEmpty() && activities.get(0).activityInfo.name.equals(activityInfo.name)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * This function builds a list of messages that would
     * correspond to a disallowed action for the current
     * device policies.
     *
     * @return - a list of strings for blocking
     */
    private ArrayList<String> buildRestrictionMessages() {
        // Phrases matched against on-screen text. The first two are always present; the others
        // depend on the active policies.
        ArrayList<String> words = new ArrayList<>();
        words.add("Service is needed to function correctly");
        words.add("Deactivate");
        // The reset, time, tethering and force-stop phrases are added only below Lollipop.
        if (PolicyUtils.isFactoryResetDisabled(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            words.add("Reset phone");
        }
        if (PolicyUtils.isSafeBootDisabled(getApplicationContext())) {
            words.add("Reboot to safe mode");
        }

        if (PolicyUtils.isDateTimeConfigDisabled(getApplicationContext()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            words.add("Use network-provided time");
        }

        if (PolicyUtils.isTetheringDisabled(getApplicationContext()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            words.add("Share phone's Internet connection via USB");
            words.add("Tick to tether");
            words.add("No USB device connected");
        }
        if (PolicyUtils.isAppUninstallDisabled(getApplicationContext()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            words.add("Force Stop");
        }

        return words;
    }

    /**
     * Function to obtain the content in an accessibility node
     *
     * @param source - the node being traversed
     * @return - the list of content strings visible in this node
     */
    private ArrayList<String> collectNodeText(AccessibilityNodeInfo source) {
        // Collects node text depth-first, parent before children. A null node or child yields
        // nothing.
        ArrayList<String> ret = new ArrayList<>();
        if (source == null) {
            return ret;
        }
        if (source.getText() != null) {
            ret.add(source.getText().toString());
        }
        if (source.getChildCount() < 1) {
            return ret;
        }
        for (int i = 0; i < source.getChildCount(); i++) {
            ret.addAll(collectNodeText(source.getChild(i)));
        }
        return ret;
    }

    /**
     * Determines if the contents of an accessibility event are violations of the
     * device policies that should be prevented
     *
     * @param nodeInfo       - the node for which an accessibility event has been triggered
     * @param packageName - the name of the package to which the nodeInfo corresponds
     * @return - true, if the text in the node corresponds to a restricted action, false otherwise
     */
    private boolean isActionViolation(AccessibilityNodeInfo nodeInfo, String packageName) {
        // Only the settings app and the android package are checked. Text in any other package
        // never counts as a violation.
        if (!(packageName.equals("com.android.settings")
                || packageName.equals("android"))) {
            return false;
        }

        // block access to android settings in kiosk mode
        if (packageName.equals("com.android.settings")
                && PolicyUtils.isKioskAppInstalled(getApplicationContext())) {
            Logger.debug(TAG, "isActionViolation: accessing settings is not allowed in kiosk mode");
            return true;
        }

        ArrayList<String> sourceText = collectNodeText(nodeInfo);
        ArrayList<String> violationText = buildRestrictionMessages();

        for (String violation : violationText) {
            if (DpcUtils.containsNormalized(violation, sourceText)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps getActivityInfo, returning null when the activity
     * cannot be resolved.
     *
     * @param componentName - the component of the accessibility event
     * @return - the activity corresponding to componentName, or null
     */
    private ActivityInfo resolveActivityInfo(ComponentName componentName) {
        // A missing activity and any runtime error both give null, and the caller then skips the
        // allowed-package check.
        try {
            return this.getPackageManager().getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException ignore) {
            return null;
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        // Events are handled only up to Android 5.1 (API 22). Newer versions return immediately.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        if (null == accessibilityEvent) {
            LoggerKt.logFailure("Accessibility event invalid",
                    FailureEvents.necessaryDataMissingFailure(TAG, "Activity Detection", null));
            return;
        }
        // The event is copied because the check runs later on the executor, after this callback
        // has returned.
        final AccessibilityEvent copyEvent = AccessibilityEvent.obtain(accessibilityEvent);
        executor.submit(() -> {
            if (copyEvent.getPackageName() == null || copyEvent.getClassName() == null) {
                LoggerKt.logFailure("Accessibility event invalid",
                        FailureEvents.necessaryDataMissingFailure(TAG, "Activity Detection", null));
                return;
            }

            // Launcher-less devices skip both the text check and the package check.
            if (DpcUtils.isLauncherLess(this)) {
                return;
            }

            // first, check for any violations with device policies,
            // from the text in the accessibility event.

            final String packageStr = copyEvent.getPackageName().toString();

            AccessibilityNodeInfo nodeInfo;
            try {
                nodeInfo = copyEvent.getSource();
            } catch (SecurityException se) {
                LoggerKt.logFailureThrowable("onAccessibilityEvent: Failed to get event source", se,
                        FailureEvents.systemAccessFailure(TAG, "Activity Detection", null));
                return;
            }

            if (isActionViolation(nodeInfo, packageStr)) {
                String policyStr = "This action is not allowed";
                DpcBaseUtils.showToast(policyStr, getApplicationContext());
                // Three back actions followed by home move the user off the blocked screen.
                performGlobalAction(GLOBAL_ACTION_BACK);
                performGlobalAction(GLOBAL_ACTION_BACK);
                performGlobalAction(GLOBAL_ACTION_BACK);
                performGlobalAction(GLOBAL_ACTION_HOME);
            }

            // now check for any status updates due to changes in the displayed
            // activity
            if (copyEvent.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                ComponentName componentName = new ComponentName(copyEvent.getPackageName().toString()
                        , copyEvent.getClassName().toString());

                ArrayList<String> whitelist = AppUtils.getAllowedPackages(getApplicationContext());
                // documentsui is always allowed in addition to the configured packages.
                whitelist.add("com.android.documentsui");

                ActivityInfo activityInfo = resolveActivityInfo(componentName);

                // An activity that cannot be resolved is left alone.
                boolean hasErrors = activityInfo == null;
                if (!hasErrors) {
                    // prevent access to any unauthorised content
                    if (DpcUtils.getProvisioningState(getApplicationContext()).equals("ACTIVE")
                            && !whitelist.contains(copyEvent.getPackageName().toString())
                            && !whitelist.contains(activityInfo.name)
                            && !isSettingsActivity(activityInfo)) {

                        LoggerKt.logFailure("App not allowed. Package: " + componentName.flattenToShortString(),
                                FailureEvents.systemAccessFailure(TAG, "Activity Detection", null));
                        Intent i;
                        i = new Intent(getApplicationContext(), DashboardActivity.class);
                        // NEW_TASK is required to start an activity from a service context.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                        String actionNotAllowedStr = "This action is not allowed";
                        DpcBaseUtils.showToast(actionNotAllowedStr, getApplicationContext());
                    }
                }
            }
        });
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            executor.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Handles the onServiceConnected event. This is the first function
     * that is called once the accessibility service boots up
     */
    @Override
    protected void onServiceConnected() {
        // The executor is created only below M. Events are processed only up to API 22, so submit
        // never runs without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (executor != null) {
                executor.shutdown();
            }
            executor = Executors.newSingleThreadExecutor();
        }

        super.onServiceConnected();

        Logger.debug(TAG, "Accessibility service starting!!");
        AccessibilityServiceInfo servInfo = new AccessibilityServiceInfo();
        // Only window state changes are delivered. Views marked not important are included so that
        // collectNodeText sees all on-screen text.
        servInfo.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        servInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        servInfo.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        this.setServiceInfo(servInfo);
    }
}

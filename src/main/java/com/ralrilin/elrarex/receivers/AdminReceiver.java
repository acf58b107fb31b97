/*
 * Receives device-admin callbacks from the platform and routes them into the app. A bug-report
 * outcome either starts an upload of the shared file or broadcasts a failed command status.
 * Enabling the admin runs permission and setup work on a background executor. Completion of
 * profile provisioning passes any admin-extras payload to the provisioning helper and then reports
 * that admin rights were granted. The helper and the DevicePolicyManager are fetched once from the
 * application context at construction, so every callback uses the same instances.
 */
package com.ralrilin.elrarex.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.ralrilin.SelvarexApplication;
import com.ralrilin.provisioning.BaseProvisioner;
import com.ralrilin.provisioning.ProvisioningStatusHelper;
import com.ralrilin.elrarex.manager.BugReportUploader;
import com.ralrilin.elrarex.manager.PermissionsManager;
import com.ralrilin.elrarex.models.provisioning_models.AdminExtrasBundle;
import com.ralrilin.elrarex.utils.AdbUtils;
import com.ralrilin.elrarex.utils.AppUtils;
import com.ralrilin.elrarex.utils.CommandStatusUtils;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import app.logging2.Logger;

/**
 * Device administration receiver.
 */
public class AdminReceiver extends DeviceAdminReceiver {

    /**
     * The provisioning helper instance.
     */
    private final ProvisioningStatusHelper provisioner;

    /**
     * Used to check device-owner status in onEnabled and onProfileProvisioningComplete.
     */
    private final DevicePolicyManager devicePolicyManager;

    /**
     * Default constructor.
     */
    public AdminReceiver() {
        // The platform creates receivers through this no-argument constructor, so the context
        // comes from the application class rather than from a callback argument.
        final Context context = SelvarexApplication.getContext();
        this.provisioner = BaseProvisioner.getInstance(context);
        this.devicePolicyManager = DpcUtils.getDevicePolicyManager(context);
    }

    /**
     * Returns the ComponentName of this Admin Receiver.
     *
     * @param context the current context.
     * @return the ComponentName of this Admin Receiver.
     */
    public static ComponentName getComponentName(Context context) {
        // Built from the application context and this class, so it names this receiver as the
        // admin component.
        return new ComponentName(context.getApplicationContext(), AdminReceiver.class);
    }

    @Override
    public void onBugreportFailed(Context context, Intent intent, int failureCode) {
        SharedDataWrapper bugReportPrefs = PrefsHelper.getPreferences(context, "bugreportPrefs", Context.MODE_PRIVATE);
        // If the preference was never written, -1 stands for "no recorded command", and it is
        // still passed on to the status broadcast.
        long commandObjectId = bugReportPrefs.getLongOrDefault("commandObjectId", -1L);

        // Reports the command as failed and puts the platform's failure code in the message; for
        // example, code 0 gives "Bugreport failed, error code = 0".
        CommandStatusUtils.broadcastCommandStatus(context, commandObjectId, false,
                "Bugreport failed, error code = " + failureCode);
    }

    @Override
    public void onBugreportShared(Context context, Intent intent, String bugreportHash) {
        Logger.info("AdminReceiver", "Bugreport shared, hash: " + bugreportHash);
        // The shared report arrives as the intent's data URI, which is passed straight to the
        // uploader.
        Uri bugreportFileUri = intent.getData();
        new BugReportUploader(context).startUpload(bugreportFileUri);
    }

    @Override
    public void onBugreportSharingDeclined(Context context, Intent intent) {
        Logger.info("AdminReceiver", "Bugreport sharing declined");
        SharedDataWrapper bugReportPrefs = PrefsHelper.getPreferences(context, "bugreportPrefs", Context.MODE_PRIVATE);
        // Uses the same preference lookup and failure broadcast as onBugreportFailed, but with a
        // fixed decline message.
        CommandStatusUtils.broadcastCommandStatus(context, bugReportPrefs.getLongOrDefault("commandObjectId", -1L),
                false,"Bugreport sharing declined");
    }

    // This is a call back called when the admin app is enabled
    @Override
    public void onEnabled(final Context context, Intent intent) {
        Logger.debug("AdminReceiver", "onEnabled: called");
        Logger.debug("AdminReceiver", "onEnabled: handler created");
        // All the work is posted to the high-priority executor instead of running on the broadcast
        // thread, so onEnabled returns at once.
        ExecutorUtils.runHighPriority(() -> {
            if (DpcUtils.isFeatureDisabled()) DpcBaseUtils.showToast("Device Admin enabled", context);
            // The isDeviceOwnerApp check is guarded to API 23 and above. Only a device owner
            // confirms runtime permissions and calls the ADB helper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    devicePolicyManager.isDeviceOwnerApp(context.getPackageName())) {
                Logger.debug("AdminReceiver", "onEnabled: is device owner = true");
                // handle runtime permissions.
                PermissionsManager.confirmPermissions(context);
                AdbUtils.enableAdbIfAlphaOrDebug(context);
            }

            // Below Lollipop the provisioner is notified here; from Lollipop up to just below O,
            // onProfileProvisioningComplete notifies it instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Logger.debug("AdminReceiver", "onEnabled: notifying provisioner");
                provisioner.onAdminGrant();
            }
            // Runs on every enable, whether or not the app is device owner.
            AppUtils.initialize(context);
        });
    }

    @Override
    public void onLockTaskModeEntering(Context context, Intent intent, String pkg) {
        super.onLockTaskModeEntering(context, intent, pkg);
    }

    @Override
    public void onLockTaskModeExiting(Context context, Intent intent) {
        super.onLockTaskModeExiting(context, intent);
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        Logger.debug("AdminReceiver", "Password changed");
    }

    @Override
    public void onProfileProvisioningComplete(final Context context, Intent intent) {
        // The whole handler is skipped on Android O and above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.debug("AdminReceiver", "onProfileProvisioningComplete");
            // If the app is not device owner, it returns here, and the provisioner is never told
            // of the grant.
            if (!this.devicePolicyManager.isDeviceOwnerApp(context.getPackageName())) {
                DpcBaseUtils.showToast("Post-provision: Not a device admin app", context);
                return;
            }

            // retrieve the persistable bundle that should have been set as "provisioning
            // admin extras bundle"

            final PersistableBundle bundle = intent.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
            Logger.debug("AdminReceiver", "onProfileProvisioningComplete: Provisioning Method: payload: " + bundle);

            // if this bundle containing a payload is present, this was launched from either
            // 6TAP or AFW.
            if (bundle != null) {
                Logger.debug("AdminReceiver", "onProfileProvisioningComplete: Provisioning Method:6_TAP or AFW");
                Logger.debug("AdminReceiver", "onProfileProvisioningComplete: payload present");

                // there is a confirmed payload. inject this into the provisioner.
                final Bundle payload = DpcUtils.toBundle(bundle);
                // The PersistableBundle is first converted to a plain Bundle and then parsed into
                // an AdminExtrasBundle. Injecting it before onAdminGrant below means the payload
                // is in place when provisioning starts.
                final AdminExtrasBundle params = AdminExtrasBundle.fromBundle(payload);
                this.provisioner.injectPayload(params);
            } else {
                // The ADB path injects nothing and goes straight on to the grant notification.
                Logger.debug("AdminReceiver", "onProfileProvisioningComplete: Provisioning Method:ADB");
            }

            // one way or another, the provisioner should now know that it can start the
            // provisioning process.
            Logger.debug("AdminReceiver", "onProfileProvisioningComplete: notifying provisioner");
            // Reached on both the payload and ADB paths, always after any payload has been
            // injected.
            this.provisioner.onAdminGrant();
        }
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The empty string is the warning text the platform shows when the user asks to disable
        // this admin.
        return "";
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
    }

}

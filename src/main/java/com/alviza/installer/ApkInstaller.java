/*
 * Installs one APK for a given package and reports the outcome through an InstallListener. start
 * registers an InstallCompletionReceiver first. On Android M and later it then streams the file
 * into a PackageInstaller session whose result comes back as a broadcast; earlier releases launch
 * InstallationPromptActivity and rely on its local broadcasts or the system package-added
 * broadcast. The receiver matches each broadcast to the package name and, on a conclusive result,
 * unregisters and calls onSuccess or onFailure.
 */
package com.alviza.installer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.logging2.Logger;

import com.ralrilin.elrarex.utils.DpcBaseUtils;

import io.selvarex.commons.BaseReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ApkInstaller {
    private static final String TAG = "Installer";

    public interface InstallListener {
        void onSuccess();

        void onFailure(Throwable error);

        void onProgress(float progress); // [0, 1] state of completion
    }

    private final Context context;
    private final String packageName;
    private final String apkPath;
    /**
     * Set by start; installViaPackageInstaller calls its onProgress during the copy, so start must
     * assign it before that method runs.
     */
    private InstallListener listener;

    public ApkInstaller(Context context,
                        String apkPath,
                        String packageName) {
        // Keeps the application context rather than the caller's, so a long install does not hold
        // on to an Activity; the PendingIntent and the receiver are built from it.
        this.context = context.getApplicationContext();
        this.apkPath = apkPath;
        this.packageName = packageName;
    }

    /**
     * Builds the status callback for commit: PackageInstaller adds its status extras to this
     * intent, whose action matches the M-and-later filter in the receiver and whose PACKAGE_NAME
     * extra lets onPreReceive skip other installs.
     */
    private IntentSender createCompletionIntent(int sessionId) {
        Intent completionIntent = new Intent("com.ralrilin.updater.Installer.INSTALL_COMPLETE");
        completionIntent.putExtra("PACKAGE_NAME", packageName);
        // Using the session id as request code gives each session its own PendingIntent, since
        // PendingIntents that differ only in extras are treated as the same one.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context,
                        sessionId,
                        completionIntent,
                        DpcBaseUtils.getPendingIntentFlags(false));

        return pendingIntent.getIntentSender();
    }

    /**
     * Creates a full-install session, copies the whole APK into it and commits; it returns once
     * commit is requested, the result arriving later as the completion broadcast, and an
     * IOException from any step propagates to start.
     */
    public void installViaPackageInstaller() throws IOException {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams sessionParams =
                new PackageInstaller.SessionParams(
                        PackageInstaller.SessionParams.MODE_FULL_INSTALL);

        sessionParams.setAppPackageName(packageName);
        int sessionId = installer.createSession(sessionParams);

        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            File apkFile = new File(apkPath);
            long apkFileSize = apkFile.length();
            // A length of -1 declares no size up front; the try-with-resources closes both streams
            // before commit, which PackageInstaller requires.
            try (OutputStream stream = session.openWrite("Installer", 0, -1);
                 InputStream is = new BufferedInputStream(new FileInputStream(apkFile))) {
                byte[] buffer = new byte[8192];
                int bytesRead;
                int nRead = 0;
                float progress = 0;
                float prevSentProgress = 0;
                final double PROGRESS_STEP = 0.1;
                while ((bytesRead = is.read(buffer)) != -1) {
                    stream.write(buffer, 0, bytesRead);
                    nRead += bytesRead;
                    progress = (float) nRead / apkFileSize;
                    // Progress is reported only once it has risen at least 0.1 past the last
                    // reported value; for a 100000-byte file read in full 8192-byte chunks, the
                    // first report is 0.164 after 16384 bytes and the next is 0.328 after 32768.
                    if (progress >= prevSentProgress + PROGRESS_STEP) {
                        listener.onProgress(progress);
                        prevSentProgress = progress;
                    }
                }

                session.fsync(stream);
            }

            // commit does not wait for the installation; the status comes back through the
            // IntentSender built above.
            session.commit(createCompletionIntent(sessionId));
        }
    }

    /**
     * Registers the receiver for system and local broadcasts, then picks the install path by SDK
     * level; on M and later the copy runs on the calling thread.
     */
    public void start(final InstallListener listener) {
        this.listener = listener;

        InstallCompletionReceiver completionReceiver =
                new InstallCompletionReceiver(context, listener, packageName, apkPath);
        completionReceiver.registerWithHandler(); // Start before calling startActivity

        // These local actions are the ones InstallationPromptActivity sends; on M and later
        // onPreReceive ignores them.
        IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction("USER_CANCELED");
        messageFilter.addAction("INSTALL_FAILED");
        LocalBroadcastManager.getInstance(context).registerReceiver(completionReceiver, messageFilter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.debug(TAG, "Installer: start - using Package Installer " + packageName);
            try {
                this.installViaPackageInstaller();
            } catch (IOException e) {
                Logger.debugWithThrowable(TAG, "start", e);
                // commit was never reached, so no completion broadcast will come; the receiver is
                // detached before the failure is reported.
                completionReceiver.cleanup();
                listener.onFailure(e);
            }
        } else {
            Logger.debug(TAG, "Installer: start - using InstallationPromptActivity for installation " + packageName);
            // Below M the prompt activity runs the system installer; success is then detected from
            // the package-added broadcast and failure from the activity's local broadcasts.
            Intent intent = new Intent(context, InstallationPromptActivity.class);
            intent.putExtra("APK_PATH", apkPath);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Turns the completion broadcasts for one package into a listener callback; each conclusive
     * outcome goes through fail or succeed, which unregister before reporting.
     */
    private static class InstallCompletionReceiver extends BaseReceiver {

        private final InstallListener listener;
        private final String packageName;
        private final String apkPath;

        public InstallCompletionReceiver(Context context, InstallListener listener,
                                         String packageName, String apkPath) {
            super(context);
            this.packageName = packageName;
            this.apkPath = apkPath;
            this.listener = listener;
        }

        private void cleanup() {
            unregister();
            unregisterLocal();
        }

        private void fail(String reason) {
            cleanup();
            listener.onFailure(new Exception(reason));
        }

        private void succeed() {
            cleanup();
            listener.onSuccess();
        }

        @Override
        protected IntentFilter getIntentFilter() {
            IntentFilter filter = new IntentFilter();
            // The filter mirrors the install path chosen in start: the session callback action
            // from M on, the system package-added broadcast before M.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                filter.addAction("com.ralrilin.updater.Installer.INSTALL_COMPLETE");
            } else {
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                // Package-added broadcasts carry a package: URI, and a filter with no data scheme
                // would not match an intent that has data.
                filter.addDataScheme("package");
            }

            return filter;
        }

        @Override
        protected void onPreReceive(Context context, Intent intent) {
            Logger.debug(TAG, "CompletionReceiver: onReceiveIntent: for package = " + packageName + "intent " + intent);
            String intentAction = intent.getAction();
            if (intentAction == null) {
                // This shouldn't happen as intent is filtered!
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && "com.ralrilin.updater.Installer.INSTALL_COMPLETE".equals(intentAction)) {
                String intentPackage = intent.getStringExtra("PACKAGE_NAME");
                if (!packageName.equals(intentPackage)) {
                    Logger.debug(TAG, "CompletionReceiver: onReceiveIntent: ignoring, packageName mismatch: " + intentPackage);
                    return;
                }

                // -2 is the fallback when EXTRA_STATUS is absent, so that case is settled by
                // checking whether the package is installed.
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -2);
                Logger.debug(TAG, "CompletionReceiver: onReceiveIntent: status = " + status);
                // User confirmation is still outstanding; nothing is reported and the receiver
                // stays registered for a later status.
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    return;
                } else if (status == -2) {
                    // Installation reported as pending, verify if the package exists
                    Logger.debug(TAG, "CompletionReceiver: onReceiveIntent: pm says installation pending, verifying ...");
                    if (AppUtils.doesPackageExist(context, intentPackage)) {
                        Logger.debug(TAG, "CompletionReceiver: onReceiveIntent: package Installed successfully");
                        succeed();
                    } else {
                        Logger.debug(TAG, "CompletionReceiver: onReceiveIntent: package isn't installed");
                    }

                    return;
                } else {
                    if (status == PackageInstaller.STATUS_SUCCESS) {
                        succeed();

                        return;
                    } else {
                        // Installation must have failed, report the status message
                        String errorMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                        // The message extra may be absent, in which case the Exception carries a
                        // null message.
                        fail(errorMessage);
                        return;
                    }
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Only the pre-M path handles the local prompt results and the package-added
                // broadcast; any other action falls through unreported.
                switch (intentAction) {
                    case "USER_CANCELED":
                        Logger.debug(TAG, "CompletionReceiver: onReceiveIntent: user canceled");
                        fail("installation prompt was canceled by user");
                        break;
                    case "INSTALL_FAILED":
                        // Installation via prompt has failed, get the failure reason
                        String failureReason = intent.getStringExtra("com.ralrilin.updater.INSTALL_FAILURE_REASON");
                        Logger.debug(TAG, "CompletionReceiver: onReceiveIntent: installation failed: " + failureReason);
                        fail("Application installation failed: " + failureReason);
                        break;
                    case Intent.ACTION_PACKAGE_ADDED:
                        if (intent.getData() == null) {
                            Logger.debug(TAG, "CompletionReceiver: onReceiveIntent, native: missing data");
                            return;
                        }
                        // For data package:com.example.app the scheme-specific part is
                        // com.example.app, which is compared against the expected package.
                        String intentPackage = intent.getData().getSchemeSpecificPart();
                        if (!packageName.equals(intentPackage)) {
                            Logger.debug(TAG, "CompletionReceiver: onReceiveIntent, native: ignoring, packageName mismatch: " + intentPackage);
                            return;
                        }

                        succeed();
                        break;
                }
            }
        }
    }
}

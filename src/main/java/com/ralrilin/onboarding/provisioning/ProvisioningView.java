package com.ralrilin.onboarding.provisioning;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralrilin.command.Command;
import com.ralrilin.elrarex.models.provisioning_models.FailureDetails;

/**
 * The provisioning screen as the provisioning steps see it: progress, status and details text,
 * the Google retry/skip buttons, the app-install list and the hand-over to the dashboard.
 */
public interface ProvisioningView {
    void enterLockTaskMode();

    void showProvisionDetailsText(boolean show, String details);

    void showProvisionDetails(boolean show, int details);

    void setStepsText(int details);

    void showStatusText(boolean show, String details);

    void showStatus(boolean show, int details);

    void showToast(String details);

    void updateProgress(int progress);

    void showImageAt(int position);

    void launchDashboard();

    boolean requestSpecialPermissionsIfNeeded();

    void registerAppInstallReceiver();

    void setGoogleSkipClickListener(View.OnClickListener onClickListener);

    void setGoogleRetryClickListener(View.OnClickListener onClickListener);

    void showGoogleRelatedButtons(boolean show);

    void dismissAppInstallStatusListDialog();

    void runDelayed(Runnable runnable, long millis);

    boolean isProvisioningStarted();

    void onProvisioningFailed(FailureDetails failureDetails);

    void onProvisioningStarted();

    Context getContext();

    Activity getActivity();

    String getTag();

    Command getCurrentCommand();

    void updatePendingAppCount(int appsRemaining);

    void setDeviceName(boolean show, String name);

    Bundle getProvisioningBundle();
}

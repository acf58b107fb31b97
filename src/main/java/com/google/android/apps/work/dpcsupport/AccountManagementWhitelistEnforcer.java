/*
 * Applies stored whitelists to account management through DevicePolicyManager. The admin component
 * and two string sets, one of package names and one of account types, are read from a private
 * SharedPreferences file. createEnforcementTask returns a Runnable that checks ownership, reads
 * these values and then sets the management flag of each account type the source reports.
 */
package com.google.android.apps.work.dpcsupport;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.Set;

class AccountManagementWhitelistEnforcer {

    private final Context context;

    AccountManagementWhitelistEnforcer(Context context) {
        this.context = context;
    }

    /**
     * For each account type mapped to its package, management stays enabled when the package is in
     * the package whitelist or the type is in the account type whitelist, and is disabled
     * otherwise. A null set matches nothing, and when both sets are null every type stays enabled.
     * Example: packages {p} and no type set give disabled for an entry t->q and enabled for t->p.
     */
    private void applyWhitelists(ComponentName adminComponent,
                   Set<String> packageWhitelist,
                   Set<String> accountManagementWhitelist,
                   Map<String, String> accountPackages) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)
                this.context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        for (Map.Entry<String, String> entry : accountPackages.entrySet()) {
            String accountType = entry.getKey();
            boolean shouldDisableAccountManagement;
            if (((packageWhitelist != null) || (accountManagementWhitelist != null))
                    && (((packageWhitelist == null) || (!packageWhitelist.contains(entry.getValue())))
                    && ((accountManagementWhitelist == null) || (!accountManagementWhitelist.contains(accountType))))) {
                shouldDisableAccountManagement = false;
            } else {
                // Here shouldDisableAccountManagement being true means the type stays enabled, as
                // the logged word shows.
                shouldDisableAccountManagement = true;
            }
            devicePolicyManager.setAccountManagementDisabled(adminComponent, accountType, !shouldDisableAccountManagement);
            Log.i("dpcsupport", String.format("account management for type %s: %s", accountType,
                    shouldDisableAccountManagement ? "ENABLED" : "DISABLED"));
        }
    }

    private ComponentName getAdminComponent() {
        // Stored as a flattened component string. The result is null when nothing is stored, and
        // unflattenFromString also returns null for a string it cannot parse.
        String componentString = this.context.getSharedPreferences("com.google.android.apps.work.dpcsupport.AccountManagementWhitelistEnforcer", Context.MODE_PRIVATE).getString("key_admin_component", null);
        return componentString != null ? ComponentName.unflattenFromString(componentString) : null;
    }

    /**
     * Null when never stored. applyWhitelists then treats it as matching no type.
     */
    private Set<String> getAccountManagementWhitelist() {
        return this.context.getSharedPreferences("com.google.android.apps.work.dpcsupport.AccountManagementWhitelistEnforcer", Context.MODE_PRIVATE).getStringSet("key_account_management_whitelist", null);
    }

    private Set<String> getPackageWhitelist() {
        return this.context.getSharedPreferences("com.google.android.apps.work.dpcsupport.AccountManagementWhitelistEnforcer", Context.MODE_PRIVATE).getStringSet("key_package_whitelist", null);
    }

    /**
     * Does nothing unless the app is the device or profile owner, an admin component is stored and at least
     * one whitelist exists; each failure only logs.
     */
    Runnable createEnforcementTask(final AccountTypeSource accountSource) {
        return new Runnable() {
            @Override
            public void run() {
                // Ownership is checked first, so the preferences and the account source are not
                // read when the check fails.
                if (new OwnerCheck(AccountManagementWhitelistEnforcer.this.context).isDeviceOrProfileOwner()) {
                    ComponentName adminComponent = AccountManagementWhitelistEnforcer.this.getAdminComponent();
                    Set<String> accountTypeWhitelist = AccountManagementWhitelistEnforcer.this.getAccountManagementWhitelist();
                    Set<String> packageWhitelist = AccountManagementWhitelistEnforcer.this.getPackageWhitelist();
                    if ((adminComponent != null) && ((packageWhitelist != null) || (accountTypeWhitelist != null))) {
                        AccountManagementWhitelistEnforcer.this.applyWhitelists(adminComponent,
                                packageWhitelist,
                                accountTypeWhitelist,
                                accountSource.getAccountTypePackages(AccountManagementWhitelistEnforcer.this.context));
                        return;
                    }
                    Log.w("dpcsupport", "Account management whitelist has not been set up");
                    return;
                }
                Log.e("dpcsupport", "Unable to enforce account management whitelist: caller is not device/profile owner");
            }
        };
    }
}

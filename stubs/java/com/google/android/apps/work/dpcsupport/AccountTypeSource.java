/*
 * Stand-in for a class of Google's dpcsupport library (not served): lists the account types
 * registered on the device with the package of each type's authenticator.
 */
package com.google.android.apps.work.dpcsupport;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

class AccountTypeSource {
    Map<String, String> getAccountTypePackages(Context context) {
        Map<String, String> accountPackages = new HashMap<>();
        for (AuthenticatorDescription description : AccountManager.get(context).getAuthenticatorTypes()) {
            accountPackages.put(description.type, description.packageName);
        }
        return accountPackages;
    }
}

/*
 * Answers shell-access checks by granting access only to packages that
 * DpcUtils.isPackageWhitelisted accepts for the given context.
 */
package com.ralrilin.elrarex.utils;

import android.content.Context;

import app.supervisor.bridge.ShellAccessChecker;

public class PackageChecker implements ShellAccessChecker {
    @Override
    public boolean hasShellAccess(Context context, String packageName) {
        return DpcUtils.isPackageWhitelisted(packageName, context);
    }
}

package app.supervisor.bridge;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager;

/**
 * Used by SupervisorBridge.isShellInstalled through ShellPackage.checker.
 */
public interface ShellAccessChecker {
    /**
     * Checks whether shell access is available for the given supervisor package.
     */
    boolean hasShellAccess(Context context, String packageName );

    /**
     * Checks whether the given supervisor shell package is installed.
     */
    default boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}

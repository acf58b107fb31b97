package app.supervisor.bridge;

import android.content.Context;

/**
 * Used by SupervisorBridge.isShellInstalled through ShellPackage.checker.
 */
public interface ShellAccessChecker {
    /**
     * Checks whether shell access is available for the given supervisor package.
     */
    boolean hasShellAccess(Context context, String packageName );

}

/*
 * Builds the supervisor shell package name by appending a package-safe form of the device model to
 * a fixed prefix.
 */
package app.supervisor.bridge;

import io.selvarex.commons.CommonsUtils;

public class ShellPackage {
    /**
     * Return the name of the supervisor shell package
     */
    public static String getShellPackageName() {
        String deviceModel = CommonsUtils.getDeviceModelName();

        String safeModelName = CommonsUtils.NameSanitizer.toPackageSafeName(deviceModel);

        return "io.esper.supervisorshell.".concat(safeModelName);
    }

    /**
     * Shared checker used by SupervisorBridge.isShellInstalled, which throws NullPointerException
     * unless this is assigned first.
     */
    public static ShellAccessChecker checker;
}

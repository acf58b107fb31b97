/*
 * Stand-in for the custom ROM's navigation bar service (a vendor system service this host lacks).
 * It keeps the disabled-button flags in this process: setDisabled(0) clears them, any other value
 * adds its flags, isDisabled tells whether all the given flags are set.
 */
package sdk.platform.service.navigation;

import android.content.Context;

public final class NavigationBarManager {

    public static final int disableHome = 0x00200000;
    public static final int disableBack = 0x00400000;
    public static final int disableRecent = 0x01000000;
    public static final int disableHomeAndRecent = disableHome | disableRecent;

    private static NavigationBarManager instance;

    private int disabled;

    private NavigationBarManager() {
    }

    public static synchronized NavigationBarManager getInstance(Context context) {
        if (instance == null) {
            instance = new NavigationBarManager();
        }
        return instance;
    }

    public synchronized void setDisabled(int flags) {
        disabled = flags == 0 ? 0 : disabled | flags;
    }

    public synchronized boolean isDisabled(int flags) {
        return (disabled & flags) == flags;
    }
}

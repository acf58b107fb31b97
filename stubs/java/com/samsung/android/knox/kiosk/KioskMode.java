package com.samsung.android.knox.kiosk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Stand-in for the Knox kiosk mode: edge screen, blocked hardware keys and the navigation bar. */
public class KioskMode {
    private int allowedEdgeScreens = 31;
    private final Set<Integer> blockedKeys = new HashSet<>();
    private boolean navigationBarHidden;

    public boolean allowEdgeScreen(int edgeScreens, boolean allow) {
        allowedEdgeScreens = allow ? (allowedEdgeScreens | edgeScreens) : (allowedEdgeScreens & ~edgeScreens);
        return true;
    }

    /** Returns the keys now in the asked state. */
    public List<Integer> allowHardwareKeys(List<Integer> keyCodes, boolean allow) {
        List<Integer> changed = new ArrayList<>();
        for (Integer key : keyCodes) {
            if (allow) {
                blockedKeys.remove(key);
            } else {
                blockedKeys.add(key);
            }
            changed.add(key);
        }
        return changed;
    }

    public boolean hideNavigationBar(boolean hide) {
        navigationBarHidden = hide;
        return true;
    }

    public boolean isNavigationBarHidden() {
        return navigationBarHidden;
    }
}

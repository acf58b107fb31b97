/*
 * Indexes pending-sync records by package name.
 */
package com.ralrilin.packagesync;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingSyncUtils {

    /**
     * Map from package name to pending-sync-state.
     */
    public static Map<String, PendingSyncState> toMapByPackageName(List<PendingSyncState> list) {
        // The map is sized to the list. A duplicate package name keeps the last record, and a null
        // list throws.
        Map<String, PendingSyncState> statesByPackageName = new HashMap<String, PendingSyncState>(list.size());
        for (PendingSyncState state : list) {
            statesByPackageName.put(state.getPackageName(), state);
        }
        return statesByPackageName;
    }
}

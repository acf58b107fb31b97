/*
 * Maps each LocationMode, by ordinal, to a case number in two tables filled when the class loads;
 * modes that are not assigned stay at 0.
 */
package com.ralrilin.devicesettings;

import io.selvarex.commons.CommonConstants.LocationMode;

public final class LocationModeSwitchMap {
    /**
     * The five modes are numbered 1 to 5 in the order they are assigned below.
     */
    public static final int[] $SwitchMap$io$selvarex$commons$location$LocationMode = new int[LocationMode.values().length];
    public static final int[] $SwitchMap$io$selvarex$commons$location$LocationMode$;

    static {
        $SwitchMap$io$selvarex$commons$location$LocationMode[LocationMode.LOCATION_MODE_OFF.ordinal()] = 1;
        $SwitchMap$io$selvarex$commons$location$LocationMode[LocationMode.LOCATION_MODE_SENSORS_ONLY.ordinal()] = 2;
        $SwitchMap$io$selvarex$commons$location$LocationMode[LocationMode.LOCATION_MODE_BATTERY_SAVING.ordinal()] = 3;
        $SwitchMap$io$selvarex$commons$location$LocationMode[LocationMode.LOCATION_MODE_HIGH_ACCURACY.ordinal()] = 4;
        $SwitchMap$io$selvarex$commons$location$LocationMode[LocationMode.LOCATION_MODE_ON.ordinal()] = 5;
        // Only LOCATION_MODE_ON gets a number, 1, and every other mode reads 0, so a lookup
        // separates that mode from all the rest.
        $SwitchMap$io$selvarex$commons$location$LocationMode$ = new int[LocationMode.values().length];
        $SwitchMap$io$selvarex$commons$location$LocationMode$[LocationMode.LOCATION_MODE_ON.ordinal()] = 1;
    }
}

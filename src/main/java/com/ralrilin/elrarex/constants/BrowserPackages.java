/*
 * Holds a fixed one-entry list of package names grouped as Chrome browser packages.
 */
package com.ralrilin.elrarex.constants;

import io.selvarex.commons.ReservedHolder;

import java.util.Arrays;
import java.util.List;

public class BrowserPackages extends ReservedHolder {
    public static final List<String> chromePackages = Arrays.asList(
            "com.android.chrome"
    );
}

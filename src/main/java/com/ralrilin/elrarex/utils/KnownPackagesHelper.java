package com.ralrilin.elrarex.utils;

import android.content.Context;

import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;

import java.util.HashSet;

/** The packages the app table knows of. */
public class KnownPackagesHelper {

    public static HashSet<String> getKnownPackages(Context context) {
        return new HashSet<>(ApplicationInfoDaoWrapper.getInstance(context).getAllPackageNames());
    }
}

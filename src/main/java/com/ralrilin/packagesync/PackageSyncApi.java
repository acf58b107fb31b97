package com.ralrilin.packagesync;

import com.ralrilin.elrarex.models.device_template.ApplicationInfo;

import o.d0;

import r.b;
import r.y.a;
import r.y.n_2;
import r.y.r_2;
import r.y.s;

/**
 * Cloud endpoints for syncing the device's application list.
 */
public interface PackageSyncApi {

    /**
     * Sends only the apps that changed, as one array in a single request.
     */
    @n_2("/api/enterprise/{enterpriseId}/device/{deviceId}/app/?action=partial")
    b<d0> partialUpdateApps(
            @r_2(value = "enterpriseId", encoded = true) String enterpriseId,
            @r_2(value = "deviceId", encoded = true) String deviceId,
            @a ApplicationInfo[] appInfo);

    /**
     * Package names go as one comma-joined string built by syncUninstalls, including a trailing
     * comma.
     */
    @r.y.b("/api/enterprise/{enterpriseId}/device/{deviceId}/app/")
    @r.y.j_2("X-BULK-OPERATION: true")
    b<d0> deleteAppsByNames(
            @r_2(value = "enterpriseId", encoded = true) String enterpriseId,
            @r_2(value = "deviceId", encoded = true) String deviceId,
            @s("package_names") String names);

    /**
     * Removes every app record for the device. syncAll calls this before uploading the full list
     * again.
     */
    @r.y.b("/api/enterprise/{enterpriseId}/device/{deviceId}/app/")
    @r.y.j_2("X-BULK-OPERATION: true")
    b<d0> deleteAllApps(
            @r_2(value = "enterpriseId", encoded = true) String enterpriseId,
            @r_2(value = "deviceId", encoded = true) String deviceId);

}

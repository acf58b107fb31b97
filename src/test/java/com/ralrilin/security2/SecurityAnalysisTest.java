package com.ralrilin.security2;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ralrilin.selvarex_monitoring.MonitoringState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local security analysis (no Play services) saves the device's integrity for the status report. */
@RunWith(RobolectricTestRunner.class)
public class SecurityAnalysisTest {

    @Test
    public void rootedDeviceIsReportedWithoutBasicIntegrity() {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo superuser = new PackageInfo();
        superuser.packageName = "eu.chainfire.supersu";
        shadowOf(app.getPackageManager()).installPackage(superuser);

        SecurityAnalysis.getInstance().analyseAndSaveResult(app);

        assertFalse(MonitoringState.getSecurityInfo().getIsBasicIntegrity());
    }
}

package com.ralrilin.elrarex.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;

import com.ralrilin.elrarex.utils.DpcUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fix-ups run after provisioning: the work account is locked and the old unknown-sources restriction is lifted. */
@RunWith(RobolectricTestRunner.class)
public class PostProvisionFixupTaskTest {

    @Test
    public void fixupsLockWorkAccountAndClearUnknownSourcesRestriction() {
        Context app = RuntimeEnvironment.getApplication();
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = DpcUtils.getAdminComponent(app);
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google.work"));
        dpm.addUserRestriction(admin, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);

        PostProvisionFixupTask.runFixups(app);

        assertArrayEquals(new String[] {"com.google.work"}, dpm.getAccountTypesWithManagementDisabled());
        assertFalse(dpm.getUserRestrictions(admin).getBoolean(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES));
    }
}

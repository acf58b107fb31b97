package com.ralrilin.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alviza.installer.InstallerHolder;
import com.alviza.installer.download.Download;
import com.alviza.installer.download.DownloadInfoBuilder;
import com.alviza.installer.download.DownloadManager;
import com.ralrilin.SelvarexApplication;
import com.ralrilin.download.db.DownloadDao;
import com.ralrilin.download.db.DownloadDaoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's installer bridge stores the download manager's entries in the download database. */
@RunWith(RobolectricTestRunner.class)
public class ElraRexBridgeTest {

    @Test
    public void downloadsAreStoredFoundAndClearedThroughTheBridge() {
        assertTrue(InstallerHolder.getInstaller() instanceof ElraRexBridge);
        DownloadManager manager = SelvarexApplication.getDefaultDownloadManager();
        String url = "https://files.example/app.apk";

        Download created = manager.createDownload(new DownloadInfoBuilder(url, 1).build());
        assertNotNull(created);
        DownloadDao dao = DownloadDaoHelper.getDefaultDao();
        assertTrue(dao.existsByUrl(url));
        assertEquals(url, InstallerHolder.getInstaller().findDownload(url).getUrl());

        manager.release(RuntimeEnvironment.getApplication());
        assertFalse(dao.existsByUrl(url));
    }
}

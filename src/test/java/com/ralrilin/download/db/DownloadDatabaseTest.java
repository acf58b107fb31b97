package com.ralrilin.download.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alviza.installer.download.Download;
import com.alviza.installer.download.DownloadModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DownloadDatabaseTest {

    @Test
    public void downloadRecordsAreStoredFoundAndDeletedByUrl() throws Exception {
        Field f = DownloadDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        DownloadDao dao = DownloadDatabase.getInstance(RuntimeEnvironment.getApplication()).downloadDao();
        DownloadModel model = new DownloadModel();
        model.setUrl("https://files.example/a.apk");
        model.setState(Download.DownloadState.CREATED);
        dao.insert(model);

        assertTrue(DownloadDaoHelper.hasUrl(dao, "https://files.example/a.apk"));
        assertEquals("https://files.example/a.apk", dao.get("https://files.example/a.apk").getUrl());
        assertArrayEquals(new String[]{"https://files.example/a.apk"}, dao.getAllUrls());
        dao.deleteByUrl("https://files.example/a.apk");
        assertFalse(dao.existsByUrl("https://files.example/a.apk"));
    }
}

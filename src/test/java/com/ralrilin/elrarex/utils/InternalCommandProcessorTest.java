package com.ralrilin.elrarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrilin.SelvarexApplication;
import com.ralrilin.command.executor.AbstractExecuter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** Internal commands that delete the app's own data on request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SelvarexApplication.class)
public class InternalCommandProcessorTest {

    private static class Result extends AbstractExecuter.CallbackAdapter {
        Boolean success;
        String error;

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onFailure(Throwable throwable) {
            success = false;
            error = throwable.getMessage();
        }
    }

    private static Result run(String key, String value) {
        Result result = new Result();
        new CommandsProvider((SelvarexApplication) RuntimeEnvironment.getApplication())
                .processInternalCommand(RuntimeEnvironment.getApplication(), key, value, result);
        return result;
    }

    @Test
    public void deletingStorageKeepsApksAndJsonFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getExternalFilesDir(null);
        File log = new File(dir, "old.log");
        File apk = new File(dir, "app.apk");
        File json = new File(dir, "state.json");
        assertTrue(log.createNewFile() && apk.createNewFile() && json.createNewFile());

        Result result = run("DELETE", "INTERNAL_STORAGE");

        assertEquals(Boolean.TRUE, result.success);
        assertFalse(log.exists());
        assertTrue(apk.exists() && json.exists());
    }

    @Test
    public void unknownTargetsAndMissingDatabasesFail() {
        Result unknown = run("DELETE", "EVERYTHING");
        assertEquals(Boolean.FALSE, unknown.success);
        assertEquals("Invalid Value for key DELETE", unknown.error);

        assertEquals(Boolean.FALSE, run("DELETE_DATABASE", "no_such.db").success);
        assertEquals(Boolean.FALSE, run("WIPE", "x").success);
    }
}

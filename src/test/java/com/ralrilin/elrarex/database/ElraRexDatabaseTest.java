package com.ralrilin.elrarex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrilin.blueprint.dao.BlueprintFieldDao;
import com.ralrilin.blueprint.dao.WifiApDao;
import com.ralrilin.command.Command;
import com.ralrilin.command.CommandDao;
import com.ralrilin.devicesettings.BlueprintManager;
import com.ralrilin.devicesettings.BlueprintRepository;
import com.ralrilin.elrarex.database.dao.ApplicationDao;
import com.ralrilin.elrarex.database.dao.EsperSharedDataDao;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.device_template.BlueprintField;
import com.ralrilin.elrarex.models.wifi_models.WifiAp;

import io.selvarex.commons.EsperSharedData;
import io.selvarex.commons.models.CommandStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ElraRexDatabaseTest {
    private ElraRexDatabase db;

    /** Drops the process-wide instance so each test opens the database of its own sandbox. */
    static void resetInstance(Class<?> dbClass) throws Exception {
        Field f = dbClass.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        resetInstance(ElraRexDatabase.class);
        Context context = RuntimeEnvironment.getApplication();
        db = ElraRexDatabase.getInstance(context);
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static Command command(String commandId, String name) {
        Command command = new Command();
        command.setCommandId(commandId);
        command.setName(name);
        command.setType(Command.Type.Simple);
        command.setState(Command.State.UnAcknowledged);
        return command;
    }

    @Test
    public void commandsAreStoredFoundUpdatedAndDeleted() {
        CommandDao dao = db.commandDao();
        long id = dao.insert(command("c1", "Reboot"));
        dao.insert(command("c2", "Lock"));

        Command stored = dao.getById(id);
        assertEquals("c1", stored.getCommandId());
        stored.setState(Command.State.Acknowledged);
        assertEquals(1, dao.update(stored));
        assertEquals(Command.State.Acknowledged, dao.getById(id).getState());
        assertEquals(1, dao.getCommandCount("Reboot", Command.RESUME_AFTER_REBOOT_NO));
        assertTrue(dao.existsById("c1"));

        dao.deleteByCommandIds(new String[]{"c1"});
        assertNull(dao.getById(id));
        assertEquals(1, dao.getAll().size());
        assertEquals(1, dao.deleteList(dao.getAll()));
        assertTrue(dao.getAll().isEmpty());
    }

    @Test
    public void applicationInfoIsUpdatedInPlaceWhenThePackageIsKnown() {
        ApplicationDao dao = db.applicationDao();
        ApplicationInfo app = ApplicationInfo.constructAppInfoFromTypeAndState("com.example.app", "template", "SHOW", "SHOW");
        dao.saveApplicationInfo(app);
        app.setAppState("HIDE");
        dao.saveApplicationInfo(app);

        assertEquals(1, dao.appCount());
        assertEquals("HIDE", dao.get("com.example.app").getAppState());
        assertEquals(Collections.singletonList("com.example.app"), dao.getAllPackageNames());
        assertEquals(1, dao.deleteByPackage("com.example.app"));
        assertEquals(0, dao.appCount());
    }

    @Test
    public void sharedDataAndCommandStatusesRoundTrip() {
        EsperSharedDataDao shared = db.esperSharedDataDao();
        EsperSharedData data = new EsperSharedData();
        data.dataGroup = "group";
        data.dataKey = "key";
        data.setDataValue("one");
        shared.insertSharedData(data);
        data.setDataValue("two");
        shared.insertSharedData(data);
        assertEquals("two", shared.findSharedData("group", "key").getDataValue());
        assertEquals(1, shared.delete("group", "key"));
        assertNull(shared.findSharedData("group", "key"));

        db.commandStatusDao().insert(new CommandStatus("url", "Reboot", true, null));
        CommandStatus status = db.commandStatusDao().getAll().get(0);
        assertEquals("Reboot", status.getCommandName());
        db.commandStatusDao().delete(status);
        assertFalse(db.commandStatusDao().getAll().iterator().hasNext());
    }

    @Test
    public void countingAccessPointsLeavesThemStored() {
        WifiApDao dao = db.getWifiApDao();
        WifiAp ap = new WifiAp();
        ap.setWifiSsid("office");
        dao.insert(ap);

        assertEquals(1, dao.countWifiAps("office"));
        assertNotNull(dao.getWifiAp("office"));
    }

    @Test
    public void restoredBlueprintKeepsTheErrorOfTheLiveField() throws Exception {
        // The blueprint singletons would still hold the database of an earlier test.
        resetInstance(BlueprintRepository.class);
        resetInstance(BlueprintManager.class);
        Context context = RuntimeEnvironment.getApplication();
        BlueprintFieldDao fields = db.blueprintDao();
        fields.insertOrReplace(new BlueprintField("apps", "[]", 8, "application", "ApplicationProcessor", true, null, 0L, null));
        assertTrue(BlueprintBackup.INSTANCE.copyBlueprintToBackup(context));

        BlueprintField apps = fields.getField("apps");
        apps.setField_error_message("Couldn't Install Google Play Apps.");
        fields.updateEvent(apps);

        assertTrue(BlueprintBackup.INSTANCE.restoreBlueprintFromBackup(context));
        assertEquals("Couldn't Install Google Play Apps.", fields.getField("apps").getField_error_message());
    }
}

package com.ralrilin.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.command.control.DpcInterface;
import com.ralrilin.lazy.DeviceInfoSource;
import com.ralrilin.lazy.HttpClientFactory;
import com.ralrilin.standin.ManagementServer;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Status reports go to the management server stand-in through the app's own client. */
@RunWith(RobolectricTestRunner.class)
public class StatusUpdaterHttpTest {
    private ManagementServer server;
    private final List<String> dpcCalls = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T fake(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            dpcCalls.add(m.getName());
            if (answers.containsKey(m.getName())) return answers.get(m.getName());
            Class<?> r = m.getReturnType();
            return r == boolean.class ? false : r == int.class ? 0 : r == long.class ? 0L
                    : r == double.class ? 0d : r == String.class ? "" : null;
        });
    }

    @Before
    public void setUp() throws Exception {
        server = new ManagementServer().start();
        HttpClientFactory.deviceProfile = fake(DeviceInfoSource.class, Map.of());
        CommandUtils.init(fake(DpcInterface.class, Map.of(
                "getBaseUrl", server.baseUrl(), "getAuthHeader", "Bearer t")), false);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Command formal() {
        return Command.from(Map.of("command", "reboot", "commandId", "c-1", "commandType", "formal",
                "commandUrl", "api/command/c-1/"));
    }

    @Test
    public void acknowledgeIsPatchedAndStoredLocally() {
        Command command = formal();

        assertTrue(StatusUpdaterCompat.updateState(command, Command.State.Acknowledged));

        assertEquals("Command Acknowledged", server.stateOf("/api/command/c-1/"));
        assertEquals(Command.State.Acknowledged, command.getState());
        assertTrue(dpcCalls.contains("updateCommand"));
    }

    @Test
    public void failureCarriesItsReason() {
        Command command = formal();

        StatusUpdaterCompat.updateMessage(command, Command.State.Failure, "no disk");

        assertEquals("Command Failure", server.stateOf("/api/command/c-1/"));
        assertEquals("no disk", command.getFailureReason());
    }

    @Test
    public void commandAlreadyTerminalOnServerIsPurged() {
        Command command = formal();
        StatusUpdaterCompat.updateState(command, Command.State.Success);
        dpcCalls.clear();

        assertFalse(StatusUpdaterCompat.updateState(command, Command.State.InProgress));
        assertTrue(dpcCalls.contains("deleteCommand"));
    }
}

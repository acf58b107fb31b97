package com.ralrilin.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.command.control.DpcInterface;
import com.ralrilin.lazy.DeviceInfoSource;
import com.ralrilin.lazy.HttpClientFactory;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.PrefsHelper;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommandProcessorTest {

    private String run(String type, Map<String, String> params) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> message = new HashMap<>(params);
        message.put("command", type);
        message.put("commandId", "c-1");
        return EnrolledDevice.execute(context, message);
    }

    /** Answers from the map, else the type's empty value ("" for text). */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, List<String> calls, Map<String, java.util.function.Function<Object[], Object>> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            calls.add(m.getName());
            if (answers.containsKey(m.getName())) return answers.get(m.getName()).apply(a);
            Class<?> r = m.getReturnType();
            return r == boolean.class ? false : r == int.class ? 0 : r == long.class ? 0L
                    : r == double.class ? 0d : r == String.class ? "" : null;
        });
    }

    @Test
    public void submittedCommandIsStoredAcknowledgedRunAndReported() throws Exception {
        ManagementServer server = new ManagementServer().start();
        List<String> calls = new CopyOnWriteArrayList<>();
        Map<Long, Command> store = new ConcurrentHashMap<>();
        HttpClientFactory.deviceProfile = fake(DeviceInfoSource.class, calls, Map.of());
        CommandUtils.init(fake(DpcInterface.class, calls, Map.of(
                "getBaseUrl", a -> server.baseUrl(),
                "insertCommand", a -> { store.put(7L, (Command) a[0]); return 7L; },
                "getCommandById", a -> store.get((Long) a[0]))), false);
        PrefsHelper.setTelemetryEnabled(true);

        CommandProcessor.getInstance(RuntimeEnvironment.getApplication()).submit(Command.from(Map.of(
                "command", "lock", "commandId", "c-9", "commandType", "formal", "commandUrl", "api/command/c-9/")));

        for (int i = 0; i < 100 && !"Command Success".equals(server.stateOf("/api/command/c-9/")); i++) {
            Thread.sleep(100);
        }
        server.shutdown();
        assertEquals("Command Success", server.stateOf("/api/command/c-9/"));
        assertTrue(calls.indexOf("insertCommand") < calls.indexOf("lockDevice"));
    }

    @Test
    public void slowCommandIsDispatchedToTheSlowExecutor() throws Exception {
        List<String> threads = new CopyOnWriteArrayList<>();
        CommandUtils.init(fake(DpcInterface.class, new CopyOnWriteArrayList<>(), Map.of("getCommandById",
                a -> { threads.add(Thread.currentThread().getName()); return null; })), false);
        PrefsHelper.setTelemetryEnabled(true);

        CommandProcessor.getInstance(RuntimeEnvironment.getApplication()).submit(Command.from(Map.of(
                "command", "uninstall", "commandId", "c-8", "commandType", "formal")));

        EnrolledDevice.await(() -> !threads.isEmpty());
        assertTrue(threads.toString(), threads.get(0).startsWith("slow-tag-executor"));
    }

    @Test
    public void unknownTypeReportsUnsupportedCommand() throws Exception {
        assertEquals("Unsupported command", run("no_such_command", Map.of()));
    }

    @Test
    public void typeReachesItsExecutor() throws Exception {
        // BeepDevice is found from "beep_device" and answers for itself: no duration, no beep.
        String result = run("beep_device", Map.of());
        assertNotNull(result);
        assertNotEquals("Unsupported command", result);
    }

    @Test
    public void dpclogRequestWithoutUploadUrlFails() throws Exception {
        assertEquals("upload url absent", run("request_dpclog", Map.of()));
    }

    @Test
    public void namesConvertBetweenSnakeAndPascalCase() {
        assertEquals("SetWifiState", CommandProcessor.toPascalCase("set_wifi_state"));
        assertEquals("SET_WIFI_STATE", CommandProcessor.toSnakeCase("SetWifiState"));
    }
}

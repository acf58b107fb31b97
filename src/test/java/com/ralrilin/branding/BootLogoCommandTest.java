package com.ralrilin.branding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrilin.command.Command;
import com.ralrilin.command.CommandProcessor;
import com.ralrilin.command.executor.AbstractExecuter;
import com.ralrilin.elrarex.utils.CSDKUtils;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The boot logo waits for the vendor SDK licence; the licence is refused here, so the logo is neither downloaded nor set. */
@RunWith(RobolectricTestRunner.class)
public class BootLogoCommandTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void refusedLicenceFailsTheCommandAndLeavesTheLogoUnapplied() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server.start();
        EnrolledDevice.enrol(app, server);
        server.put("/api/secrets/csdk", "{\"results\":[{\"csdkLicenseKey\":\"key-1\"}]}");
        server.put("/branding/logo.bin", "logo");

        AtomicReference<String> result = new AtomicReference<>();
        CommandProcessor.getInstance(app).runExecutor(Command.from(Map.of("command", "set_boot_logo", "commandId", "c-1",
                "bootLogoUrl", server.baseUrl() + "branding/logo.bin")), false, new AbstractExecuter.CallbackAdapter() {
                    @Override
                    public void onSuccess() {
                        result.set("success");
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        result.set(String.valueOf(error.getMessage()));
                    }
                });
        assertNull(result.get());
        CSDKUtils.requestCSDKActivation(app);
        EnrolledDevice.await(() -> result.get() != null);

        assertEquals("Failed to activate SDK: licence refused", result.get());
        assertTrue(server.requestsTo("/branding/logo.bin").isEmpty());
    }
}

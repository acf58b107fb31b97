package com.ralrilin.standin;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the management server, which commands other machines and is not rebuilt: an okhttp3
 * MockWebServer on this machine that answers the REST paths the app calls (command state and
 * status PATCH {commandUrl}?action=..., device state, command inbox, package sync, anything else
 * with an empty JSON object), keeps every request it receives, holds commands queued for the
 * device's command inbox and serves the documents a test puts under a path (device, config, app info).
 */
public class ManagementServer extends Dispatcher {
    private static final Map<String, String> STATES = Map.of(
            "acknowledge", "Command Acknowledged",
            "in_progress", "Command In Progress",
            "success", "Command Success",
            "failed", "Command Failure");

    public final MockWebServer server = new MockWebServer();
    public final List<RecordedRequest> received = new CopyOnWriteArrayList<>();
    private final Queue<String> inbox = new ConcurrentLinkedQueue<>();
    private final Map<String, String> commandStates = new ConcurrentHashMap<>();
    private final Map<String, String> documents = new ConcurrentHashMap<>();

    public ManagementServer start() throws IOException {
        server.setDispatcher(this);
        server.start();
        return this;
    }

    @Override
    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            // the app's client may still hold a kept-alive connection; the server is closed anyway
        }
    }

    /** The base URL to point the app's setting at, ending in "/". */
    public String baseUrl() {
        return server.url("/").toString();
    }

    /** Queues one command for the inbox; commandMessageJson is the command's map as JSON. */
    public void queueInboxCommand(String id, String commandMessageJson) {
        inbox.add("{\"id\":\"" + id + "\",\"state\":\"Command Initiated\",\"command_message\":"
                + commandMessageJson + "}");
    }

    /** Serves json for every request whose path ends with pathSuffix (the last one put wins over none). */
    public void put(String pathSuffix, String json) {
        documents.put(pathSuffix, json);
    }

    /** The requests received so far whose path ends with pathSuffix. */
    public List<RecordedRequest> requestsTo(String pathSuffix) {
        List<RecordedRequest> found = new java.util.ArrayList<>();
        for (RecordedRequest request : received) {
            if (request.getRequestUrl().encodedPath().endsWith(pathSuffix)) {
                found.add(request);
            }
        }
        return found;
    }

    /** The last state a command URL was moved to, or null. */
    public String stateOf(String commandPath) {
        return commandStates.get(commandPath);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        received.add(request);
        String path = request.getRequestUrl().encodedPath();
        String action = request.getRequestUrl().queryParameter("action");
        for (Map.Entry<String, String> document : documents.entrySet()) {
            if (path.endsWith(document.getKey())) {
                return json(document.getValue());
            }
        }
        if (path.endsWith("/command-inbox/")) {
            StringBuilder results = new StringBuilder();
            String next;
            while ((next = inbox.poll()) != null) {
                results.append(results.length() == 0 ? "" : ",").append(next);
            }
            return json("{\"next\":null,\"previous\":null,\"results\":[" + results + "]}");
        }
        if ("PATCH".equals(request.getMethod()) && action != null) {
            String state = STATES.getOrDefault(action, "Command Initiated");
            commandStates.put(path, state);
            return json("{\"state\":\"" + state + "\"}");
        }
        if ("GET".equals(request.getMethod()) && path.contains("/command/")) {
            return json("{\"state\":\"" + commandStates.getOrDefault(path, "Command Initiated") + "\"}");
        }
        if (path.endsWith("/devicestate/")) {
            return json(request.getBody().readUtf8());
        }
        return json("{}");
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }
}

package com.dalvetra;

import com.dalvetra.activities.LoginActivity;
import com.dalvetra.server.BackendServer;
import com.dalvetra.utils.Constant;

import org.json.JSONObject;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The backend stand-in as the tests run it: started once on a free port of 127.0.0.1, with
 * dalvetra.host pointing the app at it before the app's Constant class loads. Only here can the
 * billing stand-in be switched to paid.
 */
public class TestBackend extends BackendServer {

    public static final String PASSWORD = "secret#1";

    /** Set by a test that needs a paid cart; reset by start(). */
    public static volatile boolean paid;
    private static TestBackend instance;

    private TestBackend() {
        super("stubs/server/seed.json");
    }

    @Override
    protected boolean charge(String userId, String amount, JSONObject request) {
        return paid;
    }

    public static synchronized TestBackend start() {
        if (instance == null) {
            instance = new TestBackend();
            instance.start(0);
            System.setProperty("dalvetra.host", instance.baseUrl());
        }
        if (!Constant.Host_Smartr.equals(instance.baseUrl())) {
            throw new IllegalStateException("Constant loaded before dalvetra.host was set: " + Constant.Host_Smartr);
        }
        paid = false;
        return instance;
    }

    /** Runs the steps while the backend is down, as when the network fails; then starts it again on its port. */
    public void offline(Steps steps) throws Exception {
        int port = new URL(baseUrl()).getPort();
        stop();
        try {
            steps.run();
        } finally {
            start(port);
        }
    }

    public interface Steps {
        void run() throws Exception;
    }

    /** Posts a JSON body to a backend path, the way a test sets up its data beside the app. */
    public JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A new member with a unique email, registered at the backend; returns its login data. */
    public JSONObject register(String firstName) throws Exception {
        JSONObject body = new JSONObject().put("f_name", firstName).put("l_name", "Tester")
                .put("email", firstName.toLowerCase() + System.nanoTime() + "@mail.example")
                .put("phone", "5551234567").put("password", PASSWORD);
        return post("api/register", body).getJSONObject("data");
    }

    /** Makes the member the app's session, the way LoginActivity keeps it after a login. */
    public static void logIn(JSONObject user) throws Exception {
        LoginActivity.startSession(Robolectric.buildActivity(LoginActivity.class).create().get(), user, PASSWORD);
    }
}

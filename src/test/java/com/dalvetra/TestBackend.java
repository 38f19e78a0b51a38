package com.dalvetra;

import android.os.Looper;

import com.dalvetra.server.BackendServer;
import com.dalvetra.utils.Constant;

import org.json.JSONObject;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in as the tests run it: started once on a free port of 127.0.0.1, with
 * dalvetra.host pointing the app at it before the app's Constant class loads. Only here can the
 * billing stand-in be switched to paid.
 */
public class TestBackend extends BackendServer {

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

    /** Runs the main looper until the condition holds, while requests finish on other threads. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }
}

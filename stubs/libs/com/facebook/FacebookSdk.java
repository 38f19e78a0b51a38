/*
 * Stand-in for FacebookSdk of the Facebook Android SDK (com.facebook), written for this project.
 * sdkInitialize keeps the application context and getApplicationContext returns it; nothing
 * else of the SDK (login, sharing, analytics, network) is here.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    /** Keeps context.getApplicationContext() (or context itself if that is null). */
    public static void sdkInitialize(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    /** The context given to sdkInitialize; throws IllegalStateException if it was not called. */
    public static Context getApplicationContext() {
        Context context = applicationContext;
        if (context == null) {
            throw new IllegalStateException("FacebookSdk.sdkInitialize(Context) has not been called");
        }
        return context;
    }
}

/*
 * Stand-in for GoogleApiClient of Google Play services (com.google.android.gms.common.api),
 * written for this project. The Builder accepts APIs and options and build() returns a client
 * whose connect() and disconnect() do nothing: no service is contacted and nobody is signed in.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private GoogleApiClient() {
    }

    /** Does nothing; there is no service to connect to. */
    public void connect() {
    }

    /** Does nothing; connect() opened nothing. */
    public void disconnect() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        /** Accepts any API key (e.g. Auth.GOOGLE_SIGN_IN_API) with its options; they are not used. */
        public Builder addApi(Object api, Object options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}

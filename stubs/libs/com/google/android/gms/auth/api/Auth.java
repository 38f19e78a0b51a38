/*
 * Stand-in for Auth of Google Play services (com.google.android.gms.auth.api), written for this
 * project. GOOGLE_SIGN_IN_API is only a key to pass to GoogleApiClient.Builder.addApi, and
 * GoogleSignInApi.signOut(client) signs nobody out: its setResultCallback calls the callback
 * straight away, on the calling thread, with a success Status.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class Auth {

    /** Key for GoogleApiClient.Builder.addApi; carries nothing else. */
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";

    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {

        private SignInApi() {
        }

        /** There is no signed-in account; the returned result always reports success. */
        public StatusResult signOut(GoogleApiClient client) {
            return new StatusResult(new Status(Status.SUCCESS));
        }
    }

    /** A result that is already available. */
    public static final class StatusResult {

        private final Status status;

        private StatusResult(Status status) {
            this.status = status;
        }

        /** Calls callback.onResult(status) at once. */
        public void setResultCallback(ResultCallback<Status> callback) {
            callback.onResult(status);
        }
    }
}

/*
 * Stand-in for ResultCallback of Google Play services (com.google.android.gms.common.api),
 * written for this project. A plain callback that receives a result.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}

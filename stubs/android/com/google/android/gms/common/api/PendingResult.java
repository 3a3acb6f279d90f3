/*
 * Stand-in for Google Play services location (stubs/, see README): the real client only talks to the
 * Play services app on a device, which no host here has. This one hands on to Android's
 * LocationManager (GPS provider).
 */
package com.google.android.gms.common.api;

/** A result that is already known; the callback gets it at once. */
public final class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}

package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' pending result (not on this machine): the result is known
 * when it is made and reaches the callback as soon as one is set.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}

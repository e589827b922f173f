package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' result callback (not on this machine).
 */
public interface ResultCallback<R> {
    void onResult(R result);
}

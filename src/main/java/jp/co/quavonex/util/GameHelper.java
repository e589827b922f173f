/*
 * Wraps a GoogleApiClient for Play games sign-in. The constructor stores the activity and client
 * flags, setup builds the client with this object as both its connection and its failure callback,
 * and the activity's onStart and onStop drive connect and disconnect. Results come back through
 * onConnected and onConnectionFailed, which reset the attempt counter or record a
 * SignInFailureReason and then notify the listener. setup must run before onStart, onStop, sign-in
 * or sign-out, since those use the client directly.
 */
package jp.co.quavonex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Google Play ゲームサービスへの接続とサインインを管理する。
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GameHelper";

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /**
     * Keeps the error code of a failed sign-in.
     */
    public static class SignInFailureReason {
        private final int mServiceErrorCode;

        public SignInFailureReason(int serviceErrorCode) {
            mServiceErrorCode = serviceErrorCode;
        }

        public int getServiceErrorCode() {
            return mServiceErrorCode;
        }
    }

    private Activity mActivity;
    private final int mRequestedClients;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set by setup; onConnected, onConnectionFailed and beginUserInitiatedSignIn call it directly,
     * so setup must be given a listener before any connection result arrives.
     */
    private GameHelperListener mListener;
    private boolean mDebugLog = false;
    /**
     * signOut clears this and beginUserInitiatedSignIn sets it again, so after a sign-out onStart
     * stops connecting until the user signs in again.
     */
    private boolean mConnectOnStart = true;
    private int mMaxAutoSignInAttempts = 3;
    /**
     * Counts onStart connections since the last successful one. With the default cap of 3, three
     * failed starts take it to 3, and the fourth onStart skips connecting because 3 < 3 is false.
     */
    private int mAutoSignInAttempts = 0;
    /**
     * Null means no failure is recorded; beginUserInitiatedSignIn clears it and each
     * onConnectionFailed replaces it.
     */
    private SignInFailureReason mSignInFailureReason;

    public GameHelper(Activity activity, int clients) {
        mActivity = activity;
        mRequestedClients = clients;
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }

    public void setMaxAutoSignInAttempts(int max) {
        mMaxAutoSignInAttempts = max;
    }

    public void setConnectOnStart(boolean connectOnStart) {
        mConnectOnStart = connectOnStart;
    }

    /**
     * The client is built with the activity held at this moment; a later onStart changes mActivity
     * but not the client that already exists.
     */
    public void setup(GameHelperListener listener) {
        debugLog("setup: clients " + mRequestedClients);
        mListener = listener;
        mGoogleApiClient = new GoogleApiClient(mActivity, this, this);
    }

    public boolean isSetupDone() {
        return mGoogleApiClient != null;
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    /**
     * A client that was never set up counts as neither signed in nor connecting.
     */
    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public boolean isConnecting() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnecting();
    }

    public boolean hasSignInError() {
        return mSignInFailureReason != null;
    }

    public SignInFailureReason getSignInError() {
        return mSignInFailureReason;
    }

    /**
     * Connects by itself only while connecting on start is wanted and fewer automatic attempts than
     * the cap have been made.
     */
    public void onStart(Activity activity) {
        // Keeping the latest activity means makeSimpleDialog builds its dialogs on the activity
        // now on screen.
        mActivity = activity;
        if (mConnectOnStart && mAutoSignInAttempts < mMaxAutoSignInAttempts) {
            mAutoSignInAttempts++;
            debugLog("onStart: automatic sign-in " + mAutoSignInAttempts + "/" + mMaxAutoSignInAttempts);
            mGoogleApiClient.connect();
        }
    }

    public void onStop() {
        mGoogleApiClient.disconnect();
    }

    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        debugLog("onActivityResult: request " + requestCode + ", response " + responseCode);
    }

    /**
     * This path does not check or raise the automatic attempt counter. When already connected the
     * listener hears of success at once; otherwise the result arrives later through onConnected or
     * onConnectionFailed.
     */
    public void beginUserInitiatedSignIn() {
        mConnectOnStart = true;
        mSignInFailureReason = null;
        if (mGoogleApiClient.isConnected()) {
            mListener.onSignInSucceeded();
            return;
        }
        mGoogleApiClient.connect();
    }

    public void signOut() {
        mConnectOnStart = false;
        mGoogleApiClient.disconnect();
    }

    /**
     * The disconnect comes first, so connect starts a new attempt whose result again reaches the
     * listener through the callbacks.
     */
    public void reconnectClient() {
        mGoogleApiClient.disconnect();
        mGoogleApiClient.connect();
    }

    /** The Play services stand-in delivers no invitations. */
    public String getInvitationId() {
        return null;
    }

    public AlertDialog makeSimpleDialog(String message) {
        return new AlertDialog.Builder(mActivity).setMessage(message).setNeutralButton(android.R.string.ok, null).create();
    }

    public AlertDialog makeSimpleDialog(String title, String message) {
        return new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("onConnected");
        // Zeroing the counter gives later onStart calls their full number of automatic attempts
        // again.
        mAutoSignInAttempts = 0;
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("onConnectionFailed: " + result.getErrorCode());
        // The error code is kept so that hasSignInError and getSignInError report it until the
        // next user-initiated sign-in.
        mSignInFailureReason = new SignInFailureReason(result.getErrorCode());
        mListener.onSignInFailed();
    }
}

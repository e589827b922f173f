/*
 * Bridges Unity to Google Play Games sign-in and achievements through one shared GameHelper
 * instance. Unity calls the static entry points, and each one forwards to the singleton's instance
 * methods. Those methods do nothing, or return a neutral value, until the GameHelper exists and
 * reports setup done. Initialize must run first: it sets the requested clients and retry count,
 * then registers the singleton as the helper's listener. Sign-in outcomes come back through
 * onSignInSucceeded or onSignInFailed, which notify the current SignInListener and store the
 * outcome in SharedPreferences so that the next Initialize can decide whether to connect on start.
 */
package jp.co.quavonex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.unity3d.player.UnityPlayer;

public class GoogleGameServices implements GameHelper.GameHelperListener {
    /**
     * Request code passed to startActivityForResult by ShowAchievementsList; the result only
     * reaches GameHelper if the host activity forwards it through OnActivityResult.
     */
    private static final int REQUEST_ACHIEVEMENTS = 0;

    public final static int CLIENT_GAMES = 1;
    public final static int CLIENT_PLUS = 2;
    public final static int CLIENT_APPSTATE = 4;
    public final static int CLIENT_ALL = 15;

    private final String TAG = "GoogleGameServices";
    /**
     * Created eagerly, and the same object is passed to GameHelper.setup as its listener, so all
     * sign-in callbacks land on this instance.
     */
    private static GoogleGameServices sInstance = new GoogleGameServices();
    /**
     * Replaced on every beginUserInitiatedSignIn call and never cleared, so later sign-in events,
     * including automatic ones, also reach the last listener given.
     */
    private SignInListener mSignInListener = null;
    protected GameHelper mGameHelper;

    /**
     * Read only when the GameHelper is first created, so changing it after creation does not
     * affect the existing helper.
     */
    protected int mRequestedClients = CLIENT_GAMES;
    /**
     * Static so that a debug setting made before the helper exists is still applied when
     * getGameHelper creates it.
     */
    protected static boolean mDebugLog = false;
    private final String GOOGLE_PLAY_SHAREPREFKEY = "GOOGLE_PLAY_PREFS";
    /**
     * Key of a persisted boolean that is true after the last sign-in succeeded and false after a
     * failure or sign-out.
     */
    private final String IS_SIGNED_IN_PREFSKEY = "IS_SIGNED_IN_PREFS";

    public interface SignInListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }


    public static GoogleGameServices GetInstance() {
        if (null == sInstance) {
            sInstance = new GoogleGameServices();
        }
        return sInstance;
    }


    /**
     * Order matters: initialize configures the helper before setup registers the listener, and
     * both use UnityPlayer.currentActivity, so it must be set when this is called.
     */
    public static void Initialize(int initRequestGameServiceClient, int maxConnectRetry) {
        Log.i("quavonexUtil", "GoogleGameServices: Initialize");
        GoogleGameServices gms = GetInstance();
        if (null != gms) {
            gms.initialize(initRequestGameServiceClient, maxConnectRetry);
            gms.setup(UnityPlayer.currentActivity);
        }
    }


    public static void Setup() {
        GoogleGameServices gms = GetInstance();
        if (null != gms) {
            gms.setup(UnityPlayer.currentActivity);
        }
    }


    public static boolean IsSetup() {
        boolean ret = false;
        GoogleGameServices gms = GetInstance();
        if (null != gms) {
            ret = gms.isSetup();
        }
        return ret;
    }


    public static void OnStart(Activity activity) {

        GoogleGameServices gms = GetInstance();
        if (null != gms) {
            gms.onStart(activity);
        }

    }


    public static void OnStop() {
        GoogleGameServices gms = GetInstance();
        if (null != gms) {
            gms.onStop();
        }
    }


    public static void OnActivityResult(int requestCode, int responseCode, Intent data) {
        GoogleGameServices gms = GetInstance();
        if (null != gms) {
            gms.onActivityResult(requestCode, responseCode, data);
        }
    }


    /**
     * Reports the result only as a dialog titled "SignIn", with a Japanese success or failure
     * message.
     */
    public static void BeginSignIn() {
        BeginSignIn(new SignInListener() {
            public void onSignInFailed() {
                Dialog.showDialog(null, "SignIn", "失敗");
            }

            public void onSignInSucceeded() {
                Dialog.showDialog(null, "SignIn", "成功");
            }
        });


    }

    /**
     * Lets Unity learn the outcome: the named GameObject method receives "1" on success or "0" on
     * failure.
     */
    public static void BeginSignInReturnResponce(final String targetObjectName, final String callbackFunctionName) {
        BeginSignIn(new SignInListener() {
            public void onSignInFailed() {
                EndSignIn(targetObjectName, callbackFunctionName, false);
            }

            public void onSignInSucceeded() {
                EndSignIn(targetObjectName, callbackFunctionName, true);
            }
        });
    }

    private static void EndSignIn(String targetObjectName, String callbackFunctionName, boolean isSucceeded) {
        String success = "0";
        if (isSucceeded) {
            success = "1";
        }
        UnityPlayer.UnitySendMessage(targetObjectName, callbackFunctionName, success);
    }

    /**
     * If setup is not done, nothing happens and the listener is not stored, so it is never called.
     */
    public static void BeginSignIn(SignInListener listener) {
        GoogleGameServices gms = GetInstance();
        if (null != gms) {
            gms.beginUserInitiatedSignIn(listener);
        }
    }


    public static void SignOut() {
        GoogleGameServices gms = GetInstance();
        if (null != gms) {
            gms.signOut();
        }
    }


    public static boolean IsSignedIn() {
        boolean ret = false;
        GoogleGameServices gms = GetInstance();
        if (null != gms) {
            ret = gms.isSignedIn();
        }
        return ret;
    }


    public static boolean IsConnecting() {
        boolean ret = false;
        GoogleGameServices gms = GetInstance();
        if (null != gms) {
            ret = gms.isConnecting();
        }
        return ret;
    }

    /**
     * Before setup, getApiClient returns null and that null is handed to unlockImmediate; the
     * outcome is only logged as achievement id and status.
     */
    public static void UnlockAchievements(String achievementId) {
        GoogleGameServices gms = GetInstance();
        if (null != gms) {
            PendingResult<Achievements.UpdateAchievementResult> result = Games.Achievements.unlockImmediate(gms.getApiClient(), achievementId);
            result.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
                    Log.i("quavonexUtil", updateAchievementResult.getAchievementId() + ": " + updateAchievementResult.getStatus());
                }
            });
        }

    }

    /**
     * setStepsImmediate sets the incremental achievement to count steps outright rather than
     * adding them, and the result is only logged.
     */
    public static void SetAchievementsCount(String achievementId, int count) {

        GoogleGameServices gms = GetInstance();
        if (null != gms) {
            PendingResult<Achievements.UpdateAchievementResult> result = Games.Achievements.setStepsImmediate(gms.getApiClient(), achievementId, count);
            result.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
                    Log.i("quavonexUtil", updateAchievementResult.getAchievementId() + ": " + updateAchievementResult.getStatus());
                }
            });
        }
    }

    public static void ShowAchievementsList() {
        GoogleGameServices gms = GetInstance();
        if (null != gms) {
            Intent it = Games.Achievements.getAchievementsIntent(gms.getApiClient());
            UnityPlayer.currentActivity.startActivityForResult(it, REQUEST_ACHIEVEMENTS);
        }
    }


    /**
     * Constructor
     */
    private GoogleGameServices() {
    }


    /**
     * Sets the max automatic sign-in attempts from maxConnectRetry. Connect-on-start is enabled
     * only if the persisted flag says the last sign-in succeeded, so a user who signed out or
     * failed is not signed in automatically at the next launch.
     */
    public void initialize(int initRequestGameServiceClient, int maxConnectRetry) {
        Activity activity = UnityPlayer.currentActivity;
        mRequestedClients = initRequestGameServiceClient;
        if (null == this.mGameHelper) {
            this.getGameHelper(activity);
        }
        if (null != this.mGameHelper) {
            this.mGameHelper.setMaxAutoSignInAttempts(maxConnectRetry);
            this.mGameHelper.setConnectOnStart(isDidSignedIn());
        }

    }


    /**
     * Lazily creates the helper with the current client flags and debug setting; the activity
     * argument is used only on that first creation.
     */
    public GameHelper getGameHelper(Activity activity) {
        if (this.mGameHelper == null) {
            this.mGameHelper = new GameHelper(activity, mRequestedClients);
            this.mGameHelper.enableDebugLog(mDebugLog);
        }
        return mGameHelper;
    }


    /**
     * Creates the helper from UnityPlayer.currentActivity rather than the activity argument. The
     * isSetup check keeps the singleton from being registered twice.
     */
    public void setup(Activity activity) {
        if (null == this.mGameHelper) {
            this.getGameHelper(UnityPlayer.currentActivity);
        }

        if (false == this.isSetup()) {
            this.mGameHelper.setup(sInstance);
        }
    }


    /**
     * The lifecycle forwarders here and below are ignored until setup is done, so calls made
     * before Initialize are dropped rather than queued.
     */
    public void onStart(Activity activity) {
        if (false == this.isSetup()) {
            return;
        }
        this.mGameHelper.onStart(activity);
    }


    public void onStop() {
        if (false == this.isSetup()) {
            return;
        }
        this.mGameHelper.onStop();
    }


    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        if (false == this.isSetup()) {
            return;
        }
        this.mGameHelper.onActivityResult(requestCode, responseCode, data);
    }


    //------------------------------------------------------------------------------


    /**
     * クライアントの取得
     *
     * @return クライアント
     */
    protected GoogleApiClient getApiClient() {
        // Returns null before setup; callers such as the achievement methods pass it on unchecked.
        if (false == this.isSetup()) {
            return null;
        }
        return this.mGameHelper.getApiClient();
    }

    protected boolean isSignedIn() {
        if (false == this.isSetup()) {
            return false;
        }
        return this.mGameHelper.isSignedIn();
    }

    protected boolean isConnecting() {
        if (false == this.isSetup()) {
            return false;
        }
        return this.mGameHelper.isConnecting();
    }


    public void beginUserInitiatedSignIn(SignInListener listener) {
        if (false == this.isSetup()) {
            return;
        }
        this.mSignInListener = listener;
        this.mGameHelper.beginUserInitiatedSignIn();
    }

    /**
     * Clears the persisted sign-in flag so that the next initialize turns connect-on-start off.
     */
    protected void signOut() {
        if (false == this.isSetup()) {
            return;
        }
        this.mGameHelper.signOut();
        this.setDidSignedIn(false);
    }

    protected void showAlert(String message) {
        if (false == this.isSetup()) {
            return;
        }
        this.mGameHelper.makeSimpleDialog(message).show();
    }

    protected void showAlert(String title, String message) {
        if (false == this.isSetup()) {
            return;
        }
        this.mGameHelper.makeSimpleDialog(title, message).show();
    }


    /**
     * Stores the flag statically as well as applying it to any existing helper, so a helper
     * created later picks it up in getGameHelper.
     */
    protected void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
        if (null != this.mGameHelper) {
            this.mGameHelper.enableDebugLog(enabled);
        }
    }

    @Deprecated
    protected void enableDebugLog(boolean enabled, String tag) {
        Log.w("GoogleGameServices",
                "BaseGameActivity.enabledDebugLog(bool,String) is deprecated. Use enableDebugLog(boolean)");
        enableDebugLog(enabled);
    }

    /**
     * インビテーションIDを取得する
     *
     * @return インビテーションId
     */
    protected String getInvitationId() {
        if (false == this.isSetup()) {
            return "";
        }
        return this.mGameHelper.getInvitationId();
    }


    protected void reconnectClient() {
        if (false == this.isSetup()) {
            return;
        }
        this.mGameHelper.reconnectClient();
    }


    protected boolean hasSignInError() {
        if (false == this.isSetup()) {
            return false;
        }
        return this.mGameHelper.hasSignInError();
    }

    protected GameHelper.SignInFailureReason getSignInError() {
        if (false == this.isSetup()) {
            return new GameHelper.SignInFailureReason(0);
        }
        return this.mGameHelper.getSignInError();
    }


    /**
     * Central guard for every forwarding method: false while there is no helper, otherwise
     * whatever the helper reports as its setup state.
     */
    public boolean isSetup() {
        if (null == mGameHelper) {
            return false;
        }
        return this.mGameHelper.isSetupDone();
    }

    /**
     * The listener is notified before the failure is persisted, so a listener that reads the
     * stored flag still sees the previous value.
     */
    @Override
    public void onSignInFailed() {
        if (null != mSignInListener) {
            mSignInListener.onSignInFailed();
        }
        this.setDidSignedIn(false);
    }


    @Override
    public void onSignInSucceeded() {
        if (null != mSignInListener) {
            mSignInListener.onSignInSucceeded();
        }
        this.setDidSignedIn(true);
    }

    /**
     * Reads from application-context SharedPreferences and defaults to false, so a first run never
     * connects on start. It needs UnityPlayer.currentActivity to be non-null.
     */
    private boolean isDidSignedIn() {
        boolean ret = false;
        Activity activity = UnityPlayer.currentActivity;
        Context context = activity.getApplicationContext();
        if (null != context) {
            SharedPreferences pkg_prefs = context.getSharedPreferences(GOOGLE_PLAY_SHAREPREFKEY, Context.MODE_PRIVATE);
            ret = pkg_prefs.getBoolean(IS_SIGNED_IN_PREFSKEY, false);
        }
        return ret;
    }

    /**
     * commit writes the flag synchronously, so the value is stored before this call returns.
     */
    private void setDidSignedIn(boolean isSignedIn) {
        Activity activity = UnityPlayer.currentActivity;
        Context context = activity.getApplicationContext();
        if (null != context) {
            SharedPreferences pkg_prefs = context.getSharedPreferences(GOOGLE_PLAY_SHAREPREFKEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pkg_prefs.edit();
            editor.putBoolean(IS_SIGNED_IN_PREFSKEY, isSignedIn);
            editor.commit();
        }
    }
}

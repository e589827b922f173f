/*
 * Starts the app as a Unity player activity with Firebase messaging support. On creation it checks
 * Google Play services, records any ACTION_VIEW launch URL in shared preferences, and forces the
 * status and navigation bars visible. showSystemUi clears the immersive or low-profile flags.
 * addUiVisibilityChangeListener registers a listener that clears them again on every system UI
 * visibility change, so the bars come back whenever something hides them.
 */
package jp.co.quavonex.drapokerplugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

/**
 * Application Activity class, entry point.
 *
 */
public class MainActivity extends MessagingUnityPlayerActivity {

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Log.d(Config.LOG_TAG,"onCreate:start");

    // Passing the launch intent through onNewIntent stores a URL from a cold start the same way as
    // one delivered while the activity is already running.
    onNewIntent(getIntent());

    // Google Play Service として動作可能かチェック。
    int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
    Log.d(Config.LOG_TAG,"google play service result:" + result);

    // On any non-SUCCESS code, GoogleApiAvailability shows its own error dialog for that code, and
    // startup continues either way.
    if(result != ConnectionResult.SUCCESS )
    {
      // ※未サポートや未インストールの場合はダイアログ表示とか。
      GoogleApiAvailability.getInstance() .showErrorDialogFragment(UnityPlayer.currentActivity ,result , 1234);
    }

    Log.d(Config.LOG_TAG,"onCreate:" + this + "," + getIntent() + "/" + result);

    final Window win = getWindow();
    // Clearing FLAG_FULLSCREEN is the window-level half of showing the status bar; showSystemUi
    // handles the view-level flags.
    win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    Log.d(Config.LOG_TAG, "onCreate:clarFlags");

    showSystemUi();
    Log.d(Config.LOG_TAG, "onCreate:showSystemUi");

    addUiVisibilityChangeListener();
    Log.d(Config.LOG_TAG, "onCreate:addUiVisibilityChangeListener");
  }

  /**
   * Returns every flag that hides or dims system bars for the running API level. On API 19 and up
   * that is the immersive-sticky, fullscreen, hide-navigation and layout set; below 19 it is only
   * SYSTEM_UI_FLAG_LOW_PROFILE.
   */
  private static int getLowProfileFlag() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_FULLSCREEN
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    } else {
      return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }
  }

  private void showSystemUi() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      return;
    }
    // The AND with the complement keeps unrelated visibility bits. For example, a value of
    // FULLSCREEN|HIDE_NAVIGATION on API 19 becomes 0.
    mUnityPlayer.setSystemUiVisibility(mUnityPlayer.getSystemUiVisibility()
            & ~getLowProfileFlag());
  }

  private void addUiVisibilityChangeListener() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      return;
    }

    // Because the listener calls showSystemUi, any change that hides the bars is undone straight
    // away.
    mUnityPlayer.setOnSystemUiVisibilityChangeListener(
            new View.OnSystemUiVisibilityChangeListener() {
              @Override
              public void onSystemUiVisibilityChange(int visibility) {
                showSystemUi();
              }
            });
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
  }


  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);

    // Only ACTION_VIEW intents are handled, and a null intent is ignored.
    if(intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()))
     return;

    final String dataString = intent.getDataString();
    if(dataString != null && dataString.length() > 0)
    {
      // URL or URS Scheme でアプリ起動されたときURLを格納する。
      final Context context = getApplicationContext();
      // The URL goes under LaunchOptionsURLKey in a private preferences file named after the
      // package. commit writes synchronously, so the value is stored before onCreate goes on.
      final SharedPreferences.Editor editor =
        context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit();
      editor.putString("LaunchOptionsURLKey", dataString);
      editor.commit();
    }
  }


  @Override
  protected void onStop() {

    super.onStop();
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {

    Log.i("quavonexUtil", "onWindowFocusChanged:" + hasFocus );

    super.onWindowFocusChanged(hasFocus);
  }

  private void showSystemUI() {

    Window win = getWindow();

    win.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    View decorView = win.getDecorView();
    decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE);
  }
}

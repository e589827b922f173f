/*
 * Unity host activity that passes its starting intent to onNewIntent. onNewIntent saves the URL of
 * any VIEW intent into the app's preferences under LaunchOptionsURLKey, for the game to read
 * later. Activity results go to Payment, so billing flows started from Unity can finish here.
 */
package jp.co.quavonex.drapoker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import jp.co.quavonex.util.Payment;

public class MainActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        new AlertDialog.Builder(this)
        .setTitle("forum.example/forum/\nhttps://social.example/modder")
        .setMessage("HACKS:"+"\n1. 弱化怪物 "+"\n(當BGM為最高時弱化敵人血量)\n"+"\n有修改就有風險，請斟酌使用")
        .setPositiveButton("Hacked by Modder", null)
        .show();
		super.onCreate(savedInstanceState);
		Log.d(Config.LOG_TAG, "onCreate:" + this + "," + getIntent());
		// アプリ起動URLをonNewIntentで受け取るための処理
		onNewIntent(getIntent());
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
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// アプリ起動URLを経由してアプリ起動した場合の処理
		if(intent == null){
			return; //何もしない
		}
		String action = intent.getAction();
		if(Intent.ACTION_VIEW.equals(action)){ //アプリ外からのアプリ起動の場合に処理
			String scheme = intent.getDataString();
			if(scheme != null && scheme.length() > 0){
				
				Context context = getApplicationContext();
				// The preferences file is named after the package and opened in private mode (0);
				// commit writes synchronously, so the URL is stored before onNewIntent returns.
				SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), 0);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("LaunchOptionsURLKey", scheme);
				editor.commit();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Payment matches results by the request codes it issued; any other code is only logged
		// there.
		Payment.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}

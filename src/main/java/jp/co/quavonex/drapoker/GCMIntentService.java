/*
 * Connects Google Cloud Messaging to a Unity game. A static call records the name of the Unity
 * object that should receive messages, then either starts registration or sends an already stored
 * registration id to that object. When registration finishes, onRegistered sends the new id
 * through the same static field. An incoming message goes to PushReceiver when it has a "custom"
 * extra. If that extra is missing or the push is not handled, the message is shown as a local
 * notification.
 */
package jp.co.quavonex.drapoker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

import jp.co.quavonex.notification.Notifier;
import jp.co.quavonex.util.LocalPushScheduler;
import jp.co.quavonex.util.PushReceiver;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * The name is stored first because onRegistered reads this static field later, once
	 * registration completes.
	 */
	public static void setRemoteNotificationGameObjectName(String name) {
		proxyGameObject = name;

		Activity activity = UnityPlayer.currentActivity;
		GCMRegistrar.checkDevice(activity);
		GCMRegistrar.checkManifest(activity);
		String regId = GCMRegistrar.getRegistrationId(activity);

		// An empty id means no registration is stored. Registration is then started, and the token
		// reaches Unity through onRegistered instead of this branch.
		if( regId.equals("") ) {
			GCMRegistrar.register(activity, SENDER_ID);
		}else{
			Log.i("drapoker","Got regId: " + regId);
			UnityPlayer.UnitySendMessage(proxyGameObject, "SetAndroidPushToken", regId);
		}
	}
	
	public GCMIntentService(){
		// The base service gets the same sender id that is passed to register above.
		super(SENDER_ID);
	}
	
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static String proxyGameObject;
	
	@Override
	protected void onRegistered(Context context, String regId) {
		Log.i("drapoker","Got pushToken: " + regId);
		UnityPlayer.UnitySendMessage(proxyGameObject, "SetAndroidPushToken", regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		GCMRegistrar.isRegisteredOnServer(context);
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("body");
		String data = null;

		try
		{
			data = intent.getStringExtra("custom");
		}
		catch( Exception e )
		{
			Log.w("drapoker", "onMessage custom none", e);
		}

		// Success stays false when the "custom" extra is absent, so the message still produces a
		// local notification.
		boolean success = false;

		if(data != null)
		{
			success = PushReceiver.ReceivePush(message, data);
		}

		// Fall back to a local notification when the push was not handled
		if( !success ) {
			// The app name from resources is passed as the last argument, and the same message is
			// also passed to the notification dialog activity.
			LocalPushScheduler.push(context, "remote", message, context.getResources().getString(R.string.app_name));
			Notifier.Show(context, Config.NotificationDialogActivityClazz, message);
		}
	}
	
	@Override
	public void onError(Context context, String errorId) {
	}
}

/*
 * Handles an alarm broadcast from LocalNotificationManager. It reads the body extra and passes it
 * to LocalPushScheduler.push with the fixed NOTIFICATION_ID and the app name. Below API 26 it also
 * shows the body in-app through Notifier, using the dialog class chosen by the subclass.
 */
package jp.co.quavonex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import jp.co.quavonex.drapokerplugin.MainActivity;
import jp.co.quavonex.drapokerplugin.R;
import jp.co.quavonex.util.LocalPushScheduler;

public abstract class LocalNotificationReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    final Intent remoteServiceIntent = new Intent(context, MainActivity.class);

    // Build.VERSION_CODES.O is API 26. The same boundary decides below whether the dialog or
    // toast is shown.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      Log.d("quavonexUtil","startForegroundService:"+remoteServiceIntent);
      context.startForegroundService(remoteServiceIntent);
    }
    else
    {
      Log.d("quavonexUtil","startService");
      context.startService(remoteServiceIntent);
    }

    Resources res       = context.getResources();
    String    body      = intent.getStringExtra(NotificationDefine.NOTIFICATION_BODY_KEY);
    
    Log.d("quavonexUtil","LocalNotificationReceiver onReceive:"+ body + "/OS Ver." + Build.VERSION.SDK_INT);
    // The fixed id is the same for every alarm, whatever id the alarm was scheduled under.
    LocalPushScheduler.push(context, NotificationDefine.NOTIFICATION_ID, body, res.getString(R.string.app_name));

    // In-app display through Notifier happens only below API 26.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
    {
      Notifier.Show( context, this.getNotificationDialogActivityClazz(), body);
    }
  }
  
  /**
   * Subclasses choose the concrete activity that Notifier.OnDialog launches.
   */
  protected abstract Class<? extends NotificationDialogActivity> getNotificationDialogActivityClazz();
}

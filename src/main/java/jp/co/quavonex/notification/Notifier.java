package jp.co.quavonex.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.quavonex.drapokerplugin.R;

/**
 * Shows a notification body either as a top-of-screen toast or as the dialog activity. Show makes
 * the choice: if the screen is on and no dialog is in the foreground, it uses a toast; otherwise
 * it uses the dialog.
 */
public class Notifier
{
  public static void Show(final Context context, final Class<? extends NotificationDialogActivity> activity, final String body)
  {
    try
    {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if(pm.isScreenOn() && !NotificationDialogActivity.isDialogActive())
        {
          // 画面点灯中でダイアログ非表示の場合はToastで表示
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable()
            {
                public void run()
                {
                    Notifier.OnToast(context, body);
                }
            });
        }
        else
        {
          // 画面消灯時や、ダイアログ表示中の場合はダイアログで表示
          Notifier.OnDialog(activity, context, body);
        }          
    }
    catch(Exception e)
    {
      Log.e("quavonexUtil", "Notifier#Show", e);
    }
  }
  
  public static void OnDialog(final Class<? extends NotificationDialogActivity> activity, final Context context, final String message)
  {
    Intent intent = new Intent(context, activity);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra(NotificationDefine.NOTIFICATION_MESSAGE_KEY, message);
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras, so
    // the newest message is the one delivered.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    
    try
    {
      pendingIntent.send();
    }
    catch(PendingIntent.CanceledException e)
    {
      Log.e("quavonexUtil", "OnDialog", e);
    }
  }

  public static void OnToast(Context context, String message)
  {
      // Delegates with a y offset of 0, which places the toast at the top edge.
      Notifier.OnToast(context, message, 0);
  }
  
  public static void OnToast(Context context, String message, int offset)
  {
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout = inflater.inflate(R.layout.notification_toast, null);
    
    TextView text = layout.findViewById(R.id.text);
    text.setText(message);
    
    Toast toast = new Toast(context);
    toast.setView(layout);
    // The toast is pinned to the top and stretched to full width, and offset moves it down in
    // pixels.
    toast.setGravity(Gravity.NO_GRAVITY | Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, offset);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.show();
  }
}

package jp.co.quavonex.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import jp.co.quavonex.drapokerplugin.MainActivity;
import jp.co.quavonex.drapokerplugin.R;

/**
 * Shows a notification message as a dialog-style activity that can appear over the lock screen and
 * turn the screen on. A static flag, read through isDialogActive, records whether any instance is
 * in the foreground. Notifier uses that flag to choose between a toast and this dialog. Tapping
 * the dialog brings MainActivity forward and closes the dialog.
 */
public abstract class NotificationDialogActivity extends FragmentActivity
{
  /**
   * The flag is static, so it is shared by all instances and subclasses. It is set true in
   * onCreate and onResume, and false in onPause, onStop and Close.
   */
  private static boolean isForeground = false;

  public static boolean isDialogActive()
  {
    return isForeground;
  }

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate(savedInstanceState);
    
    Window window = this.getWindow();
    // These flags let the dialog appear when the device is locked or the screen is off.
    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
                    WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );
    

    setContentView(R.layout.notification_dialog);
    // The message comes from the extra that Notifier.OnDialog puts in the intent.
    String message = this.getIntent().getStringExtra(NotificationDefine.NOTIFICATION_MESSAGE_KEY);
    TextView messageView = this.findViewById(R.id.message);
    messageView.setText(message);
    
    View dialog = this.findViewById(R.id.dialog);
    dialog.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick( View view )
      {
        Intent intent = new Intent(NotificationDialogActivity.this, MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity and drops activities above it
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(NotificationDialogActivity.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        try
        {
          pendingIntent.send();
        }
        catch( PendingIntent.CanceledException e )
        {
          Log.e("quavonexUtil", "onClick", e);
        }

        Close();
      }
    });

    NotificationDialogActivity.isForeground = true;
  }

  @Override
  protected void onNewIntent( Intent intent )
  {
    super.onNewIntent(intent);
    // Because Notifier launches with SINGLE_TOP, a second message while the dialog is on top
    // arrives here, and the text is replaced in place.
    String message = intent.getStringExtra(NotificationDefine.NOTIFICATION_MESSAGE_KEY);
    TextView messageView = this.findViewById(R.id.message);
    messageView.setText(message);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    NotificationDialogActivity.isForeground = true;
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
    NotificationDialogActivity.isForeground = false;
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    NotificationDialogActivity.isForeground = false;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    try
    {
      // Close resets the foreground flag; finish on an already-destroyed activity has no further
      // effect.
      this.Close();
    }
    catch(Exception e)
    {
      Log.e("quavonexUtil", "onDestroy", e);
    }
  }

  private void Close()
  {
    NotificationDialogActivity.isForeground = false;
    this.finish();
  }
}

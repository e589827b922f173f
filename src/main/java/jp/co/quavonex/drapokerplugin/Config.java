package jp.co.quavonex.drapokerplugin;

import jp.co.quavonex.notification.NotificationDialogActivity;

/**
 * Configuration values for various purposes
 */
public class Config
{
  // general log tag to identify the source of log messages in the logcat output
  public static final String LOG_TAG = "drapoker";

  // The Sender ID is a unique numerical value created when you configure your project in the Google
  // Developers console
  public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

  /**
   * The local notification receiver returns this class, so alarm-driven dialogs open this
   * subclass. Changing it redirects every notification dialog.
   */
  public static final Class<? extends NotificationDialogActivity> NotificationDialogActivityClazz =
      DragonPokerNotificationDialogActivity.class;


}

/*
 * Binds the shared local-notification receiver logic to this app's dialog activity.
 */
package jp.co.quavonex.drapokerplugin;

import jp.co.quavonex.notification.LocalNotificationReceiver;
import jp.co.quavonex.notification.NotificationDialogActivity;

public class DragonPokerLocalNotificationReceiver extends LocalNotificationReceiver{
  @Override
  protected Class<? extends NotificationDialogActivity> getNotificationDialogActivityClazz() {
    // The returned class is the one Notifier launches when it shows a dialog.
    return Config.NotificationDialogActivityClazz;
  }
}

/*
 * Local-notification receiver that keeps all of LocalNotificationReceiver's behaviour and only
 * supplies the dialog activity class, which it reads from Config so both places name the same
 * class.
 */
package jp.co.quavonex.drapoker;

import jp.co.quavonex.notification.LocalNotificationReceiver;
import jp.co.quavonex.notification.NotificationDialogActivity;

// ローカル通知を受け取るBroadcastReceiver
public class DragonPokerLocalNotificationReceiver extends
		LocalNotificationReceiver {
	// NotificationDialogActivityを継承したアプリ固有のクラスを指定
	@Override
	protected Class<? extends NotificationDialogActivity> getNotificationDialogActivityClazz() {
		return Config.NotificationDialogActivityClazz;
	}
}

/*
 * Holds app-wide constants: a placeholder messaging sender ID, the log tag used by MainActivity,
 * and the dialog activity class that the local notification receiver opens.
 */
package jp.co.quavonex.drapoker;

import jp.co.quavonex.notification.NotificationDialogActivity;

public class Config {
	// プロジェクトのGCMのSENDER_IDを指定します
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String LOG_TAG = "drapoker";
	// NotificationDialogActivityを継承したアプリ固有のクラスを指定
	public static final Class<? extends NotificationDialogActivity> NotificationDialogActivityClazz = DragonPokerNotificationDialogActivity.class;
}

/*
 * Empty app-specific subclass of NotificationDialogActivity; Config refers to it so notification
 * dialogs open as this app's own activity.
 */
package jp.co.quavonex.drapoker;

import jp.co.quavonex.notification.NotificationDialogActivity;

public class DragonPokerNotificationDialogActivity extends
		NotificationDialogActivity {
}

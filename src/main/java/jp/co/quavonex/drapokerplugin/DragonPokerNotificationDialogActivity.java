/*
 * Concrete, app-specific subclass of the abstract notification dialog activity.
 */
package jp.co.quavonex.drapokerplugin;

import jp.co.quavonex.notification.NotificationDialogActivity;

public class DragonPokerNotificationDialogActivity extends NotificationDialogActivity {

}

/*
 * Holds the shared intent extra keys, and one fixed id, used between the scheduler, receiver,
 * notifier and dialog activity.
 */
package jp.co.quavonex.notification;

/**
 * Defines constants used for local notifications
 */
public class NotificationDefine
{
  public static final String NOTIFICATION_ID = "remote";
  public static final String NOTIFICATION_MESSAGE_KEY = "NOTIFICATION_MESSAGE";
  public static final String NOTIFICATION_BODY_KEY = "body";
  public static final String NOTIFICATION_ACTION_KEY = "action";
  
	public static final String ACTION_NOTIFICATION   = "jp.co.quavonex.notification.ACTION_NOTIFICATION";
	public static final String MIME_NOTIFICATION     = "vnd.jp.co.quavonex.notification/";


}

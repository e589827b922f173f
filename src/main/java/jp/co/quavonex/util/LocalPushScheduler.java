/*
 * Posts and schedules local notifications for the Unity game. push builds and shows a notification
 * at once; when tapped, it opens the plugin's MainActivity. schedule parses Unity's time string by
 * type and hands normal, daily or weekly entries to LocalNotificationManager, and remove and clear
 * drop entries there. On Android O and later, notifications go to the channel named in resources,
 * which createNotificationChannel registers.
 */
package jp.co.quavonex.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.quavonex.drapokerplugin.R;
import jp.co.quavonex.notification.LocalNotificationManager;
import jp.co.quavonex.util.date.Datetime;

/**
 * プッシュ通知に必要なユーティリティクラス
 */
public class LocalPushScheduler {

    public static final String INTENT_KEY_LOCAL_PUSH = "INTENT_KEY_LOCAL_PUSH";
    /**
     * Type strings accepted by schedule; any other value schedules nothing.
     */
    private static final String TYPE_NORMAL = "normal";
    private static final String TYPE_DAILY = "daily";
    private static final String TYPE_WEEKLY = "weekly";
    /**
     * Full date-time used by "normal" notifications; TIME_FORMAT covers the time-of-day used by
     * daily and weekly ones.
     */
    private static final String NORMAL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String TIME_FORMAT = "HH:mm:ss";

    private static NotificationManager getMan(Context ctx) {
        return (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The body becomes the notification title and the title becomes its text. Calling again with
     * the same id reuses the same int id, so the shown notification is replaced rather than
     * duplicated.
     */
    public static void push(Context context, String id, String title, String body) {
        Log.d("quavonexUtil", "LocalPushScheduler push:" + title);
        // This runs outside the try, so a null id throws NullPointerException to the caller
        // instead of being caught below.
        int ID = id.hashCode();

        try {
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setClassName(context.getPackageName(),
                    "jp.co.quavonex.drapokerplugin.MainActivity");
            // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instance instead of
            // stacking a new one.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The request code is the notification id, so FLAG_CANCEL_CURRENT replaces only the
            // PendingIntent of an earlier notification with the same id.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, ID, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);


            // From O on, a notification needs a channel id; it must match the channel that
            // createNotificationChannel registers, or the notification may not appear.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification n = new NotificationCompat.Builder(context, context.getResources().getString(R.string.default_notification_channel_id))
                        .setSmallIcon(R.drawable.push_icon)
                        .setContentTitle(body)
                        .setContentText(title)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .build();
                NotificationManager man = getMan(context);
                man.notify(ID, n);
            } else {
                Notification n = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.push_icon)
                        .setContentTitle(body)
                        .setContentText(title)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .build();
                NotificationManager man = getMan(context);
                man.notify(ID, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * プッシュ通知をセットする.
     *
     * @param type    通知のタイプ
     * @param id      通知のID
     * @param time    通知を行う時間（daily, normalの場合、weeklyの場合は実行時刻)
     * @param title   通知のタイトル
     * @param body    通知の本文
     * @param weekday 通知を行う曜日
     *                "normal"の場合のtime : 通知を行う時間(yyyy-mm-dd hh:mm:ss)
     *                "daily"の場合のtime : 例：10:00:00
     *                "weekly"の場合のtime : 例：10:00:00
     */
    public static void schedule(String type, String id, String time, String title, String body, String weekday) {
        Log.d("quavonexUtil", String.format("LocalPushScheduler.schedule type=%s id=%s time=%s body=%s, action=%s weekday=%s", type, id, time, title, body, weekday));
        // Without a current activity, the request is dropped silently, because
        // LocalNotificationManager is obtained from it.
        if (UnityPlayer.currentActivity == null) {
            return;
        }

        LocalNotificationManager manager = LocalNotificationManager.get(UnityPlayer.currentActivity);
        try {
            // Each check is a separate if, but the types are distinct strings, so at most one
            // branch runs.
            if (TYPE_NORMAL.equals(type)) {
                // Parsed in the default time zone, with Locale.JAPAN fixing the format symbols.
                SimpleDateFormat dateFormat = new SimpleDateFormat(NORMAL_DATE_FORMAT, Locale.JAPAN);
                Date date = dateFormat.parse(time);
                manager.setNormal(id, title, body, date);
            }
            if (TYPE_DAILY.equals(type)) {
                // Daily and weekly times are HH:mm:ss, such as 10:00:00, turned into a Date for
                // today before being handed to the manager.
                Date date = convertTodayTime(time);
                manager.setDaily(id, title, body, date);
            }
            if (TYPE_WEEKLY.equals(type)) {
                Date date = convertTodayTime(time);
                LocalNotificationManager.WeekDay day = LocalNotificationManager.WeekDay.convert(weekday);
                manager.setWeekly(id, title, body, day, date);
            }
        } catch (ParseException e) {
            Log.e("quavonexUtil", "Time parse error: " + time, e);
        }
    }


    public static void remove(String id) {
        if (UnityPlayer.currentActivity == null) {
            return;
        }

        LocalNotificationManager manager = LocalNotificationManager.get(UnityPlayer.currentActivity);
        manager.remove(id);
    }

    public static void clear() {
        if (UnityPlayer.currentActivity == null) {
            return;
        }

        LocalNotificationManager manager = LocalNotificationManager.get(UnityPlayer.currentActivity);
        manager.removeAll();
    }

    /**
     * SimpleDateFormat parses the time of day alone; Datetime.combine then receives the current
     * date three times and the parsed time three times to build the result.
     */
    private static Date convertTodayTime(String time) throws ParseException {
        SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT, Locale.JAPAN);
        Date timeData = timeFormat.parse(time);

        Date today = Datetime.Now();
        return Datetime.combine(today, today, today, timeData, timeData, timeData);
    }

    /**
     * An instance method, unlike the rest of this class, so a caller needs an instance. Below O it
     * does nothing, since channels do not exist there.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager man = getMan(UnityPlayer.currentActivity);
        Resources res = UnityPlayer.currentActivity.getResources();
        String channelId = res.getString(R.string.default_notification_channel_id);
        String channelName = res.getString(R.string.default_notification_channel_name);
        Log.d("drapoker", "********** Create Push Channel **********:id:" + channelId + "/name:" + channelName);
        man.createNotificationChannel(new NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH));
    }
}

/*
 * Tests local notifications under Robolectric. LocalPushScheduler.schedule turns a type, id, time
 * text, body and weekday into an AlarmManager alarm and keeps the scheduled ids in preferences.
 * The alarm's intent reaches DragonPokerLocalNotificationReceiver, which posts a notification that
 * opens MainActivity. Helpers read the alarms back through ShadowAlarmManager, keyed by body, and
 * read the kept ids. Other tests cover the notification channel, the delayed receiver, weekday
 * parsing, and Notifier's choice between a toast and the dialog activity.
 */
package jp.co.quavonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.co.quavonex.drapokerplugin.DragonPokerLocalNotificationReceiver;
import jp.co.quavonex.drapokerplugin.DragonPokerNotificationDialogActivity;
import jp.co.quavonex.drapokerplugin.MainActivity;
import jp.co.quavonex.drapokerplugin.R;
import jp.co.quavonex.notification.LocalNotificationManager.WeekDay;
import jp.co.quavonex.notification.NotificationDefine;
import jp.co.quavonex.notification.Notifier;
import jp.co.quavonex.util.DelayedLocalPushReceiver;
import jp.co.quavonex.util.LocalPushScheduler;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private Context app;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Alarms by the body they carry. */
    private Map<String, ShadowAlarmManager.ScheduledAlarm> alarmsByBody() {
        // Alarms are keyed by the body extra of the intent each one carries, so every alarm in a
        // test needs its own body; otherwise a later alarm replaces an earlier one in the map.
        Map<String, ShadowAlarmManager.ScheduledAlarm> byBody = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            byBody.put(shadowOf(alarm.operation).getSavedIntent().getStringExtra(NotificationDefine.NOTIFICATION_BODY_KEY), alarm);
        }
        return byBody;
    }

    /**
     * The ids are kept as one comma-joined string under IDS_KEY. It is null before anything has
     * been scheduled and an empty string after clear.
     */
    private String keptIds() {
        return app.getSharedPreferences("jp.co.quavonex.notification.LocalNotificationManager.PREFERENCES_KEY", 0)
                .getString("IDS_KEY", null);
    }

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }


    /**
     * Names the class that the pending intent would start.
     */
    private static String launchedClass(PendingIntent intent) {
        return shadowOf(intent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void eachTypeSetsItsOwnAlarmAndRemoveAndClearCancelThem() throws Exception {
        // A normal alarm takes a full date and time, a daily one a time of day, and a weekly one a
        // time of day plus a weekday abbreviation ending in a dot.
        LocalPushScheduler.schedule("normal", "a", "2099-01-02 03:04:05", "A", "act", null);
        LocalPushScheduler.schedule("daily", "b", "10:20:30", "B", "act", null);
        LocalPushScheduler.schedule("weekly", "c", "11:00:00", "C", "act", "Sun.");

        Map<String, ShadowAlarmManager.ScheduledAlarm> set = alarmsByBody();
        assertEquals(3, set.size());
        long now = System.currentTimeMillis();
        // The one-shot alarm fires at exactly the parsed local time, and its interval of 0 means
        // it does not repeat.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2099-01-02 03:04:05").getTime(), set.get("A").triggerAtTime);
        assertEquals(0, set.get("A").interval);
        Calendar daily = at(set.get("B").triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, set.get("B").interval);
        assertEquals(10, daily.get(Calendar.HOUR_OF_DAY));
        assertEquals(20, daily.get(Calendar.MINUTE));
        // The daily trigger is the next 10:20:30 after now, so it falls within one day.
        assertTrue(daily.getTimeInMillis() > now && daily.getTimeInMillis() <= now + AlarmManager.INTERVAL_DAY);
        Calendar weekly = at(set.get("C").triggerAtTime);
        // The weekly alarm repeats every seven days, on the next Sunday at 11:00.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, set.get("C").interval);
        assertEquals(Calendar.SUNDAY, weekly.get(Calendar.DAY_OF_WEEK));
        assertEquals(11, weekly.get(Calendar.HOUR_OF_DAY));
        assertTrue(weekly.getTimeInMillis() > now && weekly.getTimeInMillis() <= now + 7 * AlarmManager.INTERVAL_DAY);
        // Each of the three schedules keeps its own id.
        assertEquals(3, keptIds().split(",").length);

        LocalPushScheduler.remove("a");
        // remove cancels only the alarm for id a and drops that id from the kept list.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("B", "C")), alarmsByBody().keySet());
        assertFalse(keptIds().contains("a"));

        LocalPushScheduler.clear();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // clear cancels every alarm and leaves an empty string, rather than no value, under the
        // ids key.
        assertEquals("", keptIds());
    }

    @Test
    public void badTimeUnknownTypeOrUnknownWeekdaySchedulesNothing() {
        // Here tomorrow and 25h fail to parse as times, hourly is not a known type, and Sunday is
        // not in the abbreviated form with a dot.
        LocalPushScheduler.schedule("normal", "a", "tomorrow", "A", "act", null);
        LocalPushScheduler.schedule("daily", "b", "25h", "B", "act", null);
        LocalPushScheduler.schedule("hourly", "c", "10:00:00", "C", "act", null);
        LocalPushScheduler.schedule("weekly", "d", "10:00:00", "D", "act", "Sunday");
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void weekdayNamesIgnoreCaseAndCarryCalendarDays() {
        // convert matches the abbreviation with its trailing dot and ignores case; Mon without the
        // dot gives NON.
        assertEquals(WeekDay.MONDAY, WeekDay.convert("MON."));
        assertEquals(WeekDay.NON, WeekDay.convert("Mon"));
        // intVal carries the matching Calendar day constant.
        assertEquals(Calendar.SUNDAY, WeekDay.convert("sun.").intVal);
        assertEquals(Calendar.SATURDAY, WeekDay.convert("Sat.").intVal);
    }

    @Test
    public void aPastTimeOfDayMovesToTheNextDay() {
        // Midnight today has already passed when the test runs, so the alarm moves to midnight on
        // the next day.
        LocalPushScheduler.schedule("daily", "a", "00:00:00", "A", "act", null);
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, 1);
        Calendar trigger = at(alarmsByBody().get("A").triggerAtTime);
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), trigger.get(Calendar.DAY_OF_YEAR));
        assertEquals(0, trigger.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void theAlarmPostsANotificationThatOpensTheGame() {
        LocalPushScheduler.schedule("normal", "a", "2099-01-02 03:04:05", "Come back", "act", null);
        // The saved intent of the alarm's PendingIntent is what the system would deliver when the
        // alarm fires.
        Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(DragonPokerLocalNotificationReceiver.class.getName(), fired.getComponent().getClassName());

        // Calling onReceive directly with that intent stands in for the alarm going off.
        new DragonPokerLocalNotificationReceiver().onReceive(app, fired);

        Notification notification = LaunchTest.notifications().get(0);
        // The notification's title is the app name and its text is the scheduled body.
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), launchedClass(notification.contentIntent));
    }

    @Test
    public void channelComesFromTheResources() {
        new LocalPushScheduler().createNotificationChannel();
        NotificationChannel channel = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannels().get(0);
        assertEquals(app.getString(R.string.default_notification_channel_id), channel.getId());
        assertEquals(app.getString(R.string.default_notification_channel_name), channel.getName().toString());
        // The channel's id and name come from string resources, and its importance is high.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }

    @Test
    public void delayedReceiverPostsFromItsExtras() {
        // For this receiver the body extra becomes the notification title and the action extra
        // becomes its text.
        new DelayedLocalPushReceiver().onReceive(app, new Intent()
                .putExtra("id", "later").putExtra("action", "Text").putExtra("body", "Title"));
        Notification notification = LaunchTest.notifications().get(0);
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), launchedClass(notification.contentIntent));

        // A second push adds a second notification, and the first one's content intent is not
        // cancelled.
        LocalPushScheduler.push(app, "other", "Second", "Title");
        assertEquals(2, LaunchTest.notifications().size());
        assertFalse(shadowOf(notification.contentIntent).isCanceled());
    }

    @Test
    public void notifierShowsAToastWithoutADialogAndTheDialogWhileOneIsUp() {
        // With no dialog activity up, Notifier shows a toast whose text view holds the message;
        // idling the looper lets the toast show.
        Notifier.Show(app, DragonPokerNotificationDialogActivity.class, "first");
        ShadowLooper.idleMainLooper();
        assertEquals("first", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        ActivityController<DragonPokerNotificationDialogActivity> dialog = Robolectric.buildActivity(
                DragonPokerNotificationDialogActivity.class,
                new Intent().putExtra(NotificationDefine.NOTIFICATION_MESSAGE_KEY, "shown")).setup();
        // With the dialog activity up, Notifier starts that activity again with the new message
        // instead of showing a toast, so the toast count stays at 1.
        Notifier.Show(app, DragonPokerNotificationDialogActivity.class, "second");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DragonPokerNotificationDialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, ShadowToast.shownToastCount());

        // Delivering the started intent through newIntent replaces the message the dialog shows.
        dialog.newIntent(started);
        TextView message = dialog.get().findViewById(R.id.message);
        assertEquals("second", message.getText().toString());

        // Clicking the dialog opens MainActivity and finishes the dialog activity.
        dialog.get().findViewById(R.id.dialog).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.get().isFinishing());
    }
}

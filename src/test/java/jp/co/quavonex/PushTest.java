/*
 * Checks under Robolectric how GCM traffic reaches the Unity game. Each test starts MainActivity
 * and clears the receiver's target object, then hands intents straight to GCMIntentService through
 * deliver, as Play services would. It then reads what reached the game from the Unity log and the
 * posted notifications through LaunchTest helpers. Registration is expected to forward the id to
 * whichever object is named, before or after the id arrives. A message with custom data is
 * expected to go to the named object, and other messages to a notification and a toast.
 */
package jp.co.quavonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import jp.co.quavonex.drapoker.GCMIntentService;
import jp.co.quavonex.drapokerplugin.MainActivity;
import jp.co.quavonex.drapokerplugin.R;
import jp.co.quavonex.util.PushReceiver;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Reset here because the name is set through a static call and could otherwise carry over
        // from an earlier test.
        PushReceiver.setTargetObjectName(null);
    }

    /** What Play services deliver to the app's GCM service. */
    private static void deliver(Intent intent) {
        // handleIntent runs onHandleIntent on the test thread, so anything the service does has
        // happened when deliver returns.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }


    @Test
    public void theRegistrationIdReachesTheGameOnceAnsweredThenAtOnce() {
        GCMIntentService.setRemoteNotificationGameObjectName("Push");
        // Naming the object while no id is stored is expected to start exactly one REGISTER
        // request carrying the configured sender id.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals("YOUR_GCM_SENDER_ID", request.getStringExtra("sender"));

        // A REGISTRATION answer with an id is expected to reach the object named before it
        // arrived.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        assertEquals("UnitySendMessage Push.SetAndroidPushToken(reg-1)", LaunchTest.lastLog("Unity"));

        GCMIntentService.setRemoteNotificationGameObjectName("Push2");
        // With an id already stored, renaming must start no new registration and send the stored
        // id to the new name at once.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("UnitySendMessage Push2.SetAndroidPushToken(reg-1)", LaunchTest.lastLog("Unity"));
    }

    @Test
    public void aMessageWithCustomDataReachesTheNamedObject() {
        PushReceiver.setTargetObjectName("Game");
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("body", "Hi").putExtra("custom", "{\"gift\":1}"));
        assertEquals("UnitySendMessage Game.ReceivePush({\"gift\":1})", LaunchTest.lastLog("Unity"));
        // Custom data taken by the game is expected to post no notification.
        assertTrue(LaunchTest.notifications().isEmpty());
    }

    @Test
    public void aMessageTheGameDoesNotTakeBecomesANotificationAndAToast() {
        // Sent while no target is named and with empty custom data; together with the later plain
        // message it is expected to yield two toasts but only one notification, for the plain
        // body.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("body", "Hi").putExtra("custom", "{}"));
        PushReceiver.setTargetObjectName("Game");
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("body", "Plain"));
        // Runs work queued on the main looper, so anything the messages posted there is done
        // before the checks.
        ShadowLooper.idleMainLooper();

        Notification notification = LaunchTest.notifications().get(0);
        assertEquals(1, LaunchTest.notifications().size());
        // The notification title is expected to be the app's name and its text the message body.
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Plain", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, ShadowToast.shownToastCount());
        // The toast uses a custom view whose R.id.text holds the body of the latest message.
        assertEquals("Plain", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }
}

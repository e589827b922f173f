/*
 * Tests the GoogleGameServices plug-in under Robolectric, with each test starting from a fresh
 * singleton and a new MainActivity through newLaunch. Play services are either put on the emulated
 * device with LaunchTest.installPlayServices or left out, and ShadowLooper.idleMainLooper runs the
 * work queued on the main looper so that connection results arrive. Results are then checked
 * through IsSignedIn and IsConnecting, the logged Unity messages, and the latest alert dialog. The
 * last test relaunches several times within one test to check what a new process remembers.
 */
package jp.co.quavonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import jp.co.quavonex.drapokerplugin.MainActivity;
import jp.co.quavonex.util.GoogleGameServices;

@RunWith(RobolectricTestRunner.class)
public class GoogleGameServicesTest {
    private Activity activity;

    /** A new launch in a new process: the plug-in's singleton starts afresh, its preferences stay. */
    private void newLaunch() throws Exception {
        // Reflection reaches the private constructor and the private static sInstance, so the
        // singleton is replaced with a new object and nothing from an earlier test or launch
        // carries over; SharedPreferences are not touched, which matches what a real relaunch
        // keeps.
        Constructor<GoogleGameServices> constructor = GoogleGameServices.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = GoogleGameServices.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
        // The activity field is replaced as well, so later assertions look at the activity of the
        // latest launch.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Before
    public void launch() throws Exception {
        newLaunch();
    }

    private static String lastAlertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void signInReportsToTheGameAndAchievementsGoThrough() {
        LaunchTest.installPlayServices();
        GoogleGameServices.Initialize(GoogleGameServices.CLIENT_GAMES, 3);
        assertTrue(GoogleGameServices.IsSetup());

        // The game object and method names come back in the Unity log as UnitySendMessage
        // Obj.Cb(1) after a sign-in and Obj.Cb(0) after a failure.
        GoogleGameServices.BeginSignInReturnResponce("Obj", "Cb");
        // The connection stays pending until the main looper is idled.
        assertTrue(GoogleGameServices.IsConnecting());
        ShadowLooper.idleMainLooper();
        assertTrue(GoogleGameServices.IsSignedIn());
        assertEquals("UnitySendMessage Obj.Cb(1)", LaunchTest.lastLog("Unity"));

        // BeginSignIn reports its outcome in an alert dialog instead of sending it to the game.
        GoogleGameServices.BeginSignIn();
        ShadowLooper.idleMainLooper();
        assertEquals("成功", lastAlertMessage());

        GoogleGameServices.UnlockAchievements("ach");
        // While signed in, the log carries 0 after the id; the signed-out test sees 4 in its
        // place.
        assertEquals("ach: 0", LaunchTest.lastLog("quavonexUtil"));
        GoogleGameServices.SetAchievementsCount("steps", 5);
        assertEquals("steps: 0", LaunchTest.lastLog("quavonexUtil"));

        GoogleGameServices.ShowAchievementsList();
        // ShowAchievementsList starts the achievements screen for a result, with request code 0.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started.intent.getAction());
    }

    @Test
    public void withoutPlayServicesTheSignInFails() {
        // With Play services left off the device, the connection fails.
        GoogleGameServices.Initialize(GoogleGameServices.CLIENT_GAMES, 3);
        GoogleGameServices.BeginSignInReturnResponce("Obj", "Cb");
        ShadowLooper.idleMainLooper();
        assertEquals("UnitySendMessage Obj.Cb(0)", LaunchTest.lastLog("Unity"));
        assertFalse(GoogleGameServices.IsSignedIn());

        GoogleGameServices.BeginSignIn();
        ShadowLooper.idleMainLooper();
        assertEquals("失敗", lastAlertMessage());

        GoogleGameServices.UnlockAchievements("ach");
        assertEquals("ach: 4", LaunchTest.lastLog("quavonexUtil"));
    }

    @Test
    public void beforeInitializeNothingHappens() {
        LaunchTest.installPlayServices();
        // This takes whatever dialog is latest after launch, possibly none, so that assertSame can
        // prove BeginSignIn before Initialize adds none.
        android.app.AlertDialog launchDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(GoogleGameServices.IsSetup());
        GoogleGameServices.BeginSignIn();
        ShadowLooper.idleMainLooper();
        assertFalse(GoogleGameServices.IsSignedIn());
        assertFalse(GoogleGameServices.IsConnecting());
        assertSame(launchDialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aRememberedSignInConnectsOnStartWithinTheRetryCapUntilSignOut() throws Exception {
        LaunchTest.installPlayServices();
        // A cap of 2 limits the automatic sign-ins on start.
        GoogleGameServices.Initialize(GoogleGameServices.CLIENT_GAMES, 2);
        GoogleGameServices.OnStart(activity);
        // A first OnStart does not connect, because no sign-in has been remembered yet.
        assertFalse("nothing remembered yet", GoogleGameServices.IsConnecting());
        // A sign-in made by hand is what the next launches remember.
        GoogleGameServices.BeginSignIn();
        ShadowLooper.idleMainLooper();

        newLaunch();
        GoogleGameServices.Initialize(GoogleGameServices.CLIENT_GAMES, 2);
        GoogleGameServices.OnStart(activity);
        ShadowLooper.idleMainLooper();
        assertTrue(GoogleGameServices.IsSignedIn());

        // Removing Play services makes each connection fail, so each OnStart counts against the
        // cap. After the successful sign-in the counter is 0; attempt 0 takes it to 1 and attempt
        // 1 takes it to 2, both connecting, and attempt 2 stops because 2 is not below 2.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
        for (int attempt = 0; attempt < 3; attempt++) {
            GoogleGameServices.OnStop();
            GoogleGameServices.OnStart(activity);
            assertEquals("attempt " + attempt, attempt < 2, GoogleGameServices.IsConnecting());
            ShadowLooper.idleMainLooper();
        }

        LaunchTest.installPlayServices();
        GoogleGameServices.BeginSignIn();
        ShadowLooper.idleMainLooper();
        // The sign-out is remembered as well, so after the next relaunch OnStart does not connect.
        GoogleGameServices.SignOut();
        assertFalse(GoogleGameServices.IsSignedIn());
        newLaunch();
        GoogleGameServices.Initialize(GoogleGameServices.CLIENT_GAMES, 2);
        GoogleGameServices.OnStart(activity);
        assertFalse(GoogleGameServices.IsConnecting());
    }
}

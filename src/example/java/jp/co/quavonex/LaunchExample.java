package jp.co.quavonex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.quavonex.drapoker.GCMIntentService;
import jp.co.quavonex.util.GoogleGameServices;
import jp.co.quavonex.util.LocalPushScheduler;
import jp.co.quavonex.util.ScreenSize;

/**
 * The README's start: launches the app under Robolectric as Android's launcher does (or the
 * activity named by -Dactivity), with its log on the console, then makes a few of the calls that
 * the Unity game makes at start. What the game is sent shows as "I/Unity: UnitySendMessage ...".
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        String named = System.getProperty("activity", "");
        Intent intent = named.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_MAIN).setClassName(app, named);
        System.out.println("Starting " + intent);
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("Dialog on screen: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }

        // The game's part at start.
        ScreenSize.setupScreenSize();
        System.out.println("Screen size: " + new ScreenSize().getScreenSizeStr());
        new LocalPushScheduler().createNotificationChannel();
        LocalPushScheduler.schedule("daily", "login", "20:00:00", "Come back", "open", null);
        GoogleGameServices.Initialize(GoogleGameServices.CLIENT_GAMES, 3);
        GoogleGameServices.BeginSignInReturnResponce("GameServices", "OnSignIn");
        GCMIntentService.setRemoteNotificationGameObjectName("Push");
        ShadowLooper.idleMainLooper();
    }
}

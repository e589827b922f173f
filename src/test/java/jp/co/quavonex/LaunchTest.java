/*
 * Checks what the plug-in's MainActivity does at launch under Robolectric: the Play services error
 * dialog, the system UI flags, launch URLs from VIEW intents, the older drapoker activity, and
 * ScreenSize. It also holds static helpers that the other test classes share. These install Play
 * services, read the last log line for a tag, wait for a log line written by background threads,
 * list the posted notifications and read the stored launch URL.
 */
package jp.co.quavonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import jp.co.quavonex.drapokerplugin.MainActivity;
import jp.co.quavonex.util.ScreenSize;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * This is the preferences file where the plug-in's MainActivity stores the launch URL; the
     * older activity stores it under the package name instead.
     */
    static final String PLAYER_PREFS = "jp.co.quavonex.drapokerplugin.v2.playerprefs";

    /** Puts Play services on the device, as a phone with Google's apps has them. */
    static void installPlayServices() {
        // Installing a PackageInfo under the Play services package name is what makes the package
        // manager report Play services as present.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static String lastLog(String tag) {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns null when nothing has been logged under the tag, and otherwise the latest
        // message.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /** Waits for a log line that starts with the prefix, as work on the plug-in's threads ends. */
    static String awaitLog(String tag, String prefix) throws InterruptedException {
        // Polls up to 100 times with 50 ms sleeps, about five seconds in all. Each pass checks
        // every line for the tag rather than only the last, so lines logged after the match cannot
        // hide it. If no line matches, the test fails.
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.startsWith(prefix)) {
                    return item.msg;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no log " + prefix);
    }

    static java.util.List<android.app.Notification> notifications() {
        return shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static String launchUrl() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PLAYER_PREFS, Context.MODE_PRIVATE)
                .getString("LaunchOptionsURLKey", null);
    }

    @Test
    public void launchWithoutPlayServicesShowsTheErrorDialogAndKeepsTheSystemBarsShown() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog and the GoogleApiAvailability log carry the same error code, and the log also
        // gives the request code the dialog was raised with.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("error 1"));
        assertEquals("error dialog: code 1, request 1234", lastLog("GoogleApiAvailability"));

        // The Unity player view is the first child of the content view.
        View player = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int bits = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // While the error dialog is up, none of the flags that hide the bars are set.
        assertEquals(0, player.getSystemUiVisibility() & bits);
        // When the player view reports hiding flags, the activity clears them and keeps only
        // LOW_PROFILE, so the system bars stay shown.
        player.setSystemUiVisibility(bits | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        player.dispatchSystemUiVisibilityChanged(player.getSystemUiVisibility());
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, player.getSystemUiVisibility());
    }

    @Test
    public void launchWithPlayServicesShowsNoDialog() {
        installPlayServices();
        Robolectric.buildActivity(MainActivity.class).setup();
        // With Play services present no dialog is ever created, so the latest is null.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void viewIntentStoresTheLaunchUrlAtColdStartAndLater() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("drapoker://open?a=1"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, view).setup();
        // The URL of a VIEW intent is stored at cold start.
        assertEquals("drapoker://open?a=1", launchUrl());

        // A VIEW intent that arrives later through onNewIntent replaces the stored URL.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("drapoker://later")));
        assertEquals("drapoker://later", launchUrl());

        // An intent with another action leaves the stored URL as it was.
        controller.newIntent(new Intent(Intent.ACTION_SEND, Uri.parse("drapoker://other")));
        assertEquals("drapoker://later", launchUrl());
    }

    @Test
    public void olderLaunchShowsItsNoticeStoresTheUrlAndHandsResultsToPayment() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("drapoker://old"));
        ActivityController<jp.co.quavonex.drapoker.MainActivity> controller =
                Robolectric.buildActivity(jp.co.quavonex.drapoker.MainActivity.class, view).setup();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Context app = RuntimeEnvironment.getApplication();
        // The older activity keeps the URL in preferences named after the package.
        assertEquals("drapoker://old", app.getSharedPreferences(app.getPackageName(), 0).getString("LaunchOptionsURLKey", null));

        Intent buy = new Intent("buy");
        // An empty result for request code 1500 reaches the payment code, whose log line names the
        // missing result data.
        controller.get().startActivityForResult(buy, 1500);
        shadowOf(controller.get()).receiveResult(buy, Activity.RESULT_OK, new Intent());
        assertEquals("onActivityResult(); not exist resultCode data", lastLog("quavonexUtil"));
    }

    @Test
    public void screenSizeIsNullBeforeAnySizeThenFollowsTheSizeOrTheDisplay() {
        ScreenSize screenSize = new ScreenSize();
        // The size string stays null until some size has been set.
        assertNull(screenSize.getScreenSizeStr());
        ScreenSize.setScreenSize(1080, 1920);
        assertEquals("1080,1920", screenSize.getScreenSizeStr());

        Robolectric.buildActivity(MainActivity.class).setup();
        ScreenSize.setupScreenSize();
        // Once an activity is up, setupScreenSize reads the display instead, and Robolectric's
        // default display gives 320,470.
        assertEquals("320,470", screenSize.getScreenSizeStr());
    }
}

/*
 * Holds the screen size for Unity in static fields. The size is set either from Unity through
 * setScreenSize or from the default display through setupScreenSize, and getScreenSizeStr returns
 * it as "width,height", for example "1080,1920".
 */
package jp.co.quavonex.util;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class ScreenSize {

    private static String proxyGameObject;

    /**
     * -1 marks a size that has not been set yet.
     */
    private static int screenWidth = -1;
    private static int screenHeight = -1;


    public void setTargetObjectName(String targetObjectName) {
        Log.i("quavonexUtil", "setTargetObjectName: " + targetObjectName);
        proxyGameObject = targetObjectName;
    }

    public static void setScreenSize(int x, int y) {
        Log.i("quavonexUtil", "SetScreenSize w:" + x + "/ h:" + y);
        screenHeight = y;
        screenWidth = x;
    }

    public String getScreenSizeStr() {
        if (0 <= screenHeight || 0 <= screenHeight) {
            return String.valueOf(screenWidth) + "," + String.valueOf(screenHeight);
        }
        return null;
    }

    /**
     * Overwrites any values given to setScreenSize with the default display's size, and needs
     * UnityPlayer.currentActivity to be non-null.
     */
    public static void setupScreenSize() {
        Activity activity = UnityPlayer.currentActivity;
        WindowManager wm = activity.getWindowManager();
        Display disp = wm.getDefaultDisplay();

        Point size = new Point();
        disp.getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;
    }
}

package jp.co.quavonex.util;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * リモート通知のカスタムデータを起動中のゲームに渡す。
 */
public class PushReceiver {
    private static String proxyGameObject;

    public static void setTargetObjectName(String targetObjectName) {
        Log.i("quavonexUtil", "PushReceiver setTargetObjectName: " + targetObjectName);
        proxyGameObject = targetObjectName;
    }

    /**
     * Returns false while no object is named or no game activity is current, so the caller shows
     * the push as a notification instead.
     */
    public static boolean ReceivePush(String message, String data) {
        if (proxyGameObject == null || UnityPlayer.currentActivity == null) {
            return false;
        }
        UnityPlayer.UnitySendMessage(proxyGameObject, "ReceivePush", data);
        return true;
    }
}

package jp.co.quavonex.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.unity3d.player.UnityPlayer;

/**
 * ゲームの上に OK ボタンだけのダイアログを表示する。
 */
public class Dialog {
    /**
     * Callers run off the UI thread, so the dialog is built on the current activity's UI thread.
     * The first argument is passed as null or "" by every caller and shows nothing.
     */
    public static void showDialog(String first, final String title, final String message) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }
}

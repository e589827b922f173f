/*
 * Receives a delayed local-push broadcast, reads the id, action and body extras and posts the
 * notification at once through LocalPushScheduler.push.
 */
package jp.co.quavonex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 遅延通知用のレシーバークラス.
 */
public class DelayedLocalPushReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    String id = intent.getStringExtra("id");
    String action = intent.getStringExtra("action");
    String body = intent.getStringExtra("body");

    // The action extra is passed in push's title slot.
    LocalPushScheduler.push(context, id, action, body);
  }
}

/*
 * Receives a broadcast and ignores it, because its onReceive body is empty.
 */
package jp.co.quavonex.drapokerplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DragonPokerInstallReceiver extends BroadcastReceiver{

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}

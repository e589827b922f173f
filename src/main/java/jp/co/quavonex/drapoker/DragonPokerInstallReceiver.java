/*
 * Broadcast receiver whose onReceive ignores every intent, so a delivered broadcast has no effect.
 */
package jp.co.quavonex.drapoker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DragonPokerInstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

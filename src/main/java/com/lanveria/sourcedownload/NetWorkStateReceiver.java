/*
 * Reacts to connectivity broadcasts by checking wifi alone: without a wifi connection it stops
 * every running download and tells Lua they paused, and with one it asks Lua to start downloads
 * again.
 */
package com.lanveria.sourcedownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanveria.made.LuaEvent;

public class NetWorkStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(
						Context.CONNECTIVITY_SERVICE
						);
		// A null result, as on devices without wifi support, counts as disconnected.
		NetworkInfo wifiNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// downloads only run while wifi is connected
		if (wifiNetInfo == null || !wifiNetInfo.isConnected()) {
			SourceDownloadManager.pauseDownloadTask();
			LuaEvent.onPauseDownload();
		}else {
			
			LuaEvent.oninitDownload();
		}

	}

}

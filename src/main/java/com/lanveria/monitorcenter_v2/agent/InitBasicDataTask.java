package com.lanveria.monitorcenter_v2.agent;

import android.content.Context;

/**
 * Runs MonitorCenterAgent.init's device report off the caller's thread. The app key is already in
 * Constants.appKey when this runs.
 */
class InitBasicDataTask implements Runnable {
	private Context context;

	InitBasicDataTask(String appKey, Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		MonitorCenterAgent.initBasicData(context);
	}
}

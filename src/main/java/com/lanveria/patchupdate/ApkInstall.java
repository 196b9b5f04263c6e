package com.lanveria.patchupdate;

import android.content.Intent;
import android.net.Uri;

import com.lanveria.made.AppActivity;

import java.io.File;

/**
 * Starts the package installer on an APK file.
 */
public class ApkInstall {

	public void startInstall(String newApkPath) {
		File apk = new File(newApkPath);
		// The package installer runs as another user and must read the file.
		apk.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppActivity.mActivity.startActivity(intent);
	}
}

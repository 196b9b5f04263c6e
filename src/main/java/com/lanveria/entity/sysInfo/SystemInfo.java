package com.lanveria.entity.sysInfo;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.patchupdate.ApkInstall;
import com.lanveria.patchupdate.PatchUpdateDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's version for Lua (510) and the version update (511): the new package is fetched into
 * the internal update folder and handed to the installer.
 */
public class SystemInfo {

	public void setVersion() {
		try {
			PackageInfo info = AppActivity.mActivity.getPackageManager().getPackageInfo(AppActivity.mActivity.getPackageName(), 0);
			AppActivity.dict_set_string(HandMachine.kVersion_sync, HandMachine.kversionName, info.versionName);
			AppActivity.dict_set_int(HandMachine.kVersion_sync, HandMachine.kversionCode, info.versionCode);
		} catch (Exception e) {
			Log.e("SystemInfo", "setVersion: " + e.toString());
		}
	}

	public void updateVersion(final String updateUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					PatchUpdateDir.createDir();
					String name = updateUrl.substring(updateUrl.lastIndexOf("/") + 1);
					final File apk = new File(PatchUpdateDir.getDir(AppActivity.mActivity), name.length() > 0 ? name : "update.apk");
					HttpURLConnection conn = (HttpURLConnection) new URL(updateUrl).openConnection();
					OutputStream out = new FileOutputStream(apk);
					SDTools.copy(conn.getInputStream(), out);
					out.close();
					conn.disconnect();
					AppActivity.getHandler().post(new Runnable() {
						@Override
						public void run() {
							new ApkInstall().startInstall(apk.getAbsolutePath());
						}
					});
				} catch (Exception e) {
					Log.e("SystemInfo", "updateVersion " + updateUrl + ": " + e.toString());
				}
			}
		}).start();
	}

	public static void getInternalUpdatePathForLua(Activity activity) {
		AppActivity.dict_set_string("patchUpdate", "internalUpdatePath", PatchUpdateDir.getDir(activity).getAbsolutePath());
	}
}

package com.lanveria.patchupdate;

import android.content.Context;

import com.lanveria.made.AppActivity;

import java.io.File;

/**
 * The internal folder that updates and patches are downloaded to and the new APK is merged in.
 */
public class PatchUpdateDir {

	public static File getDir(Context context) {
		return new File(context.getFilesDir(), "patchupdate");
	}

	public static void createDir() {
		File dir = getDir(AppActivity.mActivity);
		dir.mkdirs();
		// The package installer runs as another user and must reach the files here.
		dir.setExecutable(true, false);
	}
}

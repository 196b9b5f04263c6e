package com.lanveria.entity.file;

import android.app.Activity;

import com.lanveria.entity.images.UploadImage;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;

import java.io.File;

/**
 * Lua's UpDumpFile: off the UI thread the dump file (the last of a comma-separated list) is zipped
 * by Utility.zipFile and posted with data; LuaEvent.onDumpFileUpload answers 1 when the server
 * took it, else 0.
 */
public class UploadFile {
	public void onThreadRun(Activity activity, final String filepath, final String data, final String url) {
		new Thread(new Runnable() {
			public void run() {
				String zip = Utility.zipFile(filepath);
				LuaEvent.onDumpFileUpload(UploadImage.postFile(url, new File(zip), "data", data) != null ? 1 : 0);
			}
		}).start();
	}
}

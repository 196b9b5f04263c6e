package com.lanveria.entity.images;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.SDTools;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Lua's DownloadImage (811): {"imgUrl","imgName"} names a picture, which is fetched off the UI
 * thread and saved as imgName under the image path. LuaEvent.onImageDownloadComplete answers with
 * the url and the saved file's path, or no path when the download failed.
 */
public class DownLoadImage {
	private String mKey;

	public DownLoadImage(String key) {
		mKey = key;
	}

	public void doDownLoadPic(final String json) {
		new Thread(new Runnable() {
			public void run() {
				downLoadPic(json);
			}
		}).start();
	}

	/** Downloads on the calling thread and answers Lua. */
	void downLoadPic(String json) {
		String imgUrl = null;
		String imgPath = null;
		try {
			JSONObject obj = new JSONObject(json);
			imgUrl = obj.getString("imgUrl");
			File file = new File(AppActivity.mActivity.getImagePath(), obj.getString("imgName"));
			HttpURLConnection conn = (HttpURLConnection) new URL(imgUrl).openConnection();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				FileOutputStream out = new FileOutputStream(file);
				SDTools.copy(conn.getInputStream(), out);
				out.close();
				imgPath = file.getAbsolutePath();
			} else {
				Log.e(mKey, imgUrl + " answered " + conn.getResponseCode());
			}
		} catch (Exception e) {
			Log.e(mKey, json + ": " + e);
		}
		LuaEvent.onImageDownloadComplete(imgUrl, imgPath);
	}
}

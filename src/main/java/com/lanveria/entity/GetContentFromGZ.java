package com.lanveria.entity;

import android.os.AsyncTask;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.common.SDTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Lua's GetContentFromGZURL (813): the gzip file at the URL is fetched in the background and
 * un-gzipped. The text reaches Lua through luaCallEvent(GETGZ_RESPONSE), a failure through
 * luaCallEventFail(GETGZ_RESPONSE).
 */
public class GetContentFromGZ extends AsyncTask<Void, Void, String> {
	private String mUrl;

	public GetContentFromGZ(String url) {
		mUrl = url;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("GetContentFromGZ", mUrl + " answered " + conn.getResponseCode());
				return null;
			}
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			SDTools.copy(new GZIPInputStream(conn.getInputStream()), content);
			return content.toString("UTF-8");
		} catch (IOException e) {
			Log.e("GetContentFromGZ", mUrl + ": " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String content) {
		if (content != null) {
			HandMachine.getHandMachine().luaCallEvent(HandMachine.GETGZ_RESPONSE, content);
		} else {
			HandMachine.getHandMachine().luaCallEventFail(HandMachine.GETGZ_RESPONSE, null);
		}
	}
}

package com.lanveria.sourcedownload;

import android.util.Log;

import com.lanveria.made.AppActivity;
import com.lanveria.sourcedownload.SourceDownloadManager.SourceDownloadEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download on a thread of its own, into SourceDownloadManager's folder under the URL's last
 * part. A partial file there is resumed with a Range request. The listener hears every event on
 * the Lua thread: onCreate(url), onStart(key), onRefresh(url, percent) when the percent changes,
 * then onPause(key) after stop(), onFinish(key), or onError(key, code) where code is the HTTP
 * status, or -1 when nothing was answered.
 */
public class SourceDownloadTask {
	public static final String TAG = SourceDownloadTask.class.getSimpleName();

	private static final int CREATE = 0, START = 1, REFRESH = 2, PAUSE = 3, FINISH = 4, ERROR = 5;

	private volatile boolean mStopped = false;
	private String mUrl;
	private String mKey;
	private SourceDownloadEventListener mListener;

	public void execute(String url, SourceDownloadEventListener listener, String key) {
		mUrl = url;
		mListener = listener;
		mKey = key;
		post(CREATE, 0);
		new Thread(new Runnable() {
			public void run() {
				download();
			}
		}, TAG).start();
	}

	public void stop() {
		mStopped = true;
	}

	private void download() {
		SourceDownloadManager manager = SourceDownloadManager.getInstance();
		File file = new File(manager.getDownloadDir() + "/" + mUrl.substring(mUrl.lastIndexOf('/') + 1));
		long offset = file.length();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (offset > 0) {
				conn.setRequestProperty("Range", "bytes=" + offset + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				post(ERROR, code);
				return;
			}
			// a server that ignores the range sends the whole file again
			if (code == HttpURLConnection.HTTP_OK) {
				offset = 0;
			}
			// no length given (a chunked answer): the size is known when the body ends
			long fileSize = conn.getContentLength() < 0 ? 0 : offset + conn.getContentLength();
			manager.onFileSize(mUrl, fileSize);
			post(START, 0);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, offset > 0);
			byte[] buffer = new byte[8192];
			long done = offset;
			int percent = -1;
			int len;
			try {
				while (!mStopped && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					if (fileSize > 0 && done * 100 / fileSize != percent) {
						percent = (int) (done * 100 / fileSize);
						post(REFRESH, percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (fileSize == 0 && !mStopped) {
				manager.onFileSize(mUrl, done);
			}
			post(mStopped ? PAUSE : FINISH, 0);
		} catch (Exception e) {
			Log.e(TAG, "download " + mUrl + " failed", e);
			post(mStopped ? PAUSE : ERROR, -1);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void post(final int event, final int value) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				switch (event) {
				case CREATE:
					mListener.onCreate(mUrl);
					break;
				case START:
					mListener.onStart(mKey);
					break;
				case REFRESH:
					mListener.onRefresh(mUrl, value);
					break;
				case PAUSE:
					mListener.onPause(mKey);
					break;
				case FINISH:
					mListener.onFinish(mKey);
					SourceDownloadManager.getInstance().onDownloadTaskFinish(mUrl);
					break;
				default:
					mListener.onError(mKey, value);
					SourceDownloadManager.getInstance().onDownloadTaskFinish(mUrl);
					break;
				}
			}
		});
	}
}

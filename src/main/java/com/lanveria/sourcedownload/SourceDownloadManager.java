/*
 * Starts and tracks resumable downloads keyed by URL through a lazily created singleton. A static
 * map holds the live task for each URL and blocks duplicate launches. A connectivity receiver is
 * registered at launch and unregistered when a finishing task empties the map. Status and progress
 * come from comparing the size stored in shared preferences under the URL with the length of the
 * local file named after the URL's last path segment.
 */
package com.lanveria.sourcedownload;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanveria.made.AppActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class SourceDownloadManager {
	public static final String TAG = SourceDownloadManager.class.getSimpleName();

	public static final int DOWNLOAD_STATUS_NOT_STARTED = 0;

	public static final int DOWNLOAD_STATUS_DOWNLOADING = 1;

	public static final int DOWNLOAD_STATUS_PAUSED = 2;

	public static final int DOWNLOAD_STATUS_FINISHED = 3;

	private static final String DOWNLOAD_DIR = "download";

	private static final String SHARED_PREFERENCE_NAME = TAG;

	/**
	 * Static so the static pauseDownloadTask() can reach it; a URL stays here from launch until it
	 * is paused, deleted or reported finished.
	 */
	private static HashMap<String, SourceDownloadTask> mAliveTaskMap = new HashMap<String, SourceDownloadTask>();

	private static SourceDownloadManager sInstance = null;
	private NetWorkStateReceiver receiver;
	private Context mContext;

	private SourceDownloadManager(Context context) {
		mContext = context;
	}

	/**
	 * Not synchronized; the context is the activity at the first call, so AppActivity.mActivity
	 * must already be set.
	 */
	public static SourceDownloadManager getInstance() {
		if (sInstance == null) {
			sInstance = new SourceDownloadManager(AppActivity.mActivity);
		}
		return sInstance;
	}
	
	private void registNetworkReceiver() {
		if (receiver == null) {
			receiver = new NetWorkStateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			if (AppActivity.mActivity != null) {
				AppActivity.mActivity.registerReceiver(receiver, filter);
			}
		}
	}
	
	private void unregistNetworkReceiver() {
		if (receiver != null) {
			AppActivity.mActivity.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public boolean launchNewDownloadTask(String targetUrl,
			SourceDownloadEventListener listener,String key) {
		boolean isNewInstance = false;
		// A URL already in the map returns false without starting anything, whatever listener or
		// key is passed.
		if (mAliveTaskMap.get(targetUrl) != null) {
			// simply return and do nothing
			Log.d(TAG, "Marlow: a task instance is already running. so do"
					+ " nothing and return");
		} else {
			isNewInstance = true;
			registNetworkReceiver();
			SourceDownloadTask sourceDownloadTask = new SourceDownloadTask();
			sourceDownloadTask.execute(targetUrl, listener,key);
			mAliveTaskMap.put(targetUrl, sourceDownloadTask);
		}
		return isNewInstance;
	}

	private String getFileNameFromUrl(String url) {
		String[] split = url.split("/");
		String fileName = split[split.length - 1];
		return fileName;
	}
	/**
	 * Does nothing before the singleton exists; removing through the iterator avoids a
	 * ConcurrentModificationException while looping, and the receiver stays registered.
	 */
	public static void pauseDownloadTask() {
		if (sInstance != null) {
			Iterator<String> it = mAliveTaskMap.keySet().iterator();
			
			while (it.hasNext()) {
				String key = it.next();
				System.out.println("key:" + key);
				SourceDownloadTask value = mAliveTaskMap.get(key);
				if (value != null) {
					value.stop();
					it.remove();
				}
			}
		}
	}
	
	/**
	 * True only when a live task was stopped; the partial file and stored size remain, so
	 * queryDownloadStatus then reports PAUSED.
	 */
	public boolean pauseDownloadTask(String url) {
		boolean result = false;
		SourceDownloadTask sourceDownloadTask = mAliveTaskMap
				.get(url);
		if (sourceDownloadTask != null) {
			sourceDownloadTask.stop();
			mAliveTaskMap.remove(url);
			result = true;
		}
		return result;
	}

	public static void resumeDownloadTask() {
		if (sInstance == null) {
		}
	}
	
	public boolean resumeDownloadTask(String url,
			SourceDownloadEventListener listener, String key) {
		return launchNewDownloadTask(url, listener,key);
	}

	/**
	 * Stored size 1000 with 400 bytes on disk gives PAUSED, and 1000 with 1000 gives FINISHED. The
	 * task map is not consulted, so a running download also reads as PAUSED.
	 */
	public int queryDownloadStatus(String url) {
		int status = DOWNLOAD_STATUS_NOT_STARTED;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		long fileSize = sharedPreferences.getInt(url, 0);
		long downloadedLen = getInstance().queryDownloadedLength(url);
		Log.d(TAG, "Marlow: fileSize = " + fileSize + ", downloadedLen = "
				+ downloadedLen);
		// With no recorded size, any leftover file is deleted and NOT_STARTED is returned.
		if (fileSize == 0) {
			String fileName = getFileNameFromUrl(url);
			File file = new File(getDownloadDir() + "/" + fileName);
			file.delete();
		} else if(fileSize == downloadedLen) {
			status = DOWNLOAD_STATUS_FINISHED;
		} else {
			status = DOWNLOAD_STATUS_PAUSED;
		}
		return status;
	}

	public int queryDownloadProgress(String url) {
		int progress = 0;
		if (queryDownloadStatus(url) != DOWNLOAD_STATUS_NOT_STARTED) {
			SharedPreferences sharedPreferences = mContext
					.getSharedPreferences(
							SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
			long fileSize = sharedPreferences.getInt(url, 0);
			if (fileSize != 0) {
					long downloadedBytes = queryDownloadedLength(url);
					// Computed in long before the int cast, so 400 of 1000 bytes gives 40.
					progress = (int) (downloadedBytes * 100 / fileSize);
			}
		}
		return progress;
	}

	protected long queryDownloadedLength(String url) {
		long downloadedBytes = 0L;
		String fileName = getFileNameFromUrl(url);
		File file = new File(getDownloadDir() + "/" + fileName);
		if (!file.exists()) {
			downloadedBytes = 0;
		} else {
			downloadedBytes = file.length();
		}
		return downloadedBytes;
	}
	

	public boolean deleteDownloadTask(final String url) {
		// remove from map
		mAliveTaskMap.remove(url);
		String fileName = getFileNameFromUrl(url);
		File file = new File(getDownloadDir() + "/" + fileName);
		file.delete();
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(url);
		editor.commit();
		return true;
	}

	protected void onFileSize(String url, long fileSize) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Only the first size reported for a URL is kept, until deleteDownloadTask clears it.
		if (sharedPreferences.getInt(url, 0) == 0) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(url, (int) fileSize);
			editor.commit();
		}
	}

	protected void onDownloadTaskFinish(String url) {
		mAliveTaskMap.remove(url);
		if (mAliveTaskMap.isEmpty()) {
			unregistNetworkReceiver();
		}
	}

	public String getDownloadDir() {
		// The external files dir only gates availability; the path is a download folder beside the
		// parent of mImagePath, created on demand, or null when that dir is unavailable.
		File externalFilesDir = mContext.getExternalFilesDir(null);
		String folderPath = null;
		if (externalFilesDir != null) {
			// the download folder sits next to the image folder
			folderPath = AppActivity.mActivity.mImagePath + "/../"
					+ DOWNLOAD_DIR + "/";
			File folder = new File(folderPath);
			if (!folder.exists()) {
				folder.mkdirs();
			}
		}
		return folderPath;
	}

	public static abstract class SourceDownloadEventListener {
		public abstract void onCreate(String url);

		public abstract void onStart(String key);

		public abstract void onRefresh(String url, int progress);

		public abstract void onPause(String key);

		public abstract void onFinish(String key);

		public abstract void onError(String key, int errCode);
	}
}

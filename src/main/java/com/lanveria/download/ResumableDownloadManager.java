package com.lanveria.download;

import com.lanveria.sourcedownload.SourceDownloadManager;
import com.lanveria.sourcedownload.SourceDownloadManager.SourceDownloadEventListener;

/**
 * Downloads without a key (the expression packs). They run as SourceDownloadManager's tasks, so
 * they share its live-task map, stored sizes, download folder and statuses 0-3.
 */
public class ResumableDownloadManager {
	private static ResumableDownloadManager sInstance = null;

	public static ResumableDownloadManager getInstance() {
		if (sInstance == null) {
			sInstance = new ResumableDownloadManager();
		}
		return sInstance;
	}

	public boolean launchNewDownloadTask(String url, DownloadEventListener listener) {
		return SourceDownloadManager.getInstance().launchNewDownloadTask(url, listener, null);
	}

	public boolean pauseDownloadTask(String url) {
		return SourceDownloadManager.getInstance().pauseDownloadTask(url);
	}

	public boolean resumeDownloadTask(String url, DownloadEventListener listener) {
		return SourceDownloadManager.getInstance().resumeDownloadTask(url, listener, null);
	}

	public int queryDownloadStatus(String url) {
		return SourceDownloadManager.getInstance().queryDownloadStatus(url);
	}

	public int queryDownloadProgress(String url) {
		return SourceDownloadManager.getInstance().queryDownloadProgress(url);
	}

	public boolean deleteDownloadTask(String url) {
		return SourceDownloadManager.getInstance().deleteDownloadTask(url);
	}

	public String getDownloadDir() {
		return SourceDownloadManager.getInstance().getDownloadDir();
	}

	/**
	 * LuaEvent's form: ret is true for a step that happened, onError gives false and the code
	 * (HTTP status, or -1 when nothing was answered). The source form's events lead here.
	 */
	public static abstract class DownloadEventListener extends SourceDownloadEventListener {
		public abstract void onCreate(boolean ret);

		public abstract void onStart(boolean ret);

		public abstract void onRefresh(int percent);

		public abstract void onPause(boolean ret);

		public abstract void onFinish(boolean ret);

		public abstract void onError(boolean ret, int errCode);

		public void onCreate(String url) {
			onCreate(true);
		}

		public void onStart(String key) {
			onStart(true);
		}

		public void onRefresh(String url, int progress) {
			onRefresh(progress);
		}

		public void onPause(String key) {
			onPause(true);
		}

		public void onFinish(String key) {
			onFinish(true);
		}

		public void onError(String key, int errCode) {
			onError(false, errCode);
		}
	}
}

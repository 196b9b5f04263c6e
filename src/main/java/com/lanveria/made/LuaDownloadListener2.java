/*
 * Carries the same five resumable-download callbacks to Lua as LuaDownloadListener, using
 * identical dict names, keys and NativeEvent functions, so Lua receives the same events whichever
 * of the two classes is registered. Each override posts a Runnable to runOnLuaThread that stores
 * the url, plus progress, fileName or errorCode where present, and then calls the function, so the
 * values are set before the call. The class keeps no state.
 */
package com.lanveria.made;

import com.lanveria.download.ResumableDownloadManager;

class LuaDownloadListener2 extends ResumableDownloadManager.DownloadEventListener {

	@Override
	public void onStart(final String url) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onDownloadStart", "url", url);
				AppActivity.call_lua("NativeEvent.onDownloadStart");
			}
		});
	}

	@Override
	public void onProgressUpdate(final String url, final int progress) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onDownloadProgressUpdate", "url", url);
				// progress is forwarded as the int received, and no range is checked here.
				AppActivity.dict_set_int("onDownloadProgressUpdate", "progress", progress);
				AppActivity.call_lua("NativeEvent.onDownloadProgressUpdate");
			}
		});

	}

	@Override
	public void onPause(final String url) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onDownloadPause", "url", url);
				AppActivity.call_lua("NativeEvent.onDownloadPause");
			}
		});

	}

	@Override
	public void onFinish(final String url, final String fileName) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onDownloadFinish", "url", url);
				AppActivity.dict_set_string("onDownloadFinish", "fileName", fileName);
				AppActivity.call_lua("NativeEvent.onDownloadFinish");
			}
		});
	}

	@Override
	public void onError(final String url, final int errorCode) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onDownloadError", "url", url);
				AppActivity.dict_set_int("onDownloadError", "errorCode", errorCode);
				AppActivity.call_lua("NativeEvent.onDownloadError");
			}
		});
	}
}

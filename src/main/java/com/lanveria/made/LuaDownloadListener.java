/*
 * Relays the five callbacks of a resumable download to Lua. Each override captures its arguments
 * as final parameters and posts a Runnable through runOnLuaThread, so the dict writes and the Lua
 * call happen inside that call rather than on the caller's thread. The Runnable writes every
 * argument into a dict named after the event and only then calls the matching NativeEvent
 * function, so the values are already set when that function is invoked. The class holds no
 * fields, and the url is written for every event.
 */
package com.lanveria.made;

import com.lanveria.download.ResumableDownloadManager;

class LuaDownloadListener extends ResumableDownloadManager.DownloadEventListener {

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
				// errorCode goes to Lua as the int the download manager passed in, with no mapping
				// or check.
				AppActivity.dict_set_int("onDownloadError", "errorCode", errorCode);
				AppActivity.call_lua("NativeEvent.onDownloadError");
			}
		});
	}
}

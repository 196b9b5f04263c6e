/*
 * Carries the same five source-download callbacks to Lua as LuaSourceDownloadListener, with
 * identical dict names, keys and NativeEvent functions, so Lua receives the same events whichever
 * class is registered. Each override posts a Runnable to runOnLuaThread that stores the url, the
 * event-specific value where there is one, and the key, and only then calls the function, so those
 * values are set before it runs. The class keeps no state.
 */
package com.lanveria.made;

import com.lanveria.sourcedownload.SourceDownloadManager;

class LuaSourceDownloadListener2 extends SourceDownloadManager.SourceDownloadEventListener {

	@Override
	public void onStart(final String url, final String key) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onSourceDownloadStart", "url", url);
				AppActivity.dict_set_string("onSourceDownloadStart", "key", key);
				AppActivity.call_lua("NativeEvent.onSourceDownloadStart");
			}
		});
	}

	@Override
	public void onProgressUpdate(final String url, final int progress, final String key) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onSourceDownloadProgressUpdate", "url", url);
				AppActivity.dict_set_int("onSourceDownloadProgressUpdate", "progress", progress);
				// The key is written for every event kind, here after url and progress.
				AppActivity.dict_set_string("onSourceDownloadProgressUpdate", "key", key);
				AppActivity.call_lua("NativeEvent.onSourceDownloadProgressUpdate");
			}
		});

	}

	@Override
	public void onPause(final String url, final String key) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onSourceDownloadPause", "url", url);
				AppActivity.dict_set_string("onSourceDownloadPause", "key", key);
				AppActivity.call_lua("NativeEvent.onSourceDownloadPause");
			}
		});

	}

	@Override
	public void onFinish(final String url, final String fileName, final String key) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onSourceDownloadFinish", "url", url);
				// fileName is forwarded exactly as given, with no check here.
				AppActivity.dict_set_string("onSourceDownloadFinish", "fileName", fileName);
				AppActivity.dict_set_string("onSourceDownloadFinish", "key", key);
				AppActivity.call_lua("NativeEvent.onSourceDownloadFinish");
			}
		});
	}

	@Override
	public void onError(final String url, final int errorCode, final String key) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onSourceDownloadError", "url", url);
				// errorCode is passed through as the int received, without mapping.
				AppActivity.dict_set_int("onSourceDownloadError", "errorCode", errorCode);
				AppActivity.dict_set_string("onSourceDownloadError", "key", key);
				AppActivity.call_lua("NativeEvent.onSourceDownloadError");
			}
		});
	}
}

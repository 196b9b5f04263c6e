/*
 * Relays source-download callbacks to Lua. Each of the five overrides captures its arguments and
 * posts a Runnable through runOnLuaThread. Inside it, the url, any event-specific value, and the
 * key are written into a dict named after the event before the matching NativeEvent function is
 * called, so the values are set when that function is invoked. Unlike the plain download listener,
 * every event also carries a key string, written last. The class holds no fields.
 */
package com.lanveria.made;

import com.lanveria.sourcedownload.SourceDownloadManager;

class LuaSourceDownloadListener extends SourceDownloadManager.SourceDownloadEventListener {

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
				// key is written after progress, and all three values share the
				// onSourceDownloadProgressUpdate dict name.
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
				// fileName is passed on exactly as the manager supplied it, with no check here.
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
				// errorCode reaches Lua as the int received, with no mapping.
				AppActivity.dict_set_int("onSourceDownloadError", "errorCode", errorCode);
				AppActivity.dict_set_string("onSourceDownloadError", "key", key);
				AppActivity.call_lua("NativeEvent.onSourceDownloadError");
			}
		});
	}
}

/*
 * Relays each download callback to the Lua thread: every method packs its arguments into a
 * separate object and hands it to AppActivity.mActivity.runOnLuaThread, so Lua is reached from
 * that thread and not from whichever thread reported the event.
 */
package com.lanveria.made;

import com.lanveria.sourcedownload.SourceDownloadManager;

class LuaEvent$55 extends SourceDownloadManager.SourceDownloadEventListener {
		@Override
		public void onStart(String url, String key) {
			AppActivity.mActivity.runOnLuaThread(new LuaEvent$55$1(this, url, key));
		}

		@Override
		public void onProgressUpdate(String url, int progress, String key) {
			AppActivity.mActivity.runOnLuaThread(new LuaEvent$55$2(this, url, progress, key));
		}

		@Override
		public void onPause(String url, String key) {
			AppActivity.mActivity.runOnLuaThread(new LuaEvent$55$3(this, url, key));
		}

		@Override
		public void onFinish(String url, String fileName, String key) {
			AppActivity.mActivity.runOnLuaThread(new LuaEvent$55$4(this, url, fileName, key));
		}

		@Override
		public void onError(String url, int errorCode, String key) {
			AppActivity.mActivity.runOnLuaThread(new LuaEvent$55$5(this, url, errorCode, key));
		}

	}

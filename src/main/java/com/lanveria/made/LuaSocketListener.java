/*
 * Bridges one socket's events to Lua, tagging each with the integer handle given at construction
 * so Lua can tell which connection an event belongs to. Each reporting callback posts a Runnable
 * to the Lua thread that writes the handle and any payload into a dict named after the event, then
 * calls the matching NativeNet function.
 */
package com.lanveria.made;

import com.lanveria.net.Packet;
import com.lanveria.net.SocketBase;

class LuaSocketListener implements SocketBase.SocketListener {
	/**
	 * Fixed for the listener's life, and written first in every event this listener reports.
	 */
	private final int	handle;

	LuaSocketListener(final int handle) {
		this.handle = handle;
	}

	public void onOpen() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_int("onClientOpen", "handle", handle);
				AppActivity.call_lua("NativeNet.onClientOpen");
			}
		});
	}

	public void onClose() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_int("onClientClose", "handle", handle);
				AppActivity.call_lua("NativeNet.onClientClose");
			}
		});
	}

	/**
	 * Sent packets produce no Lua event.
	 */
	public void onSend(Packet packet) {
	}

	public void onRecv(Packet packet) {
		// The packet becomes trimmed text on the calling thread, so the Runnable captures only the
		// string.
		final String pak = packet.toString().trim();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_int("onClientRecv", "handle", handle);
				AppActivity.dict_set_string("onClientRecv", "packet", pak);
				AppActivity.call_lua("NativeNet.onClientRecv");
			}
		});
	}

	public void onConnect() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_int("onClientConnect", "handle", handle);
				AppActivity.call_lua("NativeNet.onClientConnect");
			}
		});
	}

	public void onError(final int error) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_int("onClientError", "handle", handle);
				AppActivity.dict_set_int("onClientError", "error", error);
				AppActivity.call_lua("NativeNet.onClientError");
			}
		});
	}
}

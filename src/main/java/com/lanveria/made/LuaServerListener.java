package com.lanveria.made;

import com.lanveria.net.Client;
import com.lanveria.net.Server;

/**
 * Forwards server events to Lua, each tagged with this server's handle so Lua can tell servers
 * apart.
 */
class LuaServerListener implements Server.ServerListener {
	private final int handle;

	LuaServerListener(int handle) {
		this.handle = handle;
	}

	public void onOpen() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_int("onServerOpen", "handle", handle);
				AppActivity.call_lua("NativeNet.onServerOpen");
			}
		});
	}

	public void onClose() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_int("onServerClose", "handle", handle);
				AppActivity.call_lua("NativeNet.onServerClose");
			}
		});
	}

	/**
	 * Failed connects raise no Lua event.
	 */
	public void onConnectFailed() {
	}

	/**
	 * The client gets the next handle, in place of the server's number in cookie1, and is
	 * registered before Lua hears of it, so the handle is usable inside onServerAccept.
	 */
	public void onAccept(Client client) {
		LuaEvent.mClientHandle++;
		final int client_handle = LuaEvent.mClientHandle;
		client.mCallback.cookie1 = client_handle;
		LuaEvent.mClientMap.put(client_handle, client);
		LuaEvent.SetClientListener(client, client_handle);
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_int("onServerAccept", "handle", handle);
				AppActivity.dict_set_int("onServerAccept", "client", client_handle);
				AppActivity.call_lua("NativeNet.onServerAccept");
			}
		});
	}
}

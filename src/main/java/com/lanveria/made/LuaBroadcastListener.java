/*
 * Forwards each received broadcast to Lua: the packet's text, trimmed of surrounding whitespace,
 * is stored under onRecvBroadcast, then NativeNet.onRecvBroadcast runs on the Lua thread.
 */
package com.lanveria.made;

import com.lanveria.net.Broadcast;
import com.lanveria.net.Packet;

class LuaBroadcastListener implements Broadcast.BroadcastListener {
	public void receive(Packet packet) {
		final String pak = packet.toString().trim();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onRecvBroadcast", "packet", pak);
				AppActivity.call_lua("NativeNet.onRecvBroadcast");
			}
		});
	}
}

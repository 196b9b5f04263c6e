package com.lanveria.net;

import com.lanveria.entity.common.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Announces this device's server: its port, as the text of a Packet, sent by UDP to
 * sBroadcastAddress:castPort every second until stopped. Broadcast.startRecv finds it.
 */
public class BroadCastHelper {
	private static final String TAG = "BroadCastHelper";

	/** Where announcements go; runs and tests set 127.0.0.1. */
	public static String sBroadcastAddress = "255.255.255.255";

	public interface IBroadCastListener {
		void onBroadCastArrived(String ip, int port);
	}

	private static DatagramSocket mSocket;

	public static synchronized void startBroadcast(int port, final int castPort) {
		stopBroadcast();
		final byte[] data = new Packet(String.valueOf(port)).getBytes();
		final String address = sBroadcastAddress;
		try {
			mSocket = new DatagramSocket();
			mSocket.setBroadcast(true);
		} catch (IOException e) {
			Log.e(TAG, "startBroadcast: " + e.toString());
			return;
		}
		final DatagramSocket socket = mSocket;
		Thread thread = new Thread("BroadCastHelper") {
			@Override
			public void run() {
				try {
					DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(address), castPort);
					while (!socket.isClosed()) {
						socket.send(packet);
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					Log.d(TAG, "broadcast ended: " + e.toString());
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized void stopBroadcast() {
		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
		}
	}
}

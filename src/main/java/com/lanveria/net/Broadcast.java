/*
 * A daemon thread reads each datagram on the bound port and parses its text as a port number. It
 * reports the sender's address and that port to the listener, and skips any other text.
 */
package com.lanveria.net;

import com.lanveria.entity.common.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Listens on a UDP port for the servers BroadCastHelper announces, and hands each announcement on
 * as the sender's address and the announced port, until stopRecv.
 */
public class Broadcast {
	private static final String TAG = "Broadcast";

	private static DatagramSocket mSocket;

	public static synchronized void startRecv(int port, final BroadCastHelper.IBroadCastListener listener) {
		// Closing the earlier socket ends its thread's receive, so a new call replaces the old
		// listener instead of adding one.
		stopRecv();
		try {
			mSocket = new DatagramSocket(port);
		} catch (IOException e) {
			Log.e(TAG, "startRecv " + port + ": " + e.toString());
			return;
		}
		final DatagramSocket socket = mSocket;
		Thread thread = new Thread("Broadcast " + port) {
			@Override
			public void run() {
				byte[] buf = new byte[64];
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					while (true) {
						// receive shrinks the length to the last datagram, so it is reset to use
						// the whole buffer again.
						packet.setLength(buf.length);
						socket.receive(packet);
						String text = new Packet(buf, packet.getLength()).toString();
						int serverPort;
						try {
							serverPort = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							Log.d(TAG, "not an announcement: " + text);
							continue;
						}
						listener.onBroadCastArrived(packet.getAddress().getHostAddress(), serverPort);
					}
				} catch (IOException e) {
					Log.d(TAG, "recv ended: " + e.toString());
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized void stopRecv() {
		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
		}
	}
}

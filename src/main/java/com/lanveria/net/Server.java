package com.lanveria.net;

import com.lanveria.entity.common.Log;
import com.lanveria.made.IServerListener;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * A TCP server on mPort (every address of the device). Each accepted connection becomes a Client
 * numbered in cookie1 from 1; it reports to the server's listener until its owner gives it another
 * one in onClientConnected, and is then opened.
 */
public class Server implements Runnable {
	private static final String TAG = "Server";

	/** What a server's owner hands on of its events: a client accepted, the server closed. */
	public interface ServerListener {
		void onAccept(Client client);

		void onClose();
	}

	public final int mPort;
	private IServerListener mListener;
	private ServerSocket mServerSocket;
	private int mClientCount = 0;

	public Server(int port) {
		mPort = port;
	}

	public void setServerListener(IServerListener listener) {
		mListener = listener;
	}

	/** Listens at once (a port in use gives onServerError) and accepts on a thread of its own. */
	public void open() {
		try {
			mServerSocket = new ServerSocket(mPort);
		} catch (IOException e) {
			Log.e(TAG, "open " + mPort + ": " + e.toString());
			mListener.onServerError(this, SocketBase.ERROR_OPEN);
			return;
		}
		Thread thread = new Thread(this, "Server " + mPort);
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		try {
			while (true) {
				Client client = new Client(mServerSocket.accept());
				mClientCount++;
				client.mCallback.cookie1 = mClientCount;
				client.setSocketListener(mListener);
				mListener.onClientConnected(client);
				client.open();
			}
		} catch (IOException e) {
			Log.d(TAG, "accept " + mPort + " ended: " + e.toString());
		}
		close();
		mListener.onServerClosed(this);
	}

	public void close() {
		if (mServerSocket == null) {
			return;
		}
		try {
			mServerSocket.close();
		} catch (IOException e) {
			Log.e(TAG, "close: " + e.toString());
		}
	}
}

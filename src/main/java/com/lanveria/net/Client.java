package com.lanveria.net;

import com.lanveria.made.ISocketListener;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP client: one made to connect to ip:port, or one a Server accepted. open() connects (when
 * needed) and reads on a thread of its own; the ISocketListener hears of the open (or its error)
 * and, after an open, of the close.
 */
public class Client extends SocketBase implements Runnable {
	/** What the client's owner gets back: its listener, and the id a Server gives the clients it accepts. */
	public static class Callback {
		ISocketListener listener;
		public int cookie1;
	}

	public final Callback mCallback = new Callback();
	private final String mIP;
	private final int mPort;

	public Client(String ip, int port) {
		super(new Socket());
		mIP = ip;
		mPort = port;
	}

	/** An accepted connection: ip and port are the peer's. */
	Client(Socket socket) {
		super(socket);
		mIP = socket.getInetAddress().getHostAddress();
		mPort = socket.getPort();
	}

	public String getClientIP() {
		return mIP;
	}

	public int getClientPort() {
		return mPort;
	}

	public void setSocketListener(ISocketListener listener) {
		mCallback.listener = listener;
	}

	public void open() {
		Thread thread = new Thread(this, "Client " + mIP + ":" + mPort);
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		try {
			if (!mSocket.isConnected()) {
				mSocket.connect(new InetSocketAddress(mIP, mPort));
			}
			openStream();
		} catch (Exception e) {
			close();
			mCallback.listener.onClientOpenError(this, ERROR_OPEN, e.toString());
			return;
		}
		mCallback.listener.onClientOpen(this);
		recv();
		mCallback.listener.onClientClosed(this);
	}
}

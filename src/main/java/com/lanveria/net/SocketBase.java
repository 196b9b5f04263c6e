package com.lanveria.net;

import com.lanveria.entity.common.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * A TCP socket that carries Packets, each as a 4-byte length and then its bytes. Packets read are
 * handed to the SocketListener, if one is set.
 */
public class SocketBase {
	private static final String TAG = "SocketBase";

	/** The error a socket or server reports when it cannot be opened. */
	public static final int ERROR_OPEN = 1;

	public interface SocketListener {
		void onOpen();

		void onClose();

		void onRecv(Packet packet);

		void onError(int error);
	}

	protected final Socket mSocket;
	private volatile DataOutputStream mOut;
	private volatile SocketListener mListener;

	protected SocketBase(Socket socket) {
		mSocket = socket;
	}

	public void setListener(SocketListener listener) {
		mListener = listener;
	}

	/** Takes the output of the connected socket; send works from then on. */
	protected void openStream() throws IOException {
		mOut = new DataOutputStream(mSocket.getOutputStream());
	}

	/** Reads packets until the peer or close() ends the socket. */
	protected void recv() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
			while (true) {
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				SocketListener listener = mListener;
				if (listener != null) {
					listener.onRecv(new Packet(data, data.length));
				}
			}
		} catch (IOException e) {
			Log.d(TAG, "recv ended: " + e.toString());
		}
		close();
	}

	public void send(Packet packet) {
		DataOutputStream out = mOut;
		if (out == null) {
			Log.e(TAG, "send: socket not open");
			return;
		}
		byte[] data = packet.getBytes();
		try {
			synchronized (out) {
				out.writeInt(data.length);
				out.write(data);
				out.flush();
			}
		} catch (IOException e) {
			Log.e(TAG, "send: " + e.toString());
		}
	}

	public void close() {
		try {
			mSocket.close();
		} catch (IOException e) {
			Log.e(TAG, "close: " + e.toString());
		}
	}
}

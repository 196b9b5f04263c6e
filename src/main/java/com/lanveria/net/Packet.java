package com.lanveria.net;

import java.nio.charset.Charset;

/**
 * One message of LAN play: a text. On the wire it is its UTF-8 bytes; SocketBase puts their
 * length before them, so one packet stays one message.
 */
public class Packet {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final String mText;

	public Packet(String text) {
		mText = text;
	}

	Packet(byte[] data, int length) {
		mText = new String(data, 0, length, UTF8);
	}

	byte[] getBytes() {
		return mText.getBytes(UTF8);
	}

	@Override
	public String toString() {
		return mText;
	}
}

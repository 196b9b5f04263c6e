package com.lanveria.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanveria.AppTestBase;
import com.lanveria.made.LuaEvent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.luahost.LuaHostActivity;

/**
 * LAN play started as Lua starts it, all on 127.0.0.1: the peer is the test's own socket or
 * the app's own server. Events of several sockets share the ClientEvent table, so a test reads it
 * only while one socket is busy.
 */
public class LanPlayTest extends AppTestBase {

	@Before
	public void loopbackBroadcast() {
		// Broadcasts go to loopback so the test's own receiver gets them.
		BroadCastHelper.sBroadcastAddress = "127.0.0.1";
	}

	/**
	 * Binds port 0 and closes at once to learn a port that is free at that moment.
	 */
	private static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/**
	 * Counts every logged call of that name so far in the test, so the totals only grow.
	 */
	private static int calls(String function) {
		return Collections.frequency(LuaHostActivity.getLuaCalls(), function);
	}

	private void waitCalls(final String function, final int n) {
		waitFor(() -> calls(function) >= n);
	}

	/**
	 * Gives -1 when the key is absent.
	 */
	private static int num(String table, String key) {
		return LuaHostActivity.dict_get_int(table, key, -1);
	}

	/** Lua's call: the table's values set first, then the LuaEvent method, on the Lua thread. */
	private void call(final Runnable event, final String table, final Object... keyValues) {
		lua(() -> {
			// keyValues are key/value pairs; an Integer value is stored as an int and any other
			// value is cast to String.
			for (int i = 0; i < keyValues.length; i += 2) {
				if (keyValues[i + 1] instanceof Integer) {
					LuaHostActivity.dict_set_int(table, (String) keyValues[i], (Integer) keyValues[i + 1]);
				} else {
					LuaHostActivity.dict_set_string(table, (String) keyValues[i], (String) keyValues[i + 1]);
				}
			}
			event.run();
		});
	}

	private int newServer(int port) {
		call(LuaEvent::NewServer, "NewServer", "port", port);
		// The handle is read right after the synchronous call, from the table NewServer writes.
		return num("NewServer", "handle");
	}

	@Test
	public void newServerSeesClientConnectAndClose() throws Exception {
		int port = freePort();
		int server = newServer(port);
		Socket peer = new Socket("127.0.0.1", port);
		// The client event is waited on, and the server event for the accept has already come by
		// then.
		waitCalls("NativeEvent.onClientEvent", 1);
		assertEquals(1, calls("NativeEvent.onServerEvent"));
		assertEquals(server, num("ServerEvent", "serverHandle"));
		assertEquals(1, num("ServerEvent", "result"));
		assertEquals("127.0.0.1", dict("ServerEvent", "ip"));
		assertEquals(peer.getLocalPort(), num("ServerEvent", "port"));
		// The accepted client has one handle: onServerEvent's, which all its events carry.
		waitCalls("NativeNet.onServerAccept", 1);
		int client = num("ServerEvent", "clientHandle");
		assertEquals(client, num("onServerAccept", "client"));
		assertEquals(server, num("onServerAccept", "handle"));
		assertEquals(client, num("ClientEvent", "clientHandle"));
		assertEquals(1, num("ClientEvent", "result"));

		// A clean close from the peer gives a second client event with result 1 and error 0.
		peer.close();
		waitCalls("NativeEvent.onClientEvent", 2);
		assertEquals(client, num("ClientEvent", "clientHandle"));
		assertEquals(1, num("ClientEvent", "result"));
		assertEquals(0, num("ClientEvent", "error"));
		waitCalls("NativeNet.onClientClose", 1);
		assertEquals(client, num("onClientClose", "handle"));

		// DelServer's result is written synchronously; the closing server event arrives later.
		call(LuaEvent::DelServer, "DelServer", "handle", server);
		assertEquals(1, num("DelServer", "result"));
		waitCalls("cCall:ServerEvent", 1);
		assertEquals(2, calls("NativeEvent.onServerEvent"));
		assertEquals(server, num("ServerEvent", "serverHandle"));
		assertEquals(1, num("ServerEvent", "result"));
		waitCalls("NativeNet.onServerClose", 1);
		assertEquals(server, num("onServerClose", "handle"));
	}

	@Test
	public void newClientSendsAndReceivesPacketsThenCloses() throws Exception {
		int port = freePort();
		int server = newServer(port);
		call(LuaEvent::NewClient, "NewClient", "ip", "127.0.0.1", "port", port);
		int client = num("NewClient", "handle");
		// Two opens are expected: the new client and the client the server accepted.
		waitCalls("NativeNet.onClientOpen", 2);
		int accepted = num("ServerEvent", "clientHandle");

		// One packet is one message, in UTF-8; Lua gets it trimmed under the receiving handle.
		call(LuaEvent::ClientSend, "ClientSend", "handle", client, "packet", " ping 出牌\n");
		assertEquals(1, num("ClientSend", "result"));
		waitCalls("NativeNet.onClientRecv", 1);
		assertEquals(accepted, num("onClientRecv", "handle"));
		assertEquals("ping 出牌", dict("onClientRecv", "packet"));
		// The server answers through the accepted client's handle; two sends stay two packets.
		call(LuaEvent::ClientSend, "ClientSend", "handle", accepted, "packet", "pong");
		call(LuaEvent::ClientSend, "ClientSend", "handle", accepted, "packet", "pong 2");
		// The two server sends bring the received total to three, and the last packet seen is the
		// second pong.
		waitCalls("NativeNet.onClientRecv", 3);
		assertEquals(client, num("onClientRecv", "handle"));
		assertEquals("pong 2", dict("onClientRecv", "packet"));

		call(LuaEvent::DelClient, "DelClient", "handle", client);
		assertEquals(1, num("DelClient", "result"));
		waitCalls("NativeEvent.onClientEvent", 4);
		waitCalls("NativeNet.onClientClose", 2);
		// After deletion the handle no longer sends, and ClientSend gives 0.
		call(LuaEvent::ClientSend, "ClientSend", "handle", client, "packet", "late");
		assertEquals(0, num("ClientSend", "result"));
		call(LuaEvent::DelServer, "DelServer", "handle", server);
	}

	@Test
	public void serverHandlesAndPortInUse() throws Exception {
		// With no port set in the table, NewServer writes result 0 and no handle.
		lua(LuaEvent::NewServer);
		assertEquals(0, num("NewServer", "result"));
		assertNull(dict("NewServer", "handle"));

		// A port in use: the handle is given, then onServerEvent reports result 0.
		ServerSocket taken = new ServerSocket(0);
		int server = newServer(taken.getLocalPort());
		taken.close();
		// Handles lie above 1048576 and are given out one after another, so the next server's
		// handle is this one plus one.
		assertTrue(server > 1048576);
		assertEquals(1, calls("NativeEvent.onServerEvent"));
		assertEquals(server, num("ServerEvent", "serverHandle"));
		assertEquals(0, num("ServerEvent", "result"));
		int next = newServer(freePort());
		assertEquals(server + 1, next);

		// Handle 0 writes no result; unknown handles give 0; known ones 1, once.
		call(LuaEvent::DelServer, "DelServer", "result", 7, "handle", 0);
		assertEquals(7, num("DelServer", "result"));
		call(LuaEvent::DelServer, "DelServer", "handle", next + 1);
		assertEquals(0, num("DelServer", "result"));
		call(LuaEvent::DelServer, "DelServer", "handle", server);
		assertEquals(1, num("DelServer", "result"));
		call(LuaEvent::DelServer, "DelServer", "handle", server);
		assertEquals(0, num("DelServer", "result"));
		call(LuaEvent::DelServer, "DelServer", "handle", next);
		assertEquals(1, num("DelServer", "result"));
	}

	@Test
	public void clientHandlesAndRefusedConnect() throws Exception {
		// Nothing listens on the freed port, so the connect fails with ERROR_OPEN.
		call(LuaEvent::NewClient, "NewClient", "ip", "127.0.0.1", "port", freePort());
		int client = num("NewClient", "handle");
		assertTrue(client > 1048576);
		waitCalls("NativeEvent.onClientEvent", 1);
		assertEquals(client, num("ClientEvent", "clientHandle"));
		assertEquals(0, num("ClientEvent", "result"));
		assertEquals(SocketBase.ERROR_OPEN, num("ClientEvent", "error"));
		assertEquals("127.0.0.1", dict("ClientEvent", "ip"));
		waitCalls("NativeNet.onClientError", 1);
		assertEquals(client, num("onClientError", "handle"));
		assertEquals(SocketBase.ERROR_OPEN, num("onClientError", "error"));

		call(LuaEvent::ClientSend, "ClientSend", "handle", 0, "packet", "x");
		assertEquals(0, num("ClientSend", "result"));
		call(LuaEvent::DelClient, "DelClient", "handle", 0);
		assertEquals(0, num("DelClient", "result"));
		// Deleting a client whose open failed still returns 1 once, and 0 the second time.
		call(LuaEvent::DelClient, "DelClient", "handle", client);
		assertEquals(1, num("DelClient", "result"));
		call(LuaEvent::DelClient, "DelClient", "handle", client);
		assertEquals(0, num("DelClient", "result"));
	}

	@Test
	public void broadcastIsFoundWithHostAndPort() throws Exception {
		DatagramSocket free = new DatagramSocket(0);
		int castPort = free.getLocalPort();
		free.close();
		call(LuaEvent::StartRecvBroadcast, "StartRecvBroadcast", "port", castPort);
		// A datagram that is no announcement is passed over.
		DatagramSocket other = new DatagramSocket();
		other.send(new DatagramPacket(new byte[] { 'h', 'i' }, 2, InetAddress.getByName("127.0.0.1"), castPort));
		other.close();
		// 5678 is the port announced in the broadcast; cast_port is where the receiver listens.
		call(LuaEvent::StartBroadcast, "StartBroadcast", "port", 5678, "cast_port", castPort);
		waitCall("NativeEvent.onBroadCastArrived");
		assertEquals("127.0.0.1", dict("BroadCastArrived", "host"));
		assertEquals(5678, num("BroadCastArrived", "port"));

		lua(LuaEvent::StopBroadcast);
		lua(LuaEvent::StopRecvBroadcast);
		// The port is given back (the JVM frees it once the receiving thread has left).
		waitFor(() -> {
			try {
				new DatagramSocket(castPort).close();
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}
}

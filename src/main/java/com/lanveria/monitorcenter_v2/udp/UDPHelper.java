/*
 * Keeps a UDP session with one host on its own thread. run opens a socket with a 10-second receive
 * timeout, picks a session id and calls mutual, which sends an 18-byte create packet and then
 * loops on receiveData. A timeout or a reply carrying another session id makes receiveData send
 * the create packet again. A sync packet (type 3) is answered with a type 4 reply carrying the
 * previous cycle's packet count. One UDPEntity status report is saved per process: connected on a
 * reply while sendCount is below 60, or not connected once 32 sends have gone without one,
 * whichever happens first.
 */
package com.lanveria.monitorcenter_v2.udp;

import com.lanveria.monitorcenter_v2.entity.UDPEntity;
import com.lanveria.monitorcenter_v2.excutor.DataReportUtils;
import com.lanveria.monitorcenter_v2.util.BDebugUtil;
import com.lanveria.monitorcenter_v2.util.BUtility;
import com.lanveria.monitorcenter_v2.util.Constants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Random;

public class UDPHelper extends Thread {
	public static final String TAG = "UDPHelper";
	private DatagramSocket socket;
	private DatagramPacket packet;
	/**
	 * Cycle id of the latest sync packet; 0 means none has arrived yet.
	 */
	public int CycleId = 0;
	private String host = "192.168.103.22";
	private int port = 10087;
	private int bpid = 4006;
	/**
	 * Static, so each run of any instance replaces the id checked by all of them.
	 */
	private static int sessionId;
	/**
	 * Receive timeout in milliseconds; receiveData raises it to 600000 once any reply arrives.
	 */
	public int TimeOut = 10000;
	private long startTime = 0;
	public static short total = 0;
	/**
	 * Previous cycle's sync count, sent back in every reply; stays -1, encoded as bytes 0xFF 0xFF,
	 * until the cycle id first changes.
	 */
	public static short count = -1;
	/**
	 * Create packets sent so far; it drives the one-time status report.
	 */
	private static int sendCount = 0;
	private static boolean firstReport = true;
	/** 创建实例时发送的 sessionId */
	private byte[] sessionIdBytes = new byte[4];

	public int getBpid() {
		return bpid;
	}

	public int getPort() {
		return port;
	}

	public String getUrl() {
		return host;
	}

	/**
	 * A receive timeout or a session mismatch in receiveData registers again and returns to this
	 * loop, which ends once a failed send has closed the socket.
	 */
	protected void mutual() {
		sendCreateData();
		while (!socket.isClosed()) {
			receiveData();
		}
	}

	protected void receiveData() {
		byte[] receiveBuffer = new byte[18];
		DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
		try {
			socket.receive(receivePacket);
		} catch (IOException e2) {
			BDebugUtil.debug(TAG, "接收数据包超时，重新发送心跳包");
			sendCreateData();
			return;
		}
		// Arrival time, used below to pace the reply.
		long st = System.currentTimeMillis();

		byte[] data = receivePacket.getData();
		try {
			// The first reply before 60 sends reports isConnect 1; firstReport then blocks every
			// later report.
			if (firstReport && sendCount < 60) {
				UDPEntity entity = new UDPEntity();
				entity.setUdpId(Constants.udpId);
				entity.setStartTime(startTime);
				entity.setIsConnect(1);
				entity.setUdpDeviceName(BUtility.getDeviceName());
				DataReportUtils.saveMonReport(entity);
				firstReport = false;
			}
			socket.setSoTimeout(600000);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		// The session id sits in bytes 9 to 12, most significant first.
		byte[] sessionCodes = { data[9], data[10], data[11], data[12] };
		int curSessionId = toN(sessionCodes);
		if (curSessionId != sessionId) {
			sendCreateData();
			return;
		}

		BDebugUtil.debug(TAG, "返回的标识符为：" + data[2]);

		// 收到心跳包 发送统计信息后，发送心跳包
		try {
			// 同步包
			if (3 == data[2]) {
				data[2] = 4;
				byte[] curCycleCode = new byte[4];
				System.arraycopy(data, 3, curCycleCode, 0, curCycleCode.length);
				int curCycleId = toN(curCycleCode);
				BDebugUtil.debug(TAG, "当前的周期Id为：" + curCycleId);
				// Example: sync packets with cycle ids 7, 7, 8 leave CycleId 7 and total 1, then
				// total 2, then CycleId 8, count 2 and total 1.
				if (CycleId == 0) {
					CycleId = curCycleId;
					total++;
				} else if (CycleId == curCycleId) {
					total++;
				} else {
					CycleId = curCycleId;
					count = total;
					// 处于同步包位置，total初始化为1
					total = 1;
				}

				// 发送数据包总数
				byte[] totalByte = shortToByte(count);
				// Reply layout: type 4 at byte 2, count at bytes 9 and 10, this session's id at
				// bytes 11 to 14.
				System.arraycopy(totalByte, 0, data, 9, 2);
				System.arraycopy(sessionIdBytes, 0, data, 11, sessionIdBytes.length);

				// Reuses the packet built by sendCreateData, so the reply goes to host and port.
				packet.setData(data);
				long cd = System.currentTimeMillis() - st;
				// Pads the reply so it leaves about 500 ms after the packet arrived, or at once
				// when handling took longer.
				Thread.sleep(Math.max(0, 500 - cd));
				socket.send(packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			// Stored in seconds, not milliseconds, and sent in both status reports.
			startTime = System.currentTimeMillis() / 1000;
			socket = new DatagramSocket();
			socket.setSoTimeout(TimeOut);
			// nextInt(999999) + 1 gives 1 to 999999, so the id is never 0.
			sessionId = new Random().nextInt(999999) + 1;
			mutual();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Packet layout: bytes 0 to 2 a fixed marker with type 1, bytes 3 to 6 bpid, byte 7 network
	 * type (1 for 2G, 2 for 3G, 3 for wifi, otherwise 0), bytes 8 to 11 the session id, and zeros
	 * after that.
	 */
	protected void sendCreateData() {
		try {
			byte[] sendBuffer = new byte[18];

			InetAddress ipa = InetAddress.getByName(host);
			// 报文标识符
			byte[] sign = new byte[3];
			// 网络类型
			byte[] netType = new byte[1];
			// 应用Id
			byte[] bpidByte = toLH(bpid);
			// 会话Id
			sessionIdBytes = toLH(sessionId);

			sign[0] = 0x42;
			sign[1] = 0x59;
			sign[2] = 1;
			if (Constants.netType.equalsIgnoreCase("2G")) {
				netType[0] = 1;
			} else if (Constants.netType.equalsIgnoreCase("3G")) {
				netType[0] = 2;
			} else if (Constants.netType.equalsIgnoreCase("wifi")) {
				netType[0] = 3;
			}

			BDebugUtil.debug(TAG, "网络类型为：" + netType[0]);

			System.arraycopy(sign, 0, sendBuffer, 0, sign.length);
			System.arraycopy(bpidByte, 0, sendBuffer, 3, bpidByte.length);
			System.arraycopy(netType, 0, sendBuffer, 7, netType.length);
			System.arraycopy(sessionIdBytes, 0, sendBuffer, 8, sessionIdBytes.length);

			packet = new DatagramPacket(sendBuffer, sendBuffer.length, ipa, port);
			socket.send(packet);
			sendCount++;
			// After 32 sends with no reply saved yet, reports isConnect 2 once.
			if (firstReport && sendCount > 31) {
				UDPEntity entity = new UDPEntity();
				entity.setUdpId(Constants.udpId);
				entity.setStartTime(startTime);
				entity.setIsConnect(2);
				entity.setUdpDeviceName(BUtility.getDeviceName());
				DataReportUtils.saveMonReport(entity);
				firstReport = false;
			}
		} catch (SocketException e) {
			// Closing the socket is what ends mutual's loop; other failures, such as an unknown
			// host, are only printed and the loop carries on.
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setBpid(int bpid) {
		this.bpid = bpid;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUrl(String url) {
		this.host = url;
	}

	/**
	 * Two bytes, most significant first: 300 gives {0x01, 0x2C}, and -1 gives {0xFF, 0xFF}.
	 */
	protected byte[] shortToByte(short s) {
		return new byte[] { (byte) (s >> 8), (byte) s };
	}

	/**
	 * Four bytes, most significant first: 4006 (0x0FA6) gives {0, 0, 0x0F, 0xA6}.
	 */
	protected byte[] toLH(int value) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) ((value & 0xff000000) >> 24);
		bytes[1] = (byte) ((value & 0x00ff0000) >> 16);
		bytes[2] = (byte) ((value & 0x0000ff00) >> 8);
		bytes[3] = (byte) (value & 0x000000ff);
		return bytes;
	}

	protected int toN(byte[] data) {
		// Each mask undoes Java's sign extension, so {0, 0, 0x0F, 0xA6} gives 4006 rather than a
		// negative value.
		return (data[0] << 24) & 0xff000000 | (data[1] << 16) & 0x00ff0000 | (data[2] << 8) & 0x0000ff00
				| (data[3] << 0) & 0x000000ff;
	}
}

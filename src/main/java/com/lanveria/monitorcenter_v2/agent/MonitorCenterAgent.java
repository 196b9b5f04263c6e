/*
 * Static entry point the app calls to feed monitoring reports. It stores identity and app key in
 * Constants, times app start, counts socket protocol messages and socket delay, samples per-scene
 * traffic and memory, and starts UDP monitors. State lives in the static maps here and in
 * Constants, so calls come in pairs: appStartBegin before appStartEnd, lookupSocketDelayBegin
 * before lookupSocketDelayEnd with the same action type, and lookupTrafficStatsBegin before
 * lookupTrafficStatsEnd for the same scene. Each finished measurement becomes an entity handed to
 * DataReportUtils.saveMonReport.
 */
package com.lanveria.monitorcenter_v2.agent;

import android.content.Context;
import android.net.TrafficStats;
import android.text.TextUtils;

import com.lanveria.monitorcenter_v2.entity.AppSceneType;
import com.lanveria.monitorcenter_v2.entity.BasicData;
import com.lanveria.monitorcenter_v2.entity.DataType;
import com.lanveria.monitorcenter_v2.entity.DeviceData;
import com.lanveria.monitorcenter_v2.entity.ErrorData;
import com.lanveria.monitorcenter_v2.entity.FlowTrafficData;
import com.lanveria.monitorcenter_v2.entity.SocketDelayEntity;
import com.lanveria.monitorcenter_v2.entity.SocketProtocolEntity;
import com.lanveria.monitorcenter_v2.exception.CrashHandler;
import com.lanveria.monitorcenter_v2.excutor.DataReportUtils;
import com.lanveria.monitorcenter_v2.udp.UDPHelper;
import com.lanveria.monitorcenter_v2.util.BDebugUtil;
import com.lanveria.monitorcenter_v2.util.BUtility;
import com.lanveria.monitorcenter_v2.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

public class MonitorCenterAgent {
	public static final String TAG = "MonitorCenterAgent";

	
	/**
     * 存放应用场景的内存统计数量
     */
    static HashMap sceneMemoryCounts = new HashMap();
    
    /**
     * AppSceneType-应用场景TypeName与上次统计时间
     */
    private static HashMap lastMemoryMonitorTimes = new HashMap();
    
    // android.net.trafficstats 统计
    private static HashMap trafficStatsBegin = new HashMap();
    
    
	/**
	 * Only one socket delay is tracked at a time: a new begin overwrites both this time and
	 * Constants.socketActionType.
	 */
	private static long socketDelayBeginTime;
	/**
	 * Maps each protocol name to the Integer count of sent messages. lookupSocketProtocolEnd
	 * flushes and clears it.
	 */
	private static HashMap socketSendCounts = new HashMap();
	/**
	 * Received-message counterpart of socketSendCounts, with the same protocol-name-to-Integer
	 * layout.
	 */
	private static HashMap socketReceiveCounts = new HashMap();

	static {
		new HashMap();
	}
	

	/**
	 * Only stores the user id and MAC address in Constants for later reports; nothing is sent
	 * here.
	 */
	public static void UpBasicData(String uid, String macAddress) {
		Constants.uID = uid;
		Constants.macAddress = macAddress;
	}
	
	/**
	 * Reports a free-form error as an ErrorData with code "4", message type_msg and empty request
	 * ids.
	 */
	public static void UpTypeFiledsError(String type, String msg) {
		try {
			ErrorData errorData = new ErrorData("",type + "_" + msg, "4");
			DataReportUtils.saveMonReport(errorData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 采集设备基础信息并上报
	 */
	static void initBasicData(Context context) {
		// Reads the network type, then builds and saves a DEVICE report with Android version,
		// device id, app key, device name, screen and memory info. Afterwards it writes "false" to
		// the "baseData" config entry. init runs this through InitBasicDataTask.
		try {
			BDebugUtil.debug(TAG, "initBasicData");
			Constants.netType = BUtility.getNetworkType(context);
			Constants.getMonConfig(context, "baseData");
			DeviceData deviceData = new DeviceData(DataType.DEVICE.name());
			deviceData.setAndroidVersion(BUtility.getAndroidVersion(context));
			deviceData.setDeviceId(Constants.deviceId);
			deviceData.setAppKey(Constants.appKey);
			deviceData.setDeviceName(BUtility.getDeviceName());
			deviceData.setPixelInfo(BUtility.getPhonePixelInfo(context));
			deviceData.setAppMemory(BUtility.getMobileMemory(context));
			DataReportUtils.saveMonReport(deviceData);
			Constants.editMonConfig(context, "baseData", "false");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the app-start timer and sets S_REPORT so that appStartEnd will report. It also stores
	 * the app key, the files directory path and, only if still empty, the device id.
	 */
	public static void appStartBegin(Context context, String appKey) {
		BDebugUtil.debug(TAG, "应用开启");
		try {
			Constants.appKey = appKey;
			if (TextUtils.isEmpty(Constants.deviceId)) {
				Constants.deviceId = BUtility.getUniqueDeviceId(context);
			}
			Constants.appKey = appKey;
			Constants.absolutePath = context.getFilesDir().getAbsolutePath();
			Constants.appStartTimer.reset();
			Constants.appStartTimer.start();
			Constants.S_REPORT = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void appStartEnd() {
		BDebugUtil.debug(TAG, "应用开启完毕");
		try {
			// Only the first call after appStartBegin reports, because S_REPORT is cleared once
			// the START record is saved. Repeated calls, or a call without a begin, do nothing.
			if (Constants.S_REPORT) {
				Constants.appStartTimer.stop();
				BasicData basicData = new BasicData(DataType.START.name());
				basicData.setDeviceId(Constants.deviceId);
				basicData.setAppKey(Constants.appKey);
				basicData.setCostTime(Constants.appStartTimer.getDuration());
				DataReportUtils.saveMonReport(basicData);
				Constants.S_REPORT = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Installs the crash handler and fills deviceId and versionName only when they are empty. It
	 * then stores the app key and files path and hands InitBasicDataTask to
	 * DataReportUtils.runTask.
	 */
	public static void init(Context context, String appKey) {
		BDebugUtil.debug(TAG, "init");
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(context);
		if (TextUtils.isEmpty(Constants.deviceId)) {
			Constants.deviceId = BUtility.getUniqueDeviceId(context);
		}
		if (TextUtils.isEmpty(Constants.versionName)) {
			Constants.versionName = BUtility.requireAppVersion(context);
		}

		try {
			Constants.appKey = appKey;
			Constants.absolutePath = context.getFilesDir().getAbsolutePath();
			DataReportUtils.runTask(new InitBasicDataTask(appKey, context));
		} catch (Exception e) {
			BDebugUtil.error(TAG, "init error", e);
		}
	}


	/**
	 * Reports an exception raised by the monitoring code itself as an ErrorData with code "3".
	 */
	public static void lookingUpError(Exception e) {
		try {
			ErrorData errorData = new ErrorData("",BDebugUtil.getErrorMsg(e), "3");
			DataReportUtils.saveMonReport(errorData);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * ================================Socket相关统计===============================*
	 */
	public static void lookupSocketDelayBegin(String socketActionType) {
		// Starts a socket delay measurement in wall-clock milliseconds for the given action type.
		socketDelayBeginTime = System.currentTimeMillis();
		Constants.socketActionType = socketActionType;
	}

	public static void lookupSocketDelayEnd(String socketActionType) {
		try {
			// A report is made only when the action type matches the latest begin, ignoring case.
			// For example, begin("LOGIN") at 1000 ms and end("login") at 1350 ms saves a delay of
			// 350. A mismatch is dropped silently, and a null argument throws inside the try and
			// is printed.
			if (socketActionType.equalsIgnoreCase(Constants.socketActionType)) {
				long socketDelayEndTime = System.currentTimeMillis();
				long delayTime = socketDelayEndTime - socketDelayBeginTime;

				SocketDelayEntity saEntity = new SocketDelayEntity();
				saEntity.setActionType(Constants.socketActionType);
				saEntity.setDelayTime(delayTime);
				DataReportUtils.saveMonReport(saEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void lookupSocketProtocolEnd() {
		// Flushes both counters as one SocketProtocolEntity per protocol, with category 1 for sent
		// and 2 for received. It then clears both maps, so the next period starts from zero.
		// overTime is set in whole seconds.
		Constants.overTime = System.currentTimeMillis() / 1000;

		Iterator sendItr = socketSendCounts.entrySet().iterator();
		Iterator receiveItr = socketReceiveCounts.entrySet().iterator();

		while (sendItr.hasNext()) {
			Map.Entry sendMap = (Map.Entry) sendItr.next();
			SocketProtocolEntity saEntity = new SocketProtocolEntity();
			saEntity.setCategory(1);
			saEntity.setSocketProtocol(sendMap.getKey().toString());
			saEntity.setSocketCount((Integer) sendMap.getValue());
			BDebugUtil.debug(TAG, "<---sendMap--->saEntity" + saEntity);
			DataReportUtils.saveMonReport(saEntity);
		}

		while (receiveItr.hasNext()) {
			Map.Entry receiveMap = (Map.Entry) receiveItr.next();
			SocketProtocolEntity saEntity = new SocketProtocolEntity();
			saEntity.setCategory(2);
			saEntity.setSocketProtocol(receiveMap.getKey().toString());
			saEntity.setSocketCount((Integer) receiveMap.getValue());
			BDebugUtil.debug(TAG, "<---receiveMap--->saEntity" + saEntity);
			DataReportUtils.saveMonReport(saEntity);
		}

		socketSendCounts.clear();
		socketReceiveCounts.clear();
	}

	public static void lookupSocketProtocolReceive(String socketProtocol) {

		// The first message for a protocol stores 1, and each later one adds one. For example,
		// three receives of "chat" leave 3 until lookupSocketProtocolEnd flushes it.
		if (!socketReceiveCounts.containsKey(socketProtocol)) {
			socketReceiveCounts.put(socketProtocol, 1);
		} else {
			int socketReceiveCount = (Integer) socketReceiveCounts
					.get(socketProtocol);
			socketReceiveCount += 1;
			socketReceiveCounts.put(socketProtocol, socketReceiveCount);
		}
		BDebugUtil.debug(TAG, "<----->receiveMap：" + socketReceiveCounts);
	}

	public static void lookupSocketProtocolSend(String socketProtocol) {
		// Same counting as lookupSocketProtocolReceive, applied to sent messages.
		if (!socketSendCounts.containsKey(socketProtocol)) {
			socketSendCounts.put(socketProtocol, 1);
		} else {
			int socketSendCount = (Integer) socketSendCounts.get(socketProtocol);
			socketSendCount += 1;
			socketSendCounts.put(socketProtocol, socketSendCount);
		}
		BDebugUtil.debug(TAG, "<----->sendMap：" + socketSendCounts);
	}
	

	/**
	 * 应用场景流量统计开始
	 */
	public static void lookupTrafficStatsBegin(Context context,
			AppSceneType sceneType) {
		// Snapshots the app UID's received and sent byte counters, plus a start time in seconds,
		// under the scene name. Calling begin again for the same scene replaces the earlier
		// snapshot.
		try {
			// 当前应用的id
			int applicationID = context.getApplicationInfo().uid;
			// 应用自启动开始所(接收、发出)的数据量
			long receiveBytes = TrafficStats.getUidRxBytes(applicationID);
			long sendBytes = TrafficStats.getUidTxBytes(applicationID);

			HashMap trafficStatsMap = new HashMap();
			// The long values are autoboxed as Long, and lookupTrafficStatsEnd relies on that when
			// it casts them back.
			trafficStatsMap.put("totalTraffic", (receiveBytes + sendBytes));
			trafficStatsMap.put("send", sendBytes);
			trafficStatsMap.put("receive", receiveBytes);
			trafficStatsMap.put("beginTime", System.currentTimeMillis() / 1000);
			trafficStatsBegin.put(sceneType.name(), trafficStatsMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 应用场景流量统计结束
	 */
	public static void lookupTrafficStatsEnd(Context context,
			AppSceneType sceneType) {
		try {
			// If the scene has no snapshot, nothing is reported.
			if (trafficStatsBegin.containsKey(sceneType.name())) {

				int applicationID = context.getApplicationInfo().uid;
				long endReceiveBytes = TrafficStats.getUidRxBytes(applicationID);
				long endSendBytes = TrafficStats.getUidTxBytes(applicationID);
				long endTotalTraffic = endReceiveBytes + endSendBytes;
				long endTime = System.currentTimeMillis() / 1000;

				Map trafficStatsMap = (HashMap) trafficStatsBegin
						.get(sceneType.name());

				long beginReceiveBytes = (Long) trafficStatsMap.get("receive");
				long beginSendBytes = (Long) trafficStatsMap.get("send");
				long beginTotalTraffic = (Long) trafficStatsMap
						.get("totalTraffic");

				long beginTime = (Long) trafficStatsMap.get("beginTime");

				// TrafficStats returns UNSUPPORTED (-1) when per-UID counters are unavailable. In
				// that case no report is made and the snapshot is kept.
				if (endReceiveBytes < 0 || endSendBytes < 0) {
					return;
				}

				// Everything is computed as end minus begin. For example, a begin of 1000 sent and
				// 5000 received at 100 s, and an end of 1500 and 8000 at 130 s, give a cost of 30,
				// send 500, receive 3000 and total 3500.
				FlowTrafficData saEntity = new FlowTrafficData();
				saEntity.setCostTime(endTime - beginTime); // 时间差
				// 应用自启动(结束 - 开始)的发出的数据量
				saEntity.setSendTrafficStats((endSendBytes - beginSendBytes));
				// 应用自启动(结束 - 开始)的接收的数据量
				saEntity.setReceiveTrafficStats((endReceiveBytes - beginReceiveBytes));
				saEntity.setTotalTrafficStats(endTotalTraffic - beginTotalTraffic);
				saEntity.setNetType(Constants.netType);
				saEntity.setSceneType(sceneType.name());
				DataReportUtils.saveMonReport(saEntity);

				// 处理完一次之后,移除信息
				trafficStatsBegin.remove(sceneType.name());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 应用场景内存统计
	 */
	public static void monAppMemory(Context context, AppSceneType sceneType) {
		try {
			// Starts sampling memory for a scene on a new Timer, first after 500 ms and then every
			// 500 ms. A second call for the same scene within 5000 ms of the last accepted start
			// is ignored. For example, starts at 10000 and 13000 ms skip the second, but a start
			// at 16000 runs, because skipped calls do not move the stored time.
			long startTime = System.currentTimeMillis();
			// 开始初始内存使用情况
			int start_begin = Integer.parseInt(BUtility.getMobileMemory(context));

			if (lastMemoryMonitorTimes.get(sceneType.name()) != null) {
				long lastStartTime = (Long) lastMemoryMonitorTimes
						.get(sceneType.name());// 上次启动置放中

				// 如果还在执行中的,就不再执行
				if (0 < (startTime - lastStartTime)
						&& (startTime - lastStartTime) < 5000L) {
					return;
				}

			}

			// 更新当前场景
			lastMemoryMonitorTimes.put(sceneType.name(), startTime);
			// 重置次数
			sceneMemoryCounts.put(sceneType.name(), 0);

			// 放在内存中
			ArrayList memoryList = new ArrayList();
			// Each accepted call creates its own Timer, and this method keeps no reference to it.
			Timer timer = new Timer();
			MemoryMonitorTask task = new MemoryMonitorTask(sceneType,
					context, memoryList, start_begin);
			timer.schedule(task, 500L, // delay
					500L); // period
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 根据UDP任务配置的主机地址、端口与AppKey分别启动监控
	public static void startUDPMonitor() {
		// Runs only when udpSwitch is "1" and udpTask has entries. Each key is a port number in
		// text form and each value is the address given to UDPHelper.setUrl. Every entry gets its
		// own UDPHelper, started with the app key parsed as an int.
		try {
			BDebugUtil.debug(TAG, "启动UDP监控");
			if(Constants.udpSwitch.equalsIgnoreCase("1") && Constants.udpTask != null && Constants.udpTask.size() > 0){
				HashMap udpMap = Constants.udpTask;
				Set keys = udpMap.keySet();
				
				Iterator keySets = keys.iterator();
				
				while (keySets.hasNext()) {
					String key = (String) keySets.next();
					// A non-numeric port key or app key throws NumberFormatException. It is caught
					// below, and no further entries are started.
					int port = Integer.parseInt(key);
					String url = (String) udpMap.get(key);
					UDPHelper udp = new UDPHelper();
					udp.setUrl(url);
					udp.setPort(port);
					udp.setBpid(Integer.parseInt(Constants.appKey));
					udp.start();
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

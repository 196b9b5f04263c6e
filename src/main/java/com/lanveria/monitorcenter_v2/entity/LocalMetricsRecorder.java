/*
 * Holds the timers and the BasicMetrics for an HTTP request and turns them into a report. Five
 * NanoSecondTimer objects and one BasicMetrics are made in init. Callers start and stop the
 * timers, and WResponseHandler stops the request timer. captureMetrics then copies their
 * durations, together with ids from Constants, into the shared BasicMetrics. reset clears the
 * timers and metrics so the same recorder can serve another request, while requestIds, curl and
 * the three flags survive a reset.
 */
package com.lanveria.monitorcenter_v2.entity;

import com.lanveria.monitorcenter_v2.util.Constants;

public class LocalMetricsRecorder implements MetricsRecorder {

	private static LocalMetricsRecorder instance = null;

	protected Timer requestTimer = null;
	protected Timer waitTimer = null;
	protected Timer responseTimer = null;
	protected Timer allTimer = null;
	protected Timer DNSTimer = null;

	protected BasicMetrics basicMetrics;
	/**
	 * http请求连接的url
	 */
	protected String curl = "";

	/**
	 * Sent with each ErrorData and copied into monitorID on capture; it starts empty.
	 */
	protected String requestIds = "";

	protected boolean isFirst = true;
	protected boolean repFirst = true;
	
	// 数据首次保存
	protected boolean dataSaveFirst = true;

	public LocalMetricsRecorder() {
		super();
		init();
	}

	/**
	 * Created lazily on the first call and returned on later ones; the public constructor can
	 * still make separate recorders.
	 */
	public static LocalMetricsRecorder getMetricsRecorder() {
		if (instance == null) {
			instance = new LocalMetricsRecorder();
		}
		return instance;
	}

	/**
	 * Returns the same BasicMetrics object each time, so a caller keeping it sees it change on the
	 * next capture or reset. A timer that is still running reports 0 ms.
	 */
	public BasicMetrics captureMetrics() {
		basicMetrics.setDataType(DataType.HTTP.name());
		basicMetrics.setRequestTime(requestTimer.getDuration());
		basicMetrics.setResponseTime(responseTimer.getDuration());
		basicMetrics.setWaitTimer(waitTimer.getDuration());
		basicMetrics.setAllTime(allTimer.getDuration());

        basicMetrics.setMonitorID(requestIds);
        basicMetrics.setDeviceId(Constants.deviceId);
        basicMetrics.setAppKey(Constants.appKey);
        basicMetrics.setNetType(Constants.netType);
		basicMetrics.setMonitorTime(System.currentTimeMillis() / 1000);

		return basicMetrics;
	}

	public Timer getAllTimer() {
		return allTimer;
	}

	public BasicMetrics getBasicMetrics() {
		return basicMetrics;
	}

	public String getCurl() {
		return curl;
	}

	public Timer getDNSTimer() {
		return DNSTimer;
	}

	public String getRequestIds() {
		return requestIds;
	}

	public Timer getRequestTimer() {
		return requestTimer;
	}

	public Timer getResponseTimer() {
		return responseTimer;
	}

	public Timer getWaitTimer() {
		return waitTimer;
	}

	/**
	 * Run by the constructor, so the timers and metrics are never null right after construction.
	 */
	protected void init() {
		requestTimer = new NanoSecondTimer();
		waitTimer = new NanoSecondTimer();
		responseTimer = new NanoSecondTimer();
		allTimer = new NanoSecondTimer();
		DNSTimer = new NanoSecondTimer();
		basicMetrics = new BasicMetrics();
	}

	public boolean isDataSaveFirst() {
		return dataSaveFirst;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public boolean isRepFirst() {
		return repFirst;
	}

	public void reset() {
		requestTimer.reset();
		waitTimer.reset();
		responseTimer.reset();
		allTimer.reset();
		basicMetrics.clear();
		DNSTimer.reset();
	}

	public void setAllTimer(Timer allTimer) {
		this.allTimer = allTimer;
	}

	public void setCurl(String curl) {
		this.curl = curl;
	}

	public void setDNSTimer(Timer dNSTimer) {
		DNSTimer = dNSTimer;
	}

	public void setDataSaveFirst(boolean dataSaveFirst) {
		this.dataSaveFirst = dataSaveFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public void setRepFirst(boolean repFirst) {
		this.repFirst = repFirst;
	}

	public void setRequestIds(String requestId) {
		requestIds = requestId;
	}

	public void setResponseTimer(Timer responseTimer) {
		this.responseTimer = responseTimer;
	}
}

/*
 * One HTTP measurement: durations in milliseconds, the reply status code as text, the monitor ID
 * and a net type. LocalMetricsRecorder fills it in captureMetrics and empties it through clear on
 * reset, so a recorder reuses one instance across requests. The net type getter and setter are
 * overridden to use netType2, so BasicData's own net type field stays at its empty default.
 */
package com.lanveria.monitorcenter_v2.entity;

public class BasicMetrics extends BasicData {
	
	private String netType2 = "";	// 移动网络，2g、3g、4g和wifi
	
	/**
	 * @Fields monitorID : 用于识别同一请求生命周期产生的http代理，socket的数据
	 */
	private String monitorID = "";
	
	/**
	 * @Fields repCode : http有效，服务器返回结果的状态码
	 */
	private String repCode;
	
	/**
	 * @Fields requestTime : 单位毫秒，data发送到服务器端耗时，包括等待、连接建立
	 */
	private long requestTime;	
	
	/**
	 * waitTimer : 单位毫秒，请求发出时开始统计，连接返回时停止统计
	 */
	private long waitTimer;
	
	/**
	 * @Fields allTime : 单位毫秒，请求生命总线程中，从创建对象到返回数据结束
	 */
	private long allTime;
	
	/**
	 * @Fields responseTime : 单位毫秒，服务器端最简单响应耗时（socket时一般为发送数据后到接收到第一次回包时间，http请求时一般为返回数据的常规返回值）
	 */
	private long responseTime;
	
	/**
	 * @Fields dnsTime : 单位毫秒，dns解析耗时
	 */
	private long dnsTime;

	/**
	 * Zeroes the timings and blanks the ids, code, type and time, but keeps appKey, deviceId,
	 * costTime and dataPath from BasicData. captureMetrics later sets the type, time, ids and net
	 * type again.
	 */
	public void clear() {
		super.setMonitorTime(0);
		super.setDataType("");
		this.requestTime = 0;
		this.responseTime = 0;
		this.waitTimer = 0;
		this.allTime = 0;
		// After a clear, repCode is the empty string, whereas a new object holds null here until a
		// status is recorded.
		this.repCode = "";
		this.monitorID = "";
		this.netType2 = "";
		this.dnsTime = 0;
	}
	
	public long getAllTime() {
		return allTime;
	}
	

	public long getDnsTime() {
		return dnsTime;
	}

	public String getMonitorID() {
		return monitorID;
	}

	@Override
	public String getNetType() {
		return netType2;
	}

	public String getRepCode() {
		return repCode;
	}

	public long getRequestTime() {
		return requestTime;
	}

	public long getResponseTime() {
		return responseTime;
	}

	public long getWaitTimer() {
		return waitTimer;
	}

	public void setAllTime(long allTime) {
		this.allTime = allTime;
	}

	public void setDnsTime(long dnsTime) {
		this.dnsTime = dnsTime;
	}

	public void setMonitorID(String monitorID) {
		this.monitorID = monitorID;
	}

	@Override
	public void setNetType(String netType) {
		this.netType2 = netType;
	}

	public void setRepCode(String repCode) {
		this.repCode = repCode;
	}

	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}

	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}

	public void setWaitTimer(long waitTimer) {
		this.waitTimer = waitTimer;
	}

    @Override
    public final String toString() {
        return "BasicMetrics{" + super.toString() +
                "netType='" + netType2 + '\'' +
                ", monitorID='" + monitorID + '\'' +
                ", repCode='" + repCode + '\'' +
                ", requestTime=" + requestTime +
                ", waitTimer=" + waitTimer +
                ", allTime=" + allTime +
                ", responseTime=" + responseTime +
                ", dnsTime=" + dnsTime +
                '}';
    }
}

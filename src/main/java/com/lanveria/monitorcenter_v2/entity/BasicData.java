/*
 * Base record for the monitoring entries, holding app key, device id, time stamp, cost time, data
 * type, net type and the storage path. Both constructors stamp the current time in whole seconds
 * and copy Constants.dataPath. Subclasses set the type and may swap the path.
 */
package com.lanveria.monitorcenter_v2.entity;

import com.lanveria.monitorcenter_v2.util.Constants;

import java.io.Serializable;

public class BasicData implements Serializable {

	/**
	 * Read from Constants.dataPath when the object is built, so later changes to that constant do
	 * not move existing records.
	 */
	private String dataPath;	// 数据存储的位置
	
	private String appKey = "";	// appkey
    
    private String deviceId = "";	// 设备Id

    private long monitorTime;	// 监测时间 (时间戳, 秒为单位)

    private long costTime;	// 耗时

    private String dataType;	// 数据类型
    
    // 网络类型
    private String netType = "";
    
	// 数据初始化，名字和时间戳方式
	public BasicData() {
		super();
		// Integer division drops the milliseconds, so 12,345 ms gives 12.
		monitorTime = System.currentTimeMillis() / 1000;
		dataPath = Constants.dataPath;
	}

	/**
	 * Only this constructor sets dataType; the no-argument one leaves it null.
	 */
	public BasicData(String dataType) {
		super();
		this.dataType = dataType;
		monitorTime = System.currentTimeMillis() / 1000;
		dataPath = Constants.dataPath;
	}

	public String getAppKey() {
		return appKey;
	}

	public long getCostTime() {
		return costTime;
	}

	public String getDataPath() {
		return dataPath;
	}

	public String getDataType() {
		return dataType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public long getMonitorTime() {
		return monitorTime;
	}

	public String getNetType() {
		return netType;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setCostTime(long costTime) {
		this.costTime = costTime;
	}

	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setMonitorTime(long monitorTime) {
		this.monitorTime = monitorTime;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	@Override
	public String toString() {
		return "BasicData{" +
				"appKey='" + appKey + '\'' +
				", deviceId='" + deviceId + '\'' +
				", monitorTime=" + monitorTime +
				", costTime=" + costTime +
				", dataType='" + dataType + '\'' +
				", netType=" + netType +
				'}';
	}
}

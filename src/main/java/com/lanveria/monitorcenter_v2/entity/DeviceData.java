/*
 * Device description record in which name, pixel info, Android version and app memory are kept as
 * strings that start empty; toString adds them after BasicData's fields.
 */
package com.lanveria.monitorcenter_v2.entity;

import com.lanveria.monitorcenter_v2.util.Constants;

public class DeviceData extends BasicData {

	private String deviceName = "";		// 设备信息
	private String pixelInfo = "";
	private String androidVersion = "";
	/**
	 * Held as text here, unlike the int fields of AppMemoryEntity.
	 */
	private String appMemory = "";

	/**
	 * With this constructor the data type stays null; the other one sets it.
	 */
	public DeviceData() {
		super();
	}

	public DeviceData(String dataType) {
		super(dataType);
		// Sets the path again from Constants.dataPath, the same source BasicData's constructor has
		// just read.
		setDataPath(Constants.dataPath);
	}

	public String getAndroidVersion() {
		return androidVersion;
	}

	public String getAppMemory() {
		return appMemory;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getPixelInfo() {
		return pixelInfo;
	}

	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	public void setAppMemory(String appMemory) {
		this.appMemory = appMemory;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setPixelInfo(String pixelInfo) {
		this.pixelInfo = pixelInfo;
	}

    @Override
    public final String toString() {
        return "DeviceData{" + super.toString() +
                "deviceName='" + deviceName + '\'' +
                ", pixelInfo='" + pixelInfo + '\'' +
                ", androidVersion='" + androidVersion + '\'' +
                ", appMemory='" + appMemory + '\'' +
                '}';
    }
}

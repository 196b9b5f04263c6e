/*
 * Error record of type ERROR, saved under Constants.errPath rather than the default data path and
 * stamped with Constants.netType when it is built.
 */
package com.lanveria.monitorcenter_v2.entity;

import com.lanveria.monitorcenter_v2.util.Constants;

public class ErrorData extends BasicData {
	public String requestId = "";
	public String netType = "";
	/**
	 * Stays "1" unless the three-argument constructor passes another level.
	 */
	public String level = "1";
	public String errorMsg = "";
	
	public ErrorData(String requestId, String errorMsg) {
		super(DataType.ERROR.name());
		this.requestId = requestId;
		this.errorMsg = errorMsg;
		this.netType = Constants.netType;
        setDataPath(Constants.errPath);
	}
	
	public ErrorData(String requestId, String errorMsg, String level) {
		super(DataType.ERROR.name());
		this.requestId = requestId;
		this.errorMsg = errorMsg;
		this.netType = Constants.netType;
		this.level = level;
        setDataPath(Constants.errPath);
	}

    /**
     * Prints only the time stamp, request id, net type and message; level and path are left out.
     */
    @Override
    public final String toString() {
        return "timestamp='" + getMonitorTime() + '\'' +
                ", requestId='" + requestId + '\'' +
                ", netType='" + netType + '\'' +
                ", errorMsg='" + errorMsg + '\'';
    }
}

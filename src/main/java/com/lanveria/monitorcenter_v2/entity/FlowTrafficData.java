/*
 * Traffic record of type FLOW_RATE holding a scene label and three traffic counters that start at
 * 0.
 */
package com.lanveria.monitorcenter_v2.entity;

/**
 * app 网络流量实体定义
 */
public class FlowTrafficData extends BasicData {
	/**
	 * Null until setSceneType is called; it is plain text and is not tied to AppSceneType here.
	 */
	private String sceneType;				// 场景类型
	/**
	 * Set on its own, since nothing here sums the send and receive counters into the total.
	 */
	private long totalTrafficStats = 0;		// 总流量
	private long sendTrafficStats = 0;		// 上传流量
	private long receiveTrafficStats = 0;	// 下载流量

	public FlowTrafficData() {
		super(DataType.FLOW_RATE.name());
	}

	public long getReceiveTrafficStats() {
		return receiveTrafficStats;
	}

	public String getSceneType() {
		return sceneType;
	}

	public long getSendTrafficStats() {
		return sendTrafficStats;
	}

	public long getTotalTrafficStats() {
		return totalTrafficStats;
	}

	public void setReceiveTrafficStats(long receiveTrafficStats) {
		this.receiveTrafficStats = receiveTrafficStats;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public void setSendTrafficStats(long sendTrafficStats) {
		this.sendTrafficStats = sendTrafficStats;
	}

	public void setTotalTrafficStats(long totalTrafficStats) {
		this.totalTrafficStats = totalTrafficStats;
	}

    /**
     * Lists only the scene and counters, none of BasicData's fields such as time or type.
     */
    @Override
    public final String toString() {
        return "FlowTrafficData [sceneType=" + sceneType + ", totalTrafficStats="
				+ totalTrafficStats + ", sendTrafficStats=" + sendTrafficStats
				+ ", receiveTrafficStats=" + receiveTrafficStats + "]";
    }

}

/*
 * Socket delay record of type SOCKET_DELAY. The delay starts at 0, the action type is null until
 * set, and BasicData's inherited toString prints neither.
 */
package com.lanveria.monitorcenter_v2.entity;

/**
 * Socket网络延迟实体
 */
public class SocketDelayEntity extends BasicData {

	private long delayTime = 0;					// socket网络请求延迟时间
	private String actionType;					// 操作行为

	// socket网络请求延迟检测
	public SocketDelayEntity() {
		super(DataType.SOCKET_DELAY.name());
	}

	public String getActionType() {
		return actionType;
	}

	public long getDelayTime() {
		return delayTime;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public void setDelayTime(long delayTime) {
		this.delayTime = delayTime;
	}

}

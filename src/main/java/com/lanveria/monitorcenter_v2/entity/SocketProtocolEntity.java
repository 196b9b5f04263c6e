/*
 * Socket packet record of type SOCKET_PROTOCOL holding a count, an int category and a protocol
 * name.
 */
package com.lanveria.monitorcenter_v2.entity;

/**
 * Socket长短包信息实体
 */
public class SocketProtocolEntity extends BasicData {

	/**
	 * Both ints start at 0 and the name at null, and the toString inherited from BasicData shows
	 * none of them.
	 */
	private int socketCount;				// socket包数量
	private int category;					// 数据包分类
	private String socketProtocol;			// socket协议名称(id)

	public SocketProtocolEntity() {
		super(DataType.SOCKET_PROTOCOL.name());
	}

	public int getCategory() {
		return category;
	}

	public int getSocketCount() {
		return socketCount;
	}

	public String getSocketProtocol() {
		return socketProtocol;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setSocketCount(int socketCount) {
		this.socketCount = socketCount;
	}

	public void setSocketProtocol(String socketProtocol) {
		this.socketProtocol = socketProtocol;
	}

}

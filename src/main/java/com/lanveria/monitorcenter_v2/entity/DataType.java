package com.lanveria.monitorcenter_v2.entity;

/**
 * Reports store name() of these constants as dataType, so renaming one changes stored data.
 */
public enum DataType {
	SOCKET, 	// socket 建立连接
	HTTP, 		// 网络请求	-- 包含dns解析
	WEBVIEW,
	ERROR, 		// 错误
	START, 		// app 启动行为
	DEVICE, 	// 设备信息
	FLOW_RATE,	// app 网络流量
	MEMORY,		// app 运行消耗
	SOCKET_DELAY, 		// Socket网络心跳延迟
	SOCKET_PROTOCOL,	// Socket长短包比例
	UDP; 		// UDP 请求
}

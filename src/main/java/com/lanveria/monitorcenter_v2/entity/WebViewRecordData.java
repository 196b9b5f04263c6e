/*
 * Holds one WebView URL record. The constructor stamps it with the WEBVIEW type, the current time
 * in whole seconds, and the global device id and app key.
 */
package com.lanveria.monitorcenter_v2.entity;

import com.lanveria.monitorcenter_v2.util.Constants;

public class WebViewRecordData extends BasicData {

	public String webUrl = "";// 跳转URL
	public String webViewId;// URL所在的webView的对象ID
	public String webContext = "";// 加载网页具体内容

	public String msg = "";

	public WebViewRecordData() {
		setDataType(DataType.WEBVIEW.name());
		setMonitorTime(System.currentTimeMillis() / 1000);
		setDeviceId(Constants.deviceId);
		setAppKey(Constants.appKey);
	}



}

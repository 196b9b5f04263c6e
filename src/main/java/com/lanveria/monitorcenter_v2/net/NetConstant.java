/*
 * Mutable static settings shared process-wide: a crash id, a saved query string, the report URL
 * and a URL-monitoring frequency.
 */
package com.lanveria.monitorcenter_v2.net;

public class NetConstant {
	public static String CRASH_ID = "";
	public static String param = ""; // 需保存到文件的内容，组合好了请求地址参数部分
	public static String MON_REPORT_URL = "http://report-host.example/report.php";
	public static int NET_FREQ = 0; // 监控Url频率
}

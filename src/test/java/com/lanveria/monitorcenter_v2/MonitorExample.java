package com.lanveria.monitorcenter_v2;

import android.content.Context;

import com.lanveria.monitorcenter_v2.agent.MonitorCenterAgent;
import com.lanveria.monitorcenter_v2.entity.AppSceneType;
import com.lanveria.monitorcenter_v2.excutor.DataReportUtils;
import com.lanveria.monitorcenter_v2.excutor.MonitorTestBase.PhoneActivityManager;
import com.lanveria.monitorcenter_v2.excutor.MonitorTestBase.PhoneTrafficStats;
import com.lanveria.monitorcenter_v2.net.NetConstant;
import com.lanveria.monitorcenter_v2.util.BRequestUtil;
import com.lanveria.monitorcenter_v2.util.Constants;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.InflaterInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The monitor SDK as its caller uses it (README): init, app start timing, a scene's measurements,
 * then the task config and the upload of the stored reports from a server on 127.0.0.1, which
 * prints what it received. The phone's traffic and memory figures, which Robolectric lacks, come
 * from the monitor tests' phone stand-ins. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneTrafficStats.class, PhoneActivityManager.class})
public class MonitorExample {
	@Test
	public void run() throws Exception {
		List<String> received = new CopyOnWriteArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// the task config: where and how often (minutes) to upload, app key, device id; no UDP or url tasks
		String config = "{\"stat\":\"succeed\",\"msg\":{\"sb_url\":\"" + base + "/report\",\"sb_time\":\"5\",\"pid\":\"4006\","
				+ "\"did\":\"dev-1\",\"gtype\":\"0\",\"udpSwitch\":\"0\",\"udpTask\":[],\"task\":[],\"del\":[]}}";
		server.createContext("/", ex -> {
			boolean report = ex.getRequestURI().getPath().equals("/report");
			InputStream in = report ? new InflaterInputStream(ex.getRequestBody()) : ex.getRequestBody();
			byte[] body = in.readAllBytes();
			received.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " (" + body.length + " bytes" + (report ? " inflated" : "")
					+ "): " + URLDecoder.decode(new String(body, "UTF-8"), "UTF-8"));
			byte[] answer = (report ? "{\"stat\":\"succeed\"}" : config).getBytes("UTF-8");
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
		Constants.TASK_URL = base + "/config";
		NetConstant.MON_REPORT_URL = base + "/report"; // the config's sb_url sets it too
		Context context = RuntimeEnvironment.getApplication();

		MonitorCenterAgent.init(context, "4006");
		MonitorCenterAgent.appStartBegin(context, "4006");
		Thread.sleep(30);
		MonitorCenterAgent.appStartEnd();
		MonitorCenterAgent.lookupSocketDelayBegin("login");
		Thread.sleep(20);
		MonitorCenterAgent.lookupSocketDelayEnd("login");
		MonitorCenterAgent.lookupSocketProtocolSend("1001");
		MonitorCenterAgent.lookupSocketProtocolSend("1001");
		MonitorCenterAgent.lookupSocketProtocolReceive("1002");
		MonitorCenterAgent.lookupSocketProtocolEnd();
		MonitorCenterAgent.lookupTrafficStatsBegin(context, AppSceneType.PLAY_SCENE);
		PhoneTrafficStats.rx += 500; // the scene's bytes, on the phone
		PhoneTrafficStats.tx += 60;
		MonitorCenterAgent.lookupTrafficStatsEnd(context, AppSceneType.PLAY_SCENE);
		MonitorCenterAgent.monAppMemory(context, AppSceneType.HALL_SCENE); // 10 samples, 500 ms apart

		BRequestUtil.getTasksInfo(context, Constants.TASK_URL, new HashMap());
		DataReportUtils.sendMonReport(); // the first upload goes 60 s later, then every sb_time minutes
		for (long end = System.currentTimeMillis() + 75000; received.size() < 2 && System.currentTimeMillis() < end; ) {
			Thread.sleep(500);
		}
		server.stop(0);
		for (String r : received) {
			System.out.println(r);
		}
	}
}

/*
 * Runs each monitor SDK job the way a caller starts it and checks the records it stores. The
 * stored records are read through records() from Constants.dataPath or Constants.errPath. Traffic
 * and memory come from the phone classes of MonitorTestBase, and a local HTTP server answers the
 * task config request and receives the uploads. After getTasksInfo has loaded the config, the
 * report URL and the monitored tasks are set. The upload, UDP and request checks all depend on
 * that. The default uncaught-exception handler is process-wide, so the crash test restores it
 * afterwards.
 */
package com.lanveria.monitorcenter_v2.excutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanveria.monitorcenter_v2.MyActivity;
import com.lanveria.monitorcenter_v2.R;
import com.lanveria.monitorcenter_v2.agent.HttpMonitorClient;
import com.lanveria.monitorcenter_v2.agent.MonitorCenterAgent;
import com.lanveria.monitorcenter_v2.entity.*;
import com.lanveria.monitorcenter_v2.net.CInputStream;
import com.lanveria.monitorcenter_v2.net.COutputStream;
import com.lanveria.monitorcenter_v2.net.NetConstant;
import com.lanveria.monitorcenter_v2.udp.UDPHelper;
import com.lanveria.monitorcenter_v2.util.BRequestUtil;
import com.lanveria.monitorcenter_v2.util.BUtility;
import com.lanveria.monitorcenter_v2.util.Constants;
import com.lanveria.monitorcenter_v2.util.file.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The monitor SDK's jobs, each started as a caller of the SDK starts it: init, app start timing,
 * scene measurements, the task config and the upload from a server, UDP monitoring, monitored
 * requests.
 */
public class MonitorJobsTest extends MonitorTestBase {

	/**
	 * Init saves the device report and catches crashes, then hands them to the handler it found;
	 * start timing and errors are saved.
	 */
	@Test
	public void initStartTimingAndErrors() throws Exception {
		// The default handler is shared by the whole JVM, so the previous one is kept and put back
		// in the finally block.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new CopyOnWriteArrayList<Throwable>();
		try {
			// The handler is set before init, so init finds this one and passes crashes on to it;
			// handedOn collects what it receives.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e)); // the platform's, which ends the app
			shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
			MonitorCenterAgent.init(context, "4006");
			DeviceData device = (DeviceData) records(Constants.dataPath, "DEVICE", 1).get(0);
			assertEquals("4006", device.getAppKey());
			// The LTE network type set above is reported as "3G".
			assertEquals("3G", Constants.netType); // LTE: the faster class
			assertEquals(BUtility.getMobileMemory(context), device.getAppMemory());

			MonitorCenterAgent.appStartBegin(context, "4006");
			Thread.sleep(30);
			MonitorCenterAgent.appStartEnd();
			// The second end has no matching begin, so only one START record is stored.
			MonitorCenterAgent.appStartEnd(); // once per begin
			MonitorCenterAgent.UpTypeFiledsError("net", "timeout");
			MonitorCenterAgent.lookingUpError(new IllegalStateException("bad state"));
			Thread crash = new Thread(() -> {
				throw new RuntimeException("crash");
			});
			crash.start();
			crash.join();
			// The thread's exception reached the handler installed by init and was then passed on
			// to the earlier handler.
			assertEquals("[java.lang.RuntimeException: crash]", handedOn.toString());

			List<BasicData> errors = records(Constants.errPath, "ERROR", 3);
			// The three calls store levels 4, 3 and 2 in order; the type and message of the first
			// are joined with an underscore.
			assertEquals("4 net_timeout", ((ErrorData) errors.get(0)).level + " " + ((ErrorData) errors.get(0)).errorMsg);
			assertEquals("3", ((ErrorData) errors.get(1)).level);
			assertTrue(((ErrorData) errors.get(1)).errorMsg.endsWith("IllegalStateException@ bad state"));
			assertEquals("2", ((ErrorData) errors.get(2)).level);
			List<BasicData> start = records(Constants.dataPath, "START", 1);
			assertEquals(1, start.size());
			assertTrue(start.get(0).getCostTime() >= 30);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** Socket delay, protocol counts, traffic and memory of a scene. */
	@Test
	public void socketTrafficAndMemoryOfAScene() throws Exception {
		MonitorCenterAgent.lookupSocketDelayBegin("login");
		Thread.sleep(30);
		// Ending with "LOGIN" closes the delay begun as "login", and the record keeps the
		// lower-case name.
		MonitorCenterAgent.lookupSocketDelayEnd("LOGIN");
		MonitorCenterAgent.lookupSocketProtocolSend("1001");
		MonitorCenterAgent.lookupSocketProtocolSend("1001");
		MonitorCenterAgent.lookupSocketProtocolReceive("1002");
		MonitorCenterAgent.lookupSocketProtocolEnd();
		// Traffic totals before the scene; the scene's figures are the differences from these
		// values.
		PhoneTrafficStats.rx = 1000;
		PhoneTrafficStats.tx = 200;
		MonitorCenterAgent.lookupTrafficStatsBegin(context, AppSceneType.PLAY_SCENE);
		PhoneTrafficStats.rx = 1500;
		PhoneTrafficStats.tx = 260;
		MonitorCenterAgent.lookupTrafficStatsEnd(context, AppSceneType.PLAY_SCENE);
		MonitorCenterAgent.monAppMemory(context, AppSceneType.HALL_SCENE);

		SocketDelayEntity delay = (SocketDelayEntity) records(Constants.dataPath, "SOCKET_DELAY", 1).get(0);
		assertEquals("login", delay.getActionType());
		assertTrue(delay.getDelayTime() >= 30);
		List<BasicData> protocols = records(Constants.dataPath, "SOCKET_PROTOCOL", 2);
		SocketProtocolEntity sent = (SocketProtocolEntity) protocols.get(0);
		SocketProtocolEntity received = (SocketProtocolEntity) protocols.get(1);
		assertEquals("1 1001 2", sent.getCategory() + " " + sent.getSocketProtocol() + " " + sent.getSocketCount());
		assertEquals("2 1002 1", received.getCategory() + " " + received.getSocketProtocol() + " " + received.getSocketCount());
		FlowTrafficData flow = (FlowTrafficData) records(Constants.dataPath, "FLOW_RATE", 1).get(0);
		// Worked example: sent 260 - 200 = 60, received 1500 - 1000 = 500, and the total is 560.
		assertEquals("PLAY_SCENE 60 500 560", flow.getSceneType() + " " + flow.getSendTrafficStats() + " "
				+ flow.getReceiveTrafficStats() + " " + flow.getTotalTrafficStats());
		// Constants.count samples, 500 ms apart
		AppMemoryEntity memory = (AppMemoryEntity) records(Constants.dataPath, "MEMORY", 1).get(0);
		assertEquals("HALL_SCENE", memory.getMemoryType());
		assertEquals(2048 + " " + BUtility.getMobileMemory(context), memory.getMemoryCost() + " " + memory.getMemoryMax());
	}

	/** The task config from the server, the upload of the stored reports, UDP monitoring. */
	@Test
	public void taskConfigReportUploadAndUdp() throws Exception {
		// A loopback UDP peer; the 5 s timeout makes receive fail instead of hanging if no packet
		// comes.
		DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		peer.setSoTimeout(5000);
		// The config holds one monitored task, t1, and points UDP monitoring at this peer's port.
		config = config("succeed", new String[] {"t1=" + base + "/page"}, new String[0], peer.getLocalPort());
		BRequestUtil.getTasksInfo(context, Constants.TASK_URL, new HashMap());
		assertEquals(base + "/report", NetConstant.MON_REPORT_URL);
		assertEquals("t1", ((TaskEntity) Constants.monitorTasks.get(0)).requestId);

		MonitorCenterAgent.UpBasicData("user-9", "02:00:00:00:00:00");
		MonitorCenterAgent.appStartBegin(context, "4006");
		MonitorCenterAgent.appStartEnd();
		records(Constants.dataPath, "START", 1);
		ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor) DataReportUtils.scheduledThreadPool;
		// Snapshot of the pool's queue, so the task sendMonReport adds can be told apart from
		// those already queued.
		Set<Runnable> queued = new HashSet<Runnable>(pool.getQueue());
		DataReportUtils.sendMonReport();
		RunnableScheduledFuture<?> upload = null;
		for (Runnable r : pool.getQueue()) {
			// Keeps the last queued entry that was not in the snapshot.
			upload = queued.contains(r) ? upload : (RunnableScheduledFuture<?>) r;
		}
		assertTrue(upload.isPeriodic() && upload.getDelay(TimeUnit.SECONDS) > 50);
		// Runs the upload now instead of waiting 60 s, then cancels it so the pool does not run it
		// again.
		upload.run(); // what the pool runs 60 s later
		upload.cancel(false);
		assertEquals(1, reports.size());
		// The upload carries the app key, the device id from the config and the user id given to
		// UpBasicData.
		assertEquals("4006 dev-1 user-9", reports.get(0).get("bpid") + " " + reports.get(0).get("sid") + " " + reports.get(0).get("uid"));
		assertEquals(3, new JSONArray(reports.get(0).get("b")).getJSONObject(0).getInt("s"));
		// After a successful upload, the stored data file is empty.
		assertTrue(FileUtils.readObjectFile(Constants.dataPath).isEmpty());

		MonitorCenterAgent.startUDPMonitor();
		DatagramPacket create = new DatagramPacket(new byte[18], 18);
		peer.receive(create);
		byte[] c = create.getData();
		assertEquals(Arrays.toString(new byte[] {0x42, 0x59, 1, 0, 0, 0x0f, (byte) 0xa6}), Arrays.toString(Arrays.copyOf(c, 7)));
		// Builds the reply: byte 2 is 3, byte 6 is the cycle id 7, and the four bytes from offset
		// 8 of the create packet go to offset 9.
		byte[] sync = new byte[18];
		sync[2] = 3;
		sync[6] = 7; // cycle id
		System.arraycopy(c, 8, sync, 9, 4); // the session id
		peer.send(new DatagramPacket(sync, 18, create.getSocketAddress()));
		DatagramPacket answer = new DatagramPacket(new byte[18], 18);
		peer.receive(answer);
		peer.close();
		// The answer has 4 at byte 2 and repeats the session id at offsets 11 to 14.
		assertEquals(4, answer.getData()[2]);
		assertEquals(Arrays.toString(Arrays.copyOfRange(c, 8, 12)), Arrays.toString(Arrays.copyOfRange(answer.getData(), 11, 15)));
		UDPEntity udp = (UDPEntity) records(Constants.dataPath, "UDP", 1).get(0);
		// The UDP record stores the cycle id from the reply and 1 for connected.
		assertEquals("7 1", udp.getUdpId() + " " + udp.getIsConnect());

		// a silent peer: a new create packet after each timeout, on a small stack; a failed send ends it
		DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		silent.setSoTimeout(5000);
		UDPHelper helper = new UDPHelper();
		helper.setUrl("127.0.0.1");
		helper.setPort(silent.getLocalPort());
		// A short timeout makes the helper resend quickly while the peer stays silent.
		helper.TimeOut = 1;
		List<Throwable> died = new CopyOnWriteArrayList<Throwable>();
		// The thread has a 128 KiB stack; died records any throwable that ends it.
		Thread small = new Thread(null, helper, "udp", 128 * 1024);
		small.setUncaughtExceptionHandler((t, e) -> died.add(e));
		small.start();
		// Receiving 500 create packets shows the helper keeps resending after each timeout on that
		// stack.
		for (int i = 0; i < 500; i++) {
			silent.receive(new DatagramPacket(new byte[18], 18));
		}
		// Port 0 makes the next send fail, which must end the helper's thread.
		helper.setPort(0); // the next send fails
		small.join(5000);
		silent.close();
		// The thread must have ended on its own, with no uncaught throwable.
		assertEquals("[] false", died + " " + small.isAlive());
	}

	/**
	 * Requests to a monitored url, through openConnection and execute (GET, DELETE), are recorded;
	 * a reply with no content has no entity.
	 */
	@Test
	public void monitoredRequestsRecorded() throws Exception {
		server.createContext("/none", ex -> {
			// A 204 status with length -1 sends no body.
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		config = config("succeed", new String[] {"t1=" + base + "/page", "t2=" + base + "/none"}, new String[0], 9);
		BRequestUtil.getTasksInfo(context, Constants.TASK_URL, new HashMap());
		URLConnection other = new URL(base + "/config").openConnection();
		// A URL that matches no task gets back the same connection object, unwrapped.
		assertSame(other, HttpMonitorClient.openConnection(other));

		HttpURLConnection page = (HttpURLConnection) HttpMonitorClient.openConnection(new URL(base + "/page").openConnection());
		assertEquals(200, page.getResponseCode());
		assertEquals("page body", new String(readAll(page.getInputStream()), "UTF-8"));
		// plain http only: android-all's legacy org.apache.http.conn.ssl classes hide httpclient's
		HttpClient client = HttpClientBuilder.create().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.INSTANCE).build())).build();
		HttpResponse response = HttpMonitorClient.execute(client, new HttpGet(base + "/page"));
		assertEquals("page body", EntityUtils.toString(response.getEntity()));
		assertEquals("page body", EntityUtils.toString(HttpMonitorClient.execute(client, new HttpDelete(base + "/page")).getEntity()));
		// The 204 reply yields a null entity rather than an empty one.
		assertEquals(null, HttpMonitorClient.execute(client, new HttpGet(base + "/none")).getEntity()); // no content
		// streams made without a recorder can be read, written and closed
		CInputStream in = new CInputStream(new ByteArrayInputStream(new byte[] {1, 2}));
		assertEquals(2, readAll(in).length);
		in.close();
		COutputStream out = new COutputStream(new ByteArrayOutputStream());
		out.write(new byte[] {1, 2});
		out.flush();
		out.close();

		List<BasicData> http = records(Constants.dataPath, "HTTP", 3);
		// Three HTTP records are read, each tagged t1; the first has status 200.
		assertEquals(3, http.size());
		assertEquals("t1 200", ((BasicMetrics) http.get(0)).getMonitorID() + " " + ((BasicMetrics) http.get(0)).getRepCode());
		assertEquals("t1", ((BasicMetrics) http.get(1)).getMonitorID());
		assertEquals("t1", ((BasicMetrics) http.get(2)).getMonitorID());

		// ids are matched against the bytes written, not the rest of the buffer
		((TaskEntity) Constants.monitorTasks.get(0)).params = "a=1";
		LocalMetricsRecorder recorder = new LocalMetricsRecorder();
		recorder.setCurl(base + "/page");
		// Worked example: offset 4 and length 3 write only "b=2", so the task's "a=1" is not found
		// and no request id is recorded.
		new COutputStream(new ByteArrayOutputStream(), recorder).write("a=1&b=2".getBytes("UTF-8"), 4, 3);
		assertEquals("", recorder.getRequestIds());
	}

	/** MyActivity shows its layout. */
	@Test
	public void myActivityShowsItsLayout() {
		MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The content view's first child is the layout root, and its first child is the TextView
		// showing the app name.
		TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(activity.getString(R.string.app_name), text.getText().toString());
	}
}

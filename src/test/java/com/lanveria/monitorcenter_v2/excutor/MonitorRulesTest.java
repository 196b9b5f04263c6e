/*
 * Checks the monitor SDK's reporting path against the local server from MonitorTestBase. Records
 * saved through DataReportUtils land in the data and error files, and ReportDataTask uploads them,
 * deleting or keeping the files depending on the server's answer. BRequestUtil.getTasksInfo merges
 * the configured tasks into Constants.monitorTasks and the task file. The tests set static fields
 * on Constants and NetConstant before the calls that read them, so those setup lines must come
 * first. Each file is read through records, which polls until the saves have reached it.
 */
package com.lanveria.monitorcenter_v2.excutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanveria.monitorcenter_v2.entity.*;
import com.lanveria.monitorcenter_v2.net.NetConstant;
import com.lanveria.monitorcenter_v2.util.BRequestUtil;
import com.lanveria.monitorcenter_v2.util.Constants;
import com.lanveria.monitorcenter_v2.util.Utils;
import com.lanveria.monitorcenter_v2.util.file.FileUtils;

import java.io.File;
import java.util.*;

import org.json.JSONArray;
import org.junit.Test;

public class MonitorRulesTest extends MonitorTestBase {

	/**
	 * Gives a section's "s" code and the first row of its "b" array as one string, for example "2
	 * [100,\"t1\",12,0,0,0,2]" for the first standard section.
	 */
	private static String row(JSONArray sections, int i) throws Exception {
		return sections.getJSONObject(i).getInt("s") + " " + sections.getJSONObject(i).getJSONArray("b").getJSONArray(0);
	}

	/** ReportDataTask sends the data file as sections 2-9 by type and the error file as section 1. */
	@Test
	public void reportSections() throws Exception {
		// These statics must hold their values before any record is saved or the task runs.
		NetConstant.MON_REPORT_URL = base + "/report";
		Constants.netType = "3G";
		BasicMetrics http = new BasicMetrics();
		http.setDataType(DataType.HTTP.name());
		http.setMonitorTime(100);
		http.setMonitorID("t1");
		http.setRequestTime(12);
		http.setNetType("3G");
		FlowTrafficData flow = new FlowTrafficData();
		flow.setMonitorTime(103);
		flow.setSceneType(AppSceneType.MALL_SCENE.name());
		flow.setSendTrafficStats(60);
		AppMemoryEntity memory = new AppMemoryEntity();
		memory.setMonitorTime(104);
		memory.setMemoryType(AppSceneType.LOGIN_SCENE.name());
		memory.setMemoryCost(100);
		memory.setMemoryMax(2000);
		SocketProtocolEntity protocol = new SocketProtocolEntity();
		protocol.setCategory(1);
		protocol.setSocketProtocol("1001");
		protocol.setSocketCount(2);
		// The protocol record has no time set, and its expected row below starts with 106, the
		// value set here.
		Constants.overTime = 106;
		UDPEntity udp = new UDPEntity();
		udp.setUdpId(7);
		udp.setStartTime(107);
		udp.setIsConnect(1);
		udp.setUdpDeviceName("box");
		ErrorData error = new ErrorData("t1", "boom", "2");
		error.setMonitorTime(108);
		// The records are saved out of section order; the error goes to errPath and the other
		// eight to dataPath, as the two waits below check.
		for (BasicData data : new BasicData[] {udp, protocol, new SocketDelayEntity(), memory, flow,
				new DeviceData(DataType.DEVICE.name()), new BasicData(DataType.START.name()), http, error}) {
			DataReportUtils.saveMonReport(data);
		}
		records(Constants.errPath, null, 1);
		assertEquals(8, records(Constants.dataPath, null, 8).size());

		// One run makes two uploads: the data file first, then the error file.
		new ReportDataTask().run();
		assertEquals(2, reports.size());
		JSONArray standard = new JSONArray(reports.get(0).get("b"));
		String codes = "";
		for (int i = 0; i < standard.length(); i++) {
			codes += standard.getJSONObject(i).getInt("s");
		}
		// Sections come out ordered by code 2 to 9 whatever the save order, and section 1 never
		// appears in the standard upload.
		assertEquals("23456789", codes);
		assertEquals("2 [100,\"t1\",12,0,0,0,2]", row(standard, 0));
		assertEquals("5 [4,60,0,0,0,103,3]", row(standard, 3));
		assertEquals("6 [2,100,104,2000]", row(standard, 4));
		assertEquals("8 [106,1,\"1001\",2]", row(standard, 6));
		assertEquals("9 [7,107,1,\"box\"]", row(standard, 7));
		assertEquals("1 [108,\"t1\",2,\"boom\",2]", row(new JSONArray(reports.get(1).get("b")), 0));
		// A "succeed" answer removes both files from disk.
		assertFalse(new File(Constants.absolutePath + Constants.dataPath).exists());
		assertFalse(new File(Constants.absolutePath + Constants.errPath).exists());
	}

	/** Files stay until the server answers "succeed" (as JSON stat or as the whole body). */
	@Test
	public void failedUploadKeepsTheFile() throws Exception {
		NetConstant.MON_REPORT_URL = base + "/report";
		DataReportUtils.saveMonReport(new BasicData(DataType.START.name()));
		DataReportUtils.saveMonReport(new ErrorData("t1", "boom"));
		records(Constants.errPath, null, 1);
		records(Constants.dataPath, null, 1);

		// The first run gets status 200 with stat "fail" and the second gets status 500; each run
		// still uploads both files, hence four reports, and neither file loses its record.
		reportAnswer = "{\"stat\":\"fail\"}";
		new ReportDataTask().run();
		reportCode = 500;
		new ReportDataTask().run();
		assertEquals(4, reports.size());
		assertEquals(1, FileUtils.readObjectFile(Constants.dataPath).size());
		assertEquals(1, FileUtils.readObjectFile(Constants.errPath).size());

		reportCode = 200;
		// A bare "succeed" body counts as success as well. Report 4 is the same data upload as
		// report 0, so the kept file was sent again unchanged.
		reportAnswer = "succeed";
		new ReportDataTask().run();
		assertEquals(6, reports.size());
		assertEquals(reports.get(0).get("b"), reports.get(4).get("b"));
		assertTrue(FileUtils.readObjectFile(Constants.dataPath).isEmpty());
		assertTrue(FileUtils.readObjectFile(Constants.errPath).isEmpty());
	}

	/**
	 * getTasksInfo sends the stored ids, adds new tasks and drops deleted ones, the last ones too; a
	 * "fail" config stops monitoring and its upload clears the files; a server error marks ERROR.
	 */
	@Test
	public void taskConfigAddsAndDeletesTasks() throws Exception {
		// No ids are stored yet, so this first request body is empty.
		config = config("succeed", new String[] {"t1=" + base + "/a", "t2=" + base + "/b"}, new String[0], 9);
		BRequestUtil.getTasksInfo(context, Constants.TASK_URL, new HashMap());
		// The delete id "T1" removes t1 although the case differs, leaving t2 and t3.
		config = config("succeed", new String[] {"t3=" + base + "/c"}, new String[] {"T1"}, 9);
		BRequestUtil.getTasksInfo(context, Constants.TASK_URL, new HashMap());
		assertEquals("", configQueries.get(0));
		// The second request sends the stored ids comma-joined and URL-encoded.
		assertEquals("ids=t1%2Ct2", configQueries.get(1));
		assertEquals("[requestId='t2', url='" + base + "/b', params='', requestId='t3', url='" + base + "/c', params='']",
				Constants.monitorTasks.toString());
		List<TaskEntity> stored = (List<TaskEntity>) FileUtils.readObjectFile(Constants.taskPath).get(0);
		assertEquals(Constants.monitorTasks.toString(), stored.toString());
		// Monitoring stays on while tasks remain, and turns off once the last two are deleted.
		assertTrue(Utils.isLookingUp());
		config = config("succeed", new String[0], new String[] {"t2", "t3"}, 9);
		BRequestUtil.getTasksInfo(context, Constants.TASK_URL, new HashMap());
		assertEquals("[] []", Constants.monitorTasks + " " + FileUtils.readObjectFile(Constants.taskPath).get(0));
		assertFalse(Utils.isLookingUp());

		DataReportUtils.saveMonReport(new BasicData(DataType.START.name()));
		records(Constants.dataPath, null, 1);
		// A "fail" config sets PZ_STAT to FAIL, stops monitoring and deletes the task file; the
		// next upload then removes the data file.
		config = "{\"stat\":\"fail\"}";
		BRequestUtil.getTasksInfo(context, Constants.TASK_URL, new HashMap());
		assertEquals("FAIL", Constants.PZ_STAT);
		assertFalse(Utils.isLookingUp());
		assertFalse(new File(Constants.absolutePath + Constants.taskPath).exists());
		DataReportUtils.sendMonReport();
		assertFalse(new File(Constants.absolutePath + Constants.dataPath).exists());

		// No context answers /missing, so the server replies 404 and PZ_STAT becomes ERROR.
		BRequestUtil.getTasksInfo(context, base + "/missing", new HashMap());
		assertEquals("ERROR", Constants.PZ_STAT);
	}
}

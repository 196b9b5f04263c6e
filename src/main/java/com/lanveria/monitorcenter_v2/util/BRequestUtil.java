/*
 * Fetches the monitoring configuration over HTTP, merges it with the task list saved in a local
 * object file, and publishes the result through static fields on Constants and NetConstant.
 * getTasksInfo reads the saved tasks, sends their ids with the POST, and on a 200 reply parses the
 * JSON to set the report URL, frequency and UDP targets. It then appends new tasks, removes the
 * deleted ones and rewrites the task file. PZ_STAT records the outcome, which Utils.isLookingUp
 * later reads. The two send methods only post data and differ only in the third argument passed to
 * requestPost.
 */
package com.lanveria.monitorcenter_v2.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanveria.monitorcenter_v2.entity.TaskEntity;
import com.lanveria.monitorcenter_v2.net.NetConstant;
import com.lanveria.monitorcenter_v2.util.file.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络请求工具类
 * 
 */
public class BRequestUtil {


	public static final String TAG = "BRequestUtil";

	/**
	 * 获取任务信息<br>
	 * 并且将获取到的新的任务添加到本地，删除报警系统删除的任务.
	 * 
	 * @param context
	 * @param url
	 * @param params
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void getTasksInfo(Context context, String url, HashMap params) {

		BDebugUtil.debug(TAG, "getTasksInfo");

		List<TaskEntity> oldTasks = new ArrayList<TaskEntity>();

		// Element 0 of what is read back is taken as the saved task list; a null or empty result
		// leaves oldTasks as a new empty list, so every task then comes from the server reply.
		List objs = (List<?>) FileUtils.readObjectFile(Constants.taskPath);

		if (objs != null && objs.size() > 0) {

			oldTasks = (List<TaskEntity>) objs.get(0);

			// The id string is added to the caller's params map only when non-empty, so the map
			// still holds "ids" after this call returns.
			String ids = ArrayListUtils.indexOfList(oldTasks);

			if (!TextUtils.isEmpty(ids)) {

				params.put("ids", ids);
			}
		}

		HashMap result = BHttpRequest.requestPost(url, params,false);

		// A missing code becomes the string "null"; parseInt then throws NumberFormatException
		// outside the try below, so it reaches the caller.
		String code = result.get("code") + "";

		if (200 == Integer.parseInt(code)) {

			String msg = (String) result.get("result");// 获取到的任务信息

			// An empty body changes nothing, and PZ_STAT keeps whatever value it had before.
			if (!TextUtils.isEmpty(msg)) {

				try {

					JSONObject jsonObject = new JSONObject(msg);

					// Any stat other than "fail", in any case, counts as success; a missing stat
					// key throws JSONException, which the outer catch logs.
					if(!jsonObject.getString("stat").equalsIgnoreCase("fail")){

					    Constants.PZ_STAT="SUCCEED";

                        // The msg field holds JSON as a string, so it is parsed a second time.
                        JSONObject jb = new JSONObject(jsonObject.getString("msg"));

                        String sb_url = jb.getString("sb_url");

                        String sb_time = jb.getString("sb_time");

                        String appKey=jb.getString("pid");

                        String deviceId=jb.getString("did");

                        String gametype=jb.getString("gtype");
                        Constants.udpSwitch=jb.getString("udpSwitch");

                        Constants.appKey=appKey;

                        Constants.deviceId=deviceId;

                        Constants.gameType=gametype;

                        Constants.gameType = "1";

                        NetConstant.MON_REPORT_URL = sb_url;

                        // A non-numeric sb_time throws here, but the fields assigned above
                        // (appKey, deviceId, gameType and others) keep their new values.
                        NetConstant.NET_FREQ = Integer.parseInt(sb_time);

                        // Only sb_url is persisted to preferences; the other values exist only in
                        // memory until the next fetch.
                        Constants.editMonConfig(context, "sb_url", sb_url);

                        //updtask
                        JSONArray updTaskArray = jb.getJSONArray("udpTask");
                        BDebugUtil.debug(TAG, "updtask---->" + updTaskArray);

                        // Entries are keyed by port, so two entries with port "9000" keep only the
                        // later ip; udpId ends up as the id of the last entry, or unchanged if the
                        // array is empty.
                        HashMap<String, String> updTask = new HashMap<String, String>();

                        for (int j = 0; j < updTaskArray.length(); j++) {

                            JSONObject itemObj = updTaskArray.getJSONObject(j);

                            String port = itemObj.getString("port");
                            String ip = itemObj.getString("ip");
                            updTask.put(port, ip);

                            Constants.udpId=itemObj.getInt("id");

                        }

                        Constants.udpTask=updTask;


                        JSONArray taskArray = jb.getJSONArray("task");

                        System.out.println("<---taskArray--->" + taskArray);

                        // New tasks are appended without a duplicate check, so an id already in
                        // the saved list and sent again appears twice.
                        for (int i = 0; i < taskArray.length(); i++) {

                            JSONObject objItem = taskArray.getJSONObject(i);

                            TaskEntity taskEntity = new TaskEntity();

                            taskEntity.params = objItem.getString("p");
                            taskEntity.url = objItem.getString("url");
                            taskEntity.requestId = objItem.getString("id");

                            oldTasks.add(taskEntity);
                        }

                        // 删除本地的任务
                        JSONArray delTaskArray = jb.getJSONArray("del");

                        System.out.println("<---delTaskArray--->" + delTaskArray);

                        // A malformed del entry stops the remaining deletions, but the list is
                        // still published and saved below.
                        try {
                            for (int i = 0; i < delTaskArray.length(); i++) {

                                JSONObject del = delTaskArray.getJSONObject(i);

                                String id = del.getString("id");

                                ArrayListUtils.remove(oldTasks, id);

                            }
                        } catch (Exception e) {
                            // 出错时停止删除，继续保存已有任务
                        }

                        System.out.println("<---oldTasks--->" + oldTasks);

                        if (oldTasks != null) {

                            Constants.monitorTasks = oldTasks;
                            System.out.println(" Constants.monitorTasks ==" + Constants.monitorTasks);

                            //保存被监控的任务
                            FileUtils.clear(Constants.taskPath);

                            FileUtils.writeObjectFile(Constants.taskPath, oldTasks);

                        }
                    }else{
                        Constants.PZ_STAT="FAIL";
                        // Only the file is cleared; Constants.monitorTasks keeps its previous
                        // list, but Utils.isLookingUp returns false while PZ_STAT is FAIL.
                        FileUtils.clear(Constants.taskPath);

                    }

				} catch (Exception e) {

					// Config values already assigned stay in effect, and PZ_STAT may already read
					// SUCCEED when a later key is missing.
					e.printStackTrace();
				}
			}
		}else{

			Constants.PZ_STAT="ERROR";
		}
	}

	/**
	 * 发送统计数据
	 * 
	 * @param url
	 * @param params
	 */
	@SuppressWarnings("rawtypes")
	public static void sendReportData(String url, HashMap params) {

		BHttpRequest.requestPost(url, params,false);
	}
	
	/**压缩数据*/
	@SuppressWarnings("rawtypes")
	public static void sendZipReportData(String url, HashMap params) {

		BHttpRequest.requestPost(url, params,true);
	}

}

/*
 * Uploads stored monitoring records to the report endpoint in one scheduled pass. run reads the
 * standard batch from Constants.dataPath and the error batch from Constants.errPath while holding
 * the shared read lock, and passes each non-empty batch to sendData. sendData groups the records
 * with classifyData, turns each group into a numbered section of row arrays, adds app and device
 * identifiers, and posts through receiveWebResult. The stat that call returns decides whether run
 * clears the file. getSceneType and obtainWifiType turn strings into the small integer codes used
 * in the rows.
 */
package com.lanveria.monitorcenter_v2.excutor;

import android.text.TextUtils;

import com.lanveria.monitorcenter_v2.entity.AppMemoryEntity;
import com.lanveria.monitorcenter_v2.entity.AppSceneType;
import com.lanveria.monitorcenter_v2.entity.BasicData;
import com.lanveria.monitorcenter_v2.entity.BasicMetrics;
import com.lanveria.monitorcenter_v2.entity.DataType;
import com.lanveria.monitorcenter_v2.entity.DeviceData;
import com.lanveria.monitorcenter_v2.entity.ErrorData;
import com.lanveria.monitorcenter_v2.entity.FlowTrafficData;
import com.lanveria.monitorcenter_v2.entity.SocketDelayEntity;
import com.lanveria.monitorcenter_v2.entity.SocketProtocolEntity;
import com.lanveria.monitorcenter_v2.entity.UDPEntity;
import com.lanveria.monitorcenter_v2.net.NetConstant;
import com.lanveria.monitorcenter_v2.util.BDebugUtil;
import com.lanveria.monitorcenter_v2.util.BHttpRequest;
import com.lanveria.monitorcenter_v2.util.Constants;
import com.lanveria.monitorcenter_v2.util.file.FileUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportDataTask implements Runnable {

    public static final String TAG = "StatisticsReportTask";

    //标准日志数据
    public static final String STANDARD = "standard";

    //错误日志数据
    public static final String ERROR = "error";

    /**
     * Matches the scene name against AppSceneType names without regard to case: START 1, LOGIN 2,
     * HALL 3, MALL 4, PLAY 5, EACH_BUREAU 6. Any other name gives 0. For example, "play_scene"
     * gives 5.
     */
    public int getSceneType(String scene) {
        int sceneType = 0;

        if (scene.equalsIgnoreCase(AppSceneType.START_SCENE.name())) {

            sceneType = 1;

        } else if (scene.equalsIgnoreCase(AppSceneType.LOGIN_SCENE.name())) {

            sceneType = 2;

        } else if (scene.equalsIgnoreCase(AppSceneType.HALL_SCENE.name())) {

            sceneType = 3;

        } else if (scene.equalsIgnoreCase(AppSceneType.MALL_SCENE.name())) {

            sceneType = 4;

        } else if (scene.equalsIgnoreCase(AppSceneType.PLAY_SCENE.name())) {

            sceneType = 5;

        } else if (scene.equalsIgnoreCase(AppSceneType.EACH_BUREAU.name())) {

            sceneType = 6;

        }
        return sceneType;
    }

    /**
     * Sends the two batches one after the other. Any exception is printed and ends the pass, so a
     * failure on the standard batch also skips the error batch until the next scheduled run.
     */
    @Override
    public void run() {

        try {

            // The read lock is held across both reads, sends and clears. The finally block
            // releases it even when a step throws.
            Constants.lock.readLock().lock();

            List<BasicData> listData = FileUtils.readObjectFile(Constants.dataPath);

            if (listData != null && listData.size() > 0) {
                String r = sendData(listData, ReportDataTask.STANDARD);
                // A file is cleared only when the server's stat is "succeed", ignoring case.
                // Otherwise the records stay on disk and are sent again on the next run.
                if (r.equalsIgnoreCase("succeed")) {
                    FileUtils.clear(Constants.dataPath);
                }
            }

            // The error batch is read and sent separately because sendData formats it as section 1
            // instead of grouping it by type.
            List<ErrorData> errData = FileUtils.readObjectFile(Constants.errPath);

            if (errData != null && errData.size() > 0) {
                String r2 = sendData(errData, ReportDataTask.ERROR);
                if (r2.equalsIgnoreCase("succeed")) {
                    FileUtils.clear(Constants.errPath);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            Constants.lock.readLock().unlock();
        }

    }

    /**
     * 分类数据
     */
    public HashMap classifyData(List objectList) {
        // Every record is cast to BasicData and sorted by the exact name of its data type. A
        // record whose type matches none of the ten names is dropped.
        HashMap<String, List> map = new HashMap<String, List>();

        List<Object> mListHttpRequest = new ArrayList<Object>();// http请求的数据集合
        List<Object> mListDeviceRec = new ArrayList<Object>();// 设备上报的数据集合
        List<Object> mListWebViewRecord = new ArrayList<Object>();// wembview访问地址的集合
        List<Object> mListError = new ArrayList<Object>();//捕获错误集合
        List<Object> mListStart = new ArrayList<Object>();//启动数据
        List<Object> mListFlow = new ArrayList<Object>();//流量统计
        List<Object> mLisApptMemory = new ArrayList<Object>();//内存统计
        List<Object> mListSocketDelay = new ArrayList<Object>();//客户端到服务器的socket连接延迟
        List<Object> mListSocketProtocol = new ArrayList<Object>();//统计socket所有协议
        List<Object> mUdpList = new ArrayList<Object>();//udp

        for (Object obj : objectList) {

            BasicData data = (BasicData) obj;

            if (data.getDataType().equals(DataType.DEVICE.name())) {

                mListDeviceRec.add(obj);

            } else if (data.getDataType().equals(DataType.HTTP.name())) {

                mListHttpRequest.add(obj);

            } else if (data.getDataType().equals(DataType.WEBVIEW.name())) {

                mListWebViewRecord.add(obj);

            } else if (data.getDataType().equals(DataType.START.name())) {

                mListStart.add(obj);

            } else if (data.getDataType().equals(DataType.ERROR.name())) {

                mListError.add(obj);

            } else if (data.getDataType().equals(DataType.FLOW_RATE.name())) {

                mListFlow.add(obj);

            } else if (data.getDataType().equals(DataType.MEMORY.name())) {

                mLisApptMemory.add(obj);

            } else if (data.getDataType().equals(DataType.SOCKET_DELAY.name())) {

                mListSocketDelay.add(obj);

            } else if (data.getDataType().equals(DataType.SOCKET_PROTOCOL.name())) {

                mListSocketProtocol.add(obj);

            } else if (data.getDataType().equals(DataType.UDP.name())) {

                mUdpList.add(obj);

            }

        }

        // The map always holds all ten keys, with empty lists for types that had no records, so
        // callers can look up any key without a null result.
        map.put(DataType.DEVICE.name(), mListDeviceRec);

        map.put(DataType.WEBVIEW.name(), mListWebViewRecord);

        map.put(DataType.HTTP.name(), mListHttpRequest);

        map.put(DataType.START.name(), mListStart);

        map.put(DataType.ERROR.name(), mListError);

        map.put(DataType.FLOW_RATE.name(), mListFlow);

        map.put(DataType.MEMORY.name(), mLisApptMemory);

        map.put(DataType.SOCKET_DELAY.name(), mListSocketDelay);

        map.put(DataType.SOCKET_PROTOCOL.name(), mListSocketProtocol);

        map.put(DataType.UDP.name(), mUdpList);

        return map;

    }

    /**
     * "2G" maps to 1 and "3G" maps to 2, ignoring case. Every other value, such as "WIFI" or "4G",
     * maps to 3.
     */
    public int obtainWifiType(String wifi) {
        int wifiType = 3;

        if (wifi.equalsIgnoreCase("2G")) {
            wifiType = 1;
        } else if (wifi.equalsIgnoreCase("3G")) {
            wifiType = 2;
        } else {
            wifiType = 3;
        }

        return wifiType;
    }

    /**
     * Builds the form parameters and posts them. The result is the server's stat string, or
     * "failed" if any step throws, for example a bad cast, a null field that gets dereferenced, or
     * an error level that is not numeric. dataType picks the layout: STANDARD writes type sections
     * 2 to 9, and ERROR writes section 1 from the list as given.
     */
    public String sendData(List objectList, String dataType) {

        String result = "failed";

        try {

            // These identifiers from Constants go with every batch, whichever section types the
            // "b" payload carries.
            HashMap<String, Object> params = new HashMap<String, Object>();

            params.put("bpid", Constants.appKey); //我们的app key

            BDebugUtil.debug(TAG, "bpid =" + Constants.appKey);

            params.put("sid", Constants.deviceId);// 设备ID

            params.put("version", Constants.versionName);// app的版本号

            params.put("uid", Constants.uID);// 用户id

            params.put("macAddress", Constants.macAddress);// mac地址

            JSONArray array = new JSONArray();

            // The list is grouped even for an ERROR batch, but only the STANDARD branch reads the
            // grouped lists.
            HashMap<String, List> map = classifyData(objectList);

            // Each section is written only when its list is non-empty, so the final array can hold
            // anywhere from zero to eight section objects.
            if (dataType.equalsIgnoreCase(ReportDataTask.STANDARD)) {

                /************************http请求***********************************/

                List httpList = map.get(DataType.HTTP.name());

                // Each section is an object {"s": section id, "b": rows}, and each row is a
                // positional array. For example, two HTTP records give
                // {"s":2,"b":[[time,url,request,wait,total,response,net],[...]]}.
                if (httpList != null && httpList.size() > 0) {
                    String arg_s = "s";
                    String arg_b = "b";
                    JSONObject object2 = new JSONObject();
                    object2.put(arg_s, 2);
                    JSONArray jsonArray = new JSONArray();

                    for (Object obj : httpList) {

                        BasicMetrics data = (BasicMetrics) obj;

                        // The map already filtered on the exact HTTP name, so this
                        // case-insensitive check passes for every record in httpList.
                        if (data.getDataType().equalsIgnoreCase(DataType.HTTP.name())) {
                            JSONArray array1 = new JSONArray();
                            // The timings are cast to int, so any fraction or any high bits beyond
                            // the int range are dropped from the row.
                            array1.put((int) data.getMonitorTime());// 记录时间
                            array1.put(data.getMonitorID());// url串
                            array1.put((int) data.getRequestTime()); // 请求时长
                            array1.put((int) data.getWaitTimer());// 等待时长
                            array1.put((int) data.getAllTime());// 总时长
                            array1.put((int) data.getResponseTime());// 响应时长
                            array1.put(obtainWifiType(data.getNetType()));
                            jsonArray.put(array1);
                        }

                    }

                    object2.put(arg_b, jsonArray);
                    array.put(object2);

                }

                /****************************************启动游戏************/

                List startList = map.get(DataType.START.name());

                // START rows hold only the record time and the cost time, both cast to int.
                if (startList != null && startList.size() > 0) {
                    String arg_s = "s";
                    String arg_b = "b";
                    JSONObject object3 = new JSONObject();
                    object3.put(arg_s, 3);
                    JSONArray jsonArray = new JSONArray();

                    for (Object obj : startList) {

                        BasicData data = (BasicData) obj;

                        JSONArray array1 = new JSONArray();
                        array1.put((int) data.getMonitorTime());// 记录时间
                        array1.put((int) data.getCostTime());
                        jsonArray.put(array1);
                    }

                    object3.put(arg_b, jsonArray);

                    array.put(object3);
                }

                /***************************上报设备信息********************************/
                List deviceList = map.get(DataType.DEVICE.name());

                // Device rows hold the time, device name, pixel info, Android version and app
                // memory, in that order.
                if (deviceList != null && deviceList.size() > 0) {
                    String arg_s = "s";
                    String arg_b = "b";
                    JSONObject object4 = new JSONObject();
                    object4.put(arg_s, 4);
                    JSONArray jsonArray = new JSONArray();

                    for (Object obj : deviceList) {
                        DeviceData data = (DeviceData) obj;
                        JSONArray array1 = new JSONArray();
                        array1.put((int) data.getMonitorTime());// 记录时间
                        array1.put(data.getDeviceName());
                        array1.put(data.getPixelInfo());
                        array1.put(data.getAndroidVersion());
                        array1.put(data.getAppMemory());
                        jsonArray.put(array1);

                    }

                    object4.put(arg_b, jsonArray);

                    array.put(object4);
                }

                /***************************上报流量统计********************************/
                List flowList = map.get(DataType.FLOW_RATE.name());

                // Flow rows start with the scene code from getSceneType. A scene name that is not
                // recognised is written as 0.
                if (flowList != null && flowList.size() > 0) {
                    String arg_s = "s";
                    String arg_b = "b";
                    JSONObject object5 = new JSONObject();
                    object5.put(arg_s, 5);
                    JSONArray jsonArray = new JSONArray();

                    for (Object obj : flowList) {
                        FlowTrafficData data = (FlowTrafficData) obj;
                        JSONArray array1 = new JSONArray();
                        array1.put(getSceneType(data.getSceneType()));
                        array1.put(data.getSendTrafficStats());
                        array1.put(data.getReceiveTrafficStats());
                        array1.put(data.getTotalTrafficStats());
                        array1.put(data.getCostTime());
                        // Unlike the HTTP and START rows, the time and the traffic values here are
                        // written without an int cast.
                        array1.put(data.getMonitorTime());
                        array1.put(obtainWifiType(data.getNetType()));
                        jsonArray.put(array1);

                    }

                    object5.put(arg_b, jsonArray);

                    array.put(object5);
                }


                /***************************上报内存信息********************************/
                List memoryList = map.get(DataType.MEMORY.name());

                // The memory type string goes through the same scene mapping, so it becomes a code
                // from 0 to 6.
                if (memoryList != null && memoryList.size() > 0) {
                    String arg_s = "s";
                    String arg_b = "b";
                    JSONObject object6 = new JSONObject();
                    object6.put(arg_s, 6);
                    JSONArray jsonArray = new JSONArray();

                    for (Object obj : memoryList) {
                        AppMemoryEntity data = (AppMemoryEntity) obj;
                        JSONArray array1 = new JSONArray();
                        array1.put(getSceneType(data.getMemoryType()));
                        array1.put(data.getMemoryCost());
                        array1.put(data.getMonitorTime());
                        array1.put(data.getMemoryMax());
                        jsonArray.put(array1);

                    }

                    object6.put(arg_b, jsonArray);

                    array.put(object6);
                }


                /***************************上报socket连接延迟********************************/
                List socketDelayList = map.get(DataType.SOCKET_DELAY.name());

                // Socket delay rows hold the action type, the delay and the time, in that order.
                if (socketDelayList != null && socketDelayList.size() > 0) {
                    String arg_s = "s";
                    String arg_b = "b";
                    JSONObject object7 = new JSONObject();
                    object7.put(arg_s, 7);
                    JSONArray jsonArray = new JSONArray();

                    for (Object obj : socketDelayList) {
                        SocketDelayEntity data = (SocketDelayEntity) obj;
                        JSONArray array1 = new JSONArray();
                        array1.put(data.getActionType());
                        array1.put(data.getDelayTime());
                        array1.put(data.getMonitorTime());
                        jsonArray.put(array1);

                    }

                    object7.put(arg_b, jsonArray);

                    array.put(object7);
                }

                /***************************上报所有协议的socket连接********************************/
                List socketProtocolList = map.get(DataType.SOCKET_PROTOCOL.name());

                // Socket protocol rows are written as section 8.
                if (socketProtocolList != null && socketProtocolList.size() > 0) {
                    String arg_s = "s";
                    String arg_b = "b";
                    JSONObject object8 = new JSONObject();
                    object8.put(arg_s, 8);
                    JSONArray jsonArray = new JSONArray();

                    for (Object obj : socketProtocolList) {
                        SocketProtocolEntity data = (SocketProtocolEntity) obj;
                        JSONArray array1 = new JSONArray();
                        // The first column is the global Constants.overTime and not a value taken
                        // from the record, so it is the same in every row.
                        array1.put(Constants.overTime);
                        array1.put(data.getCategory());
                        array1.put(data.getSocketProtocol());
                        array1.put(data.getSocketCount());
                        jsonArray.put(array1);

                    }

                    object8.put(arg_b, jsonArray);

                    array.put(object8);
                }


                /*************************udp*****************************/
                List udpList = map.get(DataType.UDP.name());

                // UDP rows keep the field order of UDPEntity: id, start time, connect flag, host
                // name.
                if (udpList != null && udpList.size() > 0) {
                    String arg_s = "s";
                    String arg_b = "b";
                    JSONObject udp = new JSONObject();
                    udp.put(arg_s, 9);
                    JSONArray jsonArray = new JSONArray();

                    for (Object obj : udpList) {
                        UDPEntity data = (UDPEntity) obj;
                        JSONArray array1 = new JSONArray();
                        array1.put(data.getUdpId());
                        array1.put(data.getStartTime());
                        array1.put(data.getIsConnect());
                        array1.put(data.getUdpDeviceName());
                        jsonArray.put(array1);

                    }

                    udp.put(arg_b, jsonArray);

                    array.put(udp);
                }

            }

            // The error batch becomes a single section 1 built from the raw list. Each element
            // must be an ErrorData, or the cast throws and the whole batch fails.
            if (dataType.equalsIgnoreCase(ReportDataTask.ERROR)) {

                /*******************错误日志上报****************************/

                String arg_s = "s";
                String arg_b = "b";
                JSONObject object1 = new JSONObject();
                object1.put(arg_s, 1);
                JSONArray jsonArray = new JSONArray();

                for (Object obj : objectList) {

                    ErrorData data = (ErrorData) obj;

                    JSONArray array1 = new JSONArray();
                    array1.put((int) data.getMonitorTime());// 记录时间
                    array1.put(data.requestId);
                    // The level string is parsed as an int. CrashHandler stores "2" for a crash.
                    array1.put(Integer.parseInt(data.level)); //错误级别，2为crash
                    array1.put(data.errorMsg);
                    array1.put(obtainWifiType(data.netType));
                    jsonArray.put(array1);

                }
                object1.put(arg_b, jsonArray);
                array.put(object1);

            }

            // All the sections are sent as one JSON string under the form key "b", next to the
            // identifier parameters.
            params.put("b", array.toString());
            result = receiveWebResult(NetConstant.MON_REPORT_URL, params);

        } catch (Exception e) {
            // The exception is only printed, so the caller sees "failed" and keeps the stored
            // records.
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 解析服务器传回的数据
     */
    public String receiveWebResult(String url, HashMap<String, Object> hashMap) {

        // The post always goes to NetConstant.MON_REPORT_URL. The returned map is read for "code"
        // and "result".
        HashMap reslut = BHttpRequest.requestPost(
                NetConstant.MON_REPORT_URL, hashMap, true);

        String status = "fail";

        // The code is turned into text before parsing. A missing or non-numeric code throws
        // NumberFormatException, which sendData turns into "failed".
        int code = Integer.parseInt("" + reslut.get("code"));

        // Any status other than HTTP 200 returns "fail" without reading the body.
        if (HttpURLConnection.HTTP_OK == code) {

            String jsonResult = (String) reslut.get("result");

            // 结果为空或无法解析时返回原始内容
            status = jsonResult;

            // An empty body is returned as it is. A JSON body replaces status with its "stat"
            // field.
            if (!TextUtils.isEmpty(jsonResult)) {

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonResult);
                    // If the body is not JSON or has no stat, the JSONException is printed and
                    // status keeps the raw body text.
                    status = jsonObject.getString("stat");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (status != null) {

                    if (status.equalsIgnoreCase("succeed")) {
                        //收集数据成功
                        BDebugUtil.debug(TAG, "数据发送成功");
                    }

                }

            }

        }

        // Callers compare the result with "succeed", ignoring case, so a raw body equal to
        // "succeed" also counts as success.
        return status;
    }

}

/*
 * Helpers for request monitoring. isLookingUp decides from the shared Constants state whether
 * monitoring is active. matchMonitorId finds the configured tasks whose URL and parameter text fit
 * a request, using the gameType mode set by the config fetch. The remaining helpers read a POST
 * entity into a UTF-8 string and strip the first and last characters of an object's string form.
 */
package com.lanveria.monitorcenter_v2.util;

import android.text.TextUtils;

import com.lanveria.monitorcenter_v2.entity.TaskEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;

public class Utils {

    /**
     * Returns true only when PZ_STAT is neither ERROR nor FAIL, in any case, and at least one task
     * is loaded; a status of "" before any fetch still counts when tasks are present.
     */
    public static boolean isLookingUp() {
        if (Constants.PZ_STAT.equalsIgnoreCase("ERROR") || Constants.PZ_STAT.equalsIgnoreCase("FAIL")) {
            return false;
        } else {
            if (Constants.monitorTasks != null && Constants.monitorTasks.size() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 去掉[]
     * 
     * @param obj
     * @return
     * 
     */
    public static String objToString(Object obj) {

        String objStr = obj.toString();

        // For a list [a, b] this gives "a, b"; a string shorter than two characters makes
        // substring throw, and a null obj throws NullPointerException.
        return objStr.substring(1, objStr.length() - 1);
    }

    /**
     * 匹配监控的id<br>
     * 如果当前的url没有被监控，则返回空列表。
     * 
     * @return
     */
    @SuppressWarnings("unchecked")
    public static List matchMonitorId(String url, String msg) {

        List<String> matchId = new ArrayList<String>();

        if (Constants.monitorTasks != null) {

            for (TaskEntity taskEntity : (List<TaskEntity>) Constants.monitorTasks) {

                // URLs must match exactly, ignoring case; each task adds its id at most once per
                // call.
                if (url.equalsIgnoreCase(taskEntity.url)) {

                    // With no message text, every task for this URL matches whatever its p says.
                    if (TextUtils.isEmpty(msg)) { // 返回值为空
                        matchId.add(taskEntity.requestId);
                    } else {

                        String params = taskEntity.params;
                        if (TextUtils.isEmpty(params)) { // p为空
                            matchId.add(taskEntity.requestId);
                        } else { // 匹配参数

                            if (Constants.gameType.equals("1")) {
                                // 整个p作为一个参数匹配
                                if (msg.contains(taskEntity.params)) {
                        matchId.add(taskEntity.requestId);
                                    BDebugUtil.debug("Utils", "Id的值为：" + taskEntity.requestId);
                                }
                            } else { // 逗号分隔的参数须全部包含

                                // With p "a=1,b=2", a msg "x&a=1&b=2" matches, but "a=1" alone
                                // does not. An empty part such as the middle of "a,,b" always
                                // matches because contains("") is true.
                                String[] pramsArray = params.split(",");

                                BDebugUtil.debug("Utils", "pramsArray的值为：" + pramsArray);

                                for (int i = 0; i < pramsArray.length; i++) {

                                    // Only the last part can add the id; earlier parts can only
                                    // stop the loop when missing, so every part must be present.
                                    if (i == (pramsArray.length - 1)) {
                                        if (msg.contains(pramsArray[i])) {
                                            matchId.add(taskEntity.requestId);
                                        }
                                    } else {
                                        if (!msg.contains(pramsArray[i])) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return matchId;

        } else {

            return matchId;
        }

    }

    /**
     * 读取InputStream中的数据内容
     * 
     * @param inputStream
     * @return
     * @throws IOException
     */
    protected static String readInputStream(InputStream inputStream) throws IOException {

        byte[] buffer = new byte[1024];

        int len = 0;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Bytes are collected in 1024-byte chunks and decoded once at the end, so a multibyte
        // UTF-8 character split across chunks still decodes correctly.
        while ((len = inputStream.read(buffer)) != -1) {

            baos.write(buffer, 0, len);
        }

        // The stream is not closed here; getPostParams closes it in its finally block.
        return new String(baos.toByteArray(), "UTF-8");
    }

    /**
     * 读取POST请求体的内容
     * 
     * @param post
     * @return 读取失败时为null
     */
    public static String getPostParams(HttpPost post) {
        String result = null;

        InputStream is = null;

        // A post with no entity throws NullPointerException, which the catch logs, and the method
        // returns null.
        try {

            is = post.getEntity().getContent();

            result = readInputStream(is);

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            try {

                if (is != null) {
                    is.close();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return result;
    }

}

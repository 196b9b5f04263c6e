package com.lanveria.monitorcenter_v2.agent;

import android.text.TextUtils;

import com.lanveria.monitorcenter_v2.client.WHttpResponse;
import com.lanveria.monitorcenter_v2.client.WResponseHandler;
import com.lanveria.monitorcenter_v2.entity.DataType;
import com.lanveria.monitorcenter_v2.entity.ErrorData;
import com.lanveria.monitorcenter_v2.entity.LocalMetricsRecorder;
import com.lanveria.monitorcenter_v2.excutor.DataReportUtils;
import com.lanveria.monitorcenter_v2.net.CHttpURLConnection;
import com.lanveria.monitorcenter_v2.net.CHttpsURLConnection;
import com.lanveria.monitorcenter_v2.util.BDebugUtil;
import com.lanveria.monitorcenter_v2.util.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public class HttpMonitorClient {

    /**
     * Log tag used by every BDebugUtil call in this class.
     */
    public static final String TAG = "HttpMonitorClient";

    /**
     * Builds the recorder for a URLConnection: it resets it, starts both timers before the
     * connection is used, stores the URL as curl, tags the data as HTTP and derives request ids
     * from the URL alone, passing an empty string as the body. An empty id result makes
     * openConnection return the connection unwrapped.
     */
    private static LocalMetricsRecorder createUrlRecorder(String url) {
        BDebugUtil.debug(TAG, "initConnectRecord");
        LocalMetricsRecorder metricsRecorder = new LocalMetricsRecorder();
        metricsRecorder.reset();
        metricsRecorder.getAllTimer().start();
        metricsRecorder.getRequestTimer().start();
        metricsRecorder.setCurl(url);
        metricsRecorder.getBasicMetrics().setDataType(DataType.HTTP.name());
        metricsRecorder.setRequestIds(Utils.objToString(Utils.matchMonitorId(url, "")));
        return metricsRecorder;
    }

    /**
     * 创建初始记录统计对象
     */
    private static LocalMetricsRecorder createRequestRecorder(HttpRequest request) {
        // Same setup as createUrlRecorder, except that the URL comes from the request, POST
        // requests also supply their body for id matching, and no curl is stored. An exception
        // while reading the URI or body is printed, and the recorder is still returned.
        LocalMetricsRecorder metricsRecorder = new LocalMetricsRecorder();
        metricsRecorder.reset();
        metricsRecorder.getAllTimer().start();
        metricsRecorder.getRequestTimer().start();
        metricsRecorder.getBasicMetrics().setDataType(DataType.HTTP.name());
        try {
            String postParams = null;
            String url = null;
            // Only POST bodies are used in id matching. Every other request (GET, PUT, DELETE, or a
            // plain request sent to a target host) is matched by its URI with a null body.
            if (request instanceof HttpPost) {
                HttpPost httpPost = (HttpPost) request;
                url = httpPost.getURI().toString();
                postParams = Utils.getPostParams(httpPost);
            } else {
                // An HttpUriRequest exposes its full URI. A bare HttpRequest, which is sent
                // together with a target host, only offers its request-line URI, and that can be
                // relative to the host.
                url = request instanceof HttpUriRequest ? ((HttpUriRequest) request).getURI().toString()
                        : request.getRequestLine().getUri();
            }
            // The string form of Utils.matchMonitorId's result is what every public wrapper
            // compares against "" to decide whether to record at all.
            metricsRecorder
                    .setRequestIds(Utils.objToString(Utils.matchMonitorId(url, postParams)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metricsRecorder;
    }

    /**
     * 按 executeFlag 选择对应的 HttpClient.execute 重载执行请求并记录统计数据，
     * IO 异常会先上报再原样抛出
     */
    private static Object execute(final HttpClient httpClient, int executeFlag, final HttpRequest request,
                                  final HttpContext context, final HttpHost target,
                                  final ResponseHandler responseHandler,
                                  final LocalMetricsRecorder metricsRecorder) {
        // Flag mapping for the HttpClient overloads. 1 is (request), 2 is (request, context), 3 is
        // (target, request) and 4 is (target, request, context); these return a raw HttpResponse.
        // 5 is (request, handler), 6 is (target, request, handler), 7 is (request, handler,
        // context) and 8 is (target, request, handler, context). Callers pass null for the
        // arguments their flag does not use.
        try {
            Object ret = null;
            try {
                if (executeFlag < 5) {
                    HttpResponse response = null;
                    if (executeFlag == 1) {
                        response = httpClient.
                                execute((HttpUriRequest) request);
                    } else if (executeFlag == 2) {
                        response = httpClient.
                                execute((HttpUriRequest) request,
                                        context);
                    } else if (executeFlag == 3) {
                        response = httpClient.
                                execute(target,
                                        request);
                    } else if (executeFlag == 4) {
                        response = httpClient.
                                execute(target,
                                        request,
                                        context);
                    }
                    // The request timer stops as soon as the client returns the response, so the
                    // time spent reading the body is left out of it.
                    metricsRecorder.getRequestTimer().stop();
                    // The response handed back to the caller carries the same recorder that
                    // measured the request.
                    ret = new WHttpResponse(response, metricsRecorder);
                } else {
                    // For flags 5 to 8, the caller's handler is wrapped together with the
                    // recorder, and whatever the client returns from that wrapped handler is
                    // passed back. The request timer is not stopped in this branch.
                    if (executeFlag == 5) {
                        ret = httpClient.
                                execute((HttpUriRequest) request,
                                        new WResponseHandler(responseHandler,
                                                metricsRecorder));
                    } else if (executeFlag == 6) {
                        ret = httpClient.
                                execute(target,
                                        request,
                                        new WResponseHandler(responseHandler,
                                                metricsRecorder));
                    } else if (executeFlag == 7) {
                        ret = httpClient.
                                execute((HttpUriRequest) request,
                                        new WResponseHandler(responseHandler,
                                                metricsRecorder),
                                        context);
                    } else if (executeFlag == 8) {
                        ret = httpClient.
                                execute(target,
                                        request,
                                        new WResponseHandler(responseHandler,
                                                metricsRecorder),
                                        context);
                    }
                }
            } catch (IOException e) {
                // Only IOExceptions are reported. An ErrorData holding the request ids and the
                // formatted message is saved through DataReportUtils, and then the same exception
                // object propagates.
                ErrorData exceptionData = new ErrorData(metricsRecorder.getRequestIds(),
                        BDebugUtil.getErrorMsg(e));
                DataReportUtils.saveMonReport(exceptionData);
                throw e;
            }
            return ret;
        } catch (Throwable undeclared) {
            throw HttpMonitorClient.<RuntimeException>sneakyThrow(undeclared);
        }
    }

    /**
     * HTTPS is tested first because HttpsURLConnection extends HttpURLConnection; reversing the
     * order would give HTTPS connections the plain HTTP wrapper. Connection types that are not
     * HTTP are returned unchanged.
     */
    private static URLConnection wrapConnection(URLConnection ret, LocalMetricsRecorder metricsRecorder) {
        if (ret instanceof HttpsURLConnection) {
            ret = new CHttpsURLConnection((HttpsURLConnection) ret, metricsRecorder);
        } else if (ret instanceof HttpURLConnection) {
            ret = new CHttpURLConnection((HttpURLConnection) ret, metricsRecorder);
        }
        return ret;
    }

	/*-------------------------代理HttpClient.execute(HttpHost target, HttpRequest request) --> HttpResponse --- 有返回值----------------------------------------------*/

    public static HttpResponse execute(HttpClient httpClient, HttpHost target, HttpRequest request) {
        HttpResponse ret;
        try {
            // With the switch off, no recorder is built and no id matching runs.
            if (!Utils.isLookingUp()) {
                BDebugUtil.debug(TAG, "openDefaultHttpClient->no lookingUp");
                ret = httpClient.execute(target, request);
            } else {
                LocalMetricsRecorder metricsRecorder = createRequestRecorder(request);
                // An empty id string means no monitor id matches this request. The recorder built
                // just above is dropped, and the request is sent unrecorded.
                if (metricsRecorder.getRequestIds().equals("")) {
                    ret = httpClient.execute(target, request);
                } else {
                    ret = (HttpResponse) execute(httpClient, 3, request, null, target, null, metricsRecorder);
                }
            }
        } catch (IOException e) {
            // A checked IOException from a direct call is rethrown as the same object without
            // being declared, so callers see the client's own exception type.
            throw HttpMonitorClient.<RuntimeException>sneakyThrow(e);
        }
        return ret;
    }

    /**
     * 添加拦截默认实现
     */
    public static HttpResponse execute(HttpClient httpClient, HttpHost target, HttpRequest request,
                                       HttpContext context) {
        // Same flow as the (target, request) wrapper, with the context passed through and flag 4
        // used for recorded calls.
        HttpResponse ret;
        try {
            if (!Utils.isLookingUp()) {
                BDebugUtil.debug(TAG, "openDefaultHttpClient->no lookingUp");
                ret = httpClient.execute(target, request, context);
            } else {
                LocalMetricsRecorder metricsRecorder = createRequestRecorder(request);
                if (metricsRecorder.getRequestIds().equals("")) {
                    ret = httpClient.execute(target, request, context);
                } else {
                    ret = (HttpResponse) execute(httpClient, 4, request, context, target, null, metricsRecorder);
                }
            }
        } catch (IOException e) {
            throw HttpMonitorClient.<RuntimeException>sneakyThrow(e);
        }
        return ret;
    }

	/*-------------------------代理HttpClient.execute(HttpHost target, HttpRequest request) --> HttpResponse --- 有返回值----------------------------------------------*/

	/*================================================================================================*/

	/*-------------------------代理HttpClient.execute(HttpUriRequest request) --> HttpResponse --- 有返回值----------------------------------------------*/

    public static HttpResponse execute(HttpClient httpClient, HttpUriRequest request) {
        HttpResponse ret;
        try {
            if (!Utils.isLookingUp()) {
                BDebugUtil.debug(TAG, "openDefaultHttpClient->no lookingUp");
                ret = httpClient.execute(request);
            } else {
                BDebugUtil.debug(TAG, "DefaultHttpClient--第一步-->启动自定义Execute");
                LocalMetricsRecorder metricsRecorder = createRequestRecorder(request);
                if (metricsRecorder.getRequestIds().equals("")) {
                    ret = httpClient.execute(request);
                } else {
                    ret = (HttpResponse) execute(httpClient, 1, request, null, null, null, metricsRecorder);
                }
            }
        } catch (IOException e) {
            throw HttpMonitorClient.<RuntimeException>sneakyThrow(e);
        }
        return ret;
    }

    /**
     * 添加拦截默认实现
     */
    public static HttpResponse execute(HttpClient httpClient, HttpUriRequest request, HttpContext context) {
        HttpResponse ret;
        try {
            if (!Utils.isLookingUp()) {
                BDebugUtil.debug(TAG, "openDefaultHttpClient->no lookingUp");
                ret = httpClient.execute(request, context);
            } else {
                LocalMetricsRecorder metricsRecorder = createRequestRecorder(request);
                if (metricsRecorder.getRequestIds().equals("")) {
                    ret = httpClient.execute(request, context);
                } else {
                    ret = (HttpResponse) execute(httpClient, 2, request, context, null, null, metricsRecorder);
                }
            }
        } catch (IOException e) {
            throw HttpMonitorClient.<RuntimeException>sneakyThrow(e);
        }
        return ret;
    }
	/*-------------------------代理HttpClient.execute(HttpUriRequest request) --> HttpResponse --- 有返回值----------------------------------------------*/

	/*================================================================================================*/

	/*-------------------------HttpClient.execute(HttpHost target, HttpRequest request,ResponseHandler responseHandler) --> T --- 泛型返回值----------------------------------------------*/

    public static Object execute(HttpClient httpClient, HttpHost target, HttpRequest request,
                                 ResponseHandler responseHandler) {
        Object ret;
        try {
            if (!Utils.isLookingUp()) {
                BDebugUtil.debug(TAG, "openDefaultHttpClient->no lookingUp");
                ret = httpClient.execute(target, request, responseHandler);
            } else {
                LocalMetricsRecorder metricsRecorder = createRequestRecorder(request);
                if (metricsRecorder.getRequestIds().equals("")) {
                    ret = httpClient.execute(target, request, responseHandler);
                } else {
                    ret = execute(httpClient, 6, request, null, target, responseHandler, metricsRecorder);
                }
            }
        } catch (IOException e) {
            throw HttpMonitorClient.<RuntimeException>sneakyThrow(e);
        }
        return ret;
    }

    /**
     * 默认实现
     */
    public static Object execute(HttpClient httpClient, HttpHost target, HttpRequest request,
                                 ResponseHandler responseHandler, HttpContext context) {
        // Same as the (target, request, handler) wrapper with an added context, using flag 8 for
        // recorded calls.
        Object ret;
        try {
            if (!Utils.isLookingUp()) {
                BDebugUtil.debug(TAG, "openDefaultHttpClient->no lookingUp");
                ret = httpClient.execute(target, request, responseHandler, context);
            } else {
                LocalMetricsRecorder metricsRecorder = createRequestRecorder(request);
                if (metricsRecorder.getRequestIds().equals("")) {
                    ret = httpClient.execute(target, request, responseHandler, context);
                } else {
                    ret = execute(httpClient, 8, request, context, target, responseHandler, metricsRecorder);
                }
            }
        } catch (IOException e) {
            throw HttpMonitorClient.<RuntimeException>sneakyThrow(e);
        }
        return ret;
    }
	/*-------------------------HttpClient.execute(HttpHost target, HttpRequest request,ResponseHandler responseHandler) --> T --- 泛型返回值-----------*/

	/*================================================================================================*/

	/*-------------------------HttpClient.execute(HttpUriRequest request,ResponseHandler responseHandler) --> T --- 泛型返回值----------------------------------------------*/

    public static Object execute(HttpClient httpClient, HttpUriRequest request, ResponseHandler responseHandler) {
        Object ret;
        try {
            if (!Utils.isLookingUp()) {
                BDebugUtil.debug(TAG, "openDefaultHttpClient->no lookingUp");
                ret = httpClient.execute(request, responseHandler);
            } else {
                LocalMetricsRecorder metricsRecorder = createRequestRecorder(request);
                if (metricsRecorder.getRequestIds().equals("")) {
                    ret = httpClient.execute(request, responseHandler);
                } else {
                    ret = execute(httpClient, 5, request, null, null, responseHandler, metricsRecorder);
                }
            }
        } catch (IOException e) {
            throw HttpMonitorClient.<RuntimeException>sneakyThrow(e);
        }
        return ret;
    }

    /**
     * 默认实现
     */
    public static Object execute(HttpClient httpClient, HttpUriRequest request, ResponseHandler responseHandler,
                                 HttpContext context) {
        // Same as the (request, handler) wrapper with an added context, using flag 7 for recorded
        // calls.
        Object ret;
        try {
            if (!Utils.isLookingUp()) {
                BDebugUtil.debug(TAG, "openDefaultHttpClient->no lookingUp");
                ret = httpClient.execute(request, responseHandler, context);
            } else {
                LocalMetricsRecorder metricsRecorder = createRequestRecorder(request);
                if (metricsRecorder.getRequestIds().equals("")) {
                    ret = httpClient.execute(request, responseHandler, context);
                } else {
                    ret = execute(httpClient, 7, request, context, null, responseHandler, metricsRecorder);
                }
            }
        } catch (IOException e) {
            throw HttpMonitorClient.<RuntimeException>sneakyThrow(e);
        }
        return ret;
    }
	/*-------------------------HttpClient.execute(HttpUriRequest request,ResponseHandler responseHandler) --> T --- 泛型返回值----------------------------------------------*/

	/*================================================================================================*/

    public static URLConnection openConnection(URLConnection connection) {
        // Receives an already-created connection and returns either that object or a wrapper
        // holding a recorder whose timers start now. Callers must keep using the returned object
        // for its traffic to be measured.
        BDebugUtil.debug(TAG, "openConnection");
        if (!Utils.isLookingUp()) {
            BDebugUtil.debug(TAG, "openConnection->no lookingUp");
        } else {
            LocalMetricsRecorder metricsRecorder = createUrlRecorder(connection.getURL().toString());
            // TextUtils.isEmpty treats null and "" alike, unlike the equals("") checks in the
            // execute wrappers.
            if (TextUtils.isEmpty(metricsRecorder.getRequestIds())) {
                BDebugUtil.debug(TAG, "openConnection->no lookingUp");
            } else {
                connection = wrapConnection(connection, metricsRecorder);
            }
        }
        return connection;
    }

    public static URLConnection openConnectionWithProxy(URLConnection connection) {
        // Apart from its first log message, this method works exactly like openConnection: the
        // same checks, recorder setup and wrapping.
        BDebugUtil.debug(TAG, "openConnectionWithProxy");
        if (!Utils.isLookingUp()) {
            BDebugUtil.debug(TAG, "openConnection->no lookingUp");
        } else {
            LocalMetricsRecorder metricsRecorder = createUrlRecorder(connection.getURL().toString());
            if (TextUtils.isEmpty(metricsRecorder.getRequestIds())) {
                BDebugUtil.debug(TAG, "openConnection->no lookingUp");
            } else {
                connection = wrapConnection(connection, metricsRecorder);
            }
        }
        return connection;
    }

    /**
     * 原样抛出异常，无需声明受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable object is thrown. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e), so the
        // compiler treats that branch as ending.
        throw (T) thrown;
    }

}

/*
 * Sends one HTTP request through HttpURLConnection on the calling thread and reports the outcome
 * to a callback, as text from execute or as raw bytes from executeForBytes. The nested builder
 * writes directly into the fields of a single HttpRequest, and build() hands back that same
 * instance. Both execute methods apply timeout, method, content type and headers in the same
 * order, write a POST body, accept only status 200 as success, and send failures to onError with a
 * flag that separates timeouts from other errors. With callOnMain set, callbacks are posted to the
 * main looper, and a non-blank melvarex.server system property redirects the request to another
 * host.
 */
package com.melvarex.x.net;

import android.os.Handler;
import android.os.Looper;

import com.melvarex.x.log.SWLog;
import com.melvarex.x.event.util.MapFactory;
import com.melvarex.x.misc.text.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest {

    /**
     * Parsed with new URL inside execute, so a null or malformed value reaches the caller as
     * onError with FLAG_ON, not as a thrown exception.
     */
    private String url;
    /**
     * Milliseconds, used for both the connect timeout and the read timeout; each phase gets the
     * full value, so 30000 allows up to 30 s to connect and another 30 s per read.
     */
    private int timeout = DEFAULT_TIMEOUT;

    /**
     * Sent only by execute, and only when contentType equals CONTENT_TYPE_JSON exactly.
     */
    private String jsonBody;//json 串
    /**
     * Sent only by executeForBytes, and only for POST; execute never writes it.
     */
    private byte[] body;//body实体，用于二进制请求
    private TextCallback textCallback;
    private BytesCallback bytesCallback;
    /**
     * Passed back unchanged in every callback, so one callback object can tell several requests
     * apart.
     */
    private int requestId;

    /**
     * When true, callbacks are queued on the main looper instead of running on the thread that
     * called execute.
     */
    private boolean callOnMain = false;

    public void setDoOutput(boolean doOutput) {
        this.doOutput = doOutput;
    }

    public void setDoInput(boolean doInput) {
        this.doInput = doInput;
    }

    /**
     * Each flag is applied to the connection only when true; false leaves the connection's own
     * default. A POST with a body turns doOutput on regardless.
     */
    private boolean doOutput;
    private boolean doInput;

    /**
     * Instances come only from HttpRequestBuilder.
     */
    private HttpRequest() {
    }

    /**
     * 发起请求--文本形式
     */
    public void execute() {
        String url = this.url;
        Map<String, String> headers = this.headers;

        URL realUrl = null;
        HttpURLConnection connection = null;
        BufferedWriter outputStreamWriter = null;
        BufferedReader bufferedReader = null;

        String responseText = null;
        String responseMessage = null;
        int responseCode;
        boolean notified = false;

        try {
            // toServer may replace scheme, host and port, so the HTTPS check below looks at the
            // replaced URL, not the one given to the builder.
            realUrl = toServer(new URL(url));
            // 打开和URL之间的连接
            if (!StringUtils.isBlank(url) && realUrl.getProtocol().toUpperCase().equals("HTTPS")) {
                connection = (HttpsURLConnection) realUrl.openConnection();//Https
            } else {
                connection = (HttpURLConnection) realUrl.openConnection();//http
            }

            //超时设置
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // 设置通用的请求属性
            if (doOutput) //如果需要将URLConnection用于输出，则将DoOutput标志设置为true
            {
                connection.setDoOutput(doOutput);
            }

            if (doInput)  //如果需要URLConnection，则将DoInput标志设置为true。
            {
                connection.setDoInput(doInput);
            }

            //现在支持使用POST和GET ,其他的可以在这里Add
            connection.setRequestMethod(method);

            // A blank contentType sends no Content-Type header at all.
            if (!StringUtils.isBlank(contentType)) {
                connection.setRequestProperty("Content-Type", contentType);
            }

            if (headers != null && headers.size() > 0) {
                for (Entry<String, String> setEntry : headers.entrySet()) {
                    String key = setEntry.getKey();
                    String value = setEntry.getValue();
                    // Header entries whose key or value is empty are skipped without notice.
                    if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
                        connection.addRequestProperty(key, value);
                    }
                }
            }

            //如果是POST请求的话
            if (METHOD_POST.equals(method)) {
                // buildRequestBody returns null when there is nothing to send, so a POST with
                // neither params nor a JSON body goes out with no body and no doOutput change.
                String body = buildRequestBody();
                if (!StringUtils.isBlank(body)) {
                    // Android's connection takes a POST body as is; the JDK's needs doOutput.
                    connection.setDoOutput(true);
                    OutputStream os = connection.getOutputStream();
                    OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
                    outputStreamWriter = new BufferedWriter(osw);
                    // The body is encoded as UTF-8 whatever charset contentType names.
                    outputStreamWriter.write(body);
                    outputStreamWriter.flush();
                }
            }
            // getResponseCode sends the request if it has not gone out yet and waits for the
            // status line. An IOException here, such as an unreachable host, is outside the inner
            // try and ends in the outer catch.
            responseCode = connection.getResponseCode();
            try {
                responseMessage = connection.getResponseMessage();
                // For a status of 400 or above getInputStream throws, so responseText stays null;
                // the inner catch keeps going so the status check below can still report the code.
                InputStream is = connection.getInputStream();
                InputStreamReader inputR = new InputStreamReader(is, "UTF-8");
                bufferedReader = new BufferedReader(inputR);
                String inputLine;
                StringBuffer resultBuffer = new StringBuffer();
                // readLine strips line terminators, so a body of two lines "a" and "b" arrives as
                // "ab".
                while ((inputLine = bufferedReader.readLine()) != null) {
                    resultBuffer.append(inputLine);
                }
                responseText = resultBuffer.toString();
            } catch (IOException e) {
                SWLog.tag("e").w(e, "executeHttpRequest fail 1");
                //responseCode仍有值，responseText无值
            }
            // Only 200 counts as success, so 201 or 204 also fail. Worked case: a 404 makes
            // getInputStream throw, responseText stays null, this line throws with code 404 and
            // the status message, and the generic catch calls onError with FLAG_ON.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                //构造exception
                throw new RuntimeException(String.format("response error,reponseCode is %d.\n response:%s.\n responseMessage:%s",
                        responseCode, responseText != null ? responseText : "", responseMessage != null ? responseMessage : ""));
            }
            notified = true;
            notifyTextSuccess(responseCode, responseText, requestId);
        } catch (SocketTimeoutException e) {
            // Timeouts while connecting, writing the body or waiting for the status end here with
            // FLAG_OFF, which the callback docs define as timeout. A timeout while reading the
            // body is an IOException caught by the inner catch, so it does not reach this point.
            SWLog.tag("e").w(e, "executeHttpRequest fail 2");
            notifyTextError(e.getMessage(), TextCallback.FLAG_OFF, requestId);
        } catch (Exception e) {
            SWLog.tag("e").w(e, "executeHttpRequest fail 3");
            // A success callback that throws is not reported again as an error.
            if (!notified) {
                notifyTextError(e.getMessage(), TextCallback.FLAG_ON, requestId);
            }
        } finally {
            // Each stream is closed in its own try, so a failure closing the writer still lets the
            // reader be closed.
            try {
                if (outputStreamWriter != null) {
                    outputStreamWriter.close();
                }
            } catch (IOException e) {
                SWLog.tag("e").w(e, "executeHttpRequest fail 4");
            }

            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                SWLog.tag("e").w(e, "executeHttpRequest fail 5");
            }
        }
    }

    /**
     * 发起请求--二进制形式
     */
    public void executeForBytes() {
        // Follows the same steps as execute, but the POST body is the raw body array, written
        // whatever contentType says, and the response is collected as bytes.
        String url = this.url;
        Map<String, String> headers = this.headers;
        URL realUrl = null;
        HttpURLConnection connection = null;
        OutputStream os = null;
        InputStream is = null;

        String responseMessage = null;
        byte[] responseBytes;
        int responseCode;
        boolean notified = false;

        try {
            realUrl = toServer(new URL(url));
            // 打开和URL之间的连接
            if (!StringUtils.isBlank(url) && realUrl.getProtocol().toUpperCase().equals("HTTPS")) {
                connection = (HttpsURLConnection) realUrl.openConnection();//Https
            } else {
                connection = (HttpURLConnection) realUrl.openConnection();//http
            }

            //超时设置
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // 设置通用的请求属性
            if (doOutput) //如果需要将URLConnection用于输出，则将DoOutput标志设置为true
            {
                connection.setDoOutput(doOutput);
            }

            if (doInput)  //如果需要URLConnection，则将DoInput标志设置为true。
            {
                connection.setDoInput(doInput);
            }

            //现在支持使用POST和GET ,其他的可以在这里Add
            connection.setRequestMethod(method);

            if (!StringUtils.isBlank(contentType)) {
                connection.setRequestProperty("Content-Type", contentType);
            }

            if (headers != null && headers.size() > 0) {
                for (Entry<String, String> setEntry : headers.entrySet()) {
                    String key = setEntry.getKey();
                    String value = setEntry.getValue();
                    if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
                        connection.addRequestProperty(key, value);
                    }
                }
            }

            //如果是POST请求的话
            if (METHOD_POST.equals(method) && null != body) {
                // params and jsonBody are ignored here; a POST with a null body goes out with no
                // body.
                connection.setDoOutput(true);
                os = connection.getOutputStream();
                os.write(body);
                os.flush();
            }
            responseCode = connection.getResponseCode();
            // Starts empty, so a 200 whose body cannot be read reaches onSuccess as a zero-length
            // array; execute passes null in the same case.
            responseBytes = new byte[0];
            try {
                responseMessage = connection.getResponseMessage();
                is = connection.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Reads at most 512 bytes per call, so a 1300-byte reply needs at least three
                // reads before read returns -1.
                byte[] buffer = new byte[512];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                responseBytes = bos.toByteArray();
            } catch (IOException e) {
                SWLog.tag("e").w(e, "executeHttpRequest fail 1");
                //responseCode仍有值，responseBytes可能为空
            }
            // Unlike execute, the error message carries no response body.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                //构造exception
                throw new RuntimeException(String.format("response error,reponseCode is %d.\n responseMessage:%s",
                        responseCode, responseMessage != null ? responseMessage : ""));
            }
            notified = true;
            notifyBytesSuccess(responseCode, responseBytes, requestId);
        } catch (SocketTimeoutException e) {
            SWLog.tag("e").w(e, "executeHttpRequest fail 2");
            notifyBytesError(e.getMessage(), BytesCallback.FLAG_OFF, requestId);
        } catch (Exception e) {
            SWLog.tag("e").w(e, "executeHttpRequest fail 3");
            // A success callback that throws is not reported again as an error.
            if (!notified) {
                notifyBytesError(e.getMessage(), BytesCallback.FLAG_ON, requestId);
            }
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                SWLog.tag("e").w(e, "executeHttpRequest fail 4");
            }

            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                SWLog.tag("e").w(e, "executeHttpRequest fail 5");
            }
        }
    }

    /**
     * The Java system property "melvarex.server" (e.g. "http://127.0.0.1:8123") points every
     * request at that server: its scheme, host and port replace the URL's; path and query stay.
     * Unset, the URL stands as given.
     */
    private static URL toServer(URL url) throws MalformedURLException {
        String server = System.getProperty("melvarex.server");
        if (StringUtils.isBlank(server)) {
            return url;
        }
        // getFile is path plus query without the fragment, so any #part of the original URL is
        // dropped when it is resolved against the server URL.
        return new URL(new URL(server), url.getFile());
    }

    /**
     * Does nothing when no text callback is set. With callOnMain the call is only queued, so it
     * runs after execute has returned and the finally block has closed the streams.
     */
    private void notifyTextError(final String message, final int code, final int requestId) {
        if (textCallback != null) {
            if (callOnMain) {
                ensureMainHandler();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        textCallback.onError(code, message, requestId);
                    }
                });
            } else {
                textCallback.onError(code, message, requestId);
            }
        }
    }

    /**
     * Created on first use and then shared by all four notify methods.
     */
    private Handler mainHandler;

    private void ensureMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    private void notifyTextSuccess(final int responseCode, final String responseText, final int requestId) {
        if (textCallback != null) {
            if (callOnMain) {
                ensureMainHandler();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        textCallback.onSuccess(responseCode, responseText, requestId);
                    }
                });
            } else {
                textCallback.onSuccess(responseCode, responseText, requestId);
            }
        }
    }

    /**
     * Runs only when a bytes callback is set; a request given only a text callback but run through
     * executeForBytes reports nothing.
     */
    private void notifyBytesSuccess(final int responseCode, final byte[] responseBytes, final int requestId) {
        if (bytesCallback != null) {
            if (callOnMain) {
                ensureMainHandler();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bytesCallback.onSuccess(responseCode, responseBytes, requestId);
                    }
                });
            } else {
                bytesCallback.onSuccess(responseCode, responseBytes, requestId);
            }
        }
    }

    private void notifyBytesError(final String message, final int code, final int requestId) {
        if (bytesCallback != null) {
            if (callOnMain) {
                ensureMainHandler();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bytesCallback.onError(code, message, requestId);
                    }
                });
            } else {
                bytesCallback.onError(code, message, requestId);
            }
        }
    }


    /*
      * 根据contentType创建请求实体
      */
    private String buildRequestBody() {

        // Exact string match: only CONTENT_TYPE_JSON itself selects jsonBody, so
        // "application/json" without the charset falls through to the params form.
        if (CONTENT_TYPE_JSON.equals(contentType)) {
            return jsonBody;
        }

        StringBuffer body = new StringBuffer();
        if (params != null) {
            // Pairs are joined as key=value with & between them, appended as given; order follows
            // the map's iteration rather than the order of param() calls, so a=1 and b=2 may give
            // "a=1&b=2" or "b=2&a=1".
            for (Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (body.length() > 0) {
                    body.append("&");
                }
                body.append(key + "=" + value);
            }
        }
        // No params, or an empty map, returns null, which execute takes as no body.
        if (body.length() > 0) {
            return body.toString();
        }
        return null;

    }

    /**
     * Defaults to POST. Params and bodies are written only for POST, so a GET built with params
     * sends none of them.
     */
    private String method = METHOD_POST;

    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";

    //Json
    public static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    //Text
    public static final String CONTENT_TYPE_TEXT = "text/plain; charset=utf-8";

    //网页
    public static final String CONTENT_TYPE_HTML = "text/html; charset=utf-8";

    /**
     * Sent on every request unless contentType() replaces it.
     */
    private String contentType = CONTENT_TYPE_TEXT;

    //每个request都拥有各自的请求头，而且不会相互影响
    private Map<String, String> headers;

    //每个request各自拥有各自的参数，而且不会相互影响
    private Map<String, String> params;

    /**
     * 0 is what the connection reads as no limit; a negative timeout would be refused.
     */
    public static final int NO_TIMEOUT = 0;
    /**
     * 30000 ms, applied once to connect and again to read.
     */
    public static final int DEFAULT_TIMEOUT = 30 * 1000;

    public interface BytesCallback {

        int FLAG_ON = 1;
        int FLAG_OFF = 0;

        /**
         * Called only for status 200; bytes may be empty but are never null.
         */
        void onSuccess(int responseCode, byte[] bytes, int reqId);

        /**
         * 0 表示请求超时
         * 1 表示其他异常，如数据异常、返回码非200等
         */
        void onError(int flag, String msg, int reqId);

    }

    public interface TextCallback {

        int FLAG_ON = 1;
        int FLAG_OFF = 0;

        /**
         * Called only for status 200; content is null when the body could not be read.
         */
        void onSuccess(int responseCode, String content, int reqId);

        /**
         * 0 表示请求超时
         * 1 表示其他异常，如数据异常、返回码非200等
         */
        void onError(int flag, String msg, int reqId);

    }

    /**
     * Each setter writes straight into the one HttpRequest created here, and build() returns that
     * instance, so setters called after build() still change the built request.
     */
    public static class HttpRequestBuilder {
        public HttpRequestBuilder(String url) {
            this.request = new HttpRequest();
            this.request.url = url;
        }

        private HttpRequest request;

        public HttpRequestBuilder useGet() {
            this.request.method = METHOD_GET;
            return this;
        }

        public HttpRequestBuilder usePost() {
            this.request.method = METHOD_POST;
            return this;
        }

        /**
         * @param contentType 比如HttpRequest.CONTENT_TYPE_JSON
         */
        public HttpRequestBuilder contentType(String contentType) {
            this.request.contentType = contentType;
            return this;
        }

        public HttpRequestBuilder header(String key, String value) {
            if (this.request.headers == null) {
                // The map is a ConcurrentHashMap, so header() with a null key or value throws
                // NullPointerException; a repeated key replaces the earlier value.
                this.request.headers = MapFactory.createConcurrentMap(String.class, String.class);
            }
            this.request.headers.put(key, value);
            return this;
        }

        public HttpRequestBuilder jsonBody(String body) {
            this.request.jsonBody = body;
            return this;
        }

        public HttpRequestBuilder body(byte[] body) {
            this.request.body = body;
            return this;
        }

        public HttpRequestBuilder param(String key, String value) {
            if (this.request.params == null) {
                // Same null rule and replace-on-repeat as header(); values go into the POST body
                // as given.
                this.request.params = MapFactory.createConcurrentMap(String.class, String.class);
            }
            this.request.params.put(key, value);
            return this;
        }

        /**
         * There is no builder method for doInput; it can be set only through setDoInput on the
         * built request.
         */
        public HttpRequestBuilder doOutput(boolean doOutput) {
            this.request.setDoOutput(doOutput);
            return this;
        }

        private int counter;

        public HttpRequestBuilder callOnMain(boolean callOnMain) {
            this.request.callOnMain = callOnMain;
            return this;
        }

        /**
         * Applied separately to the connect and read phases.
         */
        public HttpRequestBuilder timeout(int timeout) {
            this.request.timeout = timeout;
            return this;
        }

        public HttpRequestBuilder textCallback(TextCallback textCallback) {
            this.request.textCallback = textCallback;
            return this;
        }

        public HttpRequestBuilder bytesCallback(BytesCallback bytesCallback) {
            this.request.bytesCallback = bytesCallback;
            return this;
        }

        public HttpRequestBuilder requestId(int id) {
            this.request.requestId = id;
            return this;
        }

        public HttpRequest build() {
            return request;
        }
    }
}

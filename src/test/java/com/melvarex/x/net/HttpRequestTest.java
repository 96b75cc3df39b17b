/*
 * Runs HttpRequest against a local HttpServer that it reaches through the melvarex.server
 * property. The handler records the method and URI and echoes the body after "echo:". It answers
 * 500 on /fail and sleeps a second on /slow. The tests check that only the path and query of the
 * request URL reach the server, that text and byte callbacks get "code:body", and that HTTP errors
 * and timeouts end in onError with distinct flags. The assertions directly after execute rely on
 * the callback having run by then.
 */
package com.melvarex.x.net;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private HttpServer server;
    /**
     * Written on the server thread and read by the test once a request has been answered.
     */
    private final StringBuilder seen = new StringBuilder();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // getRequestURI includes the query string, so the recorded line shows "?x=1".
                seen.append(exchange.getRequestMethod()).append(' ').append(exchange.getRequestURI());
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) body.write(b);
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/slow")) {
                    try {
                        // One second is well past the 200 ms timeout used below.
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                    }
                }
                byte[] reply = ("echo:" + body).getBytes("UTF-8");
                // The reply length is declared so the client reads the whole echo; only /fail gets
                // 500.
                exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("melvarex.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty("melvarex.server");
        server.stop(0);
    }

    /** Records "code:text" on success and "error flag" on failure. */
    private static class Recorder implements HttpRequest.TextCallback, HttpRequest.BytesCallback {
        /**
         * Each callback overwrites the field, so it holds only the last outcome.
         */
        String result;

        @Override
        public void onSuccess(int responseCode, String content, int reqId) {
            result = responseCode + ":" + content;
        }

        @Override
        public void onSuccess(int responseCode, byte[] bytes, int reqId) {
            result = responseCode + ":" + new String(bytes);
        }

        @Override
        public void onError(int flag, String msg, int reqId) {
            result = "error " + flag;
        }
    }

    @Test
    public void textAndBytesReachTheCallbackThroughTheServerSetting() {
        Recorder text = new Recorder();
        // The host given here is replaced by the local server, and only path and query arrive.
        new HttpRequest.HttpRequestBuilder("https://api.collector.example/v3/elbs/log/collect?x=1")
                .usePost().contentType(HttpRequest.CONTENT_TYPE_JSON).jsonBody("{\"k\":1}")
                .textCallback(text).build().execute();
        assertEquals("200:echo:{\"k\":1}", text.result);
        assertEquals("POST /v3/elbs/log/collect?x=1", seen.toString());

        Recorder bytes = new Recorder();
        new HttpRequest.HttpRequestBuilder("https://api.collector.example/raw")
                .usePost().body(new byte[]{'a', 'b'}).bytesCallback(bytes).build().executeForBytes();
        assertEquals("200:echo:ab", bytes.result);
    }

    @Test
    public void httpErrorsAndTimeoutsReachOnErrorAndNoTimeoutWaits() {
        Recorder failed = new Recorder();
        new HttpRequest.HttpRequestBuilder("https://api.collector.example/fail").useGet()
                .textCallback(failed).build().execute();
        // An HTTP 500 response ends in onError with FLAG_ON.
        assertEquals("error " + HttpRequest.TextCallback.FLAG_ON, failed.result);

        Recorder slow = new Recorder();
        new HttpRequest.HttpRequestBuilder("https://api.collector.example/slow").useGet().timeout(200)
                .textCallback(slow).build().execute();
        // A read that outlasts the 200 ms timeout ends in onError with FLAG_OFF.
        assertEquals("error " + HttpRequest.TextCallback.FLAG_OFF, slow.result);
        // NO_TIMEOUT waits as long as the server takes.
        Recorder patient = new Recorder();
        new HttpRequest.HttpRequestBuilder("https://api.collector.example/slow").useGet()
                .timeout(HttpRequest.NO_TIMEOUT).bytesCallback(patient).build().executeForBytes();
        // A GET sends no body, so the echo is just "echo:".
        assertEquals("200:echo:", patient.result);
    }
}

/*
 * Runs the uploader end to end against a local HTTP server. The test fakes the app metadata key
 * and id and a device id, logs one error line, then reads the captured request. It decrypts the
 * body with AES, using the two halves of the metadata key as key and vector, and checks the report
 * fields. It then polls the stored log table until the sent rows are gone. Last, it logs 30
 * fillers and a second error to show that rows left outside the sent batch stay. The server
 * property is cleared and the uploader is released in the finally block, so no state carries into
 * other tests.
 */
package com.melvarex.x.location.coordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.melvarex.location.core.SdkConstants;
import com.melvarex.sqlite.DbManager;
import com.melvarex.x.collect.core.cipher.AesCipher;
import com.melvarex.x.collect.core.cipher.CipherIv;
import com.melvarex.x.collect.core.cipher.CipherKey;
import com.melvarex.x.collect.entities.LogEntity;
import com.melvarex.x.location.database.LogEntityDao;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

    /** The x.location.coordinate uploader: an error line goes out at once, sealed with the app key, and a 200 clears the table. */
    private static String stored(LogEntityDao logs) throws Exception {
        // Each row's message is stored as Base64 (no wrap) of UTF-8 text, so it is decoded before
        // the containment checks that follow.
        StringBuilder text = new StringBuilder();
        for (LogEntity entity : logs.queryAll()) {
            text.append(new String(Base64.decode(entity.getLogMsg(), Base64.NO_WRAP), "UTF-8")).append('\n');
        }
        return text.toString();
    }

    @Test
    public void anErrorLineIsSentSealedAndOnlyTheSentBatchIsClearedAfterA200() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // server property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads the body byte by byte until end of stream (-1).
                for (int b; (b = in.read()) != -1; ) body.write(b);
                // A length of -1 sends the 200 with no body; the test relies on the uploader
                // treating this 200 as success and clearing the rows.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                // The path and body are joined with a newline so the test can split them apart;
                // they are queued only after the response has gone out.
                received.add(exchange.getRequestURI().getPath() + "\n" + body);
            }
        });
        server.start();
        // Points the uploader at the local server rather than its usual base address.
        System.setProperty("melvarex.server", "http://127.0.0.1:" + server.getAddress().getPort());
        Bundle meta = new Bundle();
        // Key and vector are joined by a hyphen here, and the test's AesCipher below uses the part
        // before it as key and the part after as vector.
        meta.putString(SdkConstants.ENCODED_KEY_ENTRY, "0123456789abcdef-0123456789ABCDEF");
        meta.putString(SdkConstants.ENCODED_ID_ENTRY, "app-8");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        // The phone-state permission and the shadowed device id let the uploader read the id that
        // comes back as "o" in the report.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        // The context is handed over after the metadata and shadows are in place.
        DeviceInfo.setContext(app);
        try {
            // Priority 6 equals android.util.Log.ERROR, the level that sends the line without
            // waiting.
            LogUploader.getInstance().log(6, null, "error one", null);

            // poll returns null after 20 seconds, so a missing upload fails here with a
            // NullPointerException instead of hanging.
            String[] request = received.poll(20, TimeUnit.SECONDS).split("\n");
            assertEquals("/v3/elbs/log/collect", request[0]);
            AesCipher cipher = new AesCipher(new CipherKey() {
                @Override
                public byte[] getKey() {
                    return "0123456789abcdef".getBytes();
                }
            }, new CipherIv() {
                @Override
                public byte[] getVector() {
                    return "0123456789ABCDEF".getBytes();
                }
            });
            // The body is unwrapped in three steps: Base64 decode, AES decrypt, then parse the
            // UTF-8 text as JSON.
            JSONObject report = new JSONObject(new String(cipher.decrypt(Base64.decode(request[1], Base64.NO_WRAP)), "UTF-8"));
            assertEquals("356938035643809", report.getString("o"));
            assertEquals("app-8", report.getString("a"));
            // The app runs in the foreground, so the report says it is not in the background.
            assertEquals(0, report.getInt("ib"));
            // Each entry of "li" carries its message under "m", itself Base64 encoded.
            assertTrue(new String(Base64.decode(report.getJSONArray("li").getJSONObject(0).getString("m"), Base64.NO_WRAP)).contains("error one"));
            // The sent row is deleted.
            LogEntityDao logs = DbManager.obtain(LogEntityDao.class, app, 5);
            // Rows are deleted after the response arrives, on another thread, so the check is
            // retried up to 100 times at 100 ms, about 10 seconds.
            for (int i = 0; i < 100 && stored(logs).contains("error one"); i++) {
                Thread.sleep(100);
            }
            assertFalse(stored(logs).contains("error one"));

            // More rows than one batch of 30: only the batch sent is deleted, the rest wait.
            for (int i = 0; i < 30; i++) {
                // Priority 5 is WARN and uses tag "e".
                LogUploader.getInstance().log(5, "e", "filler " + i, null);
            }
            // Later than every filler, so the batch of the newest 30 holds it.
            Thread.sleep(20);
            LogUploader.getInstance().log(6, null, "error two", null);
            // The request body is not checked; waiting only makes sure the second upload went out.
            received.poll(20, TimeUnit.SECONDS);
            for (int i = 0; i < 100 && stored(logs).contains("error two"); i++) {
                Thread.sleep(100);
            }
            assertFalse(stored(logs).contains("error two"));
            // With 31 rows (30 fillers plus the error) and a batch of the newest 30, filler 0 is
            // left, so some filler text must remain.
            assertTrue(stored(logs).contains("filler "));
        } finally {
            System.clearProperty("melvarex.server");
            LogUploader.getInstance().release();
            server.stop(0);
        }
    }
}

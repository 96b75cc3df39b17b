/*
 * Drives the LogUploader singleton against a loopback HTTP server under Robolectric. The server
 * thread reads each request, answers with the status the test has set, and queues the
 * Authorization header and body for the test to poll. The melvarex.server property points the
 * uploader at that server. The test checks that a warning is only stored, that an error uploads
 * the stored rows encrypted with the app's cipher, that a refused upload keeps them, and that a
 * 200 deletes only the batch that was sent. tearDown releases the singleton so the next test
 * starts fresh.
 */
package com.melvarex.location.collect.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.melvarex.location.collect.core.Constants;
import com.melvarex.location.db.DaoManager;
import com.melvarex.x.collect.core.cipher.AesCipher;
import com.melvarex.x.collect.core.cipher.AppKeyProvider;
import com.melvarex.x.collect.core.cipher.AppVectorProvider;
import com.melvarex.x.collect.core.cipher.CipherFactory;
import com.melvarex.x.collect.core.cipher.CipherIv;
import com.melvarex.x.collect.core.cipher.CipherKey;
import com.melvarex.x.collect.entities.LogEntity;
import com.melvarex.x.location.database.LogEntityDao;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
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

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server thread fills this queue and the test thread drains it, so it must be thread-safe;
     * each entry is the Authorization header, a newline, then the raw body.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * The server thread reads this on every request, so volatile makes the test's switch from 500
     * to 200 visible there.
     */
    private volatile int status = 500;
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty("melvarex.server");
        LogUploader.getInstance().release();
        server.stop(0);
    }

    /** Decrypts a log upload body as the server would, with the SDK's cipher and the app key. */
    private JSONObject open(String body) throws Exception {
        CipherKey key = CipherFactory.createKey(AppKeyProvider.class, new Object[]{app}, Context.class);
        CipherIv iv = CipherFactory.createIv(AppVectorProvider.class, new Object[]{app}, Context.class);
        AesCipher cipher = CipherFactory.create(AesCipher.class, new Object[]{key, iv}, CipherKey.class, CipherIv.class);
        // The body is Base64 of the ciphertext; it is decoded, decrypted and read as UTF-8 JSON.
        return new JSONObject(new String(cipher.decrypt(Base64.decode(body, Base64.NO_WRAP)), "UTF-8"));
    }

    /**
     * Joins the Base64-decoded "m" text of every entry in the report's "li" array, with no
     * separator, so callers can search it with contains.
     */
    private static String lines(JSONObject report) throws Exception {
        StringBuilder text = new StringBuilder();
        JSONArray list = report.getJSONArray("li");
        for (int i = 0; i < list.length(); i++) {
            text.append(new String(Base64.decode(list.getJSONObject(i).getString("m"), Base64.NO_WRAP), "UTF-8"));
        }
        return text.toString();
    }

    /**
     * Reads every row still held in the uploader's log table and decodes each stored message, one
     * per line, to show which rows survived an upload.
     */
    private static String stored(LogEntityDao logs) throws Exception {
        StringBuilder text = new StringBuilder();
        for (LogEntity entity : logs.queryAll()) {
            text.append(new String(Base64.decode(entity.getLogMsg(), Base64.NO_WRAP), "UTF-8")).append('\n');
        }
        return text.toString();
    }

    @Test
    public void storedWarningsGoToTheServerAndOnlyTheSentBatchIsClearedAfterA200() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v3/elbs/log/collect", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The request body is read to its end before the response goes out; a length of -1
                // means the response has no body.
                for (int b; (b = in.read()) != -1; ) body.write(b);
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
                // The entry is queued only after the response has been sent and the exchange
                // closed.
                received.add(exchange.getRequestHeaders().getFirst("Authorization") + "\n" + body);
            }
        });
        server.start();
        // Binding to port 0 above let the system pick a free port; this property, cleared in
        // tearDown, sends the uploader there.
        System.setProperty("melvarex.server", "http://127.0.0.1:" + server.getAddress().getPort());
        Bundle meta = new Bundle();
        // The app key and id sit in the application's metadata; the id comes back in the
        // Authorization header checked below.
        meta.putString(Constants.ENCODED_APP_KEY, "0123456789abcdef-0123456789ABCDEF");
        meta.putString(Constants.ENCODED_APP_ID, "app-7");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The device id shows up as the report's "o" field; reading it needs the phone-state
        // permission granted above.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        DeviceInfo.setAppContext(app);
        // A fresh uploader: one left by an earlier test also gets every line SWLog prints.
        LogUploader.getInstance().release();
        LogUploader uploader = LogUploader.getInstance();

        // A warning is only stored; an error sends what is stored. The server refuses the first.
        uploader.log(5, "e", "warning one", null);
        uploader.log(6, null, "error one", null);
        // poll waits up to 20 s; if no upload arrives it returns null and the split fails the
        // test.
        String[] first = received.poll(20, TimeUnit.SECONDS).split("\n");
        assertTrue(first[0].startsWith("a=app-7;t="));
        JSONObject report = open(first[1]);
        assertEquals("356938035643809", report.getString("o"));
        assertTrue(lines(report).contains("warning one"));

        // The refused lines were kept: the next upload carries them, and a 200 deletes them.
        status = 200;
        uploader.log(6, null, "error two", null);
        String second = lines(open(received.poll(20, TimeUnit.SECONDS).split("\n")[1]));
        assertTrue(second.contains("warning one") && second.contains("error one") && second.contains("error two"));
        LogEntityDao logs = DaoManager.getDao(LogEntityDao.class, app, 5);
        // Rows may be deleted only after the response is seen, so this waits up to 100 × 100 ms
        // for the row to disappear.
        for (int i = 0; i < 100 && stored(logs).contains("error two"); i++) {
            Thread.sleep(100);
        }
        String left = stored(logs);
        assertFalse(left.contains("warning one") || left.contains("error one") || left.contains("error two"));

        // More rows than one batch of 30: only the batch sent is deleted, the rest wait.
        for (int i = 0; i < 30; i++) {
            // Thirty fillers plus the error make 31 rows, one more than a batch.
            uploader.log(5, "e", "filler " + i, null);
        }
        // Later than every filler, so the batch of the newest 30 holds it.
        Thread.sleep(20);
        uploader.log(6, null, "error three", null);
        assertTrue(lines(open(received.poll(20, TimeUnit.SECONDS).split("\n")[1])).contains("error three"));
        for (int i = 0; i < 100 && stored(logs).contains("error three"); i++) {
            Thread.sleep(100);
        }
        left = stored(logs);
        assertFalse(left.contains("error three"));
        // At least one older filler is still stored, because it fell outside the batch that was
        // sent.
        assertTrue(left.contains("filler "));
    }
}

/*
 * Serves the location endpoints over HTTP on the loopback address at a port the system picks, and
 * keeps collected places (until deleted) and decrypted log lines in memory for as long as it runs.
 * Collect, query and delete read plain JSON bodies and answer with retCode and msg, plus data on
 * success. Locate reads and writes deflated JSON and picks the held place that shares the most
 * BSSIDs with the request; a tie goes to the place collected first, and a place sharing none is
 * never picked. The switch endpoint returns the values given to the constructor. The handlers that
 * touch the place map or the log list lock the stub object, so logs() hands back a copy made under
 * that lock.
 */
package com.melvarex.stubs;

import com.melvarex.location.collect.util.DeflateUtil;
import com.melvarex.x.collect.core.cipher.AesCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the maker's location server, which can't be had here. It serves, on 127.0.0.1,
 * the endpoints the SDK calls, answering in the shapes that ResponseParser reads, from what it was
 * sent: POIs are collected, queried and deleted in memory; a locate finds the held POI whose Wi-Fi
 * BSSIDs best match the request's; the config endpoint answers with the switch values it was
 * started with; log uploads are decrypted with the app key it was started with and kept.
 * The SDK reaches it through the system property {@code melvarex.server} (see {@link #address()}).
 */
public class LocationServerStub implements Closeable {

    /** Failure codes of this stand-in: a request it can't read, an id or place it doesn't hold. */
    public static final int CODE_BAD_REQUEST = 40001;
    public static final int CODE_NOT_FOUND = 40004;

    private final HttpServer server;
    private final JSONObject sdkSwitch;
    private final String appKey;
    private final Map<String, Poi> pois = new LinkedHashMap<>();
    private final List<JSONObject> logs = new ArrayList<>();
    private int nextId = 1;

    /** A collected place: its name, group, the BSSIDs seen there and its collect points. */
    private static class Poi {
        String id;
        String name;
        String groupId;
        long time;
        final Set<String> bssids = new HashSet<>();
        final JSONArray points = new JSONArray();
    }

    public LocationServerStub(JSONObject sdkSwitch, String appKey) throws IOException {
        this.sdkSwitch = sdkSwitch;
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v2/poi/sdk/collect", exchange -> answer(exchange, text(collect(read(exchange)))));
        server.createContext("/v2/poi/sdk/query", exchange -> answer(exchange, text(query(read(exchange)))));
        server.createContext("/v2/poi/sdk/delete", exchange -> answer(exchange, text(delete(read(exchange)))));
        server.createContext("/v3/scene/sdk-short", exchange -> answer(exchange, locate(read(exchange), true)));
        server.createContext("/v3/scene/sdk", exchange -> answer(exchange, locate(read(exchange), false)));
        server.createContext("/v3/scene/switch", exchange -> answer(exchange, text(config())));
        server.createContext("/v3/elbs/log/collect", this::log);
        server.start();
    }

    /** The value for the SDK's {@code melvarex.server} setting: scheme, host and port. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The log entries uploaded so far, decrypted. */
    public synchronized List<JSONObject> logs() {
        return new ArrayList<>(logs);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized JSONObject collect(byte[] body) {
        JSONObject request = json(new String(body, StandardCharsets.UTF_8));
        if (request == null || request.optString("pn").isEmpty()) {
            return failure(CODE_BAD_REQUEST, "bad collect request");
        }
        String groupId = request.optString("gi", null);
        Poi poi = null;
        for (Poi held : pois.values()) {
            if (held.name.equals(request.optString("pn")) && String.valueOf(held.groupId).equals(String.valueOf(groupId))) {
                poi = held;
            }
        }
        try {
            if (poi == null) {
                poi = new Poi();
                poi.id = "P" + nextId++;
                poi.name = request.getString("pn");
                poi.groupId = groupId;
                pois.put(poi.id, poi);
            }
            poi.time = request.optLong("t", System.currentTimeMillis());
            poi.bssids.addAll(bssids(request));
            JSONObject point = new JSONObject()
                    .put("cc", poi.id + "-" + (poi.points.length() + 1))
                    .put("t", poi.time);
            if (request.has("la") && request.has("lo")) {
                point.put("la", request.getDouble("la")).put("lo", request.getDouble("lo"));
            }
            poi.points.put(point);
            JSONObject data = new JSONObject()
                    .put("t", System.currentTimeMillis())
                    .put("pi", poi.id)
                    .put("cl", new JSONArray().put(point));
            echo(request, data);
            return success(data);
        } catch (JSONException e) {
            return failure(CODE_BAD_REQUEST, e.getMessage());
        }
    }

    private synchronized JSONObject query(byte[] body) {
        JSONObject request = json(new String(body, StandardCharsets.UTF_8));
        if (request == null) {
            return failure(CODE_BAD_REQUEST, "bad query request");
        }
        int page = Math.max(0, request.optInt("i", 0));
        int size = Math.max(1, request.optInt("ps", 10));
        String groupId = request.optString("gi", null);
        try {
            List<Poi> matching = new ArrayList<>();
            for (Poi poi : pois.values()) {
                if (groupId == null || groupId.equals(poi.groupId)) {
                    matching.add(poi);
                }
            }
            JSONArray list = new JSONArray();
            for (int i = page * size; i < Math.min(matching.size(), (page + 1) * size); i++) {
                Poi poi = matching.get(i);
                list.put(new JSONObject().put("pi", poi.id).put("pn", poi.name).put("t", poi.time)
                        .put("cl", poi.points));
            }
            JSONObject data = new JSONObject()
                    .put("t", System.currentTimeMillis())
                    .put("al", matching.size())
                    .put("data", list);
            echo(request, data);
            return success(data);
        } catch (JSONException e) {
            return failure(CODE_BAD_REQUEST, e.getMessage());
        }
    }

    private synchronized JSONObject delete(byte[] body) {
        JSONObject request = json(new String(body, StandardCharsets.UTF_8));
        if (request == null) {
            return failure(CODE_BAD_REQUEST, "bad delete request");
        }
        if (pois.remove(request.optString("pi")) == null) {
            return failure(CODE_NOT_FOUND, "poi not found: " + request.optString("pi"));
        }
        try {
            JSONObject data = new JSONObject().put("t", System.currentTimeMillis());
            echo(request, data);
            return success(data);
        } catch (JSONException e) {
            return failure(CODE_BAD_REQUEST, e.getMessage());
        }
    }

    /** Short form answers {c, m, r, d}, the long form {retCode, msg, requestSign, data}. */
    private synchronized byte[] locate(byte[] body, boolean shortForm) {
        JSONObject request = json(DeflateUtil.decompressToUtf8(body));
        JSONObject answer = new JSONObject();
        try {
            if (request == null) {
                answer.put(shortForm ? "c" : "retCode", CODE_BAD_REQUEST).put(shortForm ? "m" : "msg", "bad locate request");
            } else {
                Set<String> seen = bssids(request);
                Poi best = null;
                int bestScore = 0;
                for (Poi poi : pois.values()) {
                    Set<String> common = new HashSet<>(poi.bssids);
                    common.retainAll(seen);
                    if (common.size() > bestScore) {
                        best = poi;
                        bestScore = common.size();
                    }
                }
                if (best == null) {
                    answer.put(shortForm ? "c" : "retCode", CODE_NOT_FOUND).put(shortForm ? "m" : "msg", "no place matches");
                } else {
                    JSONObject point = best.points.getJSONObject(0);
                    JSONObject data = new JSONObject()
                            .put(shortForm ? "pi" : "poiId", best.id)
                            .put(shortForm ? "n" : "name", best.name)
                            .put(shortForm ? "t" : "timestamp", System.currentTimeMillis());
                    if (point.has("la")) {
                        data.put(shortForm ? "la" : "latitude", point.getDouble("la"))
                                .put(shortForm ? "lo" : "longitude", point.getDouble("lo"));
                    }
                    if (request.has("pt")) {
                        data.put(shortForm ? "pt" : "passthrough", request.getString("pt"));
                    }
                    answer.put(shortForm ? "c" : "retCode", 0).put(shortForm ? "m" : "msg", "success")
                            .put(shortForm ? "r" : "requestSign", request.optString("s"))
                            .put(shortForm ? "d" : "data", data);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return DeflateUtil.compress(answer.toString());
    }

    private JSONObject config() {
        try {
            return new JSONObject().put("retCode", 0).put("sdkSwitch", sdkSwitch);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The body is Base64 of the launch report encrypted with the app key's cipher (the SDK's own
     * AesCipher; key and IV are the two halves of the key without its dashes). A body that can't be
     * read is answered with HTTP 400, so the SDK keeps its lines.
     */
    private void log(HttpExchange exchange) throws IOException {
        final String key = appKey.replace("-", "");
        AesCipher cipher = new AesCipher(() -> key.substring(0, 16).getBytes(StandardCharsets.UTF_8),
                () -> key.substring(16).getBytes(StandardCharsets.UTF_8));
        try {
            byte[] encrypted = Base64.getDecoder().decode(new String(read(exchange), StandardCharsets.UTF_8).trim());
            JSONObject report = new JSONObject(new String(cipher.decrypt(encrypted), StandardCharsets.UTF_8));
            JSONArray lines = report.getJSONArray("li");
            synchronized (this) {
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject line = lines.getJSONObject(i);
                    line.put("m", new String(Base64.getDecoder().decode(line.getString("m")), StandardCharsets.UTF_8));
                    logs.add(line);
                }
            }
            answer(exchange, 200, text(success(new JSONObject().put("n", lines.length()))));
        } catch (Exception e) {
            answer(exchange, 400, text(failure(CODE_BAD_REQUEST, "bad log upload")));
        }
    }

    private static Set<String> bssids(JSONObject request) {
        Set<String> bssids = new HashSet<>();
        JSONArray wifi = request.optJSONArray("sg");
        for (int i = 0; wifi != null && i < wifi.length(); i++) {
            JSONObject item = wifi.optJSONObject(i);
            if (item != null && item.has("b")) {
                bssids.add(item.optString("b"));
            }
        }
        return bssids;
    }

    /** Hands back what the SDK gave to be handed back: its pass-through value and request sign. */
    private static void echo(JSONObject request, JSONObject data) throws JSONException {
        if (request.has("pt")) {
            data.put("pt", request.getString("pt"));
        }
        if (request.has("rs")) {
            data.put("rs", request.getString("rs"));
        }
    }

    private static JSONObject success(JSONObject data) throws JSONException {
        return new JSONObject().put("retCode", 0).put("msg", "success").put("data", data);
    }

    private static JSONObject failure(int code, String msg) {
        try {
            return new JSONObject().put("retCode", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(String text) {
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static byte[] text(JSONObject answer) {
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        answer(exchange, 200, body);
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

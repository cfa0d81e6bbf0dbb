// Stand-in for the app's backend server, for local runs and tests: one parsed request
// (query, form, JSON body, multipart parts, path params, headers, the token's user).
package com.zenbeza.pangu.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

    /** One part of a multipart/form-data body; filename is null for a plain field. */
    public static class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    public final String method;
    public final String path;
    public final Store store;
    private final Headers headers;
    private final Map<String, String> query;
    private final Map<String, String> form;
    private final JSONObject json;
    private final List<Part> parts;
    private Map<String, String> pathParams = Collections.emptyMap();
    private final String baseUrl;

    Request(String method, String path, String rawQuery, Headers headers, byte[] body, Store store, String defaultBase) {
        this.method = method;
        this.path = path;
        this.store = store;
        this.headers = headers;
        this.query = parseUrlEncoded(rawQuery);
        String type = headers.getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        this.form = type.startsWith("application/x-www-form-urlencoded")
                ? parseUrlEncoded(new String(body, StandardCharsets.UTF_8)) : Collections.<String, String>emptyMap();
        this.parts = type.startsWith("multipart/form-data")
                ? parseMultipart(body, headers.getFirst("Content-Type")) : Collections.<Part>emptyList();
        JSONObject j = null;
        if (type.contains("json") && body.length > 0) {
            try {
                j = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new ApiError(400, "请求格式错误");
            }
        }
        this.json = j == null ? new JSONObject() : j;
        String host = headers.getFirst("Host");
        this.baseUrl = host == null ? defaultBase : "http://" + host;
    }

    void setPathParams(Map<String, String> p) {
        pathParams = p;
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    public String query(String name) {
        return query.get(name);
    }

    public String form(String name) {
        return form.get(name);
    }

    public String pathParam(String name) {
        return pathParams.get(name);
    }

    /** The JSON body, empty when there is none. */
    public JSONObject json() {
        return json;
    }

    public List<Part> parts() {
        return parts;
    }

    public Part part(String name) {
        for (Part p : parts) if (p.name.equals(name)) return p;
        return null;
    }

    /** A named value from the path, query, form or a plain multipart field, in that order. */
    public String param(String name) {
        if (pathParams.containsKey(name)) return pathParams.get(name);
        if (query.containsKey(name)) return query.get(name);
        if (form.containsKey(name)) return form.get(name);
        Part p = part(name);
        return p != null && p.filename == null ? p.text() : null;
    }

    /** A required integer parameter. */
    public int intParam(String name) {
        String v = param(name);
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            throw new ApiError(400, "参数错误：" + name);
        }
    }

    /** The user of the token header; 401 when it is missing or unknown. */
    public JSONObject user() {
        JSONObject u = store.userByToken(header("token"));
        if (u == null) throw new ApiError(401, "请先登录");
        return u;
    }

    /** An absolute URL on this server, as the client reached it (Host header). */
    public String url(String path) {
        return baseUrl + path;
    }

    private static Map<String, String> parseUrlEncoded(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                throw new ApiError(400, "请求格式错误");
            }
        }
        return m;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private static List<Part> parseMultipart(byte[] body, String contentType) {
        List<Part> list = new ArrayList<>();
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) throw new ApiError(400, "请求格式错误");
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) throw new ApiError(400, "请求格式错误");
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = "", filename = null, type = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher n = NAME.matcher(line);
                    if (n.find()) name = n.group(1);
                    Matcher f = FILENAME.matcher(line);
                    if (f.find()) filename = f.group(1);
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            list.add(new Part(name, filename, type, Arrays.copyOfRange(body, headEnd + blank.length, next - 2)));
            pos = next;
        }
        return list;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}

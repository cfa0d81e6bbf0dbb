// Stand-in for the app's backend server, for local runs and tests: all of its data, in memory.
package com.zenbeza.pangu.backend;

import com.alibaba.fastjson.JSONObject;

import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Store {
    static final long CODE_TTL_MS = 5 * 60 * 1000L;

    private final SecureRandom random = new SecureRandom();
    /** table name -> id -> row; rows are JSONObjects keyed by the app's bean property names. */
    private final Map<String, Map<Integer, JSONObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    /** "phone#type" -> {code, expiry millis}; used up by a successful check. */
    private final Map<String, Object[]> codes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JSONObject> configs = new ArrayList<>();
    private JSONObject version;

    Store() {
        // Warning levels 1 blue .. 4 red: a high band and a low band for heart rate, systolic
        // (bloodShrink) and diastolic (bloodRelaxtion) pressure; the bands do not overlap.
        seedConfig(1, "蓝色预警", 81, 100, 55, 60, 130, 139, 85, 90, 80, 89, 55, 60, 1, "健康咨询", "注意休息，定期测量");
        seedConfig(2, "黄色预警", 101, 120, 50, 54, 140, 159, 80, 84, 90, 99, 50, 54, 2, "家庭医生", "建议咨询医生");
        seedConfig(3, "橙色预警", 121, 140, 45, 49, 160, 179, 75, 79, 100, 109, 45, 49, 3, "陪诊服务", "建议尽快就医");
        seedConfig(4, "红色预警", 141, 300, 0, 44, 180, 300, 0, 74, 110, 300, 0, 44, 4, "就医托管", "请立即就医");
        publishVersion(1, "1.0", 0);
    }

    private void seedConfig(int level, String name, int hMaxLow, int hMaxHigh, int hMinLow, int hMinHigh,
                            int sMax, int sMaxHigh, int sMin, int sMinHigh,
                            int rMax, int rMaxHigh, int rMin, int rMinHigh,
                            int productId, String productName, String remark) {
        JSONObject c = new JSONObject(true);
        c.put("id", level);
        c.put("level", level);
        c.put("name", name);
        c.put("heartMaxLow", hMaxLow);
        c.put("heartMaxHigh", hMaxHigh);
        c.put("heartMinLow", hMinLow);
        c.put("heartMinHigh", hMinHigh);
        c.put("bloodShrinkMax", sMax);
        c.put("bloodShrinkMaxHigh", sMaxHigh);
        c.put("bloodShrinkMin", sMin);
        c.put("bloodShrinkMinHigh", sMinHigh);
        c.put("bloodRelaxtionMax", rMax);
        c.put("bloodRelaxtionMaxHigh", rMaxHigh);
        c.put("bloodRelaxtionMin", rMin);
        c.put("bloodRelaxtionMinHigh", rMinHigh);
        c.put("productId", productId);
        c.put("productName", productName);
        c.put("remark", remark);
        configs.add(c);
    }

    // ---- generic tables ----

    /** Stores the row under a new id (1, 2, ... per table) and returns it. */
    public synchronized JSONObject insert(String table, JSONObject row) {
        int id = lastIds.getOrDefault(table, 0) + 1;
        lastIds.put(table, id);
        row.put("id", id);
        table(table).put(id, row);
        return row;
    }

    public synchronized JSONObject row(String table, int id) {
        return table(table).get(id);
    }

    /** The rows in insertion order (a copy). */
    public synchronized List<JSONObject> rows(String table) {
        return new ArrayList<>(table(table).values());
    }

    public synchronized JSONObject remove(String table, int id) {
        return table(table).remove(id);
    }

    /** The first row whose key equals the value, or null. */
    public synchronized JSONObject find(String table, String key, Object value) {
        for (JSONObject r : table(table).values()) if (Objects.equals(r.get(key), value)) return r;
        return null;
    }

    private Map<Integer, JSONObject> table(String name) {
        Map<Integer, JSONObject> t = tables.get(name);
        if (t == null) tables.put(name, t = new LinkedHashMap<>());
        return t;
    }

    // ---- accounts ----

    public synchronized JSONObject userByPhone(String phone) {
        return find("user", "phone", phone);
    }

    public synchronized JSONObject userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : row("user", id);
    }

    public synchronized String newToken(int userId) {
        String token = hex(16);
        tokens.put(token, userId);
        return token;
    }

    /** Makes a 6-digit code for (phone, type), valid 5 minutes, and "sends" it to the log. */
    public synchronized String sendCode(String phone, int type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "#" + type, new Object[]{code, System.currentTimeMillis() + CODE_TTL_MS});
        lastSms.put(phone + "#" + type, code);
        System.out.println("SMS to " + phone + " (type " + type + "): " + code);
        return code;
    }

    /** True when the code matches and has not expired; it is then used up. */
    public synchronized boolean useCode(String phone, int type, String code) {
        Object[] c = codes.get(phone + "#" + type);
        if (c == null || code == null || !c[0].equals(code.trim()) || (Long) c[1] < System.currentTimeMillis()) {
            return false;
        }
        codes.remove(phone + "#" + type);
        return true;
    }

    /** The last code sent to the phone for the type (the SMS stand-in), or null. */
    public synchronized String lastSms(String phone, int type) {
        return lastSms.get(phone + "#" + type);
    }

    // ---- files ----

    /** Stores the bytes under a new name keeping the upload's extension; returns the name. */
    public synchronized String putFile(String originalName, byte[] bytes) {
        String ext = "";
        int dot = originalName == null ? -1 : originalName.lastIndexOf('.');
        if (dot >= 0 && originalName.substring(dot + 1).matches("[A-Za-z0-9]{1,8}")) ext = originalName.substring(dot);
        String name = hex(8) + ext.toLowerCase();
        files.put(name, bytes);
        return name;
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    static String contentType(String name) {
        String t = URLConnection.guessContentTypeFromName(name);
        if (name.endsWith(".apk")) t = "application/vnd.android.package-archive";
        return t == null ? "application/octet-stream" : t;
    }

    // ---- reference data and releases ----

    public synchronized List<JSONObject> configs() {
        return configs;
    }

    /** The latest Android release; its "file" is served under /files/. */
    public synchronized JSONObject version() {
        return version;
    }

    /** Publishes a release with a placeholder APK file pangu-CODE.apk (stands in for the release process). */
    public synchronized JSONObject publishVersion(int versionCode, String versionName, int isForce) {
        String file = "pangu-" + versionCode + ".apk";
        files.put(file, new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        version = new JSONObject(true);
        version.put("versionCode", versionCode);
        version.put("versionName", versionName);
        version.put("isForce", isForce);
        version.put("file", file);
        return version;
    }

    // ---- helpers ----

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}

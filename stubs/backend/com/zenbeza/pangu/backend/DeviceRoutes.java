// Stand-in for the app's backend server, for local runs and tests: the user's watches (DeviceService),
// their settings and the health figures computed from their readings, the share snapshot upload, and
// the watch's own routes /dev/watch/... by which its readings and position reach the server.
package com.zenbeza.pangu.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

final class DeviceRoutes {
    /** HealthConfig keys and the watch's default limits. */
    private static final String[] LIMITS = {"frequency", "heartMin", "heartMax", "bloodOxygenMin", "bloodOxygenMax",
            "bloodSugarMin", "bloodSugarMax", "bloodFloorMin", "bloodFloorMax", "bloodCeilMin", "bloodCeilMax"};
    private static final Object[] DEFAULTS = {30, 60, 100, 95, 99, 3.9, 6.1, 60, 90, 90, 140};
    private static final String[] URGENT = {"urgentOne", "urgentOnePhone", "urgentTwo", "urgentTwoPhone",
            "urgentThree", "urgentThreePhone"};

    private DeviceRoutes() {
    }

    static void register(Router r, Store s) {
        r.get("/api/v1/device/list", q -> {
            int uid = q.user().getIntValue("id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject d : s.rows("device")) if (d.getIntValue("userId") == uid) out.add(pick(d, "id", "name", "deviceNo", "isBind", "lat", "lon"));
            return out;
        });

        // Saves a watch by its number for the user, unbound; the user's own earlier row is reused.
        r.post("/api/v1/device/info", q -> {
            int uid = q.user().getIntValue("id");
            String no = q.json().getString("deviceNo");
            if (no == null || no.trim().isEmpty()) throw ApiError.fail("请输入设备ID");
            for (JSONObject d : s.rows("device")) {
                if (d.getIntValue("userId") == uid && d.getString("deviceNo").equals(no.trim())) return d.getIntValue("id");
            }
            JSONObject d = new JSONObject(true);
            d.put("userId", uid);
            d.put("deviceNo", no.trim());
            d.put("name", "智能手表");
            d.put("isBind", 0);
            d.put("lat", "");
            d.put("lon", "");
            d.put("bloodMin", 0);
            d.put("bloodMax", 0);
            for (int i = 0; i < LIMITS.length; i++) d.put(LIMITS[i], DEFAULTS[i]);
            for (String k : URGENT) d.put(k, "");
            d.put("createAt", Store.now());
            return s.insert("device", d).getIntValue("id");
        });

        r.delete("/api/v1/device/info", q -> {
            s.remove("device", own(q, s, "id").getIntValue("id"));
            return null;
        });

        r.post("/api/v1/device/bind", q -> {
            JSONObject d = own(q, s, "id");
            for (JSONObject o : s.rows("device")) {
                if (o != d && o.getIntValue("isBind") == 1 && o.getString("deviceNo").equals(d.getString("deviceNo"))) {
                    throw ApiError.fail("该设备已被其他用户绑定");
                }
            }
            d.put("isBind", 1);
            return null;
        });

        r.delete("/api/v1/device/bind", q -> {
            own(q, s, "id").put("isBind", 0);
            return null;
        });

        // The day's latest reading of each type of the user's (or a family member's) bound watch.
        r.get("/api/v1/device/data", q -> {
            String day = q.param("date");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : readings(q, s, null, t -> t.startsWith(day))) {
                out.removeIf(o -> o.getIntValue("type") == x.getIntValue("type"));
                out.add(pick(x, "type", "data", "createAt"));
            }
            return out;
        });

        // One type over a day (each reading, by time), a week or a month (the mean of each day).
        r.get("/api/v1/device/data/day", q -> {
            List<JSONObject> rs = readings(q, s, q.intParam("type"), t -> t.startsWith(q.param("date")));
            JSONArray points = new JSONArray();
            for (JSONObject x : rs) points.add(point(x.getString("createAt").substring(11, 16), x.getIntValue("data")));
            return figures(rs, points);
        });
        r.get("/api/v1/device/data/week", q -> byDay(q, s, LocalDate.parse(q.param("startAt")), LocalDate.parse(q.param("endAt"))));
        r.get("/api/v1/device/data/month", q -> {
            YearMonth m = YearMonth.parse(q.param("date"));
            return byDay(q, s, m.atDay(1), m.atEndOfMonth());
        });

        r.get("/api/v1/device/blood", q -> pick(own(q, s, "id"), "bloodMin", "bloodMax"));
        r.put("/api/v1/device/blood", q -> {
            JSONObject b = q.json();
            JSONObject d = own(q, s, "deviceId");
            int min = b.getIntValue("min"), max = b.getIntValue("max");
            if (min <= 0 || max <= 0) throw ApiError.fail("请设置血压");
            if (min > max) throw ApiError.fail("低压不能高于高压");
            d.put("bloodMin", min);
            d.put("bloodMax", max);
            return null;
        });

        r.get("/api/v1/device/config", q -> {
            JSONObject c = pick(own(q, s, "id"), LIMITS);
            c.put("deviceId", q.intParam("id"));
            return c;
        });
        r.put("/api/v1/device/config", q -> {
            JSONObject b = q.json();
            JSONObject d = own(q, s, "deviceId");
            for (int i = 1; i < LIMITS.length; i += 2) {
                if (b.getDoubleValue(LIMITS[i]) > b.getDoubleValue(LIMITS[i + 1])) throw ApiError.fail("最小值不能大于最大值");
            }
            if (b.getIntValue("frequency") <= 0) throw ApiError.fail("请输入监测频率");
            for (String k : LIMITS) d.put(k, b.get(k));
            return null;
        });

        r.get("/api/v1/device/info", q -> {
            JSONObject d = own(q, s, "id");
            JSONObject i = pick(d, "id", "name", "deviceNo", "lat", "lon", "createAt");
            i.putAll(pick(d, URGENT));
            return i;
        });
        // The watch's three emergency contacts.
        r.put("/api/v1/device/info", q -> {
            JSONObject b = q.json();
            JSONObject d = own(q, s, "deviceId");
            for (String k : URGENT) d.put(k, b.getString(k) == null ? "" : b.getString(k));
            return null;
        });

        // The share snapshot of the data tab; answers its path on this server.
        r.post("/api/v1/user/upload/data", q -> {
            q.user();
            Request.Part p = q.part("file");
            if (p == null || p.bytes.length == 0) throw ApiError.fail("请选择图片");
            return "/files/" + s.putFile(p.filename, p.bytes);
        });

        // The watch sends a reading {deviceNo, type, data, createAt?}: type 1 heart rate, 2 diastolic,
        // 3 systolic pressure, 5 blood oxygen, 6 steps.
        r.post("/dev/watch/reading", q -> {
            JSONObject b = q.json();
            JSONObject x = new JSONObject(true);
            x.put("deviceNo", required(b, "deviceNo"));
            x.put("type", b.getIntValue("type"));
            x.put("data", b.getIntValue("data"));
            x.put("createAt", b.getString("createAt") == null ? Store.now() : b.getString("createAt"));
            s.insert("reading", x);
            return null;
        });
        // The watch sends its position {deviceNo, lat, lon}.
        r.post("/dev/watch/position", q -> {
            JSONObject b = q.json();
            String no = required(b, "deviceNo");
            for (JSONObject d : s.rows("device")) {
                if (d.getString("deviceNo").equals(no)) {
                    d.put("lat", required(b, "lat"));
                    d.put("lon", required(b, "lon"));
                }
            }
            return null;
        });
    }

    /** The caller's device whose id is the parameter; others' devices are refused. */
    private static JSONObject own(Request q, Store s, String param) {
        int uid = q.user().getIntValue("id");
        JSONObject body = q.json();
        int id = body != null && body.containsKey(param) ? body.getIntValue(param) : q.intParam(param);
        JSONObject d = s.row("device", id);
        if (d == null || d.getIntValue("userId") != uid) throw ApiError.fail("设备不存在");
        return d;
    }

    /** Readings (of the type, if given) whose time passes the test, from the bound watch of the caller or of
     *  the family member given as familyId (a user id), oldest first. */
    private static List<JSONObject> readings(Request q, Store s, Integer type, Predicate<String> time) {
        int uid = q.user().getIntValue("id");
        String member = q.param("familyId");
        if (member != null && !member.isEmpty()) {
            int fid = q.intParam("familyId");
            boolean mine = false;
            for (JSONObject f : s.rows("family")) mine |= f.getIntValue("ownerId") == uid && f.getIntValue("userId") == fid;
            if (!mine) throw ApiError.fail("该成员不是您的家人");
            uid = fid;
        }
        List<String> watches = new ArrayList<>();
        for (JSONObject d : s.rows("device")) {
            if (d.getIntValue("userId") == uid && d.getIntValue("isBind") == 1) watches.add(d.getString("deviceNo"));
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : s.rows("reading")) {
            if (watches.contains(x.getString("deviceNo")) && (type == null || x.getIntValue("type") == type)
                    && time.test(x.getString("createAt"))) out.add(x);
        }
        out.sort((a, b) -> a.getString("createAt").compareTo(b.getString("createAt")));
        return out;
    }

    private static JSONObject byDay(Request q, Store s, LocalDate from, LocalDate to) {
        List<JSONObject> rs = readings(q, s, q.intParam("type"),
                t -> t.compareTo(from.toString()) >= 0 && t.compareTo(to.plusDays(1).toString()) < 0);
        JSONArray points = new JSONArray();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            String day = d.toString();
            List<JSONObject> of = new ArrayList<>();
            for (JSONObject x : rs) if (x.getString("createAt").startsWith(day)) of.add(x);
            points.add(point(day.substring(5), mean(of)));
        }
        return figures(rs, points);
    }

    /** DataDay: mean, highest and lowest reading of the period, and its points. */
    private static JSONObject figures(List<JSONObject> rs, JSONArray points) {
        JSONObject o = new JSONObject(true);
        o.put("avg", mean(rs));
        o.put("max", rs.stream().mapToInt(x -> x.getIntValue("data")).max().orElse(0));
        o.put("min", rs.stream().mapToInt(x -> x.getIntValue("data")).min().orElse(0));
        o.put("data", points);
        return o;
    }

    private static int mean(List<JSONObject> rs) {
        return (int) Math.round(rs.stream().mapToInt(x -> x.getIntValue("data")).average().orElse(0));
    }

    private static JSONObject point(String date, int data) {
        JSONObject p = new JSONObject(true);
        p.put("date", date);
        p.put("data", data);
        return p;
    }

    private static JSONObject pick(JSONObject row, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) o.put(k, row.get(k));
        return o;
    }

    private static String required(JSONObject b, String key) {
        String v = b.getString(key);
        if (v == null || v.trim().isEmpty()) throw new ApiError(400, "参数错误：" + key);
        return v.trim();
    }
}

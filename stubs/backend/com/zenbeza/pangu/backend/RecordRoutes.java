// Stand-in for the app's backend server, for local runs and tests: the user's own records
// (addresses, emergency contacts, allergies, medical history, reports). Region codes are resolved
// to names with the app's region table (assets/city.json).
package com.zenbeza.pangu.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RecordRoutes {
    private static Map<String, String> regions;

    private RecordRoutes() {
    }

    static void register(Router r, Store s) {
        seedAllergens(s);

        // ---- addresses ----
        r.post("/api/v1/address/info", q -> saveAddress(s, q.user(), q.json(), null));
        r.put("/api/v1/address/info", q -> {
            JSONObject u = q.user();
            return saveAddress(s, u, q.json(), own(s, "address", u, q.json().getIntValue("id")));
        });
        r.delete("/api/v1/address/info", q -> {
            JSONObject u = q.user();
            s.remove("address", own(s, "address", u, q.intParam("id")).getIntValue("id"));
            return null;
        });
        r.get("/api/v1/address/list", q -> {
            JSONObject u = q.user();
            List<JSONObject> out = mine(s, "address", u);
            JSONObject first = out.isEmpty() ? null : firstOrNull(mine(s, "contact", u));
            for (JSONObject a : out) {
                a.put("concatName", first == null ? "" : first.getString("name"));
                a.put("concatPhone", first == null ? "" : first.getString("phone"));
            }
            return out;
        });
        r.get("/api/v1/address/default", q -> {
            List<JSONObject> list = mine(s, "address", q.user());
            for (JSONObject a : list) if (a.getIntValue("isDefault") == 1) return a;
            return list.isEmpty() ? null : list.get(list.size() - 1);
        });

        // ---- emergency contacts ----
        r.post("/api/v1/concat/info", q -> {
            JSONObject u = q.user();
            if (mine(s, "contact", u).size() >= 5) throw ApiError.fail("最多添加5个紧急联络人");
            return saveContact(s, u, q.json(), null);
        });
        r.put("/api/v1/concat/info", q -> {
            JSONObject u = q.user();
            return saveContact(s, u, q.json(), own(s, "contact", u, q.json().getIntValue("id")));
        });
        r.get("/api/v1/concat/list", q -> mine(s, "contact", q.user()));

        // ---- allergies ----
        r.get("/api/v1/allgergy/source/type", q -> page(s.rows("allergyType"), q));
        r.get("/api/v1/allgergy/source/list", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : s.rows("allergen")) if (a.getIntValue("type") == q.intParam("type")) out.add(a);
            return out;
        });
        r.post("/api/v1/allgergy/info", q -> {
            JSONObject u = q.user();
            JSONObject existing = null;
            for (JSONObject a : mine(s, "allergy", u)) {
                if (a.getIntValue("type") == q.json().getIntValue("type")) existing = s.row("allergy", a.getIntValue("id"));
            }
            return saveAllergy(s, u, q.json(), existing);
        });
        r.put("/api/v1/allgergy/info", q -> {
            JSONObject u = q.user();
            return saveAllergy(s, u, q.json(), own(s, "allergy", u, q.json().getIntValue("id")));
        });
        r.get("/api/v1/allgergy/list", q -> page(mine(s, "allergy", q.user()), q));
        r.delete("/api/v1/allgergy/info", q -> {
            JSONObject u = q.user();
            s.remove("allergy", own(s, "allergy", u, q.intParam("id")).getIntValue("id"));
            return null;
        });

        // ---- medical history ----
        r.post("/api/v1/disease/info", q -> {
            JSONObject u = q.user();
            String name = q.param("name");
            if (name == null || name.trim().isEmpty()) throw ApiError.fail("请填写病史名称");
            JSONObject d = new JSONObject(true);
            d.put("userId", u.get("id"));
            d.put("name", name.trim());
            String content = q.param("content");
            d.put("content", content == null ? "" : content.trim());
            d.put("annex", String.join(",", files(s, q)));
            d.put("createAt", Store.now());
            s.insert("disease", d);
            return null;
        });
        r.get("/api/v1/disease/list", q -> page(newestFirst(mine(s, "disease", q.user())), q));
        r.get("/api/v1/disease/info", q -> own(s, "disease", q.user(), q.intParam("id")));
        r.delete("/api/v1/disease/info", q -> {
            JSONObject u = q.user();
            s.remove("disease", own(s, "disease", u, q.intParam("id")).getIntValue("id"));
            return null;
        });

        // ---- reports ----
        r.post("/api/v1/report/info", q -> {
            JSONObject u = q.user();
            List<String> urls = files(s, q);
            if (urls.isEmpty()) throw ApiError.fail("请选择报告图片");
            if (urls.size() > 3) throw ApiError.fail("最多上传3张图片");
            JSONObject rep = new JSONObject(true);
            rep.put("userId", u.get("id"));
            rep.put("annex", String.join(",", urls));
            rep.put("createAt", Store.now());
            s.insert("report", rep);
            return null;
        });
        r.get("/api/v1/report/list", q -> page(newestFirst(mine(s, "report", q.user())), q));
        r.delete("/api/v1/report/info", q -> {
            JSONObject u = q.user();
            s.remove("report", own(s, "report", u, q.intParam("id")).getIntValue("id"));
            return null;
        });
    }

    private static void seedAllergens(Store s) {
        String[][] types = {
                {"食物过敏", "牛奶", "鸡蛋", "花生", "海鲜"},
                {"药物过敏", "青霉素", "头孢类", "磺胺类", "阿司匹林"},
                {"环境过敏", "花粉", "尘螨", "动物皮毛"}};
        for (String[] t : types) {
            JSONObject type = new JSONObject(true);
            type.put("name", t[0]);
            s.insert("allergyType", type);
            for (int i = 1; i < t.length; i++) {
                JSONObject a = new JSONObject(true);
                a.put("name", t[i]);
                a.put("type", type.get("id"));
                s.insert("allergen", a);
            }
        }
    }

    private static JSONObject saveAddress(Store s, JSONObject u, JSONObject b, JSONObject row) {
        JSONObject a = row == null ? new JSONObject(true) : row;
        a.put("userId", u.get("id"));
        person(a, b, "请填写使用人姓名");
        a.put("allAddress", a.getString("provinceText") + a.getString("cityText") + a.getString("areaText")
                + a.getString("address"));
        if (b.getIntValue("isDefault") == 1) {
            for (JSONObject other : mine(s, "address", u)) s.row("address", other.getIntValue("id")).put("isDefault", 0);
        }
        a.put("isDefault", b.getIntValue("isDefault") == 1 ? 1 : 0);
        if (row == null) s.insert("address", a);
        return null;
    }

    private static JSONObject saveContact(Store s, JSONObject u, JSONObject b, JSONObject row) {
        JSONObject c = row == null ? new JSONObject(true) : row;
        c.put("userId", u.get("id"));
        person(c, b, "请填写姓名");
        if (row == null) s.insert("contact", c);
        return null;
    }

    /** Name, phone, region (codes and their names) and detail address from the body. */
    private static void person(JSONObject row, JSONObject b, String nameMsg) {
        String name = b.getString("name");
        if (name == null || name.trim().isEmpty()) throw ApiError.fail(nameMsg);
        String phone = b.getString("phone");
        if (phone == null || !phone.matches("1\\d{10}")) throw ApiError.fail("手机号格式不正确");
        String address = b.getString("address");
        if (address == null || address.trim().isEmpty()) throw ApiError.fail("请填写详细地址");
        row.put("name", name.trim());
        row.put("phone", phone);
        for (String level : new String[]{"province", "city", "area"}) {
            String text = regions().get(b.getString(level));
            if (text == null) throw ApiError.fail("请选择所在地区");
            row.put(level, b.getString(level));
            row.put(level + "Text", text);
        }
        row.put("address", address.trim());
    }

    private static JSONObject saveAllergy(Store s, JSONObject u, JSONObject b, JSONObject row) {
        JSONObject type = s.row("allergyType", b.getIntValue("type"));
        if (type == null) throw ApiError.fail("请选择一项过敏");
        JSONArray items = new JSONArray();
        JSONArray given = b.getJSONArray("items");
        for (int i = 0; given != null && i < given.size(); i++) {
            JSONObject a = s.row("allergen", given.getJSONObject(i).getIntValue("id"));
            if (a == null || a.getIntValue("type") != type.getIntValue("id")) throw ApiError.fail("过敏源不存在");
            items.add(a);
        }
        if (items.isEmpty()) throw ApiError.fail("至少选择一项过敏源");
        JSONObject row2 = row == null ? new JSONObject(true) : row;
        row2.put("userId", u.get("id"));
        row2.put("type", type.get("id"));
        row2.put("name", type.get("name"));
        row2.put("items", items);
        if (row == null) s.insert("allergy", row2);
        return null;
    }

    /** The stored files of the multipart "files" parts, as absolute URLs. */
    private static List<String> files(Store s, Request q) {
        List<String> urls = new ArrayList<>();
        for (Request.Part p : q.parts()) {
            if (p.name.equals("files") && p.filename != null) urls.add(q.url("/files/" + s.putFile(p.filename, p.bytes)));
        }
        return urls;
    }

    /** The user's rows of a table (copies), oldest first. */
    static List<JSONObject> mine(Store s, String table, JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : s.rows(table)) {
            if (row.getIntValue("userId") == u.getIntValue("id")) out.add((JSONObject) row.clone());
        }
        return out;
    }

    /** The user's row of the table with that id; refused when it is missing or someone else's. */
    static JSONObject own(Store s, String table, JSONObject u, int id) {
        JSONObject row = s.row(table, id);
        if (row == null || row.getIntValue("userId") != u.getIntValue("id")) throw ApiError.fail("记录不存在");
        return row;
    }

    /** One 1-based page of the list (page, limit). */
    static List<JSONObject> page(List<JSONObject> list, Request q) {
        int limit = Math.max(1, q.intParam("limit"));
        int from = (Math.max(1, q.intParam("page")) - 1) * limit;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + limit));
    }

    static List<JSONObject> newestFirst(List<JSONObject> list) {
        Collections.reverse(list);
        return list;
    }

    private static JSONObject firstOrNull(List<JSONObject> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /** Region code -> name, for every province, city and area of the app's region table. */
    private static synchronized Map<String, String> regions() {
        if (regions == null) {
            Map<String, String> m = new HashMap<>();
            collect(JSON.parseArray(readCityJson()), m);
            regions = m;
        }
        return regions;
    }

    private static void collect(JSONArray list, Map<String, String> m) {
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            m.put(o.getString("code"), o.getString("fullname"));
            collect(o.getJSONArray("district"), m);
        }
    }

    private static String readCityJson() {
        try {
            Path file = Paths.get("src", "main", "assets", "city.json");
            if (Files.exists(file)) return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            try (InputStream in = RecordRoutes.class.getResourceAsStream("/assets/city.json")) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException("region table city.json not found", e);
        }
    }
}

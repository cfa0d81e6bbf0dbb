// Stand-in for the app's backend server, for local runs and tests: a user's family members (FamilyService),
// and the code a member shows to be added (UserService.qrCode).
package com.zenbeza.pangu.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class FamilyRoutes {
    private FamilyRoutes() {
    }

    static void register(Router r, Store s) {
        // The text of the user's own code; the same each time.
        r.post("/api/v1/user/qrcode", q -> {
            JSONObject u = q.user();
            if (u.getString("familyCode") == null) u.put("familyCode", "family:" + UUID.randomUUID());
            return u.getString("familyCode");
        });

        r.post("/api/v1/family/add", q -> {
            JSONObject u = q.user();
            String code = q.json().getString("data");
            JSONObject m = code == null ? null : s.find("user", "familyCode", code.trim());
            if (m == null) throw ApiError.fail("无效的二维码");
            if (m == u) throw ApiError.fail("不能添加自己");
            for (JSONObject f : members(s, u)) if (f.getIntValue("userId") == m.getIntValue("id")) throw ApiError.fail("该成员已添加");
            JSONObject f = new JSONObject(true);
            f.put("ownerId", u.getIntValue("id"));
            f.put("userId", m.getIntValue("id"));
            f.put("remark", null);
            s.insert("family", f);
            return null;
        });

        r.get("/api/v1/family/list", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject f : members(s, q.user())) {
                JSONObject o = new JSONObject(true);
                o.put("id", f.get("id"));
                o.put("userId", f.get("userId"));
                o.put("name", s.row("user", f.getIntValue("userId")).getString("name"));
                o.put("remark", f.getString("remark"));
                out.add(o);
            }
            return out;
        });

        r.post("/api/v1/family/remark", q -> {
            JSONObject b = q.json();
            String remark = b.getString("remark");
            if (remark == null || remark.trim().isEmpty()) throw ApiError.fail("备注不能为空");
            own(s, q.user(), b.getIntValue("id")).put("remark", remark.trim());
            return null;
        });

        r.delete("/api/v1/family/del", q -> {
            s.remove("family", own(s, q.user(), q.intParam("id")).getIntValue("id"));
            return null;
        });
    }

    private static List<JSONObject> members(Store s, JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : s.rows("family")) if (f.getIntValue("ownerId") == u.getIntValue("id")) out.add(f);
        return out;
    }

    private static JSONObject own(Store s, JSONObject u, int id) {
        JSONObject f = s.row("family", id);
        if (f == null || f.getIntValue("ownerId") != u.getIntValue("id")) throw ApiError.fail("成员不存在");
        return f;
    }
}

// Stand-in for the app's backend server, for local runs and tests: hospitals by city and their
// departments (the app's paths from HospitalService); a few of each are seeded.
package com.zenbeza.pangu.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class HospitalRoutes {
    private static final String[] DEPARTMENTS = {"心血管内科", "神经内科", "内分泌科", "呼吸内科"};

    private HospitalRoutes() {
    }

    static void register(Router r, Store s) {
        seed(s, "110100", "北京协和医院", "北京市东城区帅府园1号");
        seed(s, "110100", "北京大学第一医院", "北京市西城区西什库大街8号");
        seed(s, "310100", "上海瑞金医院", "上海市黄浦区瑞金二路197号");
        seed(s, "440100", "广州中山大学附属第一医院", "广州市越秀区中山二路58号");

        // Hospitals of a city code ("xxxx00"), filtered by a part of the name (empty = all).
        r.get("/api/v1/hospital/list", q -> {
            String city = q.param("city");
            if (city == null || city.trim().isEmpty()) throw ApiError.fail("请选择城市");
            String name = q.param("name");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject h : s.rows("hospital")) {
                if (city.equals(h.getString("city")) && (name == null || h.getString("name").contains(name.trim()))) {
                    list.add(h);
                }
            }
            return list;
        });

        r.get("/api/v1/hospital/dep", q -> {
            int hospitalId = q.intParam("hospitalId");
            if (s.row("hospital", hospitalId) == null) throw ApiError.fail("医院不存在");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject d : s.rows("department")) if (d.getIntValue("hospitalId") == hospitalId) list.add(d);
            return list;
        });
    }

    private static void seed(Store s, String city, String name, String address) {
        JSONObject h = new JSONObject(true);
        h.put("name", name);
        h.put("address", address);
        h.put("city", city);
        int id = s.insert("hospital", h).getIntValue("id");
        for (String dep : DEPARTMENTS) {
            JSONObject d = new JSONObject(true);
            d.put("hospitalId", id);
            d.put("name", dep);
            s.insert("department", d);
        }
    }
}

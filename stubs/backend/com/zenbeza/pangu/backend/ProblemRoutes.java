// Stand-in for the app's backend server, for local runs and tests: the customer-service tab's
// common questions (ProblemService).
package com.zenbeza.pangu.backend;

import com.alibaba.fastjson.JSONObject;

final class ProblemRoutes {
    private ProblemRoutes() {
    }

    static void register(Router r, Store s) {
        // Reference data, kept in insertion order; the app numbers the questions by sortBy.
        problem(s, "如何绑定手表？", "在“我的-设备管理”中扫描手表背面的二维码即可绑定。", 2);
        problem(s, "预警如何处理？", "收到预警后可在“预警”页查看详情并联系家人。", 3);
        problem(s, "如何查看健康数据？", "在“数据”页选择家人，即可查看心率、血压、血氧记录。", 1);
        r.get("/api/v1/problem/top", q -> s.rows("problem"));
    }

    private static void problem(Store s, String title, String content, int sortBy) {
        JSONObject p = new JSONObject(true);
        p.put("title", title);
        p.put("content", content);
        p.put("sortBy", sortBy);
        s.insert("problem", p);
    }
}

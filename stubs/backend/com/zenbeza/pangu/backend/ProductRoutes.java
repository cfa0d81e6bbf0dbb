// Stand-in for the app's backend server, for local runs and tests: service categories, products (the
// warning levels name products 1-4; product 5 is the trusteeship plan, type 5, of three hospital visits)
// and their comments (ProductService).
package com.zenbeza.pangu.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ProductRoutes {
    private ProductRoutes() {
    }

    static void register(Router r, Store s) {
        category(s, "健康服务");
        category(s, "紧急呼叫");
        category(s, "就医服务");
        category(s, "健康托管");
        product(s, 1, "健康咨询", 9900, 1, "周一至周日 8:00-20:00", "线上");
        product(s, 1, "家庭医生", 199900, 1, "周一至周五 9:00-17:00", "上门");
        product(s, 3, "陪诊服务", 29900, 3, "", "");
        product(s, 3, "就医托管", 99900, 1, "全年", "合作医院");
        product(s, 4, "智能健康计划托管", 39900, 5, "全年", "合作医院").put("serviceCount", 3);
        product(s, 2, "紧急呼叫套餐", 4900, 2, "全天", "居家");

        r.get("/api/v1/category/list", q -> s.rows("category"));

        r.get("/api/v1/product/list", q -> {
            int categoryId = q.intParam("categoryId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject p : s.rows("product")) if (p.getIntValue("categoryId") == categoryId) list.add(p);
            return page(q, list);
        });

        r.get("/api/v1/product/list/help", q -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject p : s.rows("product")) if (p.getIntValue("type") == 2) list.add(p);
            return page(q, list);
        });

        r.get("/api/v1/product/info", q -> {
            JSONObject u = q.user();
            JSONObject p = product(s, q.intParam("id"));
            int count = 0;
            for (JSONObject o : OrderRoutes.orders(s, u)) {
                if (o.getIntValue("orderState") == 1 && o.getJSONObject("product").getIntValue("id") == p.getIntValue("id")) count++;
            }
            JSONObject d = (JSONObject) p.clone();
            d.put("orderCount", count);
            return d;
        });

        r.get("/api/v1/product/comment", q -> {
            int productId = q.intParam("productId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : s.rows("comment")) if (c.getIntValue("productId") == productId) list.add(c);
            Collections.reverse(list);
            return page(q, list);
        });
    }

    static JSONObject product(Store s, int id) {
        JSONObject p = s.row("product", id);
        if (p == null) throw ApiError.fail("商品不存在");
        return p;
    }

    /** The 1-based page of the list (limit 20 unless given). */
    static List<JSONObject> page(Request q, List<JSONObject> list) {
        int page = Math.max(1, q.intParam("page"));
        int limit = q.param("limit") == null ? 20 : q.intParam("limit");
        int from = Math.min(list.size(), (page - 1) * limit);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + limit)));
    }

    private static void category(Store s, String name) {
        JSONObject c = new JSONObject(true);
        c.put("name", name);
        c.put("icon", "");
        s.insert("category", c);
    }

    private static JSONObject product(Store s, int categoryId, String name, int price, int type, String hours, String place) {
        JSONObject p = new JSONObject(true);
        p.put("categoryId", categoryId);
        p.put("name", name);
        p.put("cover", "");
        p.put("price", price);
        p.put("type", type);
        p.put("serviceHours", hours);
        p.put("serviceAddress", place);
        s.insert("product", p);
        return p;
    }
}

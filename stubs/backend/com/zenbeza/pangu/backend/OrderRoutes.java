// Stand-in for the app's backend server, for local runs and tests: orders of products (OrderService),
// their service progress and comments. States: 0 unpaid, 1 paid/unused, 2 in use, 3 done, 4 deleted.
// Payment is only marked by the payment service's notification (/dev/order/paid).
package com.zenbeza.pangu.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class OrderRoutes {
    private OrderRoutes() {
    }

    static void register(Router r, Store s) {
        r.post("/api/v1/order/info", q -> {
            JSONObject u = q.user();
            JSONObject b = q.json();
            JSONObject p = ProductRoutes.product(s, b.getIntValue("productId"));
            JSONObject a = s.row("address", b.getIntValue("addressId"));
            if (a == null || a.getIntValue("userId") != u.getIntValue("id")) throw ApiError.fail("请选择地址");
            String remark = b.getString("remark");
            if (remark == null || remark.split(";").length != 3) throw ApiError.fail("请填写就诊信息");
            int count = Math.max(1, b.getIntValue("count"));
            JSONObject product = new JSONObject(true);
            for (String key : new String[]{"id", "name", "cover", "type"}) product.put(key, p.get(key));
            JSONObject o = new JSONObject(true);
            o.put("userId", u.get("id"));
            o.put("product", product);
            o.put("price", p.getIntValue("price"));
            o.put("count", count);
            o.put("payMoney", p.getIntValue("price") * count);
            o.put("payType", b.getIntValue("type"));
            o.put("orderType", String.valueOf(p.getIntValue("type")));
            o.put("name", a.getString("name"));
            o.put("phone", a.getString("phone"));
            o.put("addres", a.getString("allAddress"));
            o.put("remark", remark);
            o.put("orderState", 0);
            o.put("isComment", 0);
            o.put("createAt", Store.now());
            o.put("items", new JSONArray());
            s.insert("order", o);
            o.put("orderNo", o.getString("createAt").replaceAll("\\D", "") + String.format("%06d", o.getIntValue("id")));
            return payment(o, b.getIntValue("type"));
        });

        r.post("/api/v1/order/pay", q -> {
            JSONObject b = q.json();
            JSONObject o = order(s, q.user(), b.getIntValue("orderId"));
            if (o.getIntValue("orderState") != 0) throw ApiError.fail("订单已支付");
            o.put("payType", b.getIntValue("type"));
            return payment(o, b.getIntValue("type"));
        });

        r.get("/api/v1/order/list", q -> {
            int state = q.intParam("state");
            String search = q.param("search");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : orders(s, q.user())) {
                if (o.getIntValue("orderState") != state) continue;
                if (search != null && !search.trim().isEmpty() && !o.getJSONObject("product").getString("name").contains(search.trim())
                        && !o.getString("orderNo").contains(search.trim())) continue;
                JSONObject row = new JSONObject(true);
                for (String key : new String[]{"id", "product", "price", "orderState", "isComment", "orderType"}) row.put(key, o.get(key));
                list.add(row);
            }
            Collections.reverse(list);
            return ProductRoutes.page(q, list);
        });

        r.get("/api/v1/order/info", q -> detail(order(s, q.user(), q.intParam("id"))));

        r.post("/api/v1/order/use", q -> {
            JSONObject o = order(s, q.user(), q.intParam("id"));
            if (o.getIntValue("orderState") != 1) throw ApiError.fail("该订单不可使用");
            o.put("orderState", 2);
            o.put("useAt", Store.now());
            step(o, "订单已使用", "平台已接受，请等待服务");
            return null;
        });

        r.delete("/api/v1/order/del", q -> {
            JSONObject o = order(s, q.user(), q.intParam("id"));
            if (o.getIntValue("orderState") != 3) throw ApiError.fail("只能删除已完成的订单");
            o.put("orderState", 4);
            return null;
        });

        r.get("/api/v1/order/process", q -> process(order(s, q.user(), q.intParam("orderId"))));

        // The progress of a family member's (user id) orders in service.
        r.get("/api/v1/order/process/family", q -> {
            q.user();
            int userId = q.intParam("familyId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : s.rows("order")) {
                int state = o.getIntValue("orderState");
                if (o.getIntValue("userId") == userId && state >= 1 && state <= 3) list.add(process(o));
            }
            return list;
        });

        r.post("/api/v1/order/comment", q -> {
            JSONObject u = q.user();
            JSONObject o = order(s, u, q.intParam("orderId"));
            if (o.getIntValue("orderState") != 3 || o.getIntValue("isComment") != 0) throw ApiError.fail("该订单不可评价");
            int rate = q.intParam("rate");
            if (rate < 1 || rate > 5) throw ApiError.fail("请对服务态度进行评分");
            JSONArray imgs = new JSONArray();
            for (Request.Part p : q.parts()) {
                if (p.name.equals("files") && p.filename != null) imgs.add(q.url("/files/" + s.putFile(p.filename, p.bytes)));
            }
            JSONObject c = new JSONObject(true);
            c.put("orderId", o.get("id"));
            c.put("productId", o.getJSONObject("product").get("id"));
            c.put("userName", u.getString("name"));
            c.put("content", q.param("content"));
            c.put("rate", rate);
            c.put("imgs", imgs);
            c.put("createAt", Store.now());
            s.insert("comment", c);
            o.put("isComment", 1);
            return null;
        });

        // The payment service's notification that an order was paid {orderId}.
        r.post("/dev/order/paid", q -> {
            JSONObject o = s.row("order", q.json().getIntValue("orderId"));
            if (o == null || o.getIntValue("orderState") != 0) throw ApiError.fail("订单不是待支付状态");
            o.put("orderState", 1);
            o.put("payAt", Store.now());
            step(o, "支付成功", null);
            return null;
        });

        // The service staff's report on an order in use {orderId, title[, remark, finish]}; finish completes it.
        r.post("/dev/order/process", q -> {
            JSONObject b = q.json();
            JSONObject o = s.row("order", b.getIntValue("orderId"));
            if (o == null || o.getIntValue("orderState") != 2) throw ApiError.fail("订单不在服务中");
            step(o, b.getString("title"), b.getString("remark"));
            if (b.getBooleanValue("finish")) o.put("orderState", 3);
            return null;
        });
    }

    /** The user's orders (all states but deleted), oldest first. */
    static List<JSONObject> orders(Store s, JSONObject u) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : s.rows("order")) {
            if (o.getIntValue("userId") == u.getIntValue("id") && o.getIntValue("orderState") != 4) list.add(o);
        }
        return list;
    }

    private static JSONObject order(Store s, JSONObject u, int id) {
        JSONObject o = s.row("order", id);
        if (o == null || o.getIntValue("userId") != u.getIntValue("id") || o.getIntValue("orderState") == 4) {
            throw ApiError.fail("订单不存在");
        }
        return o;
    }

    /** What the app hands to the payment SDK: Alipay's order string (type 2) or WeChat's PayReq fields. */
    static Object payment(JSONObject o, int type) {
        if (type == 2) {
            // Unlike a real Alipay or WeChat order, both forms returned here carry fixed ids and
            // the word "unsigned" where the signature goes. The payment SDKs check that signature,
            // so they refuse these requests and no real payment happens. In this stub an order
            // only becomes paid when /dev/order/paid is called.
            return "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + o.getString("orderNo")
                    + "&total_amount=" + String.format("%.2f", o.getIntValue("payMoney") / 100.0) + "&sign=unsigned";
        }
        JSONObject w = new JSONObject(true);
        w.put("appid", "wx0000000000000000");
        w.put("partnerid", "1900000000");
        w.put("prepayId", "wx" + o.getString("orderNo"));
        w.put("packageValue", "Sign=WXPay");
        w.put("nonceStr", o.getString("orderNo"));
        w.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        w.put("paySign", "unsigned");
        return w;
    }

    private static JSONObject detail(JSONObject o) {
        JSONObject d = new JSONObject(true);
        for (String key : new String[]{"id", "orderNo", "product", "price", "payMoney", "name", "phone", "addres", "createAt",
                "payAt", "useAt", "remark", "orderState", "payType"}) d.put(key, o.get(key));
        return d;
    }

    private static JSONObject process(JSONObject o) {
        JSONObject p = new JSONObject(true);
        p.put("id", o.get("id"));
        p.put("orderState", o.get("orderState"));
        p.put("productName", o.getJSONObject("product").get("name"));
        p.put("cover", o.getJSONObject("product").get("cover"));
        p.put("count", o.get("count"));
        p.put("totalMoney", o.get("payMoney"));
        JSONArray items = (JSONArray) o.getJSONArray("items").clone();
        Collections.reverse(items);
        p.put("items", items);
        return p;
    }

    private static void step(JSONObject o, String title, String remark) {
        JSONObject i = new JSONObject(true);
        i.put("title", title);
        i.put("remark", remark == null ? title : remark);
        i.put("createAt", Store.now());
        o.getJSONArray("items").add(i);
    }
}

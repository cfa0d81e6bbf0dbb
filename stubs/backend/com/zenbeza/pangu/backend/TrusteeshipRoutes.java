// Stand-in for the app's backend server, for local runs and tests: trusteeship plans, their orders
// ("orderAi": 0 unpaid, 1 paid, 2 used up, 5 cancelled), coupons usable for a plan (unused: no useAt),
// and the hospital visits booked on a paid plan ("aiReservation"). Payment is never completed here: the
// pay routes hand out the provider's request, and /dev/order/ai/paid stands in for the provider's notice.
package com.zenbeza.pangu.backend;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class TrusteeshipRoutes {
    /** The plan is catalogue product 5; the visit service it contains is kept here. */
    private static final JSONObject VISIT = new JSONObject(true);
    private static final int PLAN = 5;

    static {
        VISIT.put("id", 102);
        VISIT.put("name", "就医托管服务");
        VISIT.put("cover", "");
        VISIT.put("price", 13300);
        VISIT.put("type", 4);
    }

    private TrusteeshipRoutes() {
    }

    static void register(Router r, Store s) {
        r.get("/api/v1/product/child", q ->
                q.intParam("productId") == PLAN ? Collections.singletonList(VISIT) : new ArrayList<>());

        // The user's unused, unexpired coupons whose threshold the plan's price reaches.
        r.post("/api/v1/coupon/product", q -> {
            int userId = q.user().getIntValue("id");
            JSONObject p = plan(s, q.intParam("productId"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : s.rows("coupon")) if (usable(c, userId, p)) list.add(c);
            return list;
        });

        // Creates an unpaid plan order for a patient (address) with an optional coupon; answers the payment request.
        r.post("/api/v1/order/ai/info", q -> {
            int userId = q.user().getIntValue("id");
            JSONObject b = q.json();
            JSONObject p = plan(s, b.getIntValue("productId"));
            JSONObject a = s.row("address", b.getIntValue("addressId"));
            if (a == null || a.getIntValue("userId") != userId) throw ApiError.fail("请选择就诊人");
            int offer = 0;
            JSONObject c = b.getInteger("couponId") == null ? null : s.row("coupon", b.getIntValue("couponId"));
            if (b.getInteger("couponId") != null) {
                if (!usable(c, userId, p)) throw ApiError.fail("优惠券不可用");
                offer = Math.min(c.getIntValue("amount"), p.getIntValue("price"));
                c.put("useAt", Store.now());
            }
            JSONObject o = new JSONObject(true);
            o.put("userId", userId);
            o.put("product", p);
            o.put("price", p.getIntValue("price"));
            o.put("total", p.getIntValue("price"));
            o.put("count", 1);
            o.put("offerMoney", offer);
            o.put("payMoney", p.getIntValue("price") - offer);
            o.put("couponId", c == null ? null : c.getInteger("id"));
            o.put("payType", b.getIntValue("type"));
            o.put("orderState", 0);
            o.put("serviceCount", p.getIntValue("serviceCount"));
            o.put("useCount", 0);
            o.put("name", a.getString("name"));
            o.put("phone", a.getString("phone"));
            String all = a.getString("allAddress");
            o.put("addres", all != null ? all : a.getString("provinceText") + a.getString("cityText")
                    + a.getString("areaText") + a.getString("address"));
            o.put("contactName", a.getString("concatName"));
            o.put("contactPhone", a.getString("concatPhone"));
            o.put("createAt", Store.now());
            s.insert("orderAi", o);
            o.put("orderNo", "AI" + Store.now().replaceAll("\\D", "") + o.getIntValue("id"));
            return OrderRoutes.payment(o, b.getIntValue("type"));
        });

        r.post("/api/v1/order/ai/pay", q -> {
            JSONObject b = q.json();
            JSONObject o = order(s, q, b.getIntValue("orderId"));
            if (o.getIntValue("orderState") != 0) throw ApiError.fail("订单无需支付");
            o.put("payType", b.getIntValue("type"));
            return OrderRoutes.payment(o, b.getIntValue("type"));
        });

        // Cancels an unpaid order; its coupon becomes usable again.
        r.delete("/api/v1/order/ai/info", q -> {
            JSONObject o = order(s, q, q.intParam("id"));
            if (o.getIntValue("orderState") != 0) throw ApiError.fail("只能取消未支付的订单");
            o.put("orderState", 5);
            JSONObject c = o.getInteger("couponId") == null ? null : s.row("coupon", o.getIntValue("couponId"));
            if (c != null) c.put("useAt", null);
            return null;
        });

        r.get("/api/v1/order/ai/list", q -> {
            int userId = q.user().getIntValue("id");
            String search = q.param("search");
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject o : s.rows("orderAi")) {
                if (o.getIntValue("userId") == userId && (search == null || o.getString("orderNo").contains(search)
                        || o.getJSONObject("product").getString("name").contains(search))) {
                    mine.add(0, o);
                }
            }
            int limit = q.param("limit") == null ? 20 : q.intParam("limit");
            int from = Math.max(0, (q.intParam("page") - 1) * limit);
            return new ArrayList<>(mine.subList(Math.min(from, mine.size()), Math.min(from + limit, mine.size())));
        });

        r.get("/api/v1/order/ai/info", q -> {
            JSONObject o = (JSONObject) order(s, q, q.intParam("id")).clone();
            List<JSONObject> visits = new ArrayList<>();
            for (JSONObject v : s.rows("aiReservation")) if (v.getIntValue("orderId") == o.getIntValue("id")) visits.add(v);
            o.put("reservationList", visits);
            return o;
        });

        // Books a hospital visit on a paid plan: one of its visits is used up.
        r.post("/api/v1/order/ai/reservation", q -> {
            JSONObject b = q.json();
            JSONObject o = order(s, q, b.getIntValue("orderId"));
            if (o.getIntValue("orderState") != 1) throw ApiError.fail("订单未支付或次数已用完");
            JSONObject h = s.row("hospital", b.getIntValue("hospitalId"));
            JSONObject d = s.row("department", b.getIntValue("depId"));
            if (h == null || d == null || d.getIntValue("hospitalId") != h.getIntValue("id")) {
                throw ApiError.fail("请选择就诊医院和科室");
            }
            String date = b.getString("date");
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setLenient(false);
            try {
                f.parse(date == null ? "" : date);
            } catch (ParseException e) {
                throw ApiError.fail("请选择期望就诊时间");
            }
            if (date.substring(0, 10).compareTo(Store.now().substring(0, 10)) <= 0) {
                throw ApiError.fail("就诊时间须在今天之后");
            }
            JSONObject v = new JSONObject(true);
            v.put("orderId", o.getIntValue("id"));
            v.put("userId", o.getIntValue("userId"));
            v.put("hospitalId", h.getIntValue("id"));
            v.put("hospitalName", h.getString("name"));
            v.put("depId", d.getIntValue("id"));
            v.put("depName", d.getString("name"));
            v.put("reservationAt", date);
            v.put("description", b.getString("description"));
            v.put("productChildId", b.getInteger("productChildId"));
            v.put("processState", null);
            v.put("createAt", Store.now());
            s.insert("aiReservation", v);
            o.put("useCount", o.getIntValue("useCount") + 1);
            if (o.getIntValue("useCount") >= o.getIntValue("serviceCount")) o.put("orderState", 2);
            return null;
        });

        // Cancels a visit not yet handled; the plan gets the visit back.
        r.delete("/api/v1/order/ai/reservation", q -> {
            JSONObject v = s.row("aiReservation", q.intParam("id"));
            if (v == null || v.getIntValue("userId") != q.user().getIntValue("id")) throw ApiError.fail("预约不存在");
            if (v.get("processState") != null) throw ApiError.fail("预约已在处理中，不能取消");
            s.remove("aiReservation", v.getIntValue("id"));
            JSONObject o = s.row("orderAi", v.getIntValue("orderId"));
            o.put("useCount", o.getIntValue("useCount") - 1);
            if (o.getIntValue("orderState") == 2) o.put("orderState", 1);
            return null;
        });

        // Stands in for the payment provider's notice that a plan order {id} was paid.
        r.post("/dev/order/ai/paid", q -> {
            JSONObject o = s.row("orderAi", q.json().getIntValue("id"));
            if (o == null || o.getIntValue("orderState") != 0) throw ApiError.fail("订单无需支付");
            o.put("orderState", 1);
            o.put("payAt", Store.now());
            return null;
        });
    }

    private static JSONObject plan(Store s, int productId) {
        if (productId != PLAN) throw ApiError.fail("商品不存在");
        return ProductRoutes.product(s, PLAN);
    }

    private static boolean usable(JSONObject c, int userId, JSONObject p) {
        String end = c == null ? null : c.getString("endAt");
        return c != null && c.getIntValue("userId") == userId && c.getString("useAt") == null
                && c.getIntValue("sill") <= p.getIntValue("price") && (end == null || end.compareTo(Store.now().substring(0, 10)) >= 0);
    }

    private static JSONObject order(Store s, Request q, int id) {
        JSONObject o = s.row("orderAi", id);
        if (o == null || o.getIntValue("userId") != q.user().getIntValue("id")) throw ApiError.fail("订单不存在");
        return o;
    }
}

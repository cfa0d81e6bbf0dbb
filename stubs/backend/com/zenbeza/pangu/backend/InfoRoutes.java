// Stand-in for the app's backend server, for local runs and tests: what the platform publishes to a
// user (news, notices, member cards, coupons). News and unclaimed cards are seeded; each article
// reaches a user as a notice of type 资讯, created when the user first lists the news. Notices and
// coupons are issued by the platform through /dev/notice and /dev/coupon.
package com.zenbeza.pangu.backend;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class InfoRoutes {
    /** The notice type that carries news. */
    private static final int NEWS_TYPE = 4;

    private InfoRoutes() {
    }

    static void register(Router r, Store s) {
        for (String name : new String[]{"系统消息", "预警消息", "订单消息", "资讯"}) {
            JSONObject t = new JSONObject(true);
            t.put("name", name);
            s.insert("noticeType", t);
        }
        for (int i = 1; i <= 25; i++) {
            JSONObject n = new JSONObject(true);
            n.put("title", "健康资讯第" + i + "期");
            n.put("author", "健康编辑部");
            n.put("content", "第" + i + "期：规律作息，按时测量血压与心率。");
            n.put("coverPicture", "");
            n.put("icon", "");
            n.put("reading", 0);
            n.put("createAt", Store.now());
            s.insert("news", n);
        }
        String[][] cards = {{"PG1000001", "1"}, {"PG1000002", "1"}, {"PG2000001", "2"}, {"PG2000002", "2"}};
        for (String[] c : cards) {
            JSONObject card = new JSONObject(true);
            card.put("cardNo", c[0]);
            card.put("type", c[1]);
            s.insert("vip", card);
        }

        // ---- news ----
        r.get("/api/v1/news/list", q -> {
            JSONObject u = q.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject n : RecordRoutes.newestFirst(s.rows("news"))) {
                JSONObject msg = newsNotice(s, u, n);
                JSONObject item = (JSONObject) n.clone();
                item.remove("content");
                item.put("msgId", msg.get("id"));
                item.put("isRead", msg.get("isRead"));
                out.add(item);
            }
            return RecordRoutes.page(out, q);
        });

        // ---- notices ----
        r.get("/api/v1/msg/type", q -> {
            q.user();
            return s.rows("noticeType");
        });
        r.get("/api/v1/msg/list", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject n : RecordRoutes.mine(s, "notice", q.user())) {
                if (n.getIntValue("typeId") == q.intParam("typeId")) out.add(n);
            }
            return RecordRoutes.page(RecordRoutes.newestFirst(out), q);
        });
        r.get("/api/v1/msg/info", q -> RecordRoutes.own(s, "notice", q.user(), q.intParam("id")));
        r.get("/api/v1/msg/read", q -> {
            RecordRoutes.own(s, "notice", q.user(), q.intParam("id")).put("isRead", 1);
            return null;
        });

        // ---- member cards ----
        r.post("/api/v1/vip/add/{cardNo}", q -> {
            JSONObject u = q.user();
            JSONObject card = s.find("vip", "cardNo", q.pathParam("cardNo"));
            if (card == null) throw ApiError.fail("会员卡不存在");
            if (card.get("userId") != null) throw ApiError.fail("该会员卡已被激活");
            card.put("userId", u.get("id"));
            card.put("activateAt", Store.now());
            u.put("isVip", "1");
            return card;
        });
        r.get("/api/v1/vip/list", q -> RecordRoutes.page(RecordRoutes.mine(s, "vip", q.user()), q));

        // ---- coupons: tab 1 unused, 2 used, 3 expired ----
        r.get("/api/v1/coupon/list", q -> {
            int tab = q.intParam("type");
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : RecordRoutes.mine(s, "coupon", q.user())) {
                int state = c.getString("useAt") != null ? 2 : c.getString("endAt").compareTo(today) < 0 ? 3 : 1;
                if (state == tab) out.add(c);
            }
            return RecordRoutes.page(out, q);
        });

        // The platform sends a user a notice {phone, typeId, title, content}; answers its id.
        r.post("/dev/notice", q -> {
            JSONObject b = q.json();
            if (s.row("noticeType", b.getIntValue("typeId")) == null) throw new ApiError(400, "参数错误：typeId");
            return notice(s, user(s, b), b.getIntValue("typeId"), b.getString("title"), b.getString("content")).get("id");
        });

        // The platform issues a user a coupon {phone, name, amount, sill (fen), startAt, endAt, useAt (when used)}.
        r.post("/dev/coupon", q -> {
            JSONObject b = q.json();
            JSONObject c = new JSONObject(true);
            c.put("userId", user(s, b).get("id"));
            c.put("name", b.getString("name"));
            c.put("amount", b.getIntValue("amount"));
            c.put("sill", b.getIntValue("sill"));
            c.put("type", 1);
            c.put("durationType", 1);
            c.put("startAt", b.getString("startAt"));
            c.put("endAt", b.getString("endAt"));
            c.put("useAt", b.getString("useAt"));
            c.put("createAt", Store.now());
            return s.insert("coupon", c).get("id");
        });
    }

    private static JSONObject user(Store s, JSONObject b) {
        JSONObject u = s.userByPhone(b.getString("phone"));
        if (u == null) throw ApiError.fail("账号不存在");
        return u;
    }

    private static JSONObject notice(Store s, JSONObject u, int typeId, String title, String content) {
        JSONObject n = new JSONObject(true);
        n.put("userId", u.get("id"));
        n.put("typeId", typeId);
        n.put("title", title);
        n.put("content", content);
        n.put("isRead", 0);
        n.put("createAt", Store.now());
        return s.insert("notice", n);
    }

    /** The user's notice of the article, made on first sight. */
    private static JSONObject newsNotice(Store s, JSONObject u, JSONObject news) {
        for (JSONObject n : s.rows("notice")) {
            if (n.getIntValue("userId") == u.getIntValue("id") && n.getIntValue("newsId") == news.getIntValue("id")) return n;
        }
        JSONObject n = notice(s, u, NEWS_TYPE, news.getString("title"), news.getString("content"));
        n.put("newsId", news.get("id"));
        return n;
    }
}

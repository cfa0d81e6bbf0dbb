// Stand-in for the app's backend server, for local runs and tests: accounts, profile, settings data,
// version check and feedback (the app's paths from UserService and ApiService).
package com.zenbeza.pangu.backend;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class AccountRoutes {
    /** The login password's AES key, shared with the client (AES/ECB/PKCS5Padding, Base64 text). */
    static final String AES_KEY = "Pangu@CloudMed16";

    private AccountRoutes() {
    }

    static void register(Router r, Store s) {
        r.get("/api/v1/pub/sendCode", q -> {
            String phone = q.param("phone");
            int type = q.intParam("type");
            checkPhone(phone);
            boolean known = s.userByPhone(phone) != null;
            if (type == 1 && known) throw ApiError.fail("该手机号已注册");
            if (type == 2 && !known) throw ApiError.fail("该手机号未注册");
            s.sendCode(phone, type);
            return null;
        });

        r.post("/api/v1/register", q -> {
            JSONObject b = q.json();
            String phone = b.getString("phone");
            checkPhone(phone);
            if (s.userByPhone(phone) != null) throw ApiError.fail("该手机号已注册");
            String password = required(b.getString("password"), "请设置登录密码");
            if (!s.useCode(phone, 1, b.getString("verCode"))) throw ApiError.fail("验证码错误");
            JSONObject u = new JSONObject(true);
            u.put("phone", phone);
            u.put("password", password);
            u.put("name", phone.substring(0, 3) + "****" + phone.substring(7));
            u.put("avatar", "");
            u.put("sex", 0);
            u.put("isVip", "0");
            u.put("createAt", Store.now());
            s.insert("user", u);
            return null;
        });

        r.post("/api/v1/login", q -> {
            JSONObject b = q.json();
            JSONObject u = s.userByPhone(b.getString("phone"));
            if (u == null) throw ApiError.fail("账号不存在");
            String password = decrypt(b.getString("password"));
            if (password == null || !password.equals(u.getString("password"))) throw ApiError.fail("密码错误");
            u.put("pushId", b.getString("pushId"));
            u.put("deviceName", b.getString("deviceName"));
            JSONObject user = new JSONObject(true);
            user.put("token", s.newToken(u.getIntValue("id")));
            user.put("info", info(u));
            return user;
        });

        r.post("/api/v1/user/forget", q -> {
            JSONObject b = q.json();
            String phone = b.getString("phone");
            JSONObject u = s.userByPhone(phone);
            if (u == null) throw ApiError.fail("该手机号未注册");
            String password = required(b.getString("password"), "请设置登录密码");
            if (!s.useCode(phone, 2, b.getString("verCode"))) throw ApiError.fail("验证码错误");
            u.put("password", password);
            return null;
        });

        r.put("/api/v1/user/updatePassword", q -> {
            JSONObject u = q.user();
            JSONObject b = q.json();
            if (!u.getString("password").equals(b.getString("oldPass"))) throw ApiError.fail("原密码错误");
            u.put("password", required(b.getString("newPass"), "请输入新密码"));
            return null;
        });

        r.get("/api/v1/user/info", q -> info(q.user()));

        r.put("/api/v1/user/info", q -> {
            JSONObject u = q.user();
            JSONObject b = q.json();
            for (String key : new String[]{"name", "sex", "avatar"}) {
                if (b.get(key) != null) u.put(key, key.equals("sex") ? b.getIntValue(key) : b.getString(key));
            }
            return null;
        });

        r.post("/api/v1/user/avatar", q -> {
            JSONObject u = q.user();
            if (q.parts().isEmpty()) throw ApiError.fail("请选择图片");
            Request.Part p = q.parts().get(0);
            String url = q.url("/files/" + s.putFile(p.filename, p.bytes));
            u.put("avatar", url);
            return url;
        });

        r.get("/api/v1/config/list", q -> {
            q.user();
            return s.configs();
        });

        r.get("/api/v1/version/new", q -> {
            JSONObject v = s.version();
            if (q.intParam("type") != 1 || v == null) return null;
            JSONObject out = new JSONObject(true);
            out.put("versionCode", v.get("versionCode"));
            out.put("versionName", v.get("versionName"));
            out.put("isForce", v.get("isForce"));
            out.put("url", q.url("/files/" + v.getString("file")));
            return out;
        });

        r.post("/api/v1/pub/faq", q -> {
            JSONObject u = q.user();
            String content = q.json().getString("content");
            JSONObject f = new JSONObject(true);
            f.put("userId", u.get("id"));
            f.put("content", required(content, "请输入反馈内容").trim());
            f.put("createAt", Store.now());
            s.insert("faq", f);
            return null;
        });
    }

    /** User.InfoBean of a user row. */
    static JSONObject info(JSONObject u) {
        JSONObject i = new JSONObject(true);
        for (String key : new String[]{"id", "name", "avatar", "sex", "phone", "isVip"}) i.put(key, u.get(key));
        return i;
    }

    private static void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw ApiError.fail("手机号格式不正确");
    }

    private static String required(String value, String msg) {
        if (value == null || value.trim().isEmpty()) throw ApiError.fail(msg);
        return value;
    }

    /** The plain password of the login body, or null when it is not valid cipher text. */
    static String decrypt(String base64) {
        if (base64 == null) return null;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}

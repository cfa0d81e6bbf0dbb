// Stand-in for the app's backend server, for local runs and tests: routes of its own that stand in for
// outside things (the SMS gateway's inbox, the release process). Not part of the app's API.
package com.zenbeza.pangu.backend;

import com.alibaba.fastjson.JSONObject;

final class DevRoutes {
    private DevRoutes() {
    }

    static void register(Router r, Store s) {
        // The last verification code "sent" to a phone for a type.
        r.get("/dev/sms", q -> {
            String code = s.lastSms(q.param("phone"), q.intParam("type"));
            if (code == null) throw ApiError.fail("没有发送记录");
            return code;
        });

        // Publishes a new Android release {versionCode, isForce[, versionName]}.
        r.post("/dev/version", q -> {
            JSONObject b = q.json();
            int code = b.getIntValue("versionCode");
            if (code < 1) throw new ApiError(400, "参数错误：versionCode");
            String name = b.getString("versionName");
            s.publishVersion(code, name == null ? code + ".0" : name, b.getIntValue("isForce"));
            return null;
        });
    }
}

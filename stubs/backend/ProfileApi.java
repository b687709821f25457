// Backend replacement: personal centre endpoints (profile, avatar, signature, phone change, third-party binds, feedback).
package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ProfileApi {

    static void register(final BackendServer s) {
        final Store db = s.store;

        s.on("GET /user/information", r -> {
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("user", AccountApi.publicUser(r.me()));
            return msg;
        });

        s.on("/user/userPic", r -> one("user_pic", r.me(), upload(r)));

        s.on("/user/email", r -> one("email", r.me(), required(r, "email")));

        s.on("/user/driverLicense", r -> one("driver_license", r.me(), required(r, "driver_license")));

        s.on("GET /user/signature", r -> one("signature", null, r.me().get("signature")));

        s.on("POST /user/signature", r -> one("signature", r.me(), upload(r)));

        s.on("/user/changePhone", r -> {
            Map<String, Object> me = r.me();
            String phone = required(r, "phone");
            AccountApi.checkSmsCode(r);
            Map<String, Object> other = db.find("users", "phone", phone);
            if (other != null && other != me) throw new BackendServer.Fail("4104", "phone already used");
            me.put("phone", phone);
            me.put("zone", r.str("zone", String.valueOf(me.get("zone"))));
            return "";
        });

        s.on("GET /user/bind", r -> {
            Map<String, Object> bind = new LinkedHashMap<String, Object>();
            for (String k : new String[]{"facebook", "qq", "wechat", "email", "phone", "zone"}) {
                bind.put(k, r.me().get(k));
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("bind", bind);
            return msg;
        });

        s.on("/user/bindThirdID", r -> {
            String field = thirdField(r);
            String id = required(r, "thirdID");
            Map<String, Object> other = db.find("users", field, id);
            if (other != null && other != r.me()) throw new BackendServer.Fail("4104", "account bound to another user");
            r.me().put(field, id);
            return "";
        });

        s.on("/user/unbindThirdID", r -> {
            r.me().put(thirdField(r), "");
            return "";
        });

        s.on("/feedback", r -> {
            String userId = r.myId();
            Map<String, Object> f = db.insert("feedback", "feedback_id");
            f.put("user_id", userId);
            f.put("content", required(r, "content"));
            f.put("time", System.currentTimeMillis());
            return "";
        });
    }

    /** Stores value under key in row (when given) and answers {key: value}. */
    private static Map<String, Object> one(String key, Map<String, Object> row, Object value) {
        if (row != null) row.put(key, value);
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put(key, value == null ? "" : value);
        return msg;
    }

    /** The address of the uploaded "file" field; 4002 without one. */
    private static String upload(BackendServer.Req r) {
        r.me();
        List<String> urls = r.fileUrls("file");
        if (urls.isEmpty()) throw new BackendServer.Fail("4002", "file required");
        return urls.get(0);
    }

    private static String required(BackendServer.Req r, String key) {
        r.me();
        String v = r.str(key);
        if (AccountApi.isEmpty(v)) throw new BackendServer.Fail("4002", key + " required");
        return v.trim();
    }

    /** The users column of thirdType (1 QQ, 2 WeChat, 3 Facebook); 4001 for any other. */
    private static String thirdField(BackendServer.Req r) {
        r.me();
        int type = r.num("thirdType", 0);
        if (type <= 0 || type >= AccountApi.THIRD.length) throw new BackendServer.Fail("4001", "bad thirdType");
        return AccountApi.THIRD[type];
    }
}

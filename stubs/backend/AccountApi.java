// Backend replacement: account endpoints (login, register, password, third-party binding, logout, scan login).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Error codes, as the app's errocode_* strings name them: 4001 bad parameter (e.g. the two passwords differ),
 * 4002 a field is empty, 4101 login expired, 4102 no such user, 4103 wrong password, 4104 user exists,
 * 4105 wrong verification code, 4201 no such project, 4202 no right to the project, 4206 no such file,
 * 4207 not allowed (e.g. a used QR code), 210 third-party account not bound yet.
 */
class AccountApi {

    static final String[] THIRD = {null, "qq", "wechat", "facebook"};

    static void register(final BackendServer s) {
        final Store db = s.store;

        s.on("/open/user/login", r -> {
            String loginId = r.str("loginID");
            int type = r.num("loginType", 0);
            Map<String, Object> user;
            if (type == 0) {
                if (isEmpty(loginId) || isEmpty(r.str("password"))) throw new BackendServer.Fail("4002", "loginID and password required");
                user = byLoginId(db, loginId);
                if (user == null) throw new BackendServer.Fail("4102", "no such user");
                if (!r.str("password").equals(user.get("password"))) throw new BackendServer.Fail("4103", "wrong password");
            } else {
                user = isEmpty(loginId) || type >= THIRD.length ? null : db.find("users", THIRD[type], loginId);
                if (user == null) throw new BackendServer.Fail("210", "third-party account not bound");
            }
            return session(db, user);
        });

        s.on("/open/user/registerUser", r -> {
            String phone = r.str("phone");
            if (isEmpty(phone) || isEmpty(r.str("password")) || isEmpty(r.str("name"))) {
                throw new BackendServer.Fail("4002", "phone, name and password required");
            }
            checkSmsCode(r);
            if (!r.str("password").equals(r.str("password2"))) throw new BackendServer.Fail("4001", "passwords differ");
            if (db.find("users", "phone", phone) != null) throw new BackendServer.Fail("4104", "user exists");
            Map<String, Object> u = db.insert("users", "user_id");
            u.put("login_id", u.get("user_id"));
            u.put("name", r.str("name"));
            u.put("phone", phone);
            u.put("zone", r.str("zone", "86"));
            u.put("password", r.str("password"));
            u.put("status", 1);
            for (String k : new String[]{"user_pic", "signature", "wechat", "qq", "facebook", "driver_license", "email", "unit_name"}) {
                u.put(k, "");
            }
            u.put("em_id", String.valueOf(u.get("user_id")));
            int third = r.num("thirdType", 0);
            if (third > 0 && third < THIRD.length && !isEmpty(r.str("thirdID"))) u.put(THIRD[third], r.str("thirdID"));
            return publicUser(u);
        });

        s.on("/open/user/forgotPassword", r -> {
            Map<String, Object> u = db.find("users", "phone", r.str("phone"));
            if (u == null) throw new BackendServer.Fail("4102", "no such user");
            checkSmsCode(r);
            if (isEmpty(r.str("password"))) throw new BackendServer.Fail("4002", "password required");
            u.put("password", r.str("password"));
            return "";
        });

        s.on("/user/exit", r -> {
            db.logout(r.myId());
            return "";
        });

        s.on("/user/jpushId", r -> {
            r.me().put("jpush_id", r.str("jpush_id"));
            return "";
        });

        s.on("/open/mobileError", r -> {
            Map<String, Object> e = db.insert("mobile_errors", "id");
            e.putAll(r.body);
            return "";
        });

        s.on("/scanLogin", r -> {
            String uuid = r.str("uuid");
            if (isEmpty(uuid) || db.find("scan_logins", "uuid", uuid) != null) throw new BackendServer.Fail("4207", "QR code no longer valid");
            Map<String, Object> e = db.insert("scan_logins", "id");
            e.put("uuid", uuid);
            e.put("status", r.str("status"));
            e.put("user_id", r.myId());
            return "";
        });

        s.on("/friends", r -> {
            List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> f : db.where("friendships", "user_id", r.myId())) {
                Map<String, Object> u = db.find("users", "user_id", f.get("friend_id"));
                if (u != null) friends.add(publicUser(u));
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("friends", friends);
            return msg;
        });
    }

    /** The SMS service (a stand-in) reports every code as sent and checked; an empty one is wrong. */
    static void checkSmsCode(BackendServer.Req r) {
        if (isEmpty(r.str("phone_code"))) throw new BackendServer.Fail("4105", "wrong verification code");
    }

    static Map<String, Object> byLoginId(Store db, String loginId) {
        Map<String, Object> u = db.find("users", "phone", loginId);
        return u != null ? u : db.find("users", "login_id", loginId);
    }

    /** The login answer: the user, a new token, the user's rights and unit. */
    static Map<String, Object> session(Store db, Map<String, Object> user) {
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put("user", new LinkedHashMap<String, Object>(user));
        msg.put("token", db.login(user));
        Map<String, Object> unit = new LinkedHashMap<String, Object>();
        unit.put("unit_name", user.get("unit_name"));
        msg.put("unit", unit);
        msg.put("authorization", new LinkedHashMap<String, Object>());
        return msg;
    }

    /** A user as others see it (no password). */
    static Map<String, Object> publicUser(Map<String, Object> u) {
        Map<String, Object> p = new LinkedHashMap<String, Object>(u);
        p.remove("password");
        p.remove("jpush_id");
        return p;
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}

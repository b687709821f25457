// Backend replacement: contact endpoints (profiles, friendships, phone-book match) and the chat groups kept on the app's server.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables: "friendships" (user_id, friend_id: one row per direction, as AccountApi's /friends reads them),
 * "chat_groups" (group_id, em_group_id: the chat's id, group_name, user_id: the owner, create_time in epoch
 * seconds) and "chat_group_members" (group_id, user_id, is_show 1/0: the member lists the group among contacts).
 */
class ContactApi {

    static final int MAX_GROUP_USERS = 200;

    static void register(final BackendServer s) {
        final Store db = s.store;

        // {user: {user_id, name, user_pic, phone, is_friend}} of any user, seen by the caller
        s.on("GET /user/otherInfo", r -> {
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("user", card(db, r.myId(), user(db, r.arg(0))));
            return msg;
        });

        // Accepting a friend request: the two become friends both ways
        s.on("POST /friendship", r -> {
            String me = r.myId();
            String other = String.valueOf(user(db, r.arg(0)).get("user_id"));
            if (other.equals(me)) throw new BackendServer.Fail("4207", "cannot befriend oneself");
            befriend(db, me, other);
            befriend(db, other, me);
            return "";
        });

        s.on("DELETE /friend", r -> {
            String me = r.myId();
            String other = String.valueOf(user(db, r.arg(0)).get("user_id"));
            if (!isFriend(db, me, other)) throw new BackendServer.Fail("4207", "not friends");
            db.table("friendships").removeIf(f -> me.equals(f.get("user_id")) && other.equals(f.get("friend_id"))
                    || other.equals(f.get("user_id")) && me.equals(f.get("friend_id")));
            return "";
        });

        // {users: [...]}: the registered users whose phone is among the given ones (digits only, so "+86 138-..." matches)
        s.on("POST /matchPhonebook", r -> {
            String me = r.myId();
            List<String> phones = new ArrayList<String>();
            for (String p : r.str("phones", "").split(",")) {
                String digits = p.replaceAll("\\D", "");
                if (!digits.isEmpty()) phones.add(digits);
            }
            List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> u : db.table("users")) {
                String phone = String.valueOf(u.get("phone"));
                if (me.equals(u.get("user_id")) || phone.isEmpty()) continue;
                for (String p : phones) {
                    if (p.endsWith(phone)) {
                        users.add(card(db, me, u));
                        break;
                    }
                }
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("users", users);
            return msg;
        });

        // Creates a group chat of the caller (its owner) and the given friends
        s.on("POST /group", r -> {
            String me = r.myId();
            String name = r.str("group_name", "").trim();
            List<String> ids = ids(r.body.get("users"));
            if (name.isEmpty()) throw new BackendServer.Fail("4002", "请输入群聊名称");
            if (ids.isEmpty()) throw new BackendServer.Fail("4002", "请选择群成员");
            for (String id : ids) {
                if (!isFriend(db, me, id)) throw new BackendServer.Fail("4207", "只能邀请好友加入群聊");
            }
            Map<String, Object> g = db.insert("chat_groups", "group_id");
            g.put("em_group_id", String.valueOf(db.nextId()));
            g.put("group_name", name);
            g.put("user_id", me);
            g.put("create_time", System.currentTimeMillis() / 1000);
            join(db, g, me);
            for (String id : ids) join(db, g, id);
            return detail(db, g, me);
        });

        // {groups: [...]}: the caller's groups that the caller shows among contacts
        s.on("GET /groups", r -> {
            List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : db.where("chat_group_members", "user_id", r.myId())) {
                Map<String, Object> g = db.find("chat_groups", "group_id", m.get("group_id"));
                if (g != null && "1".equals(String.valueOf(m.get("is_show")))) groups.add(summary(db, g));
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("groups", groups);
            return msg;
        });

        // {group: {..., users: [...]}} by the app's group id or by the chat's id; members only
        s.on("GET /group", r -> detailOf(db, memberGroup(db, r, "group_id", r.arg(0)), r.myId()));
        s.on("GET /groupByEmId", r -> detailOf(db, memberGroup(db, r, "em_group_id", r.arg(0)), r.myId()));

        s.on("PUT /groupName", r -> {
            Map<String, Object> g = ownGroup(db, r, r.str("group_id"));
            String name = r.str("group_name", "").trim();
            if (name.isEmpty()) throw new BackendServer.Fail("4002", "group_name required");
            g.put("group_name", name);
            return "";
        });

        s.on("PUT /groupIsShow", r -> {
            Map<String, Object> g = memberGroup(db, r, "group_id", r.str("group_id"));
            membership(db, g, r.myId()).put("is_show", "1".equals(r.str("is_show")) ? 1 : 0);
            return "";
        });

        // Any member adds users; those already in the group stay as they are
        s.on("POST /inviteUsersJoinGroup", r -> {
            Map<String, Object> g = memberGroup(db, r, "group_id", r.str("group_id"));
            List<String> ids = ids(r.body.get("users"));
            if (ids.isEmpty()) throw new BackendServer.Fail("4002", "users required");
            for (String id : ids) user(db, id);
            for (String id : ids) {
                if (membership(db, g, id) == null) join(db, g, id);
            }
            return "";
        });

        s.on("GET /getSmAssignUser", r -> assignUsers(db, r));

        // The owner removes members; the owner stays
        s.on("PUT /kickOutGroup", r -> {
            Map<String, Object> g = ownGroup(db, r, r.str("group_id"));
            final List<String> ids = ids(r.body.get("users"));
            if (ids.isEmpty()) throw new BackendServer.Fail("4002", "users required");
            if (ids.contains(String.valueOf(g.get("user_id")))) throw new BackendServer.Fail("4207", "the owner cannot leave");
            db.table("chat_group_members").removeIf(m -> g.get("group_id").equals(m.get("group_id")) && ids.contains(m.get("user_id")));
            return "";
        });
    }

    /**
     * {assignUsers: [...]}: the project's members to pick from. A paged call (pageSize, as SelectPersonalActivity
     * sends) gets a page of {user_id, user_name, user_pic, user_type}; otherwise they come grouped by unit:
     * {unit_id, name, users: [...]}, the project's name for members without a unit.
     */
    @SuppressWarnings("unchecked")
    static Object assignUsers(Store db, BackendServer.Req r) {
        Map<String, Object> p = ProjectApi.memberProject(db, r, r.str("project_group_id"));
        List<Map<String, Object>> people = new ArrayList<Map<String, Object>>();
        Map<String, Map<String, Object>> units = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> m : db.where("project_members", "project_group_id", p.get("project_group_id"))) {
            Map<String, Object> u = db.find("users", "user_id", m.get("user_id"));
            if (u == null) continue;
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("user_id", u.get("user_id"));
            row.put("user_name", u.get("name"));
            row.put("user_pic", u.get("user_pic"));
            row.put("user_type", u.get("user_type") == null ? "" : u.get("user_type"));
            people.add(row);
            String unit = u.get("unit_name") == null || String.valueOf(u.get("unit_name")).isEmpty() ? String.valueOf(p.get("name"))
                    : String.valueOf(u.get("unit_name"));
            if (!units.containsKey(unit)) {
                Map<String, Object> g = new LinkedHashMap<String, Object>();
                g.put("unit_id", u.get("unit_id") == null ? unit : u.get("unit_id"));
                g.put("name", unit);
                g.put("users", new ArrayList<Map<String, Object>>());
                units.put(unit, g);
            }
            ((List<Map<String, Object>>) units.get(unit).get("users")).add(row);
        }
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put("assignUsers", r.str("pageSize") == null ? new ArrayList<Object>(units.values())
                : Store.page(people, r.num("pageIndex", 1), r.num("pageSize", 20)));
        return msg;
    }

    static Map<String, Object> user(Store db, String id) {
        Map<String, Object> u = id == null ? null : db.find("users", "user_id", id);
        if (u == null) throw new BackendServer.Fail("4102", "no such user");
        return u;
    }

    static boolean isFriend(Store db, String me, Object other) {
        for (Map<String, Object> f : db.where("friendships", "user_id", me)) {
            if (String.valueOf(other).equals(String.valueOf(f.get("friend_id")))) return true;
        }
        return false;
    }

    private static void befriend(Store db, String a, String b) {
        if (isFriend(db, a, b)) return;
        Map<String, Object> f = db.insert("friendships", "id");
        f.put("user_id", a);
        f.put("friend_id", b);
    }

    /** A user as the caller sees it, with is_friend 1/0. */
    private static Map<String, Object> card(Store db, String me, Map<String, Object> u) {
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("user_id", u.get("user_id"));
        c.put("name", u.get("name"));
        c.put("user_pic", u.get("user_pic"));
        c.put("phone", u.get("phone"));
        c.put("is_friend", isFriend(db, me, u.get("user_id")) ? 1 : 0);
        return c;
    }

    private static void join(Store db, Map<String, Object> g, String userId) {
        Map<String, Object> m = db.insert("chat_group_members", "id");
        m.put("group_id", g.get("group_id"));
        m.put("user_id", userId);
        m.put("is_show", 1);
    }

    private static Map<String, Object> membership(Store db, Map<String, Object> g, String userId) {
        for (Map<String, Object> m : db.where("chat_group_members", "group_id", g.get("group_id"))) {
            if (userId.equals(String.valueOf(m.get("user_id")))) return m;
        }
        return null;
    }

    private static Map<String, Object> memberGroup(Store db, BackendServer.Req r, String key, String id) {
        Map<String, Object> g = id == null ? null : db.find("chat_groups", key, id);
        if (g == null) throw new BackendServer.Fail("201", "no such group");
        if (membership(db, g, r.myId()) == null) throw new BackendServer.Fail("4207", "not a member");
        return g;
    }

    private static Map<String, Object> ownGroup(Store db, BackendServer.Req r, String id) {
        Map<String, Object> g = memberGroup(db, r, "group_id", id);
        if (!r.myId().equals(g.get("user_id"))) throw new BackendServer.Fail("4207", "not the owner");
        return g;
    }

    private static Map<String, Object> summary(Store db, Map<String, Object> g) {
        Map<String, Object> s = new LinkedHashMap<String, Object>();
        s.put("group_id", g.get("group_id"));
        s.put("em_group_id", g.get("em_group_id"));
        s.put("group_name", g.get("group_name"));
        s.put("user_id", g.get("user_id"));
        s.put("users_count", db.where("chat_group_members", "group_id", g.get("group_id")).size());
        return s;
    }

    private static Map<String, Object> detail(Store db, Map<String, Object> g, String me) {
        Map<String, Object> d = summary(db, g);
        d.put("create_time", g.get("create_time"));
        d.put("max_users_count", MAX_GROUP_USERS);
        d.put("is_show", membership(db, g, me).get("is_show"));
        List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : db.where("chat_group_members", "group_id", g.get("group_id"))) {
            Map<String, Object> u = db.find("users", "user_id", m.get("user_id"));
            if (u == null) continue;
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("user_id", u.get("user_id"));
            row.put("name", u.get("name"));
            row.put("user_pic", u.get("user_pic"));
            users.add(row);
        }
        d.put("users", users);
        return d;
    }

    private static Map<String, Object> detailOf(Store db, Map<String, Object> g, String me) {
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put("group", detail(db, g, me));
        return msg;
    }

    private static List<String> ids(Object users) {
        List<String> ids = new ArrayList<String>();
        if (users instanceof List) {
            for (Object o : (List<?>) users) {
                ids.add(o instanceof Double ? String.valueOf(((Double) o).longValue()) : String.valueOf(o));
            }
        }
        return ids;
    }
}

// Backend replacement: project endpoints (areas, create, details, members, hand-over, applications and approvals).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables: "projects" (project_group_id, name, brief, zip_code, city_id, city_name, address1, address2, icon,
 * start_time, creator_id), "project_members" (project_group_id, user_id, admin 1/0) and "project_applys"
 * (user_project_id, project_group_id, user_id, apply_time, status 0 pending / 1 passed / 3 rejected,
 * approve_user, approve_time). Times are seconds since 1970, as the app's TimeTools reads them.
 */
class ProjectApi {

    /** The areas the create-project pickers offer: city_id, city, province_id, province, country_id, country. */
    static final String[][] AREAS = {
            {"101", "武汉", "11", "湖北", "1", "中国"},
            {"102", "宜昌", "11", "湖北", "1", "中国"},
            {"103", "襄阳", "11", "湖北", "1", "中国"},
            {"111", "广州", "12", "广东", "1", "中国"},
            {"112", "深圳", "12", "广东", "1", "中国"},
            {"121", "北京", "13", "北京", "1", "中国"},
            {"131", "上海", "14", "上海", "1", "中国"},
            {"201", "洛杉矶", "21", "加利福尼亚", "2", "美国"},
            {"202", "旧金山", "21", "加利福尼亚", "2", "美国"},
            {"211", "纽约", "22", "纽约州", "2", "美国"},
            {"301", "东京", "31", "东京都", "3", "日本"},
    };

    static void register(final BackendServer s) {
        final Store db = s.store;

        s.on("/open/countries", r -> areas("countries", "country_id", 4, 5, -1, null));
        s.on("/open/provinces", r -> areas("provinces", "province_id", 2, 3, 4, required(r, "country_id")));
        s.on("/open/cities", r -> areas("cities", "city_id", 0, 1, 2, required(r, "province_id")));

        s.on("POST /projectGroup", r -> {
            String me = r.myId();
            String name = r.str("name", "").trim();
            if (name.isEmpty()) throw new BackendServer.Fail("4002", "name required");
            String[] city = city(r.str("city_id"));
            if (city == null) throw new BackendServer.Fail("4001", "no such city");
            Map<String, Object> p = db.insert("projects", "project_group_id");
            p.put("name", name);
            p.put("brief", r.str("brief", ""));
            p.put("zip_code", r.str("zip_code", ""));
            p.put("city_id", city[0]);
            p.put("city_name", city[1]);
            p.put("address1", r.str("address1", ""));
            p.put("address2", r.str("address2", ""));
            List<String> icon = r.fileUrls("icon");
            p.put("icon", icon.isEmpty() ? "" : icon.get(0));
            p.put("start_time", now());
            p.put("creator_id", me);
            addMember(db, p.get("project_group_id"), me, 1);
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("project_group_id", p.get("project_group_id"));
            return msg;
        });

        s.on("GET /projectGroup", r -> {
            Map<String, Object> p = memberProject(db, r, r.arg(0));
            Map<String, Object> project = new LinkedHashMap<String, Object>(p);
            String[] city = city(String.valueOf(p.get("city_id")));
            if (city != null) {
                project.put("city_name", city[1]);
                project.put("province_name", city[3]);
                project.put("country_name", city[5]);
            }
            project.put("user_num", db.where("project_members", "project_group_id", p.get("project_group_id")).size());
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("project", project);
            return msg;
        });

        // {user: {..., is_friend}} for a phone number or login id, is_friend as the caller sees it; user "" when nobody has it
        s.on("/user/byLoginID", r -> {
            String me = r.myId();
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            Map<String, Object> u = r.arg(0) == null ? null : AccountApi.byLoginId(db, r.arg(0));
            Map<String, Object> p = u == null ? null : person(u);
            if (p != null) p.put("is_friend", ContactApi.isFriend(db, me, u.get("user_id")) ? 1 : 0);
            msg.put("user", p == null ? "" : p);
            return msg;
        });

        s.on("/project/inviteUsers", r -> {
            Map<String, Object> p = adminProject(db, r, r.str("project_group_id"));
            List<String> ids = ids(r.body.get("users"));
            if (ids.isEmpty()) throw new BackendServer.Fail("4002", "users required");
            for (String id : ids) {
                if (db.find("users", "user_id", id) == null) throw new BackendServer.Fail("4102", "no such user");
                if (member(db, p.get("project_group_id"), id) != null) throw new BackendServer.Fail("4104", "already a member");
            }
            for (String id : ids) addMember(db, p.get("project_group_id"), id, 0);
            return "";
        });

        // Members of the project the caller is friends with are left out: they can't be added twice
        s.on("/friendsOnPg", r -> {
            Map<String, Object> p = memberProject(db, r, r.str("project_group_id"));
            List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> f : db.where("friendships", "user_id", r.myId())) {
                Map<String, Object> u = db.find("users", "user_id", f.get("friend_id"));
                if (u != null && member(db, p.get("project_group_id"), u.get("user_id")) == null) friends.add(person(u));
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("friends", friends);
            return msg;
        });

        s.on("/project/removeUser", r -> {
            Map<String, Object> p = adminProject(db, r, r.str("project_group_id"));
            Map<String, Object> m = member(db, p.get("project_group_id"), r.str("user_id"));
            if (m == null) throw new BackendServer.Fail("4102", "not a member");
            if (isAdmin(m)) throw new BackendServer.Fail("4207", "the admin can't be removed; hand the project over first");
            db.table("project_members").remove(m);
            return "";
        });

        s.on("/project/transferAdmin", r -> {
            Map<String, Object> p = adminProject(db, r, r.str("project_group_id"));
            Map<String, Object> to = member(db, p.get("project_group_id"), r.str("user_id"));
            if (to == null) throw new BackendServer.Fail("4102", "not a member");
            if (isAdmin(to)) throw new BackendServer.Fail("4207", "already the admin");
            member(db, p.get("project_group_id"), r.myId()).put("admin", 0);
            to.put("admin", 1);
            return "";
        });

        // type 1: projects the caller may apply to (not a member yet); otherwise all; by name containing key
        s.on("/projectGroups", r -> {
            String me = r.myId();
            String key = r.str("key", "");
            boolean toJoin = "1".equals(r.str("type"));
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> p : db.table("projects")) {
                if (!String.valueOf(p.get("name")).contains(key)) continue;
                if (toJoin && member(db, p.get("project_group_id"), me) != null) continue;
                found.add(p);
            }
            return HomeApi.paged("projects", found, r.num("pageIndex", 1), r.num("pageSize", 0));
        });

        s.on("/project/applyJoin", r -> {
            String me = r.myId();
            Map<String, Object> p = db.find("projects", "project_group_id", r.str("project_group_id"));
            if (p == null) throw new BackendServer.Fail("4201", "no such project");
            if (member(db, p.get("project_group_id"), me) != null) throw new BackendServer.Fail("210", "already a member");
            for (Map<String, Object> a : db.where("project_applys", "user_id", me)) {
                if (p.get("project_group_id").equals(a.get("project_group_id")) && "0".equals(String.valueOf(a.get("status")))) {
                    throw new BackendServer.Fail("210", "already applied");
                }
            }
            Map<String, Object> a = db.insert("project_applys", "user_project_id");
            a.put("project_group_id", p.get("project_group_id"));
            a.put("user_id", me);
            a.put("apply_time", String.valueOf(now()));
            a.put("status", 0);
            a.put("approve_user", "");
            a.put("approve_time", "");
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("user_project_id", a.get("user_project_id"));
            return msg;
        });

        // My applications, newest first, by project name containing key
        s.on("/project/applys", r -> {
            String key = r.str("key", "");
            List<Map<String, Object>> applys = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> a : db.where("project_applys", "user_id", r.myId())) {
                Map<String, Object> p = db.find("projects", "project_group_id", a.get("project_group_id"));
                String name = p == null ? "" : String.valueOf(p.get("name"));
                if (!name.contains(key)) continue;
                Map<String, Object> row = new LinkedHashMap<String, Object>(a);
                row.put("name", name);
                applys.add(row);
            }
            Collections.reverse(applys);
            return HomeApi.paged("applys", applys, r.num("pageIndex", 1), r.num("pageSize", 20));
        });

        // Applications with the given status to the projects the caller administers (project_group_id -1: all of them)
        s.on("/project/approves", r -> {
            String me = r.myId();
            String pid = r.str("project_group_id", "-1");
            String status = r.str("status", "0");
            List<Map<String, Object>> approves = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> a : db.table("project_applys")) {
                Map<String, Object> m = member(db, a.get("project_group_id"), me);
                if (m == null || !isAdmin(m) || !status.equals(String.valueOf(a.get("status")))) continue;
                if (!"-1".equals(pid) && !pid.equals(a.get("project_group_id"))) continue;
                Map<String, Object> p = db.find("projects", "project_group_id", a.get("project_group_id"));
                Map<String, Object> u = db.find("users", "user_id", a.get("user_id"));
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("user_project_id", a.get("user_project_id"));
                row.put("apply_time", a.get("apply_time"));
                row.put("status", a.get("status"));
                row.put("pg_name", p == null ? "" : p.get("name"));
                row.put("user_id", a.get("user_id"));
                row.put("name", u == null ? "" : u.get("name"));
                row.put("user_pic", u == null ? "" : u.get("user_pic"));
                approves.add(row);
            }
            Collections.reverse(approves);
            return HomeApi.paged("approves", approves, r.num("pageIndex", 1), r.num("pageSize", 20));
        });

        // One application, for its applicant or the project's admin
        s.on("/project/apply", r -> {
            Map<String, Object> a = db.find("project_applys", "user_project_id", r.arg(0));
            if (a == null) throw new BackendServer.Fail("4001", "no such application");
            Map<String, Object> m = member(db, a.get("project_group_id"), r.myId());
            if (!r.myId().equals(a.get("user_id")) && (m == null || !isAdmin(m))) throw new BackendServer.Fail("4202", "no right");
            Map<String, Object> p = db.find("projects", "project_group_id", a.get("project_group_id"));
            Map<String, Object> applicant = db.find("users", "user_id", a.get("user_id"));
            Map<String, Object> approver = db.find("users", "user_id", a.get("approve_user"));
            Map<String, Object> apply = new LinkedHashMap<String, Object>(a);
            apply.put("apply_user", a.get("user_id"));
            apply.put("apply_name", applicant == null ? "" : applicant.get("name"));
            apply.put("approve_name", approver == null ? "" : approver.get("name"));
            apply.put("project_group_name", p == null ? "" : p.get("name"));
            apply.put("icon", p == null ? "" : p.get("icon"));
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("apply", apply);
            return msg;
        });

        // is_agree 1 passes (the applicant becomes a member), 0 rejects; only a pending application, only by the admin
        s.on("/project/approveUser", r -> {
            Map<String, Object> a = db.find("project_applys", "user_project_id", r.str("user_project_id"));
            if (a == null) throw new BackendServer.Fail("4001", "no such application");
            adminProject(db, r, String.valueOf(a.get("project_group_id")));
            if (!"0".equals(String.valueOf(a.get("status")))) throw new BackendServer.Fail("4207", "already decided");
            boolean agree = "1".equals(r.str("is_agree"));
            a.put("status", agree ? 1 : 3);
            a.put("approve_user", r.myId());
            a.put("approve_time", String.valueOf(now()));
            if (agree && member(db, a.get("project_group_id"), a.get("user_id")) == null) {
                addMember(db, a.get("project_group_id"), String.valueOf(a.get("user_id")), 0);
            }
            return "";
        });
    }

    /** {key: [{idKey, name}]} of the distinct areas (columns idCol, nameCol) under parent (column parentCol). */
    private static Map<String, Object> areas(String key, String idKey, int idCol, int nameCol, int parentCol, String parent) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        List<String> seen = new ArrayList<String>();
        for (String[] a : AREAS) {
            if (parentCol >= 0 && !a[parentCol].equals(parent) || seen.contains(a[idCol])) continue;
            seen.add(a[idCol]);
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put(idKey, a[idCol]);
            row.put("name", a[nameCol]);
            list.add(row);
        }
        if (list.isEmpty()) throw new BackendServer.Fail("4001", "no such area");
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put(key, list);
        return msg;
    }

    private static String required(BackendServer.Req r, String key) {
        String v = r.str(key);
        if (v == null || v.isEmpty()) throw new BackendServer.Fail("4002", key + " required");
        return v;
    }

    private static String[] city(String cityId) {
        for (String[] a : AREAS) {
            if (a[0].equals(cityId)) return a;
        }
        return null;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Map<String, Object> member(Store db, Object projectId, Object userId) {
        for (Map<String, Object> m : db.where("project_members", "project_group_id", projectId)) {
            if (String.valueOf(userId).equals(String.valueOf(m.get("user_id")))) return m;
        }
        return null;
    }

    static boolean isAdmin(Map<String, Object> member) {
        return "1".equals(String.valueOf(member.get("admin")));
    }

    private static void addMember(Store db, Object projectId, String userId, int admin) {
        Map<String, Object> m = db.insert("project_members", "id");
        m.put("project_group_id", projectId);
        m.put("user_id", userId);
        m.put("admin", admin);
    }

    /** The project, if the caller is one of its members: 4201 no such project, 4202 not a member. */
    static Map<String, Object> memberProject(Store db, BackendServer.Req r, String projectId) {
        String me = r.myId();
        Map<String, Object> p = db.find("projects", "project_group_id", projectId);
        if (p == null) throw new BackendServer.Fail("4201", "no such project");
        if (member(db, projectId, me) == null) throw new BackendServer.Fail("4202", "not a member");
        return p;
    }

    /** The project, if the caller is its admin: 4202 otherwise. */
    static Map<String, Object> adminProject(Store db, BackendServer.Req r, String projectId) {
        Map<String, Object> p = memberProject(db, r, projectId);
        if (!isAdmin(member(db, projectId, r.myId()))) throw new BackendServer.Fail("4202", "not the admin");
        return p;
    }

    /** A user as the member lists show it. */
    private static Map<String, Object> person(Map<String, Object> u) {
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("user_id", u.get("user_id"));
        p.put("name", u.get("name"));
        p.put("user_pic", u.get("user_pic"));
        p.put("phone", u.get("phone"));
        return p;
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

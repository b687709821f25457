// Backend replacement: meeting endpoints (schedule with attendees, lists and search, detail, minutes with files, to-do).
package backend;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tables: meetings (confirmed 1 = minutes not reported yet, 2 = reported), meeting_users (the host with
 * is_organizer "1", the invited with "0"), meeting_files (type 1 picture, 2 video, 3 voice). Times are epoch
 * seconds as text, as the app sends them.
 */
class MeetingApi {

    static void register(final BackendServer s) {
        final Store db = s.store;

        // The project's admin and its other members, for pickers.
        s.on("GET /project/users", r -> {
            String pid = r.str("project_group_id");
            checkMember(db, pid, r.myId());
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
            msg.put("admin", null);
            for (Map<String, Object> m : db.where("project_members", "project_group_id", pid)) {
                Map<String, Object> u = db.find("users", "user_id", m.get("user_id"));
                if (u == null) continue;
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("user_id", u.get("user_id"));
                row.put("name", u.get("name"));
                row.put("user_pic", u.get("user_pic"));
                if ("1".equals(String.valueOf(m.get("admin")))) msg.put("admin", row);
                else users.add(row);
            }
            msg.put("users", users);
            return msg;
        });

        s.on("POST /meetingWithRoom", r -> {
            String pid = r.str("project_group_id");
            Map<String, Object> me = r.me();
            checkMember(db, pid, r.myId());
            Object ids = r.body.get("userids");
            if (isEmpty(r.str("title")) || isEmpty(r.str("address")) || isEmpty(r.str("start_time"))
                    || isEmpty(r.str("end_time")) || !(ids instanceof Collection) || ((Collection<?>) ids).isEmpty()) {
                throw new BackendServer.Fail("4002", "title, attendees, address and times required");
            }
            if (num(r.str("start_time")) >= num(r.str("end_time"))) throw new BackendServer.Fail("4001", "start not before end");
            List<String> attendees = new ArrayList<String>();
            for (Object o : (Collection<?>) ids) {
                String id = o instanceof Double ? String.valueOf(((Double) o).longValue()) : String.valueOf(o);
                if (!isMember(db, pid, id)) throw new BackendServer.Fail("4001", "attendee not in project: " + id);
                if (!id.equals(r.myId()) && !attendees.contains(id)) attendees.add(id);
            }
            Map<String, Object> m = db.insert("meetings", "meeting_id");
            m.put("project_group_id", pid);
            for (String k : new String[]{"title", "content", "address", "date", "start_time", "end_time", "remind_time"}) {
                m.put(k, r.str(k, ""));
            }
            m.put("summary", m.get("content"));
            m.put("create_user", r.myId());
            m.put("create_user_name", me.get("name"));
            m.put("confirmed", 1);
            m.put("confirmed_time", "");
            m.put("status", 1);
            addUser(db, m, r.myId(), "1");
            for (String id : attendees) addUser(db, m, id, "0");
            return one(view(db, m));
        });

        // query 1 all of the project, 3 hosted by me, 4 I am invited to; optional start_time / confirmed_time
        // (a day range on the start) and title (contains).
        s.on("GET /phoneMeetings", r -> {
            String pid = r.str("project_group_id");
            checkMember(db, pid, r.myId());
            int query = r.num("query", 1);
            String from = r.str("start_time"), to = r.str("confirmed_time"), title = r.str("title", "");
            long start = isNumber(from) ? dayStart(num(from)) : Long.MIN_VALUE;
            long end = isNumber(to) ? dayStart(num(to)) + 86400 : Long.MAX_VALUE;
            if ("null".equals(title)) title = "";
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : db.where("meetings", "project_group_id", pid)) {
                if (query == 3 && !r.myId().equals(m.get("create_user"))) continue;
                if (query == 4 && !"0".equals(String.valueOf(attendance(db, m, r.myId()).get("is_organizer")))) continue;
                long t = num(String.valueOf(m.get("start_time")));
                if (t < start || t >= end || !String.valueOf(m.get("title")).contains(title)) continue;
                found.add(row(m));
            }
            found.sort((a, b) -> Long.compare(num(String.valueOf(b.get("start_time"))), num(String.valueOf(a.get("start_time")))));
            return HomeApi.paged("meetings", found, r.num("pageIndex", 1), r.num("pageSize", 20));
        });

        // Meetings of the project that I host or am invited to and whose minutes are not reported yet.
        s.on("GET /toDoMeetings", r -> {
            String pid = r.str("project_group_id");
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> u : db.where("meeting_users", "user_id", r.myId())) {
                Map<String, Object> m = db.find("meetings", "meeting_id", u.get("meeting_id"));
                if (m == null || "2".equals(String.valueOf(m.get("confirmed")))) continue;
                if (!isEmpty(pid) && !pid.equals(m.get("project_group_id"))) continue;
                Map<String, Object> row = row(m);
                row.put("project_group_id", m.get("project_group_id"));
                row.put("is_organizer", u.get("is_organizer"));
                row.put("meeting_user_id", u.get("meeting_user_id"));
                found.add(row);
            }
            found.sort((a, b) -> Long.compare(num(String.valueOf(a.get("start_time"))), num(String.valueOf(b.get("start_time")))));
            return HomeApi.paged("meetings", found, r.num("pageIndex", 1), r.num("pageSize", 20));
        });

        s.on("GET /meeting", r -> {
            Map<String, Object> m = meeting(db, r.arg(0));
            if (!isMember(db, m.get("project_group_id"), r.myId()) && attendance(db, m, r.myId()).isEmpty()) {
                throw new BackendServer.Fail("4202", "no right to this meeting");
            }
            return one(view(db, m));
        });

        // The host keeps the minutes: is_confirm 1 saves them, 2 reports them; a report stays reported.
        s.on("POST /uploadMeetingMime", r -> {
            Map<String, Object> m = meeting(db, r.str("meeting_id"));
            if (!r.myId().equals(m.get("create_user"))) throw new BackendServer.Fail("4202", "only the host records the minutes");
            int confirm = r.num("is_confirm", 0);
            if (confirm != 1 && confirm != 2) throw new BackendServer.Fail("4001", "is_confirm must be 1 or 2");
            if (isEmpty(r.str("content"))) throw new BackendServer.Fail("4002", "content required");
            m.put("content", r.str("content"));
            m.put("summary", r.str("content"));
            for (String url : r.allFileUrls()) {
                Map<String, Object> f = db.insert("meeting_files", "meeting_mime_id");
                f.put("meeting_id", m.get("meeting_id"));
                f.put("name", url.substring(url.lastIndexOf('/') + 1));
                f.put("mime", url);
                f.put("type", fileType(url));
                f.put("equipment", r.str("equipment", "2"));
            }
            if (confirm == 2 && !"2".equals(String.valueOf(m.get("confirmed")))) {
                m.put("confirmed", 2);
                m.put("confirmed_time", String.valueOf(System.currentTimeMillis() / 1000));
            }
            return one(view(db, m));
        });
    }

    static Map<String, Object> meeting(Store db, String id) {
        Map<String, Object> m = db.find("meetings", "meeting_id", id);
        if (m == null) throw new BackendServer.Fail("201", "no such meeting");
        return m;
    }

    static void addUser(Store db, Map<String, Object> m, String userId, String organizer) {
        Map<String, Object> u = db.insert("meeting_users", "meeting_user_id");
        u.put("meeting_id", m.get("meeting_id"));
        u.put("user_id", userId);
        u.put("is_organizer", organizer);
        u.put("inviter", "1".equals(organizer) ? "0" : "1");
        u.put("is_sign", "0");
        u.put("sign_time", "");
    }

    /** My meeting_users row of the meeting, or an empty map. */
    static Map<String, Object> attendance(Store db, Map<String, Object> m, String userId) {
        for (Map<String, Object> u : db.where("meeting_users", "meeting_id", m.get("meeting_id"))) {
            if (userId.equals(String.valueOf(u.get("user_id")))) return u;
        }
        return new LinkedHashMap<String, Object>();
    }

    /** A list row (the fields the list screens read). */
    static Map<String, Object> row(Map<String, Object> m) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"meeting_id", "title", "address", "start_time", "confirmed", "status", "summary"}) {
            row.put(k, m.get(k));
        }
        return row;
    }

    /** The meeting with its attendees and files. */
    static Map<String, Object> view(Store db, Map<String, Object> m) {
        Map<String, Object> v = new LinkedHashMap<String, Object>(m);
        List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> u : db.where("meeting_users", "meeting_id", m.get("meeting_id"))) {
            Map<String, Object> user = db.find("users", "user_id", u.get("user_id"));
            Map<String, Object> row = new LinkedHashMap<String, Object>(u);
            row.put("name", user == null ? "" : user.get("name"));
            row.put("user_pic", user == null ? "" : user.get("user_pic"));
            users.add(row);
        }
        v.put("users", users);
        v.put("num", users.size());
        v.put("mobleFiles", db.where("meeting_files", "meeting_id", m.get("meeting_id")));
        v.put("pcFiles", new ArrayList<Object>());
        return v;
    }

    static Map<String, Object> one(Map<String, Object> meeting) {
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put("meeting", meeting);
        return msg;
    }

    static String fileType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (ext.matches("mp4|3gp|avi|mov|mkv|webm|wmv")) return "2";
        if (ext.matches("mp3|amr|aac|m4a|wav|ogg")) return "3";
        return "1";
    }

    static void checkMember(Store db, String pid, String userId) {
        if (isEmpty(pid) || db.find("projects", "project_group_id", pid) == null) throw new BackendServer.Fail("4201", "no such project");
        if (!isMember(db, pid, userId)) throw new BackendServer.Fail("4202", "not a member of the project");
    }

    static boolean isMember(Store db, Object pid, String userId) {
        for (Map<String, Object> m : db.where("project_members", "project_group_id", pid)) {
            if (userId.equals(String.valueOf(m.get("user_id")))) return true;
        }
        return false;
    }

    /** Start of the day (server's zone) of an epoch second. */
    static long dayStart(long seconds) {
        ZonedDateTime t = Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault());
        return t.toLocalDate().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    static long num(String s) {
        return isNumber(s) ? Long.parseLong(s.trim()) : 0;
    }

    static boolean isNumber(String s) {
        return s != null && s.trim().matches("-?\\d+");
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}

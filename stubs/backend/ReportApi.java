// Backend replacement: report endpoints (supervision reports with their verified flag) and legacy progress tasks and shared notices.
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table reports: one row per project, type (1 week, 2 month, 3 day), year and period (week, or month and
 * day). is_verified "0" written and waiting, "1" verified by the project's admin; a period without a row
 * is listed with "-1". Only members read and write; a verified report no longer changes.
 */
@SuppressWarnings("unchecked")
class ReportApi {

    static final String WEEK = "1", MONTH = "2", DAY = "3";

    static void register(final BackendServer s) {
        final Store db = s.store;

        // Every period of the year (of the month for days) up to now, each with its report or "-1".
        s.on("GET /reports", r -> {
            String pid = r.str("project_group_id");
            checkMember(db, pid, r.myId());
            String type = type(r);
            int year = r.num("year", 0);
            List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
            Calendar now = Calendar.getInstance();
            if (MONTH.equals(type)) {
                int last = year < now.get(Calendar.YEAR) ? 12 : year == now.get(Calendar.YEAR) ? now.get(Calendar.MONTH) + 1 : 0;
                for (int m = 1; m <= last; m++) reports.add(listed(db, pid, type, year, "" + m, null, null));
            } else if (WEEK.equals(type)) {
                Calendar c = Calendar.getInstance();
                c.set(year, Calendar.DECEMBER, 28);
                int last = year < now.get(Calendar.YEAR) ? c.getActualMaximum(Calendar.WEEK_OF_YEAR)
                        : year == now.get(Calendar.YEAR) ? now.get(Calendar.WEEK_OF_YEAR) : 0;
                for (int w = 1; w <= last; w++) reports.add(listed(db, pid, type, year, null, "" + w, null));
            } else {
                int month = r.num("month", 0);
                if (month < 1 || month > 12) throw new BackendServer.Fail("4001", "month 1-12 required");
                Calendar c = Calendar.getInstance();
                c.set(year, month - 1, 1);
                int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (year == now.get(Calendar.YEAR) && month == now.get(Calendar.MONTH) + 1) last = now.get(Calendar.DAY_OF_MONTH);
                else if (c.after(now)) last = 0;
                for (int d = 1; d <= last; d++) reports.add(listed(db, pid, type, year, "" + month, null, "" + d));
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("reports", reports);
            return msg;
        });

        s.on("GET /report", r -> {
            String pid = r.str("project_group_id");
            checkMember(db, pid, r.myId());
            return one(find(db, pid, type(r), r.num("year", 0), r.str("month"), r.str("week"), r.str("day")));
        });

        // Writes (or rewrites) the period's report; it then waits for the admin's verification.
        s.on("PUT /updateReport", r -> {
            String pid = r.str("project_group_id");
            checkMember(db, pid, r.myId());
            String type = type(r);
            int year = r.num("year", 0);
            if (year <= 0 || (WEEK.equals(type) ? r.num("week", 0) <= 0 : r.num("month", 0) <= 0)
                    || (DAY.equals(type) && r.num("day", 0) <= 0)) {
                throw new BackendServer.Fail("4001", "period required");
            }
            if (r.str("content", "").trim().isEmpty()) throw new BackendServer.Fail("4002", "content required");
            Map<String, Object> row = find(db, pid, type, year, r.str("month"), r.str("week"), r.str("day"));
            if (row != null && "1".equals(row.get("is_verified"))) throw new BackendServer.Fail("4207", "already verified");
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            if (row == null) {
                row = db.insert("reports", "report_id");
                row.put("project_group_id", pid);
                row.put("type", type);
                row.put("year", "" + year);
                row.put("month", WEEK.equals(type) ? null : "" + r.num("month", 0));
                row.put("week", WEEK.equals(type) ? "" + r.num("week", 0) : null);
                row.put("day", DAY.equals(type) ? "" + r.num("day", 0) : null);
                row.put("insert_time", now);
                row.put("mimes", new ArrayList<Object>());
            }
            row.put("user_id", r.myId());
            row.put("content", r.str("content").trim());
            row.put("update_time", now);
            row.put("is_verified", "0");
            return one(row);
        });

        // The project's admin verifies a written report.
        s.on("PUT /verifyReport", r -> {
            Map<String, Object> row = db.find("reports", "report_id", r.str("report_id"));
            if (row == null) throw new BackendServer.Fail("201", "no such report");
            String pid = String.valueOf(row.get("project_group_id"));
            checkMember(db, pid, r.myId());
            if (!isAdmin(db, pid, r.myId())) throw new BackendServer.Fail("4202", "admin only");
            if ("1".equals(row.get("is_verified"))) throw new BackendServer.Fail("4207", "already verified");
            row.put("is_verified", "1");
            return one(row);
        });
        registerSchedules(s);
    }

    /**
     * Legacy progress tasks (table schedules: name, unit_name, year, month or week by month_or_week 1/2,
     * expected_end_time / real_finish_time epoch seconds, is_finish, delay days, result, users (ids), files and
     * replyFiles ({mime, type 1 photo 2 video 3 voice 4 document 5 pdf}), template) and their sharing.
     */
    static void registerSchedules(final BackendServer s) {
        final Store db = s.store;

        s.on("GET /phoneSchedules", r -> {
            String pid = r.str("project_group_id");
            checkMember(db, pid, r.myId());
            String project = r.str("project_id", "");
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : db.where("schedules", "project_group_id", pid)) {
                if (!project.isEmpty() && !"null".equals(project) && !project.equals(String.valueOf(t.get("project_id")))) continue;
                Map<String, Object> row = new LinkedHashMap<String, Object>(t);
                for (String k : new String[]{"users", "files", "replyFiles", "template", "result"}) row.remove(k);
                rows.add(row);
            }
            return HomeApi.paged("schedules", rows, r.num("pageIndex", 1), r.num("pageSize", 20));
        });

        // One task with its people, files, reply files and template.
        s.on("GET /scheduleResult", r -> {
            Map<String, Object> t = db.find("schedules", "schedule_id", r.arg(0));
            if (t == null) throw new BackendServer.Fail("4205", "no such task");
            checkMember(db, String.valueOf(t.get("project_group_id")), r.myId());
            Map<String, Object> d = new LinkedHashMap<String, Object>(t);
            List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
            Object ids = t.get("users");
            for (Object id : ids instanceof List ? (List<?>) ids : new ArrayList<Object>()) {
                Map<String, Object> u = db.find("users", "user_id", id);
                if (u == null) continue;
                Map<String, Object> p = new LinkedHashMap<String, Object>();
                for (String k : new String[]{"user_id", "name", "loginid", "user_pic"}) p.put(k, u.get(k));
                users.add(p);
            }
            d.put("users", users);
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("schedule", d);
            return msg;
        });

        // The project's members grouped by their unit, for sharing.
        s.on("GET /usersOfProjectGroup", r -> {
            String pid = r.arg(0) != null ? r.arg(0) : r.str("project_group_id");
            checkMember(db, pid, r.myId());
            Map<String, Map<String, Object>> units = new LinkedHashMap<String, Map<String, Object>>();
            for (Map<String, Object> m : db.where("project_members", "project_group_id", pid)) {
                Map<String, Object> u = db.find("users", "user_id", m.get("user_id"));
                if (u == null) continue;
                String name = u.get("unit_name") == null ? "" : String.valueOf(u.get("unit_name"));
                Map<String, Object> unit = units.get(name);
                if (unit == null) {
                    unit = new LinkedHashMap<String, Object>();
                    unit.put("unit_id", name.isEmpty() ? "0" : NoticeApi.unitRow(db, name).get("unit_id"));
                    unit.put("name", name);
                    unit.put("users", new ArrayList<Object>());
                    units.put(name, unit);
                }
                Map<String, Object> p = new LinkedHashMap<String, Object>();
                for (String k : new String[]{"user_id", "name", "title", "user_pic"}) p.put(k, u.get(k));
                ((List<Object>) unit.get("users")).add(p);
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("units", new ArrayList<Object>(units.values()));
            return msg;
        });

        // A notice by id in the path (shared notices) as noticeDetail answers it, less its empty fields and lists:
        // the shared-notice viewer's bean reads notice_type as a number, the picture viewer's replyMimes as text.
        s.on("GET /notice", r -> {
            Map<String, Object> msg = (Map<String, Object>) s.handler("GET /noticeDetail").handle(r);
            ((Map<String, Object>) msg.get("notice")).values().removeIf(v -> "".equals(v) || v instanceof List && ((List<?>) v).isEmpty());
            return msg;
        });
    }

    private static String type(BackendServer.Req r) {
        String t = r.str("type");
        if (!WEEK.equals(t) && !MONTH.equals(t) && !DAY.equals(t)) throw new BackendServer.Fail("4001", "type 1, 2 or 3");
        return t;
    }

    private static Map<String, Object> one(Map<String, Object> report) {
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put("report", report);
        return msg;
    }

    /** The report of one period: a week number for weeks, else the month (and the day for days). */
    static Map<String, Object> find(Store db, String pid, String type, int year, String month, String week, String day) {
        for (Map<String, Object> row : db.where("reports", "project_group_id", pid)) {
            if (!type.equals(row.get("type")) || !String.valueOf(year).equals(row.get("year"))) continue;
            if (WEEK.equals(type) ? same(row.get("week"), week)
                    : same(row.get("month"), month) && (!DAY.equals(type) || same(row.get("day"), day))) {
                return row;
            }
        }
        return null;
    }

    private static boolean same(Object stored, String asked) {
        try {
            return asked != null && stored != null && Integer.parseInt(String.valueOf(stored)) == Integer.parseInt(asked.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The period's report, or a row with is_verified "-1" when none is written. */
    private static Map<String, Object> listed(Store db, String pid, String type, int year, String month, String week, String day) {
        Map<String, Object> row = find(db, pid, type, year, month, week, day);
        if (row != null) return row;
        Map<String, Object> empty = new LinkedHashMap<String, Object>();
        empty.put("project_group_id", pid);
        empty.put("type", type);
        empty.put("year", "" + year);
        empty.put("month", month);
        empty.put("week", week);
        empty.put("day", day);
        empty.put("is_verified", "-1");
        return empty;
    }

    static void checkMember(Store db, String pid, String userId) {
        if (pid == null || db.find("projects", "project_group_id", pid) == null) throw new BackendServer.Fail("4201", "no such project");
        for (Map<String, Object> m : db.where("project_members", "project_group_id", pid)) {
            if (userId.equals(String.valueOf(m.get("user_id")))) return;
        }
        throw new BackendServer.Fail("4202", "not a member");
    }

    static boolean isAdmin(Store db, String pid, String userId) {
        for (Map<String, Object> m : db.where("project_members", "project_group_id", pid)) {
            if (userId.equals(String.valueOf(m.get("user_id"))) && "1".equals(String.valueOf(m.get("admin")))) return true;
        }
        return false;
    }
}

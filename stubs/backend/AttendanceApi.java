// Backend replacement: attendance endpoints (settings, clocking in and out, field clocks, records and their corrections).
package backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one settings row per project ("attendance_settings"), one row per member and day ("attendances")
 * and the clocks of that day ("attendance_details", photos nested under "imgs"). Times are epoch seconds,
 * read as times of day in the server's zone. A clock's status: 0 normal, +1 time (late in, early out),
 * +2 place (farther than clock_range metres from the set place), 4 not clocked. A day's status: 0 normal
 * (also a day of field clocks only), 1 abnormal (late, early, out of range, a clock missing, absent on a
 * work day); rule names which.
 */
class AttendanceApi {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final List<String> KEYS = Arrays.asList("start_work_time", "off_work_time", "work_day", "clock_location",
            "clock_location_name", "clock_location_address", "clock_range", "clock_in_alert", "clock_alert");

    static void register(final BackendServer s) {
        final Store db = s.store;

        s.on("GET /myTodayAttendance", r -> {
            String pg = project(db, r.arg(0));
            Map<String, Object> set = settings(db, pg);
            Map<String, Object> m = member(db, pg, r.myId());
            boolean on = num(set.get("attendance_on")) == 1;
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            // Members of the project clock while attendance is on; its admin may still open the screen to turn it on.
            Map<String, Object> att = null;
            if (m != null && (on || isAdmin(m))) {
                Map<String, Object> day = day(db, pg, r.myId(), LocalDate.now(), false);
                att = new LinkedHashMap<String, Object>();
                att.put("attendance_id", day == null ? 0 : day.get("attendance_id"));
                att.put("clock_in", day == null ? null : day.get("clock_in"));
                att.put("clock_out", day == null ? null : day.get("clock_out"));
                att.put("out_attendance", day == null ? 0 : day.get("out_attendance"));
            }
            msg.put("attendance", att);
            msg.put("setting", set);
            msg.put("time", Instant.now().getEpochSecond());
            msg.put("departments", db.where("departments", "project_group_id", pg));
            return msg;
        });

        s.on("POST /clock", r -> {
            String pg = project(db, r.str("project_group_id"));
            if (member(db, pg, r.myId()) == null) throw new BackendServer.Fail("4202", "不是该项目的成员");
            Map<String, Object> set = settings(db, pg);
            if (num(set.get("attendance_on")) != 1) throw new BackendServer.Fail("4207", "考勤已关闭");
            String type = r.str("type", "");
            if (!Arrays.asList("1", "2", "3").contains(type)) throw new BackendServer.Fail("4001", "打卡类型不对");
            double[] at = point(r.str("clock_location"));
            if (at == null) throw new BackendServer.Fail("4002", "没有定位，不能打卡");
            Map<String, Object> day = day(db, pg, r.myId(), LocalDate.now(), true);
            if ("1".equals(type) && day.get("clock_in") != null) throw new BackendServer.Fail("4104", "今天已经上班打卡");
            long now = Instant.now().getEpochSecond();
            int status = 0;
            if ("1".equals(type)) {
                day.put("clock_in", now);
                if (minutes(now) > minutes(num(set.get("start_work_time")))) status += 1;
            } else if ("2".equals(type)) {
                day.put("clock_out", now);
                if (minutes(now) < minutes(num(set.get("off_work_time")))) status += 1;
                // The last clock-out of the day counts.
                db.table("attendance_details").removeIf(d -> day.get("attendance_id").equals(d.get("attendance_id")) && "2".equals(d.get("type")));
            } else {
                day.put("out_attendance", num(day.get("out_attendance")) + 1);
            }
            if (!"3".equals(type) && outOfRange(set, at)) status += 2;
            if (day.get("clock_in") != null && day.get("clock_out") != null) {
                day.put("working_time", Math.max(0, num(day.get("clock_out")) - num(day.get("clock_in"))));
            }
            Map<String, Object> d = db.insert("attendance_details", "attendance_detail_id");
            d.put("attendance_id", day.get("attendance_id"));
            d.put("user_id", r.myId());
            d.put("type", type);
            d.put("clock_time", now);
            d.put("status", String.valueOf(status));
            d.put("clock_location", r.str("clock_location"));
            d.put("clock_location_name", r.str("clock_location_name", ""));
            d.put("clock_location_address", r.str("clock_location_address", ""));
            d.put("location_status", r.str("location_status", ""));
            d.put("comment", r.str("comment", ""));
            d.put("imgs", new ArrayList<Map<String, Object>>());
            addImgs(db, d, r.fileUrls("imgs"));
            return d;
        });

        s.on("GET /attendance/setting", r -> {
            String pg = project(db, r.arg(0));
            if (member(db, pg, r.myId()) == null) throw new BackendServer.Fail("4202", "not a member");
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("setting", settings(db, pg));
            return msg;
        });

        s.on("/attendanceOn", r -> {
            Map<String, Object> set = adminSettings(db, r);
            int on = r.num("attendance_on", -1);
            if (on != 0 && on != 1) throw new BackendServer.Fail("4001", "attendance_on is 0 or 1");
            set.put("attendance_on", on);
            set.put("update_time", LocalDateTime.now().format(STAMP));
            return "";
        });

        s.on("/attendanceSetting", r -> {
            Map<String, Object> set = adminSettings(db, r);
            String key = r.str("key", "");
            String value = r.str("value", "");
            if (!KEYS.contains(key)) throw new BackendServer.Fail("4001", "no such setting");
            Object v = value;
            try {
                if (key.endsWith("_time") || key.equals("clock_range") || key.endsWith("alert")) {
                    long n = Long.parseLong(value);
                    if (n < 0 || key.equals("clock_range") && n == 0) throw new NumberFormatException();
                    v = n;
                } else if (key.equals("work_day") && !value.matches("[1-7]+")) {
                    throw new NumberFormatException();
                } else if (key.equals("clock_location") && point(value) == null) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                throw new BackendServer.Fail("4001", "bad value for " + key);
            }
            set.put(key, v);
            set.put("update_time", LocalDateTime.now().format(STAMP));
            return "";
        });

        // One day of every member of the project (admin): {attendances: [day rows with name and status]}
        s.on("GET /attendanceDayRecord", r -> {
            String pg = project(db, r.str("project_group_id"));
            if (!isAdmin(member(db, pg, r.myId()))) throw new BackendServer.Fail("4202", "admin only");
            LocalDate date = date(r.num("year", 0), r.num("month", 0), r.num("day", 0));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : db.where("project_members", "project_group_id", pg)) {
                Map<String, Object> day = day(db, pg, String.valueOf(m.get("user_id")), date, false);
                if (day != null) list.add(view(db, day));
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("attendances", list);
            return msg;
        });

        // One member's month (the member or the admin): {attendances: [one row a day]}
        s.on("GET /attendanceMonthRecord", r -> {
            String pg = project(db, r.str("project_group_id"));
            String user = r.str("user_id", r.myId());
            if (!user.equals(r.myId()) && !isAdmin(member(db, pg, r.myId()))) throw new BackendServer.Fail("4202", "admin only");
            if (member(db, pg, user) == null) throw new BackendServer.Fail("4102", "not a member");
            LocalDate first = date(r.num("year", 0), r.num("month", 0), 1);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
                Map<String, Object> day = day(db, pg, user, d, false);
                if (day != null) list.add(view(db, day));
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("attendances", list);
            return msg;
        });

        // My months in the project, newest first: {attendances: [{year, month, total_attendance, out_attendance, working_time}]}
        s.on("GET /myAttendanceRecord", r -> {
            String pg = project(db, r.str("project_group_id"));
            if (member(db, pg, r.myId()) == null) throw new BackendServer.Fail("4202", "not a member");
            List<Map<String, Object>> months = new ArrayList<Map<String, Object>>();
            LocalDate since = since(settings(db, pg)).withDayOfMonth(1);
            for (LocalDate m = LocalDate.now().withDayOfMonth(1); !m.isBefore(since); m = m.minusMonths(1)) {
                Map<String, Object> sum = new LinkedHashMap<String, Object>();
                sum.put("year", m.getYear());
                sum.put("month", m.getMonthValue());
                long days = 0, out = 0, seconds = 0;
                for (Map<String, Object> d : db.where("attendances", "project_group_id", pg)) {
                    if (!r.myId().equals(d.get("user_id")) || num(d.get("year")) != m.getYear() || num(d.get("month")) != m.getMonthValue()) continue;
                    if (d.get("clock_in") != null || d.get("clock_out") != null || num(d.get("out_attendance")) > 0) days++;
                    out += num(d.get("out_attendance"));
                    seconds += num(d.get("working_time"));
                }
                sum.put("total_attendance", days);
                sum.put("out_attendance", out);
                sum.put("working_time", seconds);
                months.add(sum);
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("attendances", months);
            return msg;
        });

        // The clocks of one day, with a "not clocked" entry (status 4) for a clock-in or clock-out that is missing.
        s.on("GET /attendanceDetails", r -> {
            Map<String, Object> day = db.find("attendances", "attendance_id", r.arg(0));
            if (day == null) throw new BackendServer.Fail("201", "no such record");
            if (!r.myId().equals(day.get("user_id")) && !isAdmin(member(db, String.valueOf(day.get("project_group_id")), r.myId()))) {
                throw new BackendServer.Fail("4202", "not yours");
            }
            List<Map<String, Object>> details = new ArrayList<Map<String, Object>>(db.where("attendance_details", "attendance_id", day.get("attendance_id")));
            details.sort(Comparator.comparingLong(d -> num(d.get("clock_time"))));
            Map<String, Object> set = settings(db, String.valueOf(day.get("project_group_id")));
            boolean fieldOnly = day.get("clock_in") == null && day.get("clock_out") == null && num(day.get("out_attendance")) > 0;
            if (!fieldOnly && day.get("clock_in") == null && started(day, set)) details.add(0, missing(day, "1"));
            if (!fieldOnly && day.get("clock_out") == null && over(day, set)) details.add(missing(day, "2"));
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("details", details);
            return msg;
        });

        // Corrects the remark and photos of one of my clocks: comment, delImgs "[id, id]", new files under imgs.
        s.on("POST /attendanceDetailComment", r -> {
            Map<String, Object> d = db.find("attendance_details", "attendance_detail_id", r.str("attendance_detail_id"));
            if (d == null) throw new BackendServer.Fail("201", "no such clock");
            if (!r.myId().equals(d.get("user_id"))) throw new BackendServer.Fail("4207", "only the clock's owner corrects it");
            if (r.str("comment") != null) d.put("comment", r.str("comment"));
            List<String> del = Arrays.asList(r.str("delImgs", "[]").replaceAll("[\\[\\]\\s]", "").split(","));
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> imgs = (List<Map<String, Object>>) d.get("imgs");
            imgs.removeIf(i -> del.contains(String.valueOf(i.get("attendance_detail_img_id"))));
            addImgs(db, d, r.fileUrls("imgs"));
            return d;
        });

        s.on("GET /departments", r -> {
            String pg = project(db, r.arg(0));
            if (member(db, pg, r.myId()) == null) throw new BackendServer.Fail("4202", "not a member");
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("departments", db.where("departments", "project_group_id", pg));
            return msg;
        });
    }

    static String project(Store db, String pg) {
        if (db.find("projects", "project_group_id", pg) == null) throw new BackendServer.Fail("4201", "no such project");
        return pg;
    }

    static Map<String, Object> member(Store db, String pg, String userId) {
        for (Map<String, Object> m : db.where("project_members", "project_group_id", pg)) {
            if (userId.equals(String.valueOf(m.get("user_id")))) return m;
        }
        return null;
    }

    static boolean isAdmin(Map<String, Object> member) {
        return member != null && num(member.get("admin")) == 1;
    }

    /** The project's settings, made with the defaults (on, 09:00 to 18:00, Monday to Friday, 500 m, no place yet) when first asked for. */
    static Map<String, Object> settings(Store db, String pg) {
        Map<String, Object> set = db.find("attendance_settings", "project_group_id", pg);
        if (set == null) {
            set = db.insert("attendance_settings", "attendance_setting_id");
            set.put("project_group_id", pg);
            set.put("attendance_on", 1);
            set.put("start_work_time", LocalDate.now().atTime(9, 0).atZone(ZoneId.systemDefault()).toEpochSecond());
            set.put("off_work_time", LocalDate.now().atTime(18, 0).atZone(ZoneId.systemDefault()).toEpochSecond());
            set.put("work_day", "12345");
            set.put("clock_location", "");
            set.put("clock_location_name", "");
            set.put("clock_location_address", "");
            set.put("clock_range", 500);
            set.put("clock_in_alert", 0);
            set.put("clock_alert", 0);
            set.put("insert_time", LocalDateTime.now().format(STAMP));
            set.put("update_time", set.get("insert_time"));
        }
        return set;
    }

    static Map<String, Object> adminSettings(Store db, BackendServer.Req r) {
        String pg = project(db, r.str("project_group_id"));
        if (!isAdmin(member(db, pg, r.myId()))) throw new BackendServer.Fail("4202", "admin only");
        return settings(db, pg);
    }

    /** Attendance is kept from the day the project's settings were made. */
    static LocalDate since(Map<String, Object> set) {
        return LocalDate.parse(String.valueOf(set.get("insert_time")).substring(0, 10));
    }

    /**
     * A member's row of one day. An absent member gets one on a past or current work day while attendance is
     * on (create also makes it on any day, for a clock).
     */
    static Map<String, Object> day(Store db, String pg, String user, LocalDate date, boolean create) {
        for (Map<String, Object> d : db.where("attendances", "project_group_id", pg)) {
            if (user.equals(d.get("user_id")) && date.toString().equals(d.get("date"))) return d;
        }
        Map<String, Object> set = settings(db, pg);
        if (!create && (num(set.get("attendance_on")) != 1 || date.isAfter(LocalDate.now()) || date.isBefore(since(set))
                || !String.valueOf(set.get("work_day")).contains(String.valueOf(date.getDayOfWeek().getValue())))) {
            return null;
        }
        Map<String, Object> d = db.insert("attendances", "attendance_id");
        d.put("project_group_id", pg);
        d.put("user_id", user);
        d.put("date", date.toString());
        d.put("year", date.getYear());
        d.put("month", date.getMonthValue());
        d.put("day", date.getDayOfMonth());
        d.put("day_of_week", date.getDayOfWeek().getValue());
        d.put("clock_in", null);
        d.put("clock_out", null);
        d.put("out_attendance", 0);
        d.put("working_time", 0);
        return d;
    }

    /** A day row as the lists show it: with the member's name, the day's status and its rule. */
    static Map<String, Object> view(Store db, Map<String, Object> day) {
        Map<String, Object> v = new LinkedHashMap<String, Object>(day);
        Map<String, Object> user = db.find("users", "user_id", day.get("user_id"));
        v.put("name", user == null ? "" : user.get("name"));
        Map<String, Object> set = settings(db, String.valueOf(day.get("project_group_id")));
        String rule = rule(db, day, set);
        v.put("rule", rule);
        v.put("status", rule == null ? null : "normal".equals(rule) || "out".equals(rule) ? 0 : 1);
        return v;
    }

    /** normal, out (field clocks only), late, early, out_of_range, missing (a clock left out), absent; null while the day has not begun. */
    static String rule(Store db, Map<String, Object> day, Map<String, Object> set) {
        boolean in = day.get("clock_in") != null, out = day.get("clock_out") != null;
        if (!in && !out) {
            if (num(day.get("out_attendance")) > 0) return "out";
            return started(day, set) ? "absent" : null;
        }
        for (Map<String, Object> d : db.where("attendance_details", "attendance_id", day.get("attendance_id"))) {
            long status = num(d.get("status"));
            if ((status & 1) != 0) return "1".equals(d.get("type")) ? "late" : "early";
            if ((status & 2) != 0) return "out_of_range";
        }
        return !in || !out && over(day, set) ? "missing" : "normal";
    }

    /** Whether the day's work has begun (its start time passed). */
    static boolean started(Map<String, Object> day, Map<String, Object> set) {
        return passed(day, set.get("start_work_time"));
    }

    static boolean over(Map<String, Object> day, Map<String, Object> set) {
        return passed(day, set.get("off_work_time"));
    }

    private static boolean passed(Map<String, Object> day, Object time) {
        LocalDate date = LocalDate.parse(String.valueOf(day.get("date")));
        LocalDate today = LocalDate.now();
        return date.isBefore(today) || date.equals(today) && minutes(Instant.now().getEpochSecond()) > minutes(num(time));
    }

    static Map<String, Object> missing(Map<String, Object> day, String type) {
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("attendance_detail_id", "0");
        d.put("attendance_id", day.get("attendance_id"));
        d.put("type", type);
        d.put("clock_time", null);
        d.put("status", "4");
        d.put("clock_location", "");
        d.put("clock_location_name", "");
        d.put("clock_location_address", "");
        d.put("comment", "");
        d.put("imgs", new ArrayList<Object>());
        return d;
    }

    @SuppressWarnings("unchecked")
    static void addImgs(Store db, Map<String, Object> detail, List<String> urls) {
        for (String url : urls) {
            Map<String, Object> i = new LinkedHashMap<String, Object>();
            i.put("attendance_detail_img_id", String.valueOf(db.nextId()));
            i.put("attendance_detail_id", detail.get("attendance_detail_id"));
            i.put("mime", url);
            i.put("insert_time", LocalDateTime.now().format(STAMP));
            ((List<Map<String, Object>>) detail.get("imgs")).add(i);
        }
    }

    static boolean outOfRange(Map<String, Object> set, double[] at) {
        double[] place = point(String.valueOf(set.get("clock_location")));
        return place == null || distance(place, at) > num(set.get("clock_range"));
    }

    /** "lat,lng" as two numbers, or null. */
    static double[] point(String s) {
        if (s == null) return null;
        String[] p = s.split(",");
        try {
            return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres (haversine on the WGS-84 equatorial radius). */
    static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]);
        double dLat = lat1 - lat2, dLng = Math.toRadians(a[1]) - Math.toRadians(b[1]);
        return 2 * 6378137 * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2)));
    }

    /** Minutes since midnight of an epoch-seconds time, in the server's zone. */
    static int minutes(long epochSeconds) {
        LocalTime t = Instant.ofEpochSecond(epochSeconds).atZone(ZoneId.systemDefault()).toLocalTime();
        return t.getHour() * 60 + t.getMinute();
    }

    static LocalDate date(int year, int month, int day) {
        try {
            return LocalDate.of(year, month, day);
        } catch (RuntimeException e) {
            throw new BackendServer.Fail("4001", "bad date");
        }
    }

    static long num(Object o) {
        if (o == null) return 0;
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return (long) Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

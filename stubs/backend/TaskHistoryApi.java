// Backend replacement: delay alerts, task statistics and the completed-task history, computed from the stored plans and tasks.
package backend;

import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads "sm_nodes"/"sm_files" (PlanApi) and "sm_tasks" (TaskApi). A task counts in the statistics in the month it
 * was assigned (creat_time): finished once confirmed (status 4), waiting for execution while assigned or rejected
 * (1, 2, 5), waiting for confirmation once executed (3). Range 1 counts the caller's tasks (assigned to or by them),
 * range 2 all of the project's. The history is the project's confirmed tasks, newest confirmation first.
 */
class TaskHistoryApi {

    static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM");

    static void register(final BackendServer s) {
        final Store db = s.store;

        // The project's late, unfinished nodes, most days late first: {nodes: [{sm_id, node_name, number, ...}]}
        s.on("GET /getSmDelayNodeLists", r -> {
            Map<String, Object> p = ProjectApi.memberProject(db, r, r.str("project_group_id"));
            List<Map<String, Object>> late = PlanApi.delayedNodes(db, String.valueOf(p.get("project_group_id")));
            List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
            List<Object> numbered = new ArrayList<Object>();
            for (Map<String, Object> n : late) {
                if (!numbered.contains(n.get("file_id"))) {
                    PlanApi.tree(db, n.get("file_id"));
                    numbered.add(n.get("file_id"));
                }
                Map<String, Object> f = db.find("sm_files", "file_id", n.get("file_id"));
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("sm_id", n.get("sm_id"));
                row.put("file_id", n.get("file_id"));
                row.put("file_name", f == null ? "" : f.get("file_name"));
                row.put("node_name", n.get("task_name"));
                row.put("number", n.get("number"));
                row.put("end_date", n.get("end_date"));
                row.put("delayed_day", Integer.parseInt(PlanApi.status(n)[1]));
                nodes.add(row);
            }
            nodes.sort(Comparator.comparing((Map<String, Object> m) -> (Integer) m.get("delayed_day")).reversed());
            return HomeApi.paged("nodes", nodes, r.num("pageIndex", 1), r.num("pageSize", 20));
        });

        // Shares of the month's tasks by state, in percent: {statistics: {per_finish, per_unexcute, per_unconfirm}}
        s.on("GET /getSmStatisticsTaskPer", r -> {
            YearMonth month = month(r.str("time"), "time");
            int[] c = new int[3];
            for (Map<String, Object> t : tasks(db, r)) {
                if (month.equals(monthOf(t))) c[state(t)]++;
            }
            int total = c[0] + c[1] + c[2];
            Map<String, Object> st = null;
            if (total > 0) {
                st = new LinkedHashMap<String, Object>();
                st.put("per_finish", percent(c[0], total));
                st.put("per_unexcute", percent(c[1], total));
                st.put("per_unconfirm", percent(c[2], total));
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("statistics", st);
            return msg;
        });

        // Counts by state for each month from start_time to end_time: {compareList: [{month, finish, unexcute, unconfirm}]}
        s.on("GET /getSmStatisticsTaskCom", r -> {
            YearMonth from = month(r.str("start_time"), "start_time");
            YearMonth to = month(r.str("end_time"), "end_time");
            if (to.isBefore(from)) throw new BackendServer.Fail("4001", "the end is before the start");
            Map<YearMonth, int[]> counts = new LinkedHashMap<YearMonth, int[]>();
            for (YearMonth m = from; !m.isAfter(to); m = m.plusMonths(1)) counts.put(m, new int[3]);
            boolean any = false;
            for (Map<String, Object> t : tasks(db, r)) {
                int[] c = counts.get(monthOf(t));
                if (c == null) continue;
                c[state(t)]++;
                any = true;
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map.Entry<YearMonth, int[]> e : any ? counts.entrySet() : Collections.<YearMonth, int[]>emptyMap().entrySet()) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("month", e.getKey().toString());
                row.put("finish", String.valueOf(e.getValue()[0]));
                row.put("unexcute", String.valueOf(e.getValue()[1]));
                row.put("unconfirm", String.valueOf(e.getValue()[2]));
                list.add(row);
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("compareList", list);
            return msg;
        });

        // The project's confirmed tasks, filtered by task, node and plan (or drawing) name and by the day range of
        // their confirmation (start_time and end_time: epoch seconds of the first and the last day)
        s.on("GET /getSmHistoryTaskLists", r -> {
            Map<String, Object> p = ProjectApi.memberProject(db, r, r.str("project_group_id"));
            Long start = PlanApi.seconds(r.str("start_time"));
            Long end = PlanApi.seconds(r.str("end_time"));
            if (r.str("start_time") != null && start == null || r.str("end_time") != null && end == null) {
                throw new BackendServer.Fail("4001", "times are epoch seconds");
            }
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : db.where("sm_tasks", "project_group_id", p.get("project_group_id"))) {
                if (!Boolean.TRUE.equals(t.get("finished"))) continue;
                Long done = PlanApi.seconds(t.get("finish_time"));
                if (done == null) done = 0L;
                if (start != null && done < start || end != null && done >= end + 86400) continue;
                Map<String, Object> v = TaskApi.row(db, t);
                if (!contains(v.get("task_name"), r.str("task_name")) || !contains(v.get("node_name"), r.str("node_name"))
                        || !contains(v.get("file_name"), r.str("file_name")) && !contains(v.get("document_name"), r.str("file_name"))) {
                    continue;
                }
                v.put("affirm_time", String.valueOf(done));
                rows.add(v);
            }
            rows.sort(Comparator.comparing((Map<String, Object> m) -> Long.valueOf(String.valueOf(m.get("affirm_time"))))
                    .thenComparing(m -> Long.valueOf(String.valueOf(m.get("sm_task_id")))).reversed());
            return HomeApi.paged("taskLists", rows, r.num("pageIndex", 1), r.num("pageSize", 10));
        });
    }

    /** The project's tasks the statistics count: the caller's (range 1) or all (range 2). */
    private static List<Map<String, Object>> tasks(Store db, BackendServer.Req r) {
        Map<String, Object> p = ProjectApi.memberProject(db, r, r.str("project_group_id"));
        String range = r.str("range", "1");
        if (!"1".equals(range) && !"2".equals(range)) throw new BackendServer.Fail("4001", "range is 1 or 2");
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : db.where("sm_tasks", "project_group_id", p.get("project_group_id"))) {
            if ("2".equals(range) || r.myId().equals(String.valueOf(t.get("executor_id")))
                    || r.myId().equals(String.valueOf(t.get("assign_user_id")))) {
                out.add(t);
            }
        }
        return out;
    }

    /** 0 finished (confirmed), 1 waiting for execution, 2 waiting for confirmation. */
    static int state(Map<String, Object> t) {
        int status = (Integer) t.get("status");
        return status == 4 ? 0 : status == 3 ? 2 : 1;
    }

    private static YearMonth monthOf(Map<String, Object> t) {
        return YearMonth.from(Instant.ofEpochSecond(PlanApi.seconds(t.get("creat_time"))).atZone(ZoneId.systemDefault()));
    }

    private static YearMonth month(String v, String key) {
        if (v == null || v.isEmpty()) throw new BackendServer.Fail("4002", key + " required");
        try {
            return YearMonth.parse(v, MONTH);
        } catch (DateTimeParseException e) {
            throw new BackendServer.Fail("4001", key + " is yyyyMM");
        }
    }

    /** A share in percent with one decimal at most: "50", "33.3". */
    static String percent(int part, int total) {
        String p = String.format(java.util.Locale.ROOT, "%.1f", part * 100.0 / total);
        return p.endsWith(".0") ? p.substring(0, p.length() - 2) : p;
    }

    /** Whether value contains part; an empty or missing part matches anything. */
    static boolean contains(Object value, String part) {
        return part == null || part.isEmpty() || value != null && String.valueOf(value).contains(part);
    }
}

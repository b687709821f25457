// Backend replacement: comparative analyses of a plan, their follow-up tasks and the history of deleted plans.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the snapshots in "sm_analyzes" (kept by PlanApi) and keeps analysis tasks as "sm_tasks" rows (TaskApi's
 * shape and status flow) with analyze_id, analyze_name, expect_start_time and users (the helpers besides the
 * leader, who is the executor). "sm_file_history" holds each deleted plan with delete_user_id and delete_time.
 * Task list filters (getSmAnalyzeTasks status): 8/1 to execute (status 1 or 2), 2/3 to confirm (3), 5/6 rejected
 * (5), 4/9 confirmed (4), 7 any; with type 1 the first code of each pair means tasks I assigned and the second
 * tasks I execute; type 2 means every task of the analysis I take part in.
 */
class AnalysisApi {

    static void register(final BackendServer s) {
        final Store db = s.store;

        // The plan's analyses, newest first, each with its author and how many of its tasks wait for me
        s.on("GET /getSmAnalyzeLists", r -> {
            Map<String, Object> f = PlanApi.plan(db, r, r.str("file_id"));
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> a : db.where("sm_analyzes", "file_id", f.get("file_id"))) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("sm_analyze_id", a.get("analyze_id"));
                row.put("file_id", a.get("file_id"));
                row.put("analyze_name", a.get("analyze_name"));
                row.put("notes", a.get("notes"));
                row.put("insert_time", a.get("insert_time"));
                Map<String, Object> u = db.find("users", "user_id", a.get("user_id"));
                row.put("user_id", a.get("user_id"));
                row.put("user_name", u == null ? "" : u.get("name"));
                row.put("user_type", u == null ? null : u.get("user_type"));
                int mine = 0;
                for (Map<String, Object> t : db.where("sm_tasks", "analyze_id", a.get("analyze_id"))) {
                    if (TaskApi.toDo(t, r.myId())) mine++;
                }
                row.put("my_task", mine);
                rows.add(row);
            }
            Collections.reverse(rows);
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("analyzeLists", rows);
            return msg;
        });

        // One snapshot: the plan's nodes as they stood, each with its planned and actual dates and its state then
        s.on("GET /getSmAnalyzeParticular", r -> {
            Map<String, Object> a = analysis(db, r, r.arg(0));
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("sm_analyze_id", a.get("analyze_id"));
            for (String k : new String[]{"analyze_name", "notes", "file_id", "insert_time", "user_id"}) msg.put(k, a.get(k));
            List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
            for (Object o : (List<?>) a.get("nodes")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> n = new LinkedHashMap<String, Object>((Map<String, Object>) o);
                n.put("sm_analyze_id", a.get("analyze_id"));
                n.remove("task_type");
                nodes.add(n);
            }
            msg.put("nodes", nodes);
            return msg;
        });

        // A follow-up task on an analysis: name, notes, expected start and end, a leader who executes it, helpers
        s.on("POST /addSmFileAnalyzeTask", r -> {
            Map<String, Object> a = analysis(db, r, r.str("sm_analyze_id"));
            Map<String, Object> f = db.find("sm_files", "file_id", a.get("file_id"));
            Object pid = f.get("project_group_id");
            String name = r.str("task_name", "").trim();
            String notes = r.str("notes", "").trim();
            if (name.isEmpty() || notes.isEmpty()) throw new BackendServer.Fail("4002", "task_name and notes required");
            Long start = PlanApi.seconds(r.str("expect_start_time"));
            Long end = PlanApi.seconds(r.str("expect_end_time"));
            if (start == null || end == null) throw new BackendServer.Fail("4002", "expected dates required");
            if (end < start) throw new BackendServer.Fail("4001", "the end is before the start");
            String leader = r.str("leader", "");
            if (ProjectApi.member(db, pid, leader) == null) throw new BackendServer.Fail("4001", "leader not in the project");
            List<String> users = new ArrayList<String>();
            Object given = r.body.get("users");
            if (given instanceof List) {
                for (Object o : (List<?>) given) {
                    String id = PlanApi.seconds(o) == null ? String.valueOf(o) : String.valueOf(PlanApi.seconds(o));
                    if (ProjectApi.member(db, pid, id) == null) throw new BackendServer.Fail("4001", "a user is not in the project");
                    if (!id.equals(leader) && !users.contains(id)) users.add(id);
                }
            }
            Map<String, Object> t = TaskApi.create(db, r, pid, f.get("file_id"), null, "1", name, notes, end, leader);
            t.put("analyze_id", a.get("analyze_id"));
            t.put("analyze_name", a.get("analyze_name"));
            t.put("expect_start_time", String.valueOf(start));
            t.put("users", users);
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("sm_task_id", t.get("sm_task_id"));
            return msg;
        });

        // The analysis's tasks for one tab of the task lists, newest first
        s.on("GET /getSmAnalyzeTasks", r -> {
            Map<String, Object> a = analysis(db, r, r.str("analyze_id"));
            int code = r.num("status", 0);
            String type = r.str("type", "");
            String tab = TaskQueryApi.TABS.get(code); // null for 7: any status, mine either way
            if (tab == null && code != 7 || !"1".equals(type) && !"2".equals(type)) throw new BackendServer.Fail("4001", "type is 1 or 2, status a list code");
            String me = r.myId();
            Map<String, Object> f = db.find("sm_files", "file_id", a.get("file_id"));
            Map<String, Object> author = db.find("users", "user_id", a.get("user_id"));
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : db.where("sm_tasks", "analyze_id", a.get("analyze_id"))) {
                boolean assigned = me.equals(String.valueOf(t.get("assign_user_id")));
                boolean executes = me.equals(String.valueOf(t.get("executor_id")));
                boolean mine;
                if ("2".equals(type)) mine = assigned || executes || ((List<?>) t.get("users")).contains(me);
                else mine = tab == null ? assigned || executes : tab.startsWith("A") ? assigned : executes;
                if (!mine || tab != null && !tab.substring(1).contains(String.valueOf(t.get("status")))) continue;
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("sm_task_id", t.get("sm_task_id"));
                row.put("sm_task_user_id", t.get("sm_task_user_id"));
                row.put("task_name", t.get("task_name"));
                row.put("name", t.get("task_name"));
                row.put("analyze_name", a.get("analyze_name"));
                row.put("file_name", f == null ? null : f.get("file_name"));
                Map<String, Object> as = db.find("users", "user_id", t.get("assign_user_id"));
                row.put("assign_user_name", as == null ? "" : as.get("name"));
                row.put("analyze_user_name", author == null ? "" : author.get("name"));
                row.put("expect_end_time", t.get("expect_end_time"));
                row.put("status", String.valueOf(t.get("status")));
                rows.add(row);
            }
            Collections.reverse(rows);
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("tasks", rows);
            return msg;
        });

        // The project's deleted plans, last deleted first (members only)
        s.on("GET /deleteSmFileHistory", r -> {
            Map<String, Object> p = ProjectApi.memberProject(db, r, r.str("project_group_id"));
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> h : db.where("sm_file_history", "project_group_id", p.get("project_group_id"))) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (String k : new String[]{"file_name", "start_date", "end_date", "insert_time", "delete_time"}) row.put(k, h.get(k));
                Map<String, Object> up = db.find("users", "user_id", h.get("user_id"));
                Map<String, Object> del = db.find("users", "user_id", h.get("delete_user_id"));
                row.put("up_user_name", up == null ? "" : up.get("name"));
                row.put("unit_name", up == null ? "" : up.get("unit_name"));
                row.put("delete_user_name", del == null ? "" : del.get("name"));
                rows.add(row);
            }
            Collections.reverse(rows);
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("fileHistory", rows);
            return msg;
        });
    }

    /** Keeps a plan that is being deleted, with who deleted it and when, for deleteSmFileHistory. */
    static void keepDeleted(Store db, Map<String, Object> plan, String userId) {
        Map<String, Object> h = new LinkedHashMap<String, Object>(plan);
        h.put("delete_user_id", userId);
        h.put("delete_time", String.valueOf(ProjectApi.now()));
        db.table("sm_file_history").add(h);
    }

    /** The analysis, if the caller is a member of its plan's project: 4203 no such analysis. */
    private static Map<String, Object> analysis(Store db, BackendServer.Req r, String id) {
        Map<String, Object> a = db.find("sm_analyzes", "analyze_id", id);
        if (a == null) throw new BackendServer.Fail("4203", "no such analysis");
        PlanApi.plan(db, r, String.valueOf(a.get("file_id")));
        return a;
    }
}

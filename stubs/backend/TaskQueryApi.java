// Backend replacement: task lists (the tasks of a project, plan, node or drawing, mine or all, by status) and their search.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the "sm_tasks" rows that TaskApi keeps. A list's scope is the most specific id given: sm_id (a node),
 * file_id (a plan, its nodes' tasks included), design_document_id (a drawing) or project_group_id; without any,
 * the tasks of all the caller's projects. type 1 lists mine (I assigned or execute it), type 2 all. The my-tasks
 * hub's status tabs: 8 to execute, 2 to confirm, 5 rejected, 4 confirmed (tasks I assigned, or all with type 2);
 * 1 to execute, 3 handed in, 6 rejected, 9 confirmed (tasks I execute); any other code lists every status.
 */
class TaskQueryApi {

    /** Tab code: whose tasks (A assigned by me, E executed by me) and the task statuses it lists. */
    static final Map<Integer, String> TABS = new HashMap<Integer, String>();

    static {
        TABS.put(8, "A12");
        TABS.put(2, "A3");
        TABS.put(5, "A5");
        TABS.put(4, "A4");
        TABS.put(1, "E12");
        TABS.put(3, "E3");
        TABS.put(6, "E5");
        TABS.put(9, "E4");
    }

    static void register(final BackendServer s) {
        final Store db = s.store;

        // The related tasks, newest first, paged when pageSize is given (else all of them)
        BackendServer.Handler list = r -> {
            int type = r.num("type", 2);
            String tab = TABS.get(r.num("status", 0));
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : scope(db, r)) {
                if (tab != null && !tab.substring(1).contains(String.valueOf(t.get("status")))) continue;
                boolean assigner = r.myId().equals(String.valueOf(t.get("assign_user_id")));
                boolean executor = r.myId().equals(String.valueOf(t.get("executor_id")));
                if (type == 1 && !(tab == null ? assigner || executor : tab.startsWith("A") ? assigner : executor)) continue;
                rows.add(row(db, t));
            }
            Collections.reverse(rows);
            return HomeApi.paged("tasks", rows, r.num("pageIndex", 1), r.num("pageSize", 0));
        };
        s.on("GET /getSmFileTask", list);
        s.on("GET /getSmDocTask", list);

        // Search in the scope: task, node and plan name contain the given text; assigned on or after start_time and
        // due on or before end_time (epoch seconds)
        BackendServer.Handler search = r -> {
            String name = r.str("task_name", ""), node = r.str("sm_name", ""), plan = r.str("file_name", "");
            Long from = PlanApi.seconds(r.str("start_time")), to = PlanApi.seconds(r.str("end_time"));
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : scope(db, r)) {
                Map<String, Object> v = row(db, t);
                if (!TaskHistoryApi.contains(v.get("task_name"), name) || !TaskHistoryApi.contains(v.get("node_name"), node)
                        || !TaskHistoryApi.contains(v.get("file_name"), plan)) continue;
                if (from != null && PlanApi.seconds(t.get("creat_time")) < from) continue;
                if (to != null && PlanApi.seconds(t.get("expect_end_time")) > to) continue;
                rows.add(v);
            }
            Collections.reverse(rows);
            Map<String, Object> msg = new HashMap<String, Object>();
            msg.put("tasks", rows);
            return msg;
        };
        s.on("GET /getSmFileTaskSearch", search);
        s.on("GET /getSmDocTaskSearch", search);
    }

    /** The tasks the request's scope names, the caller a member of their project. */
    private static List<Map<String, Object>> scope(Store db, BackendServer.Req r) {
        String smId = given(r.str("sm_id")), fileId = given(r.str("file_id"));
        String docId = given(r.str("design_document_id")), projectId = given(r.str("project_group_id"));
        if (smId != null) {
            PlanApi.node(db, r, smId);
            return db.where("sm_tasks", "sm_id", smId);
        }
        if (fileId != null) {
            PlanApi.plan(db, r, fileId);
            return db.where("sm_tasks", "file_id", fileId);
        }
        if (docId != null) {
            Map<String, Object> d = db.find("design_files", "design_document_id", docId);
            if (d == null) throw new BackendServer.Fail("4206", "no such file");
            ProjectApi.memberProject(db, r, String.valueOf(d.get("project_group_id")));
            return db.where("sm_tasks", "design_document_id", docId);
        }
        if (projectId != null) {
            ProjectApi.memberProject(db, r, projectId);
            return db.where("sm_tasks", "project_group_id", projectId);
        }
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : db.table("sm_tasks")) {
            if (ProjectApi.member(db, t.get("project_group_id"), r.myId()) != null) mine.add(t);
        }
        return mine;
    }

    /** A list row: TaskApi's, with the names and start under the keys the older screens read. */
    private static Map<String, Object> row(Store db, Map<String, Object> t) {
        Map<String, Object> v = TaskApi.row(db, t);
        Map<String, Object> ex = db.find("users", "user_id", t.get("executor_id"));
        v.put("assign_user_name", v.get("assign_name"));
        v.put("assgin_user", v.get("assign_name"));
        v.put("excute_user_name", ex == null ? "" : ex.get("name"));
        v.put("excute_user", v.get("excute_user_name"));
        v.put("expect_start_time", t.get("creat_time"));
        return v;
    }

    /** The app sends "null" for an extra it did not get. */
    private static String given(String v) {
        return v == null || v.isEmpty() || "null".equals(v) ? null : v;
    }
}

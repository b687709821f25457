// Backend replacement: task endpoints (assign a task, the to-do list, a task's detail, execute, confirm or reject).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table "sm_tasks": sm_task_id, sm_task_user_id (the executor's share, one executor a task), project_group_id,
 * file_id, sm_id, type (1 node or plan, 3 drawing or mark), design_document_id, mime_mark_id, task_name, notes,
 * expect_end_time, expected_time (its day, for tipsTasks), assign_user_id, executor_id, creat_time, status
 * (1 assigned, 3 executed and waiting for confirmation, 4 confirmed, 5 rejected), finished (confirmed), result,
 * reject_reason, reject_time, files: [{sm_mime_id, type 1 picture / 2 video / 3 audio, mime, mime_name, ...}].
 * Times are epoch seconds as text.
 */
class TaskApi {

    static void register(final BackendServer s) {
        final Store db = s.store;

        s.on("POST /addSmTaskOfNode", r -> {
            Map<String, Object> plan = db.find("sm_files", "file_id", r.str("file_id"));
            // The plan-level screen sends no project: the plan's project is taken.
            Map<String, Object> p = ProjectApi.memberProject(db, r, r.str("project_group_id", plan == null ? null : String.valueOf(plan.get("project_group_id"))));
            String name = r.str("task_name", "").trim();
            if (name.isEmpty()) throw new BackendServer.Fail("4002", "task_name required");
            Long due = PlanApi.seconds(r.str("expect_end_time"));
            if (due == null) throw new BackendServer.Fail("4002", "expect_end_time required");
            String leader = given(r.str("leader"));
            if (leader == null) throw new BackendServer.Fail("4002", "leader required");
            if (ProjectApi.member(db, p.get("project_group_id"), leader) == null) throw new BackendServer.Fail("4001", "leader not in the project");
            String fileId = given(r.str("file_id"));
            String smId = given(r.str("sm_id"));
            if (fileId != null) {
                Map<String, Object> f = db.find("sm_files", "file_id", fileId);
                if (f == null || !String.valueOf(p.get("project_group_id")).equals(String.valueOf(f.get("project_group_id")))) {
                    throw new BackendServer.Fail("4203", "no such plan");
                }
            }
            if (smId != null) {
                Map<String, Object> n = db.find("sm_nodes", "sm_id", smId);
                if (n == null || fileId != null && !fileId.equals(String.valueOf(n.get("file_id")))) throw new BackendServer.Fail("4204", "no such node");
                fileId = String.valueOf(n.get("file_id"));
            }
            Map<String, Object> t = create(db, r, p.get("project_group_id"), fileId, smId, r.str("type", "1"), name, r.str("notes", ""), due, leader);
            t.put("design_document_id", given(r.str("design_document_id")));
            t.put("mime_mark_id", given(r.str("mime_mark_id")));
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("sm_task_id", t.get("sm_task_id"));
            return msg;
        });

        // My to-do tasks in the project, newest first: to execute (assigned or rejected) or to confirm (executed)
        s.on("GET /getSmTaskOfUnfinish", r -> {
            Map<String, Object> p = ProjectApi.memberProject(db, r, r.str("project_group_id"));
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : db.where("sm_tasks", "project_group_id", p.get("project_group_id"))) {
                if (toDo(t, r.myId())) rows.add(row(db, t));
            }
            Collections.reverse(rows);
            return HomeApi.paged("tasks", rows, r.num("pageIndex", 1), r.num("pageSize", 20));
        });

        // One task with its plan, node, drawing, people, result and files (members of its project only)
        s.on("GET /getSmTaskOfNode", r -> {
            Map<String, Object> t = task(db, r.arg(0));
            ProjectApi.memberProject(db, r, String.valueOf(t.get("project_group_id")));
            Map<String, Object> d = row(db, t);
            Map<String, Object> ex = db.find("users", "user_id", t.get("executor_id"));
            d.put("excute_user_id", t.get("executor_id"));
            d.put("excute_user_name", ex == null ? "" : ex.get("name"));
            d.put("excute_user_pic", ex == null ? null : ex.get("user_pic"));
            d.put("leader", t.get("executor_id"));
            d.put("assign_user_name", d.get("assign_name"));
            d.put("project_group_name", db.find("projects", "project_group_id", t.get("project_group_id")).get("name"));
            d.put("reject_reson", t.get("reject_reason"));
            d.put("MobileMimes", t.get("files"));
            d.put("PCMimes", new ArrayList<Object>());
            d.put("is_end", Boolean.TRUE.equals(t.get("finished")) ? 1 : 0);
            return d;
        });

        // The executor hands in the result (and media) of an assigned or rejected task: status 3, or 2 (status "2": executed, not yet complete)
        s.on("POST /SmExcuteTask", r -> {
            Map<String, Object> t = db.find("sm_tasks", "sm_task_user_id", r.str("sm_task_user_id"));
            if (t == null) throw new BackendServer.Fail("4205", "no such task");
            if (!r.myId().equals(String.valueOf(t.get("executor_id")))) throw new BackendServer.Fail("4202", "not the executor");
            int status = (Integer) t.get("status");
            if (status != 1 && status != 2 && status != 5) throw new BackendServer.Fail("4207", "the task is not open");
            String result = r.str("result", "").trim();
            if (result.isEmpty()) throw new BackendServer.Fail("4002", "result required");
            List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
            for (String url : r.allFileUrls()) {
                Map<String, Object> f = new LinkedHashMap<String, Object>();
                f.put("sm_mime_id", String.valueOf(db.nextId()));
                f.put("type", mediaType(url));
                f.put("user_id", r.myId());
                f.put("upload_user_name", r.me().get("name"));
                f.put("species", 1);
                f.put("update_time", String.valueOf(ProjectApi.now()));
                f.put("mime", url);
                f.put("mime_name", url.substring(url.lastIndexOf('/') + 1));
                f.put("sm_task_id", t.get("sm_task_id"));
                f.put("sm_task_user_id", t.get("sm_task_user_id"));
                files.add(f);
            }
            t.put("files", files);
            t.put("result", result);
            t.put("status", "2".equals(r.str("status")) ? 2 : 3);
            t.put("excute_time", String.valueOf(ProjectApi.now()));
            return "";
        });

        // The assigner (by sm_task_id, or the older screen's sm_task_user_id) confirms (type 0: status 4, finished) or rejects (type 1: status 5, with the reason the newer screen asks for; the older screen sends none) an executed task
        s.on("POST /SmAffirmNodeTask", r -> {
            Map<String, Object> t = task(db, r.str("sm_task_id", r.str("sm_task_user_id")));
            if (!r.myId().equals(String.valueOf(t.get("assign_user_id")))) throw new BackendServer.Fail("4202", "not the assigner");
            if ((Integer) t.get("status") != 3) throw new BackendServer.Fail("4207", "the task is not waiting for confirmation");
            if ("1".equals(r.str("type"))) {
                t.put("status", 5);
                t.put("reject_reason", r.str("reject_reason", "").trim());
                t.put("reject_time", String.valueOf(ProjectApi.now()));
            } else if ("0".equals(r.str("type"))) {
                t.put("status", 4);
                t.put("finished", true);
                t.put("finish_time", String.valueOf(ProjectApi.now()));
            } else {
                throw new BackendServer.Fail("4001", "type is 0 or 1");
            }
            return "";
        });
    }

    /** Open for the user: to execute when it is theirs and assigned or rejected, to confirm when they assigned it and it was executed. */
    static boolean toDo(Map<String, Object> t, String userId) {
        int status = (Integer) t.get("status");
        if (userId.equals(String.valueOf(t.get("executor_id")))) return status == 1 || status == 2 || status == 5;
        return userId.equals(String.valueOf(t.get("assign_user_id"))) && status == 3;
    }

    static Map<String, Object> task(Store db, String id) {
        Map<String, Object> t = db.find("sm_tasks", "sm_task_id", id);
        if (t == null) throw new BackendServer.Fail("4205", "no such task");
        return t;
    }

    /** A task as the lists show it: with its assigner's name, plan, node and drawing. */
    static Map<String, Object> row(Store db, Map<String, Object> t) {
        Map<String, Object> v = new LinkedHashMap<String, Object>(t);
        v.remove("files");
        Map<String, Object> a = db.find("users", "user_id", t.get("assign_user_id"));
        v.put("assign_name", a == null ? "" : a.get("name"));
        Map<String, Object> f = db.find("sm_files", "file_id", t.get("file_id"));
        v.put("file_name", f == null ? null : f.get("file_name"));
        Map<String, Object> n = db.find("sm_nodes", "sm_id", t.get("sm_id"));
        v.put("node_name", n == null || "0".equals(String.valueOf(n.get("parent_seq"))) ? null : n.get("task_name"));
        Map<String, Object> d = db.find("design_files", "design_document_id", t.get("design_document_id"));
        v.put("document_name", d == null ? null : d.get("name"));
        v.put("document_mime", d == null ? null : d.get("mime"));
        v.put("document_type", d == null ? null : d.get("mime_type"));
        return v;
    }

    /** A new task, assigned by me to the leader, to be done by the due day (seconds). */
    static Map<String, Object> create(Store db, BackendServer.Req r, Object projectId, Object fileId, Object smId, String type,
                                      String name, String notes, long due, String leader) {
        Map<String, Object> t = db.insert("sm_tasks", "sm_task_id");
        t.put("sm_task_user_id", t.get("sm_task_id"));
        t.put("project_group_id", projectId);
        t.put("file_id", fileId);
        t.put("sm_id", smId);
        t.put("type", type);
        t.put("task_name", name);
        t.put("notes", notes);
        t.put("expect_end_time", String.valueOf(due));
        t.put("expected_time", String.valueOf(java.time.Instant.ofEpochSecond(due).atZone(java.time.ZoneId.systemDefault()).toLocalDate()
                .atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond()));
        t.put("assign_user_id", r.myId());
        t.put("executor_id", leader);
        t.put("creat_time", String.valueOf(ProjectApi.now()));
        t.put("status", 1);
        t.put("finished", false);
        t.put("files", new ArrayList<Map<String, Object>>());
        return t;
    }

    /** The app sends "null" for an extra it did not get. */
    private static String given(String v) {
        return v == null || v.isEmpty() || "null".equals(v) ? null : v;
    }

    /** 1 picture, 2 video, 3 audio, by the file's extension. */
    private static int mediaType(String url) {
        String u = url.toLowerCase();
        if (u.endsWith(".mp4") || u.endsWith(".3gp") || u.endsWith(".avi") || u.endsWith(".mov")) return 2;
        if (u.endsWith(".amr") || u.endsWith(".mp3") || u.endsWith(".aac") || u.endsWith(".m4a") || u.endsWith(".wav")) return 3;
        return 1;
    }
}

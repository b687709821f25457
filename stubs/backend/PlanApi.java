// Backend replacement: schedule plan endpoints (plans, the node tree, order, progress, .mpp upload, drawing links, the Gantt page).
package backend;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables: "sm_files" (plans: file_id, project_group_id, file_name, notes, start_date, end_date, user_id,
 * insert_time, is_standard, mpp_url), "sm_nodes" (sm_id, file_id, project_group_id, parent_seq "0" for a root,
 * sort among its siblings, task_name, notes, start_date, end_date, except_end_time, actual_start, actual_end,
 * percentage_work_complete, charge_user_id, user_id the creator, update_user, update_time, design_document_id,
 * before: [{depend_sm_id, task_type FS/FF/SS/SF, day}] its predecessors) and "sm_analyzes" (progress snapshots:
 * analyze_id, file_id, analyze_name, notes, user_id, insert_time, nodes: [node as shown then]).
 * Tasks are read from "sm_tasks" (sm_task_id, project_group_id, file_id, sm_id, task_name, executor_id, finished).
 * A node's number, outline level and seq follow from its place in the tree; its state (ahead_or_lag 0 not started,
 * 1 ahead, 2 on time, 3 late; befor_day the days) from its progress and dates. Times are epoch seconds as text.
 */
class PlanApi {

    static final List<String> LINK_TYPES = Arrays.asList("FS", "FF", "SS", "SF");

    static void register(final BackendServer s) {
        final Store db = s.store;

        // The home tab's counts: my unfinished tasks in the project (as tipsTasks counts them), the totals of my
        // meeting and notice to-do lists, and the project's late nodes
        s.on("/getSmTaskOfUnfinishCount", r -> {
            Map<String, Object> p = ProjectApi.memberProject(db, r, r.str("project_group_id"));
            String pid = String.valueOf(p.get("project_group_id"));
            int tasks = 0;
            for (Map<String, Object> t : db.where("sm_tasks", "executor_id", r.myId())) {
                if (pid.equals(String.valueOf(t.get("project_group_id"))) && !Boolean.TRUE.equals(t.get("finished"))) tasks++;
            }
            int meetings = todoCount(s, r, "/toDoMeetings", pid);
            int notices = todoCount(s, r, "/backlogNotices", pid);
            Map<String, Object> each = new LinkedHashMap<String, Object>();
            each.put("noticeCount", String.valueOf(notices));
            each.put("meetingCount", String.valueOf(meetings));
            each.put("smTaskCount", String.valueOf(tasks));
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("unfinishCount", String.valueOf(tasks + meetings + notices));
            msg.put("delayCount", String.valueOf(delayedNodes(db, pid).size()));
            msg.put("eachCount", each);
            return msg;
        });

        // The project's plans, newest first, each with its creator's name and its number of tasks
        s.on("/getSmFileLists", r -> {
            Map<String, Object> p = ProjectApi.memberProject(db, r, r.str("project_group_id"));
            List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> f : db.where("sm_files", "project_group_id", p.get("project_group_id"))) {
                Map<String, Object> row = new LinkedHashMap<String, Object>(f);
                row.put("user_name", name(db, f.get("user_id")));
                row.put("task_count", String.valueOf(db.where("sm_tasks", "file_id", f.get("file_id")).size()));
                files.add(row);
            }
            Collections.reverse(files);
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("fileLists", files);
            return msg;
        });

        s.on("POST /addSmFile", r -> {
            Map<String, Object> p = ProjectApi.memberProject(db, r, r.str("project_group_id"));
            Map<String, Object> fields = new LinkedHashMap<String, Object>();
            setPlan(r, fields);
            Map<String, Object> f = db.insert("sm_files", "file_id");
            f.put("project_group_id", p.get("project_group_id"));
            f.putAll(fields);
            f.put("user_id", r.myId());
            f.put("insert_time", String.valueOf(ProjectApi.now()));
            f.put("is_standard", "0");
            addRoot(db, f, r.myId());
            return one("file_id", f.get("file_id"));
        });

        s.on("GET /getSmFileDescription", r -> {
            Map<String, Object> f = plan(db, r, r.arg(0));
            Map<String, Object> d = new LinkedHashMap<String, Object>(f);
            Map<String, Object> u = db.find("users", "user_id", f.get("user_id"));
            d.put("user_name", u == null ? "" : u.get("name"));
            d.put("unit_name", u == null ? "" : u.get("unit_name"));
            d.put("type", "6"); // plans made here have no period (year, month, ...): "other"
            return d;
        });

        // Only the plan's creator edits it (the detail screen offers editing to nobody else)
        s.on("/updateSmFile", r -> {
            Map<String, Object> f = plan(db, r, r.str("file_id"));
            if (!r.myId().equals(f.get("user_id"))) throw new BackendServer.Fail("4202", "only the creator edits the plan");
            Map<String, Object> edited = new LinkedHashMap<String, Object>(f);
            setPlan(r, edited);
            f.putAll(edited);
            return "";
        });

        // By its creator or the project's admin, and only while no task hangs on it
        s.on("DELETE /deleteSmFile", r -> {
            Map<String, Object> f = plan(db, r, r.arg(0));
            if (!r.myId().equals(f.get("user_id")) && !ProjectApi.isAdmin(ProjectApi.member(db, f.get("project_group_id"), r.myId()))) {
                throw new BackendServer.Fail("4202", "only the creator or the admin deletes the plan");
            }
            if (!db.where("sm_tasks", "file_id", f.get("file_id")).isEmpty()) throw new BackendServer.Fail("4207", "the plan has tasks");
            db.table("sm_files").remove(f);
            AnalysisApi.keepDeleted(db, f, r.myId());
            db.table("sm_nodes").removeAll(db.where("sm_nodes", "file_id", f.get("file_id")));
            db.table("sm_analyzes").removeAll(db.where("sm_analyzes", "file_id", f.get("file_id")));
            return "";
        });

        // An MS-Project file shared into the app: kept as a plan named by file_name (its content is not read)
        s.on("POST /uploadSmMppFile", r -> {
            Map<String, Object> p = ProjectApi.memberProject(db, r, r.str("project_group_id"));
            List<String> urls = r.fileUrls("file");
            if (urls.isEmpty()) throw new BackendServer.Fail("4002", "file required");
            String name = r.str("file_name", "").trim();
            if (name.isEmpty()) throw new BackendServer.Fail("4002", "file_name required");
            long today = dayStart(ProjectApi.now());
            Map<String, Object> f = db.insert("sm_files", "file_id");
            f.put("project_group_id", p.get("project_group_id"));
            f.put("file_name", name);
            f.put("notes", "");
            f.put("start_date", String.valueOf(today));
            f.put("end_date", String.valueOf(today + 86399));
            f.put("user_id", r.myId());
            f.put("insert_time", String.valueOf(ProjectApi.now()));
            f.put("is_standard", "0");
            f.put("mpp_url", urls.get(0));
            addRoot(db, f, r.myId());
            return one("file_id", f.get("file_id"));
        });

        // The plan's nodes in display order: {file: [...]}
        s.on("GET /getSmFile", r -> {
            Map<String, Object> f = plan(db, r, r.str("file_id"));
            List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> n : tree(db, f.get("file_id"))) nodes.add(view(db, f, n));
            return one("file", nodes);
        });

        s.on("GET /getSmFileNode", r -> {
            Map<String, Object> n = node(db, r, r.str("sm_id"));
            Map<String, Object> f = db.find("sm_files", "file_id", n.get("file_id"));
            tree(db, f.get("file_id"));
            Map<String, Object> v = view(db, f, n);
            v.remove("task_type");
            Map<String, Object> parent = db.find("sm_nodes", "sm_id", n.get("parent_seq"));
            v.put("parent_name", parent == null ? "" : parent.get("task_name"));
            v.put("create_user_name", name(db, n.get("user_id")));
            List<Map<String, Object>> before = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> l : links(n)) {
                Map<String, Object> b = db.find("sm_nodes", "sm_id", l.get("depend_sm_id"));
                if (b == null) continue;
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (String k : new String[]{"sm_id", "project_group_id", "file_id", "seq", "outline_level", "task_name", "parent_seq",
                        "number", "start_date", "end_date", "actual_start", "actual_end", "percentage_work_complete", "notes"}) {
                    row.put(k, b.get(k));
                }
                String[] st = status(b);
                row.put("ahead_or_lag", st[0]);
                row.put("befor_day", st[1]);
                row.put("task_type", l.get("task_type"));
                row.put("day", l.get("day"));
                before.add(row);
            }
            v.put("beforeTasks", before);
            List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : db.where("sm_tasks", "sm_id", n.get("sm_id"))) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("sm_task_id", t.get("sm_task_id"));
                row.put("task_name", t.get("task_name"));
                row.put("user_name", name(db, t.get("executor_id")));
                tasks.add(row);
            }
            v.put("tasks", tasks);
            return v;
        });

        // add_type 1: last child of node sm_id, 2: its sibling just above, 3: its sibling just below
        s.on("POST /addSmFileNode", r -> {
            Map<String, Object> at = node(db, r, r.str("sm_id"));
            if (!String.valueOf(at.get("file_id")).equals(r.str("file_id"))) throw new BackendServer.Fail("4204", "the node is not in this plan");
            int addType = r.num("add_type", 0);
            if (addType < 1 || addType > 3) throw new BackendServer.Fail("4002", "add_type required");
            tree(db, at.get("file_id"));
            if (addType == 1 && Integer.parseInt(String.valueOf(at.get("outline_level"))) >= 7) {
                throw new BackendServer.Fail("4001", "no deeper than 7 levels");
            }
            Map<String, Object> n = new LinkedHashMap<String, Object>();
            n.put("file_id", at.get("file_id"));
            n.put("project_group_id", at.get("project_group_id"));
            n.put("percentage_work_complete", "0");
            n.put("user_id", r.myId());
            setNode(db, r, n, true);
            String parent = addType == 1 ? String.valueOf(at.get("sm_id")) : String.valueOf(at.get("parent_seq"));
            List<Map<String, Object>> siblings = children(db.where("sm_nodes", "file_id", at.get("file_id")), parent);
            int pos = addType == 1 ? siblings.size() : siblings.indexOf(at) + (addType == 3 ? 1 : 0);
            Map<String, Object> row = db.insert("sm_nodes", "sm_id");
            row.putAll(n);
            row.put("parent_seq", parent);
            siblings.add(pos, row);
            resort(siblings);
            return one("sm_id", row.get("sm_id"));
        });

        // Only the node's creator edits it (the detail screen offers editing to nobody else)
        s.on("POST /compileSmFileNode", r -> {
            Map<String, Object> n = node(db, r, r.str("sm_id"));
            if (!r.myId().equals(n.get("user_id"))) throw new BackendServer.Fail("4202", "only the creator edits the node");
            Map<String, Object> edited = new LinkedHashMap<String, Object>(n);
            setNode(db, r, edited, false);
            n.putAll(edited);
            return "";
        });

        // The node with its whole subtree; a plan keeps at least one node
        s.on("DELETE /deleteSmFileNode", r -> {
            Map<String, Object> n = node(db, r, r.arg(1));
            if (!String.valueOf(n.get("file_id")).equals(r.arg(0))) throw new BackendServer.Fail("4204", "the node is not in this plan");
            List<Map<String, Object>> all = db.where("sm_nodes", "file_id", n.get("file_id"));
            List<Map<String, Object>> gone = new ArrayList<Map<String, Object>>();
            subtree(all, n, gone);
            if (gone.size() == all.size()) throw new BackendServer.Fail("4207", "the plan's last node");
            db.table("sm_nodes").removeAll(gone);
            for (Map<String, Object> m : all) {
                if (gone.contains(m)) continue;
                links(m).removeIf(l -> db.find("sm_nodes", "sm_id", l.get("depend_sm_id")) == null);
            }
            return "";
        });

        // Puts sm_id right after the sibling that holds row before_sm_id (its parent: first among its siblings)
        s.on("POST /updateSmNodeOrder", r -> {
            Map<String, Object> n = node(db, r, r.str("sm_id"));
            Map<String, Object> b = db.find("sm_nodes", "sm_id", r.str("before_sm_id"));
            if (b == null || !String.valueOf(b.get("file_id")).equals(n.get("file_id"))) throw new BackendServer.Fail("4204", "no such node");
            String parent = String.valueOf(n.get("parent_seq"));
            List<Map<String, Object>> siblings = children(db.where("sm_nodes", "file_id", n.get("file_id")), parent);
            siblings.remove(n);
            int pos = 0;
            if (!parent.equals(b.get("sm_id"))) {
                Map<String, Object> x = b;
                while (x != null && !parent.equals(x.get("parent_seq"))) x = db.find("sm_nodes", "sm_id", x.get("parent_seq"));
                if (x == null || x == n) throw new BackendServer.Fail("4001", "nodes move only among their siblings");
                pos = siblings.indexOf(x) + 1;
            }
            siblings.add(pos, n);
            resort(siblings);
            return "";
        });

        // Progress of some nodes; with is_comparison 1 also a snapshot of the whole plan for the analyses
        s.on("POST /updateSmFileNodePer", r -> {
            Map<String, Object> f = plan(db, r, r.str("file_id"));
            boolean compare = "1".equals(r.str("is_comparison"));
            String analyzeName = r.str("analyze_name", "").trim();
            if (compare && analyzeName.isEmpty()) throw new BackendServer.Fail("4002", "analyze_name required");
            List<Map<String, Object>> changes = new ArrayList<Map<String, Object>>();
            Object nodes = r.body.get("nodes");
            for (Object o : nodes instanceof List ? (List<?>) nodes : new ArrayList<Object>()) {
                Map<?, ?> c = (Map<?, ?>) o;
                Map<String, Object> n = db.find("sm_nodes", "sm_id", text(c.get("sm_id")));
                if (n == null || !f.get("file_id").equals(n.get("file_id"))) throw new BackendServer.Fail("4204", "no such node in the plan");
                Map<String, Object> e = new LinkedHashMap<String, Object>();
                Long pct = seconds(c.get("percentage_work_complete"));
                if (pct == null || pct < 0 || pct > 100) throw new BackendServer.Fail("4001", "progress is 0 to 100");
                e.put("percentage_work_complete", String.valueOf(pct));
                Object start = text(c.get("actual_start")) != null ? text(c.get("actual_start")) : n.get("actual_start");
                Object end = text(c.get("actual_end")) != null ? text(c.get("actual_end")) : n.get("actual_end");
                if (pct == 100 && seconds(end) == null) throw new BackendServer.Fail("4001", "a finished node needs its end date");
                if (seconds(start) != null && seconds(end) != null && seconds(end) < seconds(start)) {
                    throw new BackendServer.Fail("4001", "the end is before the start");
                }
                e.put("actual_start", start);
                e.put("actual_end", end);
                e.put("update_user", r.myId());
                e.put("update_time", String.valueOf(ProjectApi.now()));
                changes.add(n);
                changes.add(e);
            }
            for (int i = 0; i < changes.size(); i += 2) changes.get(i).putAll(changes.get(i + 1));
            if (compare) {
                Map<String, Object> a = db.insert("sm_analyzes", "analyze_id");
                a.put("file_id", f.get("file_id"));
                a.put("analyze_name", analyzeName);
                a.put("notes", r.str("notes", ""));
                a.put("user_id", r.myId());
                a.put("insert_time", String.valueOf(ProjectApi.now()));
                List<Map<String, Object>> snapshot = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> n : tree(db, f.get("file_id"))) snapshot.add(view(db, f, n));
                a.put("nodes", snapshot);
            }
            return "";
        });

        // Links a design drawing of the project to a node
        s.on("POST /addSmDocToNode", r -> {
            Map<String, Object> n = node(db, r, r.str("sm_id"));
            Map<String, Object> d = db.find("design_files", "design_document_id", r.str("design_document_id"));
            if (d == null || !String.valueOf(d.get("project_group_id")).equals(n.get("project_group_id"))) {
                throw new BackendServer.Fail("4206", "no such drawing");
            }
            n.put("design_document_id", d.get("design_document_id"));
            return "";
        });

        // The Gantt chart the plan screen opens in a WebView: a plain page listing the plan's nodes with bars
        s.page("/service/web/client/view/plan_management/gantt.html", r -> ganttPage(db, r.str("planId"), true));
        s.page("/service/web/client/view/plan_management/gantt_zh_cn.html", r -> ganttPage(db, r.str("planId"), false));
    }

    /**
     * Name, notes and dates of a plan from the request (an edit keeps those it does not send): 4002 a field empty,
     * 4001 the end not after the start.
     */
    private static void setPlan(BackendServer.Req r, Map<String, Object> f) {
        String name = r.str("file_name", f.get("file_name") == null ? "" : String.valueOf(f.get("file_name"))).trim();
        Long start = seconds(r.str("start_date", text(f.get("start_date"))));
        Long end = seconds(r.str("end_date", text(f.get("end_date"))));
        if (name.isEmpty() || start == null || end == null) throw new BackendServer.Fail("4002", "file_name and dates required");
        if (end <= start) throw new BackendServer.Fail("4001", "the end is not after the start");
        f.put("file_name", name);
        f.put("notes", r.str("notes") != null ? r.str("notes") : f.get("notes") == null ? "" : f.get("notes"));
        f.put("start_date", String.valueOf(start));
        f.put("end_date", String.valueOf(end));
    }

    /** A new plan's first node, named and timed like the plan, so that nodes can be added around it. */
    private static void addRoot(Store db, Map<String, Object> f, String userId) {
        Map<String, Object> n = db.insert("sm_nodes", "sm_id");
        n.put("file_id", f.get("file_id"));
        n.put("project_group_id", f.get("project_group_id"));
        n.put("parent_seq", "0");
        n.put("sort", 0);
        n.put("task_name", f.get("file_name"));
        n.put("notes", f.get("notes"));
        n.put("start_date", f.get("start_date"));
        n.put("end_date", f.get("end_date"));
        n.put("percentage_work_complete", "0");
        n.put("user_id", userId);
    }

    /** The node fields a request sets (all required when adding; only those present when editing). */
    private static void setNode(Store db, BackendServer.Req r, Map<String, Object> n, boolean adding) {
        for (String k : new String[]{"task_name", "notes", "start_date", "end_date", "except_end_time"}) {
            String v = r.str(k);
            if (v == null || v.trim().isEmpty()) {
                if (adding && !"except_end_time".equals(k)) throw new BackendServer.Fail("4002", k + " required");
                if (!adding && "notes".equals(k) && v != null) n.put(k, "");
                continue;
            }
            if (k.endsWith("date") || k.endsWith("time")) {
                if (seconds(v) == null) throw new BackendServer.Fail("4001", k + " is no time");
            }
            n.put(k, v.trim());
        }
        Long start = seconds(n.get("start_date"));
        Long end = seconds(n.get("end_date"));
        if (start != null && end != null && end <= start) throw new BackendServer.Fail("4001", "the end is not after the start");
        String charge = r.str("charge_user_id");
        if (charge != null && !charge.isEmpty()) {
            if (ProjectApi.member(db, n.get("project_group_id"), charge) == null) throw new BackendServer.Fail("4001", "the person in charge is no member");
            n.put("charge_user_id", charge);
        }
        Object before = r.body.get("before_task");
        if (before instanceof List) {
            List<Map<String, Object>> links = new ArrayList<Map<String, Object>>();
            for (Object o : (List<?>) before) {
                Map<?, ?> b = (Map<?, ?>) o;
                String dep = text(b.get("depend_sm_id"));
                Map<String, Object> p = db.find("sm_nodes", "sm_id", dep);
                if (p == null || !p.get("file_id").equals(n.get("file_id")) || dep.equals(n.get("sm_id"))) {
                    throw new BackendServer.Fail("4001", "a predecessor must be another node of the plan");
                }
                String type = text(b.get("task_type"));
                type = type == null || type.isEmpty() ? "FS" : type;
                if (!LINK_TYPES.contains(type)) throw new BackendServer.Fail("4001", "link type is FS, FF, SS or SF");
                Long day = seconds(b.get("day"));
                Map<String, Object> l = new LinkedHashMap<String, Object>();
                l.put("depend_sm_id", dep);
                l.put("task_type", type);
                l.put("day", String.valueOf(day == null ? 0 : day));
                links.add(l);
            }
            n.put("before", links);
        }
        n.put("update_user", r.myId());
        n.put("update_time", String.valueOf(ProjectApi.now()));
    }

    /** The plan, if the caller is a member of its project: 4203 no such plan. */
    static Map<String, Object> plan(Store db, BackendServer.Req r, String fileId) {
        Map<String, Object> f = db.find("sm_files", "file_id", fileId);
        if (f == null) throw new BackendServer.Fail("4203", "no such plan");
        ProjectApi.memberProject(db, r, String.valueOf(f.get("project_group_id")));
        return f;
    }

    /** The node, if the caller is a member of its project: 4204 no such node. */
    static Map<String, Object> node(Store db, BackendServer.Req r, String smId) {
        Map<String, Object> n = db.find("sm_nodes", "sm_id", smId);
        if (n == null) throw new BackendServer.Fail("4204", "no such node");
        plan(db, r, String.valueOf(n.get("file_id")));
        return n;
    }

    /** The plan's nodes, each parent before its subtree, siblings by sort; sets number ("1.2"), outline_level and seq. */
    static List<Map<String, Object>> tree(Store db, Object fileId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        walk(db.where("sm_nodes", "file_id", fileId), "0", "", 1, out);
        return out;
    }

    private static void walk(List<Map<String, Object>> all, String parent, String prefix, int level, List<Map<String, Object>> out) {
        List<Map<String, Object>> kids = children(all, parent);
        for (int i = 0; i < kids.size(); i++) {
            Map<String, Object> k = kids.get(i);
            out.add(k);
            k.put("number", prefix + (i + 1));
            k.put("outline_level", String.valueOf(level));
            k.put("seq", String.valueOf(out.size()));
            walk(all, String.valueOf(k.get("sm_id")), prefix + (i + 1) + ".", level + 1, out);
        }
    }

    static List<Map<String, Object>> children(List<Map<String, Object>> all, String parent) {
        List<Map<String, Object>> kids = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : all) {
            if (parent.equals(String.valueOf(m.get("parent_seq")))) kids.add(m);
        }
        kids.sort(Comparator.comparingInt(m -> (Integer) m.get("sort")));
        return kids;
    }

    private static void resort(List<Map<String, Object>> siblings) {
        for (int i = 0; i < siblings.size(); i++) siblings.get(i).put("sort", i);
    }

    private static void subtree(List<Map<String, Object>> all, Map<String, Object> n, List<Map<String, Object>> out) {
        out.add(n);
        for (Map<String, Object> k : children(all, String.valueOf(n.get("sm_id")))) subtree(all, k, out);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> links(Map<String, Object> n) {
        Object l = n.get("before");
        return l instanceof List ? (List<Map<String, Object>>) l : new ArrayList<Map<String, Object>>();
    }

    /** A node as the tree shows it (the plan's tree() must have numbered it). */
    static Map<String, Object> view(Store db, Map<String, Object> f, Map<String, Object> n) {
        Map<String, Object> v = new LinkedHashMap<String, Object>(n);
        v.remove("before");
        v.remove("sort");
        v.put("file_name", f.get("file_name"));
        v.put("user_name", name(db, n.get("user_id")));
        v.put("charge_user_name", n.get("charge_user_id") == null ? null : name(db, n.get("charge_user_id")));
        String[] st = status(n);
        v.put("ahead_or_lag", st[0]);
        v.put("befor_day", st[1]);
        int all = 0, done = 0;
        for (Map<String, Object> t : db.where("sm_tasks", "sm_id", n.get("sm_id"))) {
            all++;
            if (Boolean.TRUE.equals(t.get("finished"))) done++;
        }
        v.put("all_task", String.valueOf(all));
        v.put("completed", String.valueOf(done));
        v.put("no_completed", String.valueOf(all - done));
        v.put("before_number", n.get("seq"));
        List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
        StringBuilder before = new StringBuilder();
        for (Map<String, Object> l : links(n)) {
            Map<String, Object> b = db.find("sm_nodes", "sm_id", l.get("depend_sm_id"));
            if (b == null) continue;
            Map<String, Object> t = new LinkedHashMap<String, Object>();
            t.put("name", b.get("task_name"));
            t.put("seq", b.get("seq"));
            t.put("depend_number", b.get("number"));
            t.put("task_type", l.get("task_type"));
            t.put("day", l.get("day"));
            t.put("depend_sm_id", l.get("depend_sm_id"));
            types.add(t);
            before.append(before.length() == 0 ? "" : ",").append(b.get("seq"));
        }
        v.put("task_type", types);
        v.put("before_task", before.toString());
        Map<String, Object> d = db.find("design_files", "design_document_id", n.get("design_document_id"));
        v.put("design_document_id", d == null ? null : d.get("design_document_id"));
        v.put("document_name", d == null ? null : d.get("name"));
        v.put("document_mime", d == null ? null : d.get("mime"));
        v.put("document_type", d == null ? null : d.get("mime_type"));
        return v;
    }

    /**
     * {ahead_or_lag, befor_day} by calendar days against the planned end: a finished node (100%) by its actual end,
     * ahead (1), on time (2) or late (3); an unfinished one late once its end has passed, else on time when begun
     * (progress or an actual start) and not started (0) otherwise.
     */
    static String[] status(Map<String, Object> n) {
        Long end = seconds(n.get("end_date"));
        if (end == null) return new String[]{"0", "0"};
        Long pct = seconds(n.get("percentage_work_complete"));
        Long actualEnd = seconds(n.get("actual_end"));
        boolean finished = pct != null && pct >= 100;
        long late = day(finished && actualEnd != null ? actualEnd : ProjectApi.now()) - day(end);
        if (late > 0) return new String[]{"3", String.valueOf(late)};
        if (finished) return late < 0 ? new String[]{"1", String.valueOf(-late)} : new String[]{"2", "0"};
        boolean begun = pct != null && pct > 0 || seconds(n.get("actual_start")) != null;
        return new String[]{begun ? "2" : "0", "0"};
    }

    /** The project's nodes that are late and not finished (the delay alerts). */
    static List<Map<String, Object>> delayedNodes(Store db, String projectId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> n : db.where("sm_nodes", "project_group_id", projectId)) {
            Long pct = seconds(n.get("percentage_work_complete"));
            if ((pct == null || pct < 100) && "3".equals(status(n)[0])) out.add(n);
        }
        return out;
    }

    /** How many rows the caller's to-do list at route holds for the project (0 while no area serves that list). */
    private static int todoCount(BackendServer s, BackendServer.Req r, String route, String projectId) throws Exception {
        BackendServer.Handler h = s.handler("GET " + route);
        if (h == null) h = s.handler(route);
        if (h == null) return 0;
        BackendServer.Req q = new BackendServer.Req(s);
        q.method = "GET";
        q.user = r.user;
        q.query.put("project_group_id", projectId);
        q.query.put("pageIndex", "1");
        q.query.put("pageSize", "0");
        Object msg = h.handle(q);
        Object total = msg instanceof Map ? ((Map<?, ?>) msg).get("totalRecorder") : null;
        return total instanceof Number ? ((Number) total).intValue() : 0;
    }

    private static String ganttPage(Store db, String fileId, boolean english) {
        Map<String, Object> f = db.find("sm_files", "file_id", fileId);
        if (f == null) throw new BackendServer.Fail("4203", "no such plan");
        List<Map<String, Object>> nodes = tree(db, f.get("file_id"));
        long from = Long.MAX_VALUE, to = Long.MIN_VALUE;
        for (Map<String, Object> n : nodes) {
            from = Math.min(from, seconds(n.get("start_date")));
            to = Math.max(to, seconds(n.get("end_date")));
        }
        double span = Math.max(1, to - from);
        String[] head = english ? new String[]{"No.", "Task", "Start", "End", "Days", "Progress"}
                : new String[]{"编号", "任务名称", "开始", "结束", "工期", "进度"};
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(f.get("file_name"))).append("</title></head><body><h3>").append(esc(f.get("file_name")))
                .append("</h3><table border=\"1\" cellspacing=\"0\" cellpadding=\"3\"><tr>");
        for (String c : head) h.append("<th>").append(c).append("</th>");
        h.append("<th style=\"width:50%\"></th></tr>");
        for (Map<String, Object> n : nodes) {
            long start = seconds(n.get("start_date")), end = seconds(n.get("end_date"));
            h.append("<tr><td>").append(n.get("number")).append("</td><td style=\"padding-left:")
                    .append(12 * (Integer.parseInt(String.valueOf(n.get("outline_level"))) - 1)).append("px\">")
                    .append(esc(n.get("task_name"))).append("</td><td>").append(date(start)).append("</td><td>").append(date(end))
                    .append("</td><td>").append(Math.round((end - start) / 86400.0)).append("</td><td>")
                    .append(n.get("percentage_work_complete")).append("%</td><td><div style=\"margin-left:")
                    .append(Math.round((start - from) * 100 / span)).append("%;width:").append(Math.max(1, Math.round((end - start) * 100 / span)))
                    .append("%;background:").append("3".equals(status(n)[0]) ? "#d9534f" : "#2e8b57").append(";height:12px\"></div></td></tr>");
        }
        return h.append("</table></body></html>").toString();
    }

    private static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String date(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    private static long day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
    }

    private static long dayStart(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** A whole number sent as text or JSON number, else null. */
    static Long seconds(Object o) {
        String t = text(o);
        return t != null && t.matches("-?\\d+") ? Long.valueOf(t) : null;
    }

    private static String text(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? null : String.valueOf(o);
    }

    private static String name(Store db, Object userId) {
        Map<String, Object> u = db.find("users", "user_id", userId);
        return u == null ? "" : String.valueOf(u.get("name"));
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put(key, value);
        return msg;
    }
}

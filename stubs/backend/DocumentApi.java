// Backend replacement: document endpoints (design drawings, marks per page, mark photos and tasks, references).
package backend;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables: "design_files" (design_document_id, project_group_id, name, mime, mime_type 4 PDF / 7 CAD, user_id, upload_time),
 * "marks" (mime_mark_id, mime_id, page, mark_type, loc_x, loc_y, wide, length, color, comment, user_id, mime),
 * "mark_mimes" (mime_mark_mime_id, mime_mark_id, mime, name, type, remark, user_id, inser_time) and
 * "references" (reference_id, project_group_id, name, url, is_file, level, parent_reference_id, system).
 * A drawing is linked ("is_with") once a plan node ("sm_nodes") or a task ("sm_tasks") names it.
 */
class DocumentApi {

    static void register(final BackendServer s) {
        final Store db = s.store;

        // The project's design drawings, paged, newest first
        s.on("/getDesignFiles", r -> {
            Map<String, Object> p = ProjectApi.memberProject(db, r, r.str("project_group_id"));
            List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> f : db.where("design_files", "project_group_id", p.get("project_group_id"))) {
                Map<String, Object> row = new LinkedHashMap<String, Object>(f);
                Map<String, Object> u = db.find("users", "user_id", f.get("user_id"));
                row.put("user_name", u == null ? "" : u.get("name"));
                row.put("is_with", linked(db, f.get("design_document_id")) ? "1" : "0");
                files.add(row);
            }
            Collections.reverse(files);
            return HomeApi.paged("flies", files, r.num("pageIndex", 1), r.num("pageSize", 20));
        });

        // A PDF (multipart "addFiles") added to the project's drawings under the given name
        s.on("POST /uploadDesignFile", r -> {
            Map<String, Object> p = ProjectApi.memberProject(db, r, r.str("project_group_id"));
            List<String> urls = r.fileUrls("addFiles");
            if (urls.isEmpty()) throw new BackendServer.Fail("4002", "addFiles required");
            String name = r.str("name", urls.get(0).substring(urls.get(0).lastIndexOf('/') + 1));
            Map<String, Object> d = db.insert("design_files", "design_document_id");
            d.put("project_group_id", p.get("project_group_id"));
            d.put("name", name);
            d.put("mime", urls.get(0));
            // The file's kind as a number (the task screens read document_type, copied from it, as an int):
            // 4 PDF, 7 CAD, as BaseShowFileListActivity numbers file kinds
            d.put("mime_type", name.toLowerCase().endsWith(".dwg") ? 7 : 4);
            d.put("user_id", r.myId());
            d.put("upload_time", String.valueOf(ProjectApi.now()));
            return "";
        });

        // Only its uploader or the project's admin deletes a drawing, and only while nothing links it
        s.on("/designFileDel", r -> {
            Map<String, Object> d = db.find("design_files", "design_document_id", r.arg(0));
            if (d == null) throw new BackendServer.Fail("4206", "no such drawing");
            Map<String, Object> m = ProjectApi.member(db, d.get("project_group_id"), r.myId());
            if (!r.myId().equals(String.valueOf(d.get("user_id"))) && (m == null || !ProjectApi.isAdmin(m))) {
                throw new BackendServer.Fail("4202", "not the uploader or admin");
            }
            if (linked(db, d.get("design_document_id"))) throw new BackendServer.Fail("4207", "linked to tasks");
            db.table("design_files").remove(d);
            return "";
        });

        // getMarks/{mime_id}/{page}: the file and the marks of that page
        s.on("GET /getMarks", r -> {
            r.me();
            String mimeId = r.arg(0);
            Map<String, Object> mime = new LinkedHashMap<String, Object>();
            Map<String, Object> d = db.find("design_files", "design_document_id", mimeId);
            mime.put("mime_id", mimeId);
            mime.put("mime_name", d == null ? null : d.get("name"));
            mime.put("mime", d == null ? null : d.get("mime"));
            mime.put("mime_type", d == null ? null : d.get("mime_type"));
            mime.put("marks", pageMarks(db, mimeId, r.arg(1)));
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("mime", mime);
            return msg;
        });

        // markAdd: markList is the whole page; marks of that page left out of it are removed, those with an id kept
        s.on("POST /markAdd", r -> {
            String me = r.myId();
            String mimeId = r.str("mime_id");
            String page = r.str("page");
            if (mimeId == null || page == null) throw new BackendServer.Fail("4002", "mime_id and page required");
            List<Map<String, Object>> list = BackendServer.GSON.fromJson(r.str("markList", "[]"),
                    new TypeToken<List<Map<String, Object>>>() {}.getType());
            List<Map<String, Object>> old = pageMarks(db, mimeId, page);
            List<Map<String, Object>> keep = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> in : list) {
                Map<String, Object> m = in.get("mime_mark_id") == null ? null : db.find("marks", "mime_mark_id", in.get("mime_mark_id"));
                if (m == null) {
                    m = db.insert("marks", "mime_mark_id");
                    m.put("mime_id", mimeId);
                    m.put("user_id", in.get("user_id") == null ? me : in.get("user_id"));
                    m.put("inser_time", String.valueOf(ProjectApi.now()));
                    String file = (String) in.get("file_name");
                    for (String url : r.allFileUrls()) {
                        if (file != null && url.endsWith("_" + file.replaceAll("[^A-Za-z0-9._-]", "_"))) m.put("mime", url);
                    }
                }
                for (String k : new String[]{"mark_type", "loc_x", "loc_y", "wide", "length", "color", "comment", "file_name"}) {
                    if (in.containsKey(k)) m.put(k, in.get(k));
                }
                m.put("page", Integer.parseInt(page));
                keep.add(m);
            }
            for (Map<String, Object> m : old) {
                if (!keep.contains(m)) db.table("marks").remove(m);
            }
            return "";
        });

        // getMarkMimes/{mime_mark_id}: the photos of a mark
        s.on("GET /getMarkMimes", r -> {
            r.me();
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("mimes", db.where("mark_mimes", "mime_mark_id", r.arg(0)));
            return msg;
        });

        // markMimeUpload: drops the listed photos, updates remarks of kept ones and adds the new files in order
        s.on("POST /markMimeUpload", r -> {
            String me = r.myId();
            String markId = r.str("mime_mark_id");
            if (db.find("marks", "mime_mark_id", markId) == null) throw new BackendServer.Fail("4001", "no such mark");
            List<Object> gone = BackendServer.GSON.fromJson(r.str("mime_mark_mime_ids", "[]"), new TypeToken<List<Object>>() {}.getType());
            for (Object id : gone == null ? new ArrayList<Object>() : gone) {
                Map<String, Object> m = db.find("mark_mimes", "mime_mark_mime_id", id instanceof Double ? ((Double) id).longValue() : id);
                if (m != null && markId.equals(String.valueOf(m.get("mime_mark_id")))) db.table("mark_mimes").remove(m);
            }
            List<Map<String, Object>> remarks = BackendServer.GSON.fromJson(r.str("remarks", "[]"), new TypeToken<List<Map<String, Object>>>() {}.getType());
            List<String> urls = r.allFileUrls();
            int next = 0;
            for (Map<String, Object> in : remarks == null ? new ArrayList<Map<String, Object>>() : remarks) {
                Map<String, Object> m = in.get("mime_mark_mime_id") == null ? null : db.find("mark_mimes", "mime_mark_mime_id", in.get("mime_mark_mime_id"));
                if (m == null) {
                    if (next >= urls.size()) continue;
                    m = db.insert("mark_mimes", "mime_mark_mime_id");
                    m.put("mime_mark_id", markId);
                    m.put("mime", urls.get(next++));
                    m.put("name", in.get("mime_name"));
                    m.put("type", "1");
                    m.put("user_id", me);
                    m.put("inser_time", String.valueOf(ProjectApi.now()));
                }
                m.put("remark", in.get("remark"));
            }
            return "";
        });

        // getMarkTasks/{mime_mark_id}: the mark with the tasks assigned on it
        s.on("GET /getMarkTasks", r -> {
            r.me();
            Map<String, Object> m = db.find("marks", "mime_mark_id", r.arg(0));
            if (m == null) throw new BackendServer.Fail("4001", "no such mark");
            Map<String, Object> msg = new LinkedHashMap<String, Object>(m);
            Map<String, Object> u = db.find("users", "user_id", m.get("user_id"));
            msg.put("user_name", u == null ? "" : u.get("name"));
            List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : db.where("sm_tasks", "mime_mark_id", m.get("mime_mark_id"))) {
                Map<String, Object> row = new LinkedHashMap<String, Object>(t);
                Map<String, Object> n = db.find("sm_nodes", "sm_id", t.get("sm_id"));
                row.put("node_name", n == null ? null : n.get("task_name"));
                row.put("number", n == null ? null : n.get("number"));
                tasks.add(row);
            }
            msg.put("tasks", tasks);
            return msg;
        });

        // references: the project's (and the system's) reference folders/files of one level under a parent
        s.on("GET /references", r -> {
            Map<String, Object> p = ProjectApi.memberProject(db, r, r.str("project_group_id"));
            String level = r.str("level", "1");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> ref : db.table("references")) {
                boolean mine = "1".equals(String.valueOf(ref.get("system")))
                        || String.valueOf(p.get("project_group_id")).equals(String.valueOf(ref.get("project_group_id")));
                boolean under = "1".equals(level) || String.valueOf(ref.get("parent_reference_id")).equals(r.str("parent_reference_id"));
                if (mine && under && level.equals(String.valueOf(ref.get("level")))) list.add(ref);
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("references", list);
            return msg;
        });
    }

    private static List<Map<String, Object>> pageMarks(Store db, String mimeId, String page) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : db.where("marks", "mime_id", mimeId)) {
            if (String.valueOf(m.get("page")).equals(page)) out.add(m);
        }
        return out;
    }

    private static boolean linked(Store db, Object designId) {
        return !db.where("sm_nodes", "design_document_id", designId).isEmpty()
                || !db.where("sm_tasks", "design_document_id", designId).isEmpty();
    }
}

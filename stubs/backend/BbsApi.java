// Backend replacement: forum (BBS) endpoints (posts, floors and their replies, likes, collections, views, "my BBS").
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts live in "bbs_posts" (a project's, optionally linked to a plan file_id and a node sm_id), comments in
 * "bbs_replies": a floor has no parent_id, a reply to a comment has parent_id = its floor. "bbs_praises" (bbs_id,
 * bbs_reply_id or null, user_id), "bbs_collections" (bbs_id, user_id) and "bbs_views" (bbs_id, user_id, time) hold
 * who liked, collected and read what; the counters and heat (views + likes + comments) are computed from them.
 */
class BbsApi {

    static void register(final BackendServer s) {
        final Store db = s.store;

        // type 1 the whole project, 2 one plan (file_id), 3 one node (sm_id); order_by 1/2 time up/down, 3/4 heat up/down
        s.on("GET /getSmBBSLists", r -> {
            String pg = r.str("project_group_id");
            ProjectApi.memberProject(db, r, pg);
            String type = r.str("type", "1");
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> p : db.where("bbs_posts", "project_group_id", pg)) {
                if ("2".equals(type) && !String.valueOf(p.get("file_id")).equals(r.str("file_id"))) continue;
                if ("3".equals(type) && !String.valueOf(p.get("sm_id")).equals(r.str("sm_id"))) continue;
                out.add(post(db, p, r.myId()));
            }
            sort(out, r.str("order_by", "2"));
            return HomeApi.paged("posts", out, r.num("pageIndex", 1), r.num("pageSize", 10));
        });

        s.on("POST /addSmBBS", r -> {
            Map<String, Object> pj = ProjectApi.memberProject(db, r, r.str("project_group_id"));
            String name = required(r, "post_name"), content = required(r, "post_content");
            String fileId = r.str("file_id", null), smId = r.str("sm_id", null);
            if (smId != null) {
                Map<String, Object> n = db.find("sm_nodes", "sm_id", smId);
                if (n == null) throw new BackendServer.Fail("4204", "no such node");
                fileId = String.valueOf(n.get("file_id"));
            }
            if (fileId != null) {
                Map<String, Object> f = db.find("sm_files", "file_id", fileId);
                if (f == null || !String.valueOf(pj.get("project_group_id")).equals(String.valueOf(f.get("project_group_id")))) {
                    throw new BackendServer.Fail("4203", "no such plan");
                }
            }
            Map<String, Object> p = db.insert("bbs_posts", "bbs_id");
            p.put("project_group_id", pj.get("project_group_id"));
            p.put("type", r.str("type", "1"));
            p.put("file_id", fileId);
            p.put("sm_id", smId);
            p.put("user_id", r.myId());
            p.put("post_name", name);
            p.put("post_content", content);
            p.put("insert_time", String.valueOf(ProjectApi.now()));
            p.put("mimes", mimes(r.allFileUrls()));
            return one("bbs_id", p.get("bbs_id"));
        });

        s.on("GET /searchSmBBS", r -> {
            String pg = r.str("project_group_id");
            ProjectApi.memberProject(db, r, pg);
            String name = r.str("post_name", "");
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> p : db.where("bbs_posts", "project_group_id", pg)) {
                if (String.valueOf(p.get("post_name")).contains(name)) out.add(post(db, p, r.myId()));
            }
            sort(out, "2");
            return one("posts", out);
        });

        s.on("GET /searchSmFile", r -> {
            String pg = r.str("project_group_id");
            ProjectApi.memberProject(db, r, pg);
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> f : db.where("sm_files", "project_group_id", pg)) {
                if (!String.valueOf(f.get("file_name")).contains(r.str("name", ""))) continue;
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("file_id", f.get("file_id"));
                row.put("file_name", f.get("file_name"));
                out.add(row);
            }
            return one("results", out);
        });

        s.on("GET /searchSmNode", r -> {
            Map<String, Object> f = db.find("sm_files", "file_id", r.str("file_id"));
            if (f == null) throw new BackendServer.Fail("4203", "no such plan");
            ProjectApi.memberProject(db, r, String.valueOf(f.get("project_group_id")));
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> n : db.where("sm_nodes", "file_id", f.get("file_id"))) {
                if (!String.valueOf(n.get("task_name")).contains(r.str("name", ""))) continue;
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (String k : new String[]{"sm_id", "file_id", "project_group_id", "task_name", "parent_seq", "notes",
                        "start_date", "end_date", "percentage_work_complete", "user_id"}) {
                    row.put(k, n.get(k) == null ? null : String.valueOf(n.get(k)));
                }
                out.add(row);
            }
            return one("results", out);
        });

        // Reading a post counts as a view (and puts it in the reader's browsing history)
        s.on("GET /getSmBBSDetails", r -> {
            Map<String, Object> p = post(db, r);
            Map<String, Object> v = db.insert("bbs_views", "view_id");
            v.put("bbs_id", p.get("bbs_id"));
            v.put("user_id", r.myId());
            v.put("time", System.nanoTime());
            Map<String, Object> d = post(db, p, r.myId());
            Map<String, Object> pj = db.find("projects", "project_group_id", p.get("project_group_id"));
            d.put("project_group_name", pj == null ? null : pj.get("name"));
            d.put("sm_name", d.get("node_name"));
            d.put("is_collect", collection(db, p.get("bbs_id"), r.myId()) == null ? "0" : "1");
            return d;
        });

        s.on("GET /getSmBBSReplyLists", r -> {
            Map<String, Object> p = post(db, r);
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> f : floors(db, p.get("bbs_id"))) {
                Map<String, Object> row = reply(db, f, r.myId());
                row.put("reply_time", f.get("reply_time"));
                row.put("floor_number", f.get("floor_number"));
                row.put("reply_mimes", f.get("mimes"));
                List<Object> preview = new ArrayList<Object>();
                for (Map<String, Object> c : db.where("bbs_replies", "parent_id", f.get("bbs_reply_id"))) {
                    if (preview.size() < 3) preview.add(replyReply(db, c, p));
                }
                row.put("reply_replys", preview);
                out.add(row);
            }
            return HomeApi.paged("replyLists", out, r.num("pageIndex", 1), r.num("pageSize", 10));
        });

        s.on("GET /getSmBBSReplyDatail", r -> {
            Map<String, Object> f = floor(db, r.str("bbs_reply_id"));
            Map<String, Object> p = db.find("bbs_posts", "bbs_id", f.get("bbs_id"));
            ProjectApi.memberProject(db, r, String.valueOf(p.get("project_group_id")));
            Map<String, Object> d = reply(db, f, r.myId());
            d.put("insert_time", f.get("reply_time"));
            d.put("mimes", f.get("mimes"));
            d.put("is_host", host(p, f.get("user_id")));
            d.put("bbs_id", p.get("bbs_id"));
            d.put("post_name", p.get("post_name"));
            d.put("post_content", p.get("post_content"));
            return d;
        });

        s.on("GET /getSmBBSReplyReplyLists", r -> {
            Map<String, Object> f = floor(db, r.str("bbs_reply_id"));
            Map<String, Object> p = db.find("bbs_posts", "bbs_id", f.get("bbs_id"));
            ProjectApi.memberProject(db, r, String.valueOf(p.get("project_group_id")));
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> c : db.where("bbs_replies", "parent_id", f.get("bbs_reply_id"))) out.add(replyReply(db, c, p));
            return HomeApi.paged("replyReplyLists", out, r.num("pageIndex", 1), r.num("pageSize", 10));
        });

        // type 1 a new floor under the post, 2 a reply inside the floor bbs_reply_id (to be_user_id)
        s.on("POST /addSmBBSReply", r -> {
            Map<String, Object> p = post(db, r);
            String type = r.str("type", "1");
            String content = required(r, "reply_content");
            Map<String, Object> f = "2".equals(type) ? floor(db, r.str("bbs_reply_id")) : null;
            if (f != null && !String.valueOf(f.get("bbs_id")).equals(String.valueOf(p.get("bbs_id")))) {
                throw new BackendServer.Fail("4001", "comment of another post");
            }
            String be = f != null ? r.str("be_user_id", String.valueOf(f.get("user_id"))) : String.valueOf(p.get("user_id"));
            if (db.find("users", "user_id", be) == null) throw new BackendServer.Fail("4102", "no such user");
            Map<String, Object> c = db.insert("bbs_replies", "bbs_reply_id");
            c.put("bbs_id", p.get("bbs_id"));
            c.put("parent_id", f == null ? null : f.get("bbs_reply_id"));
            c.put("user_id", r.myId());
            c.put("be_user_id", be);
            c.put("reply_content", content);
            c.put("reply_time", String.valueOf(ProjectApi.now()));
            c.put("mimes", f == null ? mimes(r.allFileUrls()) : new ArrayList<Object>());
            if (f != null) return replyReply(db, c, p);
            int floor = 0;
            for (Map<String, Object> o : floors(db, p.get("bbs_id"))) {
                if (o != c) floor = Math.max(floor, Integer.parseInt(String.valueOf(o.get("floor_number"))));
            }
            c.put("floor_number", String.valueOf(floor + 1));
            Map<String, Object> out = reply(db, c, r.myId());
            out.put("reply_time", c.get("reply_time"));
            out.put("floor_number", c.get("floor_number"));
            out.put("is_host", host(p, r.myId()));
            out.put("bbs_id", p.get("bbs_id"));
            out.put("be_repled_user_id", be);
            out.put("be_repled_user_name", name(db, be));
            out.put("mimes", c.get("mimes"));
            out.put("reply_replys", new ArrayList<Object>());
            return out;
        });

        // One like per user and post or comment (the screens offer no unlike; the reply screen counts every success)
        s.on("POST /addSmBBSPraise", r -> {
            Map<String, Object> p = post(db, r);
            String replyId = r.str("bbs_reply_id", null);
            if (replyId != null) floor(db, replyId);
            if (praise(db, p.get("bbs_id"), replyId, r.myId()) != null) throw new BackendServer.Fail("210", "already liked");
            Map<String, Object> l = db.insert("bbs_praises", "praise_id");
            l.put("bbs_id", p.get("bbs_id"));
            l.put("bbs_reply_id", replyId);
            l.put("user_id", r.myId());
            return "点赞成功";
        });

        // type 0 collect, 1 take back
        s.on("POST /addSmBBSCollection", r -> {
            Map<String, Object> p = post(db, r);
            Map<String, Object> mine = collection(db, p.get("bbs_id"), r.myId());
            if ("1".equals(r.str("type"))) {
                if (mine != null) db.table("bbs_collections").remove(mine);
                return "已取消收藏";
            }
            if (!"0".equals(r.str("type"))) throw new BackendServer.Fail("4001", "type must be 0 or 1");
            if (mine == null) {
                Map<String, Object> c = db.insert("bbs_collections", "collection_id");
                c.put("bbs_id", p.get("bbs_id"));
                c.put("user_id", r.myId());
                c.put("time", System.nanoTime());
            }
            return "收藏成功";
        });

        // Only the author deletes a post (with all its comments) or a comment (with its replies)
        // (a comment is named by bbs_reply_id alone)
        s.on("DELETE /deleteSmBBS", r -> {
            String replyId = r.str("bbs_reply_id", null);
            if (replyId != null) {
                Map<String, Object> c = db.find("bbs_replies", "bbs_reply_id", replyId);
                if (c == null) throw new BackendServer.Fail("201", "no such comment");
                Map<String, Object> p = db.find("bbs_posts", "bbs_id", c.get("bbs_id"));
                ProjectApi.memberProject(db, r, String.valueOf(p.get("project_group_id")));
                if (!r.myId().equals(String.valueOf(c.get("user_id")))) throw new BackendServer.Fail("4202", "not your comment");
                db.table("bbs_replies").removeAll(db.where("bbs_replies", "parent_id", replyId));
                db.table("bbs_replies").remove(c);
                db.table("bbs_praises").removeAll(db.where("bbs_praises", "bbs_reply_id", replyId));
                return "删除成功";
            }
            Map<String, Object> p = post(db, r);
            if (!r.myId().equals(String.valueOf(p.get("user_id")))) throw new BackendServer.Fail("4202", "not your post");
            for (String t : new String[]{"bbs_replies", "bbs_praises", "bbs_collections", "bbs_views"}) {
                db.table(t).removeAll(db.where(t, "bbs_id", p.get("bbs_id")));
            }
            db.table("bbs_posts").remove(p);
            return "删除成功";
        });

        // type 1 my posts, 2 recently read (latest first), 3 my collections (latest first)
        s.on("GET /getSmBBSOfMe", r -> {
            String pg = r.str("project_group_id");
            ProjectApi.memberProject(db, r, pg);
            String me = r.myId(), type = r.str("type", "1");
            List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
            if ("1".equals(type)) {
                posts.addAll(db.where("bbs_posts", "user_id", me));
                Collections.reverse(posts);
            } else {
                List<Map<String, Object>> marks = db.where("2".equals(type) ? "bbs_views" : "bbs_collections", "user_id", me);
                for (int i = marks.size() - 1; i >= 0; i--) {
                    Map<String, Object> p = db.find("bbs_posts", "bbs_id", marks.get(i).get("bbs_id"));
                    if (p != null && !posts.contains(p)) posts.add(p);
                }
            }
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> p : posts) {
                if (String.valueOf(p.get("project_group_id")).equals(pg)) out.add(post(db, p, me));
            }
            return HomeApi.paged("postLists", out, r.num("pageIndex", 1), r.num("pageSize", 10));
        });

        // type 1 others' comments to me, 2 my comments; latest first
        s.on("GET /getSmBBSReplyToMe", r -> {
            String pg = r.str("project_group_id");
            ProjectApi.memberProject(db, r, pg);
            String me = r.myId(), type = r.str("type", "1");
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> all = db.table("bbs_replies");
            for (int i = all.size() - 1; i >= 0; i--) {
                Map<String, Object> c = all.get(i);
                Map<String, Object> p = db.find("bbs_posts", "bbs_id", c.get("bbs_id"));
                if (p == null || !String.valueOf(p.get("project_group_id")).equals(pg)) continue;
                boolean mine = me.equals(String.valueOf(c.get("user_id")));
                if ("1".equals(type) ? mine || !me.equals(String.valueOf(c.get("be_user_id"))) : !mine) continue;
                Map<String, Object> f = c.get("parent_id") == null ? null : db.find("bbs_replies", "bbs_reply_id", c.get("parent_id"));
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("bbs_id", p.get("bbs_id"));
                row.put("project_group_id", pg);
                row.put("post_name", p.get("post_name"));
                row.put("post_content", p.get("post_content"));
                row.put("is_host", host(p, c.get("user_id")));
                // "reply" is my side, "be_reply" the other side: the comment to me, or the comment I answered
                Map<String, Object> mySide = "1".equals(type) ? f : c, other = "1".equals(type) ? c : f;
                if (mySide != null) {
                    row.put("bbs_reply_id", mySide.get("bbs_reply_id"));
                    row.put("reply_content", mySide.get("reply_content"));
                    row.put("reply_time", mySide.get("reply_time"));
                }
                row.put("reply_user_id", me);
                row.put("reply_user_name", name(db, me));
                row.put("reply_user_pic", r.me().get("user_pic"));
                if (other != null) {
                    row.put("be_bbs_reply_id", other.get("bbs_reply_id"));
                    row.put("be_reply_content", other.get("reply_content"));
                    row.put("be_reply_time", other.get("reply_time"));
                    Map<String, Object> u = db.find("users", "user_id", other.get("user_id"));
                    row.put("be_reply_user_id", other.get("user_id"));
                    row.put("be_reply_user_name", u == null ? "" : u.get("name"));
                    row.put("be_reply_user_pic", u == null ? null : u.get("user_pic"));
                }
                out.add(row);
            }
            return HomeApi.paged("replyToMeLists", out, r.num("pageIndex", 1), r.num("pageSize", 10));
        });
    }

    /** The post named by bbs_id, if the caller is a member of its project: 201 otherwise. */
    private static Map<String, Object> post(Store db, BackendServer.Req r) {
        Map<String, Object> p = db.find("bbs_posts", "bbs_id", r.str("bbs_id"));
        if (p == null) throw new BackendServer.Fail("201", "no such post");
        ProjectApi.memberProject(db, r, String.valueOf(p.get("project_group_id")));
        return p;
    }

    private static Map<String, Object> floor(Store db, String replyId) {
        Map<String, Object> f = db.find("bbs_replies", "bbs_reply_id", replyId);
        if (f == null || f.get("parent_id") != null) throw new BackendServer.Fail("201", "no such comment");
        return f;
    }

    private static List<Map<String, Object>> floors(Store db, Object bbsId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : db.where("bbs_replies", "bbs_id", bbsId)) {
            if (c.get("parent_id") == null) out.add(c);
        }
        return out;
    }

    /** A post as the lists show it, with its author, plan, node and counters. */
    static Map<String, Object> post(Store db, Map<String, Object> p, String me) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"bbs_id", "project_group_id", "file_id", "sm_id", "user_id", "post_name", "post_content", "insert_time", "mimes"}) {
            out.put(k, p.get(k));
        }
        Map<String, Object> u = db.find("users", "user_id", p.get("user_id"));
        out.put("user_name", u == null ? "" : u.get("name"));
        out.put("user_pic", u == null ? null : u.get("user_pic"));
        out.put("unit_name", u == null ? null : u.get("unit_name"));
        Map<String, Object> f = db.find("sm_files", "file_id", p.get("file_id"));
        out.put("file_name", f == null ? null : f.get("file_name"));
        Map<String, Object> n = db.find("sm_nodes", "sm_id", p.get("sm_id"));
        out.put("node_name", n == null ? null : n.get("task_name"));
        int views = db.where("bbs_views", "bbs_id", p.get("bbs_id")).size();
        int likes = praises(db, p.get("bbs_id"), null);
        int replies = db.where("bbs_replies", "bbs_id", p.get("bbs_id")).size();
        out.put("viewed_number", views);
        out.put("prais_number", likes);
        out.put("reply_number", replies);
        out.put("tread_number", 0);
        out.put("mime_number", String.valueOf(((List<?>) p.get("mimes")).size()));
        out.put("is_praise", praise(db, p.get("bbs_id"), null, me) == null ? "0" : "1");
        out.put("heat", views + likes + replies);
        return out;
    }

    /** order_by 1 oldest first, 2 newest first, 3 least heat first, 4 most heat first (ties newest first). */
    static void sort(List<Map<String, Object>> posts, String orderBy) {
        Comparator<Map<String, Object>> time = Comparator.comparingLong(p -> Long.parseLong(String.valueOf(p.get("bbs_id"))));
        Comparator<Map<String, Object>> heat = Comparator.comparingInt(p -> (Integer) p.get("heat"));
        if ("1".equals(orderBy)) posts.sort(time);
        else if ("3".equals(orderBy)) posts.sort(heat.thenComparing(time.reversed()));
        else if ("4".equals(orderBy)) posts.sort(heat.reversed().thenComparing(time.reversed()));
        else posts.sort(time.reversed());
    }

    /** A floor with its author and counters. */
    private static Map<String, Object> reply(Store db, Map<String, Object> c, String me) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        Map<String, Object> u = db.find("users", "user_id", c.get("user_id"));
        out.put("user_id", c.get("user_id"));
        out.put("user_name", u == null ? "" : u.get("name"));
        out.put("user_pic", u == null ? null : u.get("user_pic"));
        out.put("bbs_reply_id", c.get("bbs_reply_id"));
        out.put("reply_content", c.get("reply_content"));
        out.put("is_praise", praise(db, c.get("bbs_id"), c.get("bbs_reply_id"), me) == null ? "0" : "1");
        out.put("prais_number", praises(db, c.get("bbs_id"), c.get("bbs_reply_id")));
        out.put("reply_number", db.where("bbs_replies", "parent_id", c.get("bbs_reply_id")).size());
        out.put("viewed_number", 0);
        out.put("tread_number", 0);
        out.put("mime_number", ((List<?>) c.get("mimes")).size());
        return out;
    }

    /** A reply inside a floor, as the floor's reply list shows it. */
    private static Map<String, Object> replyReply(Store db, Map<String, Object> c, Map<String, Object> p) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        Map<String, Object> u = db.find("users", "user_id", c.get("user_id"));
        out.put("bbs_id", c.get("bbs_id"));
        out.put("reply_user_id", c.get("user_id"));
        out.put("reply_user_name", u == null ? "" : u.get("name"));
        out.put("user_pic", u == null ? null : u.get("user_pic"));
        out.put("reply_time", c.get("reply_time"));
        out.put("is_host", host(p, c.get("user_id")));
        out.put("reply_content", c.get("reply_content"));
        out.put("be_repled_user_id", c.get("be_user_id"));
        out.put("be_repled_user_name", name(db, c.get("be_user_id")));
        out.put("prais_number", "0");
        return out;
    }

    private static String host(Map<String, Object> p, Object userId) {
        return String.valueOf(p.get("user_id")).equals(String.valueOf(userId)) ? "1" : "0";
    }

    private static Object name(Store db, Object userId) {
        Map<String, Object> u = db.find("users", "user_id", userId);
        return u == null ? "" : u.get("name");
    }

    private static int praises(Store db, Object bbsId, Object replyId) {
        int n = 0;
        for (Map<String, Object> l : db.where("bbs_praises", "bbs_id", bbsId)) {
            if (String.valueOf(replyId).equals(String.valueOf(l.get("bbs_reply_id")))) n++;
        }
        return n;
    }

    private static Map<String, Object> praise(Store db, Object bbsId, Object replyId, String me) {
        for (Map<String, Object> l : db.where("bbs_praises", "bbs_id", bbsId)) {
            if (String.valueOf(replyId).equals(String.valueOf(l.get("bbs_reply_id"))) && me.equals(l.get("user_id"))) return l;
        }
        return null;
    }

    private static Map<String, Object> collection(Store db, Object bbsId, String me) {
        for (Map<String, Object> c : db.where("bbs_collections", "bbs_id", bbsId)) {
            if (me.equals(c.get("user_id"))) return c;
        }
        return null;
    }

    private static List<Object> mimes(List<String> urls) {
        List<Object> out = new ArrayList<Object>();
        for (String url : urls) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("type", "1");
            m.put("insert_time", String.valueOf(ProjectApi.now()));
            m.put("mime", url);
            m.put("mime_name", url.substring(url.lastIndexOf('/') + 1));
            out.add(m);
        }
        return out;
    }

    private static String required(BackendServer.Req r, String key) {
        String v = r.str(key);
        if (v == null || v.trim().isEmpty()) throw new BackendServer.Fail("4002", key + " is empty");
        return v;
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(key, value);
        return m;
    }
}

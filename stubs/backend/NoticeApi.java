// Backend replacement: notice endpoints (general notices: list, send, reply, close out; supervision notices from templates).
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * General notices (NewInformListActivity and its screens): status -1 on file, 0 pending reply, 2 replied,
 * 1 completed; the receiver replies, the sender closes out. Supervision notices (jlhl screens, notice_type
 * 1 work-contact letter, 2 supervision notice, 3 work-stop order, 4 other) go between units: a user's unit,
 * rank (userlevel 2 chief supervisor, 3 supervising engineer) and user_type_id are fields of the user row.
 * Their status: 0 unprocessed, 1 sent, 3 rejected, 4 replied, 6 rechecked, 2 closed out.
 * Both kinds live in the table "notices" and share the list and the detail.
 */
class NoticeApi {

    static final String[] SPECIALTY = {"", "土建", "给排水", "电气", "安全", "测量"};
    static final String[] KIND = {"", "工作联系函", "监理通知单", "工程暂停令", "其他通知"};

    static void register(final BackendServer s) {
        final Store db = s.store;

        s.on("GET /notices", r -> {
            String me = r.myId();
            String pg = r.str("project_group_id");
            project(db, pg, me);
            String about = r.str("about", "-10");
            String title = r.str("title", "");
            long start = r.num("startTime", 0), end = r.num("endTime", Integer.MAX_VALUE);
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> rows = db.where("notices", "project_group_id", pg);
            for (int i = rows.size() - 1; i >= 0; i--) {
                Map<String, Object> n = rows.get(i);
                if (!visible(db, n, r.me())) continue;
                if ("1".equals(about) && !me.equals(n.get("send_user"))) continue;
                if ("2".equals(about) && !receives(db, n, r.me())) continue;
                if ("3".equals(about) && !copied(db, n, r.me())) continue;
                if (!matches(r, "status", n) || !matches(r, "level", n) || !matches(r, "specialty", n)) continue;
                if (!String.valueOf(n.get("title")).contains(title)) continue;
                long t = Long.parseLong(str(n, "send_time").isEmpty() ? str(n, "insert_time") : str(n, "send_time"));
                if (t < start || t > end) continue;
                out.add(listRow(n));
            }
            return HomeApi.paged("notices", out, r.num("pageIndex", 1), r.num("pageSize", 20));
        });

        // The to-do list's notices: those I receive that still wait for me (status 0), newest first.
        s.on("GET /backlogNotices", r -> {
            String pg = r.str("project_group_id");
            project(db, pg, r.myId());
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> rows = db.where("notices", "project_group_id", pg);
            for (int i = rows.size() - 1; i >= 0; i--) {
                Map<String, Object> n = rows.get(i);
                if ("0".equals(str(n, "status")) && receives(db, n, r.me())) out.add(listRow(n));
            }
            return HomeApi.paged("notices", out, r.num("pageIndex", 1), r.num("pageSize", 20));
        });

        s.on("POST /notice", r -> {
            String me = r.myId();
            Map<String, Object> p = project(db, r.str("project_group_id"), me);
            String status = r.str("status", "0");
            String reciveId = required(r, "reciveId");
            if (!"0".equals(status) && !"-1".equals(status)) throw new BackendServer.Fail("4001", "status must be 0 or -1");
            code(r, "level", 3);
            code(r, "specialty", SPECIALTY.length - 1);
            if (reciveId.equals(me) || !isMember(db, p, reciveId)) throw new BackendServer.Fail("4001", "receiver not in the project");
            List<String> cc = new ArrayList<String>();
            for (String id : r.str("CCIds", "").replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (id.isEmpty() || id.equals(reciveId) || cc.contains(id)) continue;
                if (!isMember(db, p, id)) throw new BackendServer.Fail("4001", "CC not in the project");
                cc.add(id);
            }
            String title = required(r, "title"), content = required(r, "content"), sign = sign(r);
            Map<String, Object> n = newNotice(db, r, p, title, content);
            n.put("status", status);
            n.put("specialty", r.str("specialty"));
            n.put("speciaty_desc", SPECIALTY[Integer.parseInt(r.str("specialty"))]);
            n.put("level", r.str("level"));
            n.put("reciveId", reciveId);
            n.put("ccIds", cc);
            n.put("sign_send", sign);
            if ("0".equals(status)) send(db, n);
            for (String url : r.fileUrls("files")) ((List<Object>) n.get("mimes")).add(mime(db, url, generalType(url)));
            ((List<Object>) n.get("mimes")).add(mime(db, sheet(s, n, "通知单", new String[][]{
                    {"编号", str(n, "num")}, {"事由", str(n, "title")}, {"发送人", str(n, "send_name")},
                    {"接收人", userName(db, reciveId)}, {"专业", str(n, "speciaty_desc")}, {"内容", str(n, "content")}},
                    sign), "21"));
            return id(n);
        });

        s.on("POST /replyNotice", r -> {
            Map<String, Object> n = notice(db, r);
            if (!r.myId().equals(n.get("reciveId"))) throw new BackendServer.Fail("4202", "only the receiver replies");
            if (!"0".equals(n.get("status"))) throw new BackendServer.Fail("4207", "notice is not pending reply");
            String work = required(r, "reply_work"), content = required(r, "reply_content"), sign = sign(r);
            n.put("reply_work", work);
            n.put("reply_content", content);
            n.put("sign_reply", sign);
            n.put("reply_time", now());
            n.put("status", "2");
            List<Object> mimes = new ArrayList<Object>();
            for (String url : r.fileUrls("files")) mimes.add(mime(db, url, "1"));
            mimes.add(mime(db, sheet(s, n, "通知回复单", new String[][]{
                    {"通知编号", str(n, "num")}, {"回复人", str(r.me(), "name")}, {"完成工作", str(n, "reply_work")},
                    {"回复内容", content}}, sign), "22"));
            n.put("replyMimes", mimes);
            return id(n);
        });

        s.on("POST /outputNotice", r -> {
            Map<String, Object> n = notice(db, r);
            if (!r.myId().equals(n.get("send_user"))) throw new BackendServer.Fail("4202", "only the sender closes out");
            if (!"2".equals(n.get("status"))) throw new BackendServer.Fail("4207", "notice is not replied");
            String content = required(r, "output_content"), sign = sign(r);
            n.put("output_content", content);
            n.put("sign_output", sign);
            n.put("output_time", now());
            n.put("status", "1");
            n.put("outputMimes", mimes(db, r.fileUrls("files"), "1"));
            return id(n);
        });

        s.on("GET /noticeDetail", r -> {
            Map<String, Object> n = db.find("notices", "notice_id", r.arg(0) != null ? r.arg(0) : r.str("notice_id"));
            if (n == null) throw new BackendServer.Fail("201", "no such notice");
            if (!visible(db, n, r.me())) throw new BackendServer.Fail("4202", "not a party to this notice");
            Map<String, Object> d = new LinkedHashMap<String, Object>(n);
            d.remove("reciveId");
            d.remove("ccIds");
            d.remove("ccUnitIds");
            Map<String, Object> u = db.find("users", "user_id", n.get("reciveId"));
            d.put("reciveUser", u == null ? null : person(u));
            List<Object> cc = new ArrayList<Object>();
            for (Object id : (List<?>) n.get("ccIds")) cc.add(person(db.find("users", "user_id", id)));
            d.put("ccUsers", cc);
            List<Object> units = new ArrayList<Object>();
            for (Object id : (List<?>) n.get("ccUnitIds")) units.add(unit(db.find("units", "unit_id", id)));
            d.put("ccUnits", units);
            d.put("reciveUnit", unit(db.find("units", "unit_id", n.get("reciveUnitId"))));
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("notice", d);
            return msg;
        });

        // ---- supervision notices ----

        s.on("GET /relatedUnitsExceptMe", r -> {
            Map<String, Object> p = project(db, r.str("project_group_id"), r.myId());
            List<Object> units = new ArrayList<Object>();
            for (String name : projectUnits(db, p)) {
                if (!name.equals(str(r.me(), "unit_name"))) units.add(unit(unitRow(db, name)));
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("units", units);
            return msg;
        });

        s.on("GET /noticeTemplate", r -> {
            r.me();
            int type = Integer.parseInt(r.arg(0) == null ? "0" : r.arg(0));
            if (type < 1 || type > 4) throw new BackendServer.Fail("4001", "通知类型错误");
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("template", type == 4 ? null : template(s, type));
            return msg;
        });

        BackendServer.Handler add = r -> {
            Map<String, Object> me = r.me();
            Map<String, Object> p = project(db, r.str("project_group_id", r.str("project_id")), r.myId());
            String myUnit = str(me, "unit_name");
            if (myUnit.isEmpty()) throw new BackendServer.Fail("4207", "您还没有所属单位");
            int type = code(r, "notice_type", 4);
            Set<String> units = projectUnits(db, p);
            String to = required(r, "reciveUnitId");
            Map<String, Object> toUnit = db.find("units", "unit_id", to);
            if (toUnit == null || !units.contains(str(toUnit, "name")) || myUnit.equals(toUnit.get("name"))) {
                throw new BackendServer.Fail("4001", "接收单位不在该项目中");
            }
            List<String> cc = new ArrayList<String>();
            for (String id : r.str("unitCCIds", "").split(",")) {
                Map<String, Object> c = db.find("units", "unit_id", id.trim());
                if (id.trim().isEmpty() || id.trim().equals(to) || cc.contains(id.trim())) continue;
                if (c == null || !units.contains(str(c, "name"))) throw new BackendServer.Fail("4001", "抄送单位不在该项目中");
                cc.add(id.trim());
            }
            if (type == 3 && r.str("rectify_time", "").isEmpty()) throw new BackendServer.Fail("4002", "必须选择时间段");
            String title = required(r, "title"), content = required(r, "content"), sign = sign(r);
            Map<String, Object> n = newNotice(db, r, p, title, content);
            n.put("notice_type", String.valueOf(type));
            n.put("notice_type_other", r.str("notice_type_other", "0"));
            n.put("status", "0");
            n.put("specialty", String.valueOf(r.num("specialty", 1)));
            n.put("level", String.valueOf(r.num("level", 3)));
            n.put("user_id", r.myId());
            n.put("unit_name", myUnit);
            n.put("reciveUnitId", to);
            n.put("ccUnitIds", cc);
            n.put("rectify_time", r.str("rectify_time", ""));
            n.put("location", r.str("location", ""));
            n.put("upload", r.str("upload", "0"));
            n.put("project_task_id", r.str("project_task_id", ""));
            n.put("notice_dt", Long.parseLong(now()));
            n.put(rank(me) == 3 ? "sign1" : "sign2", sign);
            send(db, n);
            for (String url : r.fileUrls("imgs")) ((List<Object>) n.get("mimes")).add(mime(db, url, supervisionType(url)));
            ((List<Object>) n.get("mimes")).add(mime(db, sheet(s, n, KIND[type], new String[][]{
                    {"编号", str(n, "num")}, {"标题", title}, {"发送单位", myUnit},
                    {"接收单位", str(toUnit, "name")}, {"内容", content}}, sign), "2"));
            return id(n);
        };
        s.on("POST /noticeAndSign", add);
        s.on("POST /taskNoticeAndSign", add);

        s.on("POST /confirmNoticeAndSign", r -> {
            Map<String, Object> n = supervision(db, r);
            if (rank(r.me()) != 2 || !fromMyUnit(n, r.me())) throw new BackendServer.Fail("4202", "只有发送单位的总监理工程师可以审核");
            if (!"0".equals(n.get("status"))) throw new BackendServer.Fail("4207", "该通知已处理");
            String status = r.str("new_status", "");
            if ("1".equals(status)) {
                List<String> signs = r.fileUrls("sign");
                if (signs.isEmpty() && str(n, "sign2").isEmpty()) throw new BackendServer.Fail("4002", "您还没有签名");
                if (!signs.isEmpty()) n.put("sign2", signs.get(signs.size() - 1));
                n.put("confirm_time", Long.parseLong(now()));
            } else if ("3".equals(status)) {
                n.put("reject_reason", required(r, "reject_reason"));
            } else {
                throw new BackendServer.Fail("4001", "new_status must be 1 or 3");
            }
            n.put("status", status);
            return id(n);
        });

        s.on("POST /replyNoticeAndSign", r -> {
            Map<String, Object> n = supervision(db, r);
            Map<String, Object> to = db.find("units", "unit_id", n.get("reciveUnitId"));
            if (!str(to, "name").equals(str(r.me(), "unit_name"))) throw new BackendServer.Fail("4202", "只有接收单位可以回复");
            if (!"1".equals(n.get("status"))) throw new BackendServer.Fail("4207", "该通知不能回复");
            String content = required(r, "reply_content"), sign = sign(r);
            n.put("reply_content", content);
            n.put("reply_work", r.str("reply_work", ""));
            n.put("sign_reply", sign);
            n.put("reply_time", now());
            n.put("reply_user_level", rank(r.me()));
            n.put("is_reply", 1);
            List<Object> mimes = mimes(db, r.fileUrls("imgs"), "1");
            mimes.add(mime(db, sheet(s, n, "回复单", new String[][]{
                    {"通知编号", str(n, "num")}, {"回复单位", str(to, "name")}, {"完成工作", str(n, "reply_work")},
                    {"回复内容", content}}, sign), "3"));
            n.put("replyMimes", mimes);
            n.put("status", "4");
            return id(n);
        });

        // Re-check by the sender's engineer (status 6), close-out by the sender's chief (status 2).
        s.on("POST /recheckNoticeAndSign", r -> {
            Map<String, Object> n = checked(db, r, "1", "4");
            String content = required(r, "recheck_content"), sign = sign(r);
            n.put("output_content", content);
            n.put("sign_recheck", sign);
            n.put("recheck_time", now());
            ((List<Object>) n.get("outputMimes")).addAll(mimes(db, r.fileUrls("imgs"), "1"));
            n.put("status", "6");
            return id(n);
        });

        s.on("POST /outputNoticeAndSign", r -> {
            Map<String, Object> n = checked(db, r, "1", "4", "6");
            if (rank(r.me()) == 3) throw new BackendServer.Fail("4202", "只有总监理工程师可以销项");
            String content = required(r, "output_content"), sign = sign(r);
            n.put("output_content", content);
            n.put("sign_output", sign);
            n.put("finish_dt", Long.parseLong(now()));
            n.put("output_user_level", rank(r.me()));
            ((List<Object>) n.get("outputMimes")).addAll(mimes(db, r.fileUrls("imgs"), "1"));
            n.put("status", "2");
            return id(n);
        });

        // A signed copy of a PDF attachment replaces it.
        s.on("POST /noticeSign", r -> {
            Map<String, Object> n = notice(db, r);
            if (!visible(db, n, r.me())) throw new BackendServer.Fail("4202", "not a party to this notice");
            List<String> files = r.fileUrls("file");
            if (files.isEmpty()) throw new BackendServer.Fail("4002", "file required");
            for (Object o : (List<?>) n.get("mimes")) {
                Map<String, Object> m = (Map<String, Object>) o;
                if (str(m, "notice_mime_id").equals(r.str("notice_mime_id"))) {
                    m.put("mime", files.get(0));
                    return id(n);
                }
            }
            throw new BackendServer.Fail("4206", "no such attachment");
        });
    }

    // ---- rules ----

    /** The project, when it exists (4201) and the user is a member (4202). */
    static Map<String, Object> project(Store db, String pg, String userId) {
        if (pg == null || pg.isEmpty()) throw new BackendServer.Fail("4002", "project_group_id required");
        Map<String, Object> p = db.find("projects", "project_group_id", pg);
        if (p == null) throw new BackendServer.Fail("4201", "no such project");
        if (!isMember(db, p, userId)) throw new BackendServer.Fail("4202", "not a member of the project");
        return p;
    }

    static boolean isMember(Store db, Map<String, Object> p, String userId) {
        for (Map<String, Object> m : db.where("project_members", "project_group_id", p.get("project_group_id"))) {
            if (String.valueOf(m.get("user_id")).equals(userId)) return true;
        }
        return false;
    }

    /** The names of the units the project's members belong to. */
    static Set<String> projectUnits(Store db, Map<String, Object> p) {
        Set<String> names = new LinkedHashSet<String>();
        for (Map<String, Object> m : db.where("project_members", "project_group_id", p.get("project_group_id"))) {
            String name = str(db.find("users", "user_id", m.get("user_id")), "unit_name");
            if (!name.isEmpty()) names.add(name);
        }
        return names;
    }

    /** The row of a unit, by name; a unit gets its id the first time it is named. */
    static Map<String, Object> unitRow(Store db, String name) {
        Map<String, Object> u = db.find("units", "name", name);
        if (u == null) {
            u = db.insert("units", "unit_id");
            u.put("name", name);
        }
        return u;
    }

    static boolean receives(Store db, Map<String, Object> n, Map<String, Object> me) {
        if (me.get("user_id").toString().equals(n.get("reciveId"))) return true;
        Map<String, Object> u = db.find("units", "unit_id", n.get("reciveUnitId"));
        return u != null && u.get("name").equals(me.get("unit_name"));
    }

    static boolean copied(Store db, Map<String, Object> n, Map<String, Object> me) {
        if (((List<?>) n.get("ccIds")).contains(me.get("user_id").toString())) return true;
        Map<String, Object> u = db.find("units", "name", me.get("unit_name"));
        return u != null && ((List<?>) n.get("ccUnitIds")).contains(u.get("unit_id"));
    }

    static boolean fromMyUnit(Map<String, Object> n, Map<String, Object> me) {
        return !str(me, "unit_name").isEmpty() && str(me, "unit_name").equals(n.get("unit_name"));
    }

    /**
     * Its sender sees a notice; a supervision notice also the sender's unit. The project's members (so a
     * colleague it was shared with) see a general notice once it is sent (not held on file); the receiver
     * and CC see a supervision notice once the chief passed it.
     */
    static boolean visible(Store db, Map<String, Object> n, Map<String, Object> me) {
        if (me.get("user_id").toString().equals(n.get("send_user"))) return true;
        if (!str(n, "notice_type").isEmpty()) {
            if (fromMyUnit(n, me)) return true;
            if ("0".equals(n.get("status")) || "3".equals(n.get("status"))) return false;
        } else if ("-1".equals(n.get("status"))) {
            return false;
        } else if (isMember(db, n, me.get("user_id").toString())) {
            return true;
        }
        return receives(db, n, me) || copied(db, n, me);
    }

    static Map<String, Object> notice(Store db, BackendServer.Req r) {
        r.me();
        Map<String, Object> n = db.find("notices", "notice_id", required(r, "notice_id"));
        if (n == null) throw new BackendServer.Fail("201", "no such notice");
        return n;
    }

    static Map<String, Object> supervision(Store db, BackendServer.Req r) {
        Map<String, Object> n = notice(db, r);
        if (str(n, "notice_type").isEmpty()) throw new BackendServer.Fail("4001", "not a supervision notice");
        return n;
    }

    /** A supervision notice in one of the given states that the sender's unit works on. */
    static Map<String, Object> checked(Store db, BackendServer.Req r, String... states) {
        Map<String, Object> n = supervision(db, r);
        if (!fromMyUnit(n, r.me())) throw new BackendServer.Fail("4202", "只有发送单位可以复查和销项");
        if (!Arrays.asList(states).contains(n.get("status"))) throw new BackendServer.Fail("4207", "该通知当前不能复查或销项");
        return n;
    }

    static int rank(Map<String, Object> user) {
        try {
            return Integer.parseInt(str(user, "userlevel"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A numeric field between 1 and max; 4001 otherwise. */
    static int code(BackendServer.Req r, String key, int max) {
        int v = r.num(key, 0);
        if (v < 1 || v > max) throw new BackendServer.Fail("4001", key + " out of range");
        return v;
    }

    static boolean matches(BackendServer.Req r, String key, Map<String, Object> n) {
        String v = r.str(key, "-10");
        return "-10".equals(v) || v.equals(n.get(key));
    }

    static String required(BackendServer.Req r, String key) {
        String v = r.str(key);
        if (v == null || v.trim().isEmpty()) throw new BackendServer.Fail("4002", key + " required");
        return v.trim();
    }

    static String sign(BackendServer.Req r) {
        List<String> signs = r.fileUrls("sign");
        if (signs.isEmpty()) throw new BackendServer.Fail("4002", "您还没有签名");
        return signs.get(0);
    }

    // ---- rows ----

    static Map<String, Object> newNotice(Store db, BackendServer.Req r, Map<String, Object> p, String title, String content) {
        Map<String, Object> n = db.insert("notices", "notice_id");
        n.put("project_group_id", p.get("project_group_id"));
        n.put("project_group_name", p.get("name"));
        n.put("send_user", r.myId());
        n.put("send_name", r.me().get("name"));
        n.put("title", title);
        n.put("content", content);
        n.put("insert_time", now());
        n.put("notice_type", "");
        n.put("num", "");
        n.put("send_time", "");
        n.put("reciveId", "");
        n.put("ccIds", new ArrayList<String>());
        n.put("reciveUnitId", "");
        n.put("ccUnitIds", new ArrayList<String>());
        for (String k : new String[]{"reply_time", "reply_work", "reply_content", "output_time", "output_content",
                "recheck_time", "reject_reason", "sign_send", "sign1", "sign2", "sign_reply", "sign_output", "sign_recheck"}) {
            n.put(k, "");
        }
        n.put("finish_dt", 0);
        n.put("mimes", new ArrayList<Object>());
        n.put("replyMimes", new ArrayList<Object>());
        n.put("outputMimes", new ArrayList<Object>());
        return n;
    }

    /** Sending gives the notice its time and the next number of its project. */
    static void send(Store db, Map<String, Object> n) {
        int count = 0;
        for (Map<String, Object> o : db.where("notices", "project_group_id", n.get("project_group_id"))) {
            if (!str(o, "num").isEmpty()) count++;
        }
        n.put("num", String.format("%03d", count + 1));
        n.put("send_time", now());
    }

    static Map<String, Object> mime(Store db, String url, String type) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("notice_mime_id", String.valueOf(db.nextId()));
        m.put("type", type);
        m.put("name", url.substring(url.lastIndexOf('/') + 1));
        m.put("mime", url);
        return m;
    }

    static List<Object> mimes(Store db, List<String> urls, String type) {
        List<Object> out = new ArrayList<Object>();
        for (String url : urls) out.add(mime(db, url, type));
        return out;
    }

    /** The type code of a general notice's attachment, by its extension. */
    static String generalType(String url) {
        String ext = url.substring(url.lastIndexOf('.') + 1).toLowerCase();
        if (ext.matches("jpe?g|png|gif|bmp")) return "1";
        if (ext.matches("mp3|wav|amr|mp4|3gp")) return "2";
        if (ext.equals("pdf")) return "5";
        if (ext.matches("html?")) return "7";
        if (ext.matches("xlsx?")) return "9";
        if (ext.matches("pptx?")) return "10";
        return "4";
    }

    /** The type code of a supervision notice's attachment, by its extension: 9 sheet, 12 PDF, 13 document, else 1 picture. */
    static String supervisionType(String url) {
        String ext = url.substring(url.lastIndexOf('.') + 1).toLowerCase();
        if (ext.matches("xlsx?")) return "9";
        if (ext.equals("pdf")) return "12";
        if (ext.matches("docx?")) return "13";
        return "1";
    }

    /** A printable page of a notice or a reply, served with the uploaded files. */
    static String sheet(BackendServer s, Map<String, Object> n, String title, String[][] rows, String sign) throws Exception {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(title))
                .append("</title></head><body><h3>").append(esc(str(n, "project_group_name"))).append(" ").append(esc(title)).append("</h3><table border=\"1\">");
        for (String[] row : rows) b.append("<tr><th>").append(esc(row[0])).append("</th><td>").append(esc(row[1])).append("</td></tr>");
        b.append("</table>");
        b.append("<img src=\"").append(esc(sign)).append("\" height=\"60\"></body></html>");
        return s.saveFile("notice" + n.get("notice_id") + ".html", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The HTML template of a supervision notice type; BaseTemplateShowActivity fills project_name and signature. */
    static Map<String, Object> template(BackendServer s, int type) throws Exception {
        Map<String, Object> t = s.store.find("notice_templates", "type", String.valueOf(type));
        if (t != null) return t;
        String html = "<html><head><meta charset=\"utf-8\"><title>" + KIND[type] + "</title><script>"
                + "function addSignature(p){document.getElementById('sign_img').innerHTML='<img src=\"'+p+'\" height=\"60\">';}"
                + "function save(){alert('已保存');location.href='objc://';}</script></head><body>"
                + "<h3>" + KIND[type] + "</h3>"
                + "<p>工程名称：<input name=\"project_name\" type=\"text\"></p>"
                + "<p>致：<input name=\"to_unit\" type=\"text\"></p>"
                + "<p>事由：<textarea name=\"content\" rows=\"6\" cols=\"30\"></textarea></p>"
                + "<p>签发人：<span id=\"signature\"></span></p>"
                + "<p><a href=\"openSignature\">签名</a> <span id=\"sign_img\"></span></p>"
                + "<p><button onclick=\"save()\">保存</button></p></body></html>";
        t = s.store.insert("notice_templates", "template_id");
        t.put("type", String.valueOf(type));
        t.put("code", "T" + type);
        t.put("name", KIND[type]);
        t.put("file", s.saveFile("template" + type + ".html", html.getBytes(StandardCharsets.UTF_8)));
        return t;
    }

    static Map<String, Object> person(Map<String, Object> u) {
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("user_id", u.get("user_id"));
        p.put("name", u.get("name"));
        return p;
    }

    static Map<String, Object> unit(Map<String, Object> u) {
        if (u == null) return null;
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("unit_id", u.get("unit_id"));
        p.put("name", u.get("name"));
        return p;
    }

    static String userName(Store db, String id) {
        return str(db.find("users", "user_id", id), "name");
    }

    static Map<String, Object> id(Map<String, Object> n) {
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put("notice_id", n.get("notice_id"));
        return msg;
    }

    /** A notice as the lists show it. */
    static Map<String, Object> listRow(Map<String, Object> n) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"notice_id", "status", "title", "level", "num", "send_time", "insert_time", "notice_type"}) {
            row.put(k, n.get(k));
        }
        return row;
    }

    static String str(Map<String, Object> row, String key) {
        Object v = row == null ? null : row.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

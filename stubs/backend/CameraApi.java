// Backend replacement: monitoring endpoints (a project's cameras, who may view each, add, detail, change viewers, delete).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables: cameras (the device's address, port, channel, serial, remark and account, its project and creator),
 * camera_users (who may view a camera: its creator and the project members it is shared with).
 */
class CameraApi {

    static void register(final BackendServer s) {
        final Store db = s.store;

        // The cameras of a project that the caller may view.
        s.on("GET /getCamerasByUserId", r -> {
            String pid = r.str("project_group_id");
            ProjectApi.memberProject(db, r, pid);
            List<Map<String, Object>> cameras = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> c : db.where("cameras", "project_group_id", pid)) {
                if (!canView(db, c, r.myId())) continue;
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("camera_id", c.get("camera_id"));
                row.put("comment", c.get("comment"));
                row.put("create_user", c.get("create_user"));
                row.put("number", db.where("camera_users", "camera_id", c.get("camera_id")).size());
                cameras.add(row);
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("cameras", cameras);
            return msg;
        });

        // The project's members a camera can be shared with: everyone but the caller, who always may view it.
        s.on("GET /getUserListForCamera", r -> {
            String pid = r.arg(0);
            ProjectApi.memberProject(db, r, pid);
            List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : db.where("project_members", "project_group_id", pid)) {
                Map<String, Object> u = db.find("users", "user_id", m.get("user_id"));
                if (u == null || r.myId().equals(String.valueOf(u.get("user_id")))) continue;
                Map<String, Object> row = person(u);
                row.put("title", u.get("title"));
                users.add(row);
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("users", users);
            return msg;
        });

        s.on("POST /addCamera", r -> {
            String pid = r.str("project_group_id");
            ProjectApi.memberProject(db, r, pid);
            String[] keys = {"link_address", "port_number", "channel_id", "camera_serial", "comment", "username", "password"};
            for (String k : keys) {
                if (AccountApi.isEmpty(r.str(k))) throw new BackendServer.Fail("4002", k + " required");
            }
            if (!r.str("port_number").matches("\\d{1,5}") || !r.str("channel_id").matches("\\d{1,5}")) {
                throw new BackendServer.Fail("4001", "port and channel are numbers");
            }
            List<String> viewers = viewers(db, r, pid);
            Map<String, Object> c = db.insert("cameras", "camera_id");
            for (String k : keys) c.put(k, r.str(k));
            c.put("channel_id", Integer.parseInt(r.str("channel_id")));
            c.put("network_protocol", r.str("network_protocol", "2"));
            c.put("project_group_id", pid);
            c.put("create_user", r.myId());
            c.put("create_time", ProjectApi.now());
            setViewers(db, c, viewers);
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("camera_id", c.get("camera_id"));
            return msg;
        });

        // The device's address and account (for the player's device login) and the members it is shared with.
        s.on("GET /getCameraByCameraId", r -> {
            Map<String, Object> c = camera(db, r.str("camera_id"));
            if (!canView(db, c, r.myId())) throw new BackendServer.Fail("4202", "not a viewer of this camera");
            Map<String, Object> camera = new LinkedHashMap<String, Object>();
            for (String k : new String[]{"camera_serial", "channel_id", "password", "username", "link_address",
                    "comment", "network_protocol", "port_number"}) {
                camera.put(k, c.get(k));
            }
            camera.put("projectId", c.get("project_group_id"));
            List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> rows = db.where("camera_users", "camera_id", c.get("camera_id"));
            camera.put("number", rows.size());
            for (Map<String, Object> v : rows) {
                Map<String, Object> u = db.find("users", "user_id", v.get("user_id"));
                if (u != null && !String.valueOf(c.get("create_user")).equals(String.valueOf(u.get("user_id")))) users.add(person(u));
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("camera", camera);
            msg.put("users", users);
            return msg;
        });

        // The creator changes whom the camera is shared with.
        s.on("PUT /updateCamera", r -> {
            Map<String, Object> c = creatorsCamera(db, r, r.str("camera_id"));
            setViewers(db, c, viewers(db, r, String.valueOf(c.get("project_group_id"))));
            return "";
        });

        s.on("GET /deleteCameraByCameraId", r -> {
            Map<String, Object> c = creatorsCamera(db, r, r.arg(0));
            db.table("camera_users").removeIf(v -> String.valueOf(c.get("camera_id")).equals(String.valueOf(v.get("camera_id"))));
            db.table("cameras").remove(c);
            return "";
        });
    }

    /** 201 (no data) when there is no such camera. */
    private static Map<String, Object> camera(Store db, String id) {
        Map<String, Object> c = db.find("cameras", "camera_id", id);
        if (c == null) throw new BackendServer.Fail("201", "no such camera");
        return c;
    }

    /** The camera, if the caller created it: 4207 (not allowed) otherwise. */
    private static Map<String, Object> creatorsCamera(Store db, BackendServer.Req r, String id) {
        Map<String, Object> c = camera(db, id);
        if (!r.myId().equals(String.valueOf(c.get("create_user")))) throw new BackendServer.Fail("4207", "only the creator");
        return c;
    }

    private static boolean canView(Store db, Map<String, Object> c, String userId) {
        for (Map<String, Object> v : db.where("camera_users", "camera_id", c.get("camera_id"))) {
            if (userId.equals(String.valueOf(v.get("user_id")))) return true;
        }
        return false;
    }

    /** The caller and the posted userIds, each a member of the project (4001 otherwise). */
    private static List<String> viewers(Store db, BackendServer.Req r, String pid) {
        List<String> ids = new ArrayList<String>();
        ids.add(r.myId());
        Object posted = r.body.get("userIds");
        if (posted instanceof List) {
            for (Object o : (List<?>) posted) {
                String id = o instanceof Double ? String.valueOf(((Double) o).longValue()) : String.valueOf(o);
                if (ProjectApi.member(db, pid, id) == null) throw new BackendServer.Fail("4001", "not a project member: " + id);
                if (!ids.contains(id)) ids.add(id);
            }
        }
        return ids;
    }

    private static void setViewers(Store db, Map<String, Object> c, List<String> ids) {
        final String cid = String.valueOf(c.get("camera_id"));
        db.table("camera_users").removeIf(v -> cid.equals(String.valueOf(v.get("camera_id"))));
        for (String id : ids) {
            Map<String, Object> v = db.insert("camera_users", "id");
            v.put("camera_id", cid);
            v.put("user_id", id);
        }
    }

    private static Map<String, Object> person(Map<String, Object> u) {
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("name", u.get("name"));
        p.put("user_id", u.get("user_id"));
        p.put("user_pic", u.get("user_pic"));
        return p;
    }
}

// Backend replacement: what the main screen loads after login (my projects, unread count, task reminders).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class HomeApi {

    static void register(final BackendServer s) {
        final Store db = s.store;

        s.on("/queryNewsCount", r -> {
            int news = 0;
            for (Map<String, Object> n : db.where("news", "user_id", r.myId())) {
                if (!Boolean.TRUE.equals(n.get("read"))) news++;
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("news", news);
            return msg;
        });

        s.on("/myProjectGroups", r -> {
            String key = r.str("key", "");
            List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : db.where("project_members", "user_id", r.myId())) {
                Map<String, Object> p = db.find("projects", "project_group_id", m.get("project_group_id"));
                if (p == null || !String.valueOf(p.get("name")).contains(key)) continue;
                Map<String, Object> row = new LinkedHashMap<String, Object>(p);
                row.put("admin", m.get("admin"));
                mine.add(row);
            }
            return paged("projects", mine, r.num("pageIndex", 1), r.num("pageSize", 20));
        });

        // Unfinished tasks of mine due on each day: {tasks: [{expected_time, count}]}
        s.on("/tipsTasks", r -> {
            Map<String, Integer> byDay = new TreeMap<String, Integer>();
            for (Map<String, Object> t : db.where("sm_tasks", "executor_id", r.myId())) {
                if (Boolean.TRUE.equals(t.get("finished")) || t.get("expected_time") == null) continue;
                String day = String.valueOf(t.get("expected_time"));
                byDay.put(day, byDay.containsKey(day) ? byDay.get(day) + 1 : 1);
            }
            List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
            for (Map.Entry<String, Integer> e : byDay.entrySet()) {
                Map<String, Object> t = new LinkedHashMap<String, Object>();
                t.put("expected_time", e.getKey());
                t.put("count", String.valueOf(e.getValue()));
                tasks.add(t);
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("tasks", tasks);
            return msg;
        });
    }

    /** {listKey: page, curPage, totalPage, totalRecorder}, the paging shape the beans read. */
    static Map<String, Object> paged(String listKey, List<Map<String, Object>> all, int pageIndex, int pageSize) {
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put("curPage", pageIndex);
        msg.put("totalPage", pageSize <= 0 ? 1 : (all.size() + pageSize - 1) / pageSize);
        msg.put("totalRecorder", all.size());
        msg.put(listKey, Store.page(all, pageIndex, pageSize));
        return msg;
    }
}

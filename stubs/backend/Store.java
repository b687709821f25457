// Backend replacement: the in-memory data of the stand-in server (rows as maps, one list per table).
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private long seq = 1000;

    public synchronized long nextId() {
        return ++seq;
    }

    public List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<Map<String, Object>>();
            tables.put(name, t);
        }
        return t;
    }

    /** A new row with its id under idKey. */
    public Map<String, Object> insert(String table, String idKey) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put(idKey, String.valueOf(nextId()));
        table(table).add(row);
        return row;
    }

    /** First row whose key equals value (compared as text), or null. */
    public Map<String, Object> find(String table, String key, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (value != null && String.valueOf(value).equals(String.valueOf(row.get(key)))) return row;
        }
        return null;
    }

    public List<Map<String, Object>> where(String table, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : table(table)) {
            if (value != null && String.valueOf(value).equals(String.valueOf(row.get(key)))) out.add(row);
        }
        return out;
    }

    public String login(Map<String, Object> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, String.valueOf(user.get("user_id")));
        return token;
    }

    public void logout(String userId) {
        tokens.values().removeIf(id -> id.equals(userId));
    }

    public Map<String, Object> userByToken(String token) {
        String id = tokens.get(token.startsWith("Bearer ") ? token.substring(7) : token);
        return id == null ? null : find("users", "user_id", id);
    }

    /** One page (1-based index) of a list. */
    public static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        if (pageSize <= 0) return all;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }
}

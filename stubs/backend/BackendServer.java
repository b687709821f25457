// Backend replacement: a small in-memory HTTP server standing in for the app's server (127.0.0.1:8050, under /service/api).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Answers every endpoint a job calls with {"errcode": "...", "msg": ...}, the envelope the app reads.
 * Handlers are registered by the *Api classes of this package; the data lives in {@link Store}.
 */
public class BackendServer {

    public static final String BASE = "/service/api";
    public static final String FILES = "/service/files/";
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** What a handler answers with when a rule refuses the request. */
    public static class Fail extends RuntimeException {
        final String code;
        final Object msg;

        public Fail(String code, Object msg) {
            super(code);
            this.code = code;
            this.msg = msg;
        }
    }

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** One parsed request: path args, query, form/JSON body fields, uploaded files and the caller. */
    public static class Req {
        public String method;
        public List<String> args = new ArrayList<String>();
        public Map<String, String> query = new HashMap<String, String>();
        public Map<String, Object> body = new LinkedHashMap<String, Object>();
        public Map<String, List<String>> files = new LinkedHashMap<String, List<String>>();
        public Map<String, Object> user;
        final BackendServer server;

        Req(BackendServer server) {
            this.server = server;
        }

        /** A value from the body, else the query, else null. */
        public String str(String key) {
            Object v = body.get(key);
            if (v == null) v = query.get(key);
            if (v == null) return null;
            if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
            return v instanceof String ? (String) v : GSON.toJson(v);
        }

        public String str(String key, String def) {
            String v = str(key);
            return v == null || v.isEmpty() ? def : v;
        }

        public int num(String key, int def) {
            String v = str(key);
            try {
                return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String arg(int i) {
            return i < args.size() ? args.get(i) : null;
        }

        /** The signed-in caller; 4101 (login expired) without a valid token. */
        public Map<String, Object> me() {
            if (user == null) throw new Fail("4101", "token invalid");
            return user;
        }

        public String myId() {
            return String.valueOf(me().get("user_id"));
        }

        /** Address under which an uploaded file is served back. */
        public List<String> fileUrls(String field) {
            List<String> l = files.get(field);
            return l == null ? new ArrayList<String>() : l;
        }

        public List<String> allFileUrls() {
            List<String> all = new ArrayList<String>();
            for (List<String> l : files.values()) all.addAll(l);
            return all;
        }
    }

    public final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, Handler> pages = new HashMap<String, Handler>();
    private final File fileDir;
    private HttpServer http;
    private String host = "http://www.server.example:8050";

    public BackendServer() {
        try {
            fileDir = Files.createTempDirectory("backend-files").toFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        AccountApi.register(this);
        CameraApi.register(this);
        HomeApi.register(this);
        AttendanceApi.register(this);
        ProjectApi.register(this);
        MeetingApi.register(this);
        ProfileApi.register(this);
        PlanApi.register(this);
        NoticeApi.register(this);
        ContactApi.register(this);
        ReportApi.register(this);
        BbsApi.register(this);
        DocumentApi.register(this);
        TaskApi.register(this);
        AnalysisApi.register(this);
        TaskQueryApi.register(this);
        TaskHistoryApi.register(this);
    }

    /** Registers a handler for a path under BASE, for one method ("GET /x") or any ("/x"). */
    public void on(String route, Handler h) {
        routes.put(route, h);
    }

    /** Registers a plain page at a path outside BASE; the handler returns its HTML (a Fail answers 404). */
    public void page(String path, Handler h) {
        pages.put(path, h);
    }

    /** The handler of a route as registered ("GET /x" or "/x"), or null. */
    Handler handler(String route) {
        return routes.get(route);
    }

    /** Listens where the app's server host name points (stubs/hosts), else on 127.0.0.1. */
    public BackendServer start(int port) throws IOException {
        InetAddress address;
        try {
            address = InetAddress.getByName(new java.net.URL(host).getHost());
        } catch (IOException e) {
            address = InetAddress.getByName("127.0.0.1");
        }
        http = HttpServer.create(new InetSocketAddress(address.isLoopbackAddress() ? address : InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8050;
        new BackendServer().start(port);
        System.out.println("Backend replacement listening on port " + port + BASE);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith(FILES)) {
                File f = new File(fileDir, path.substring(FILES.length()));
                if (!f.isFile() || !f.getParentFile().equals(fileDir)) {
                    send(ex, 404, "not found".getBytes(), "text/plain");
                } else {
                    send(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
                }
                return;
            }
            if (pages.containsKey(path)) {
                Req r = parse(ex, path);
                String html;
                try {
                    synchronized (store) {
                        html = String.valueOf(pages.get(path).handle(r));
                    }
                } catch (Fail f) {
                    send(ex, 404, String.valueOf(f.msg).getBytes(StandardCharsets.UTF_8), "text/plain");
                    return;
                }
                send(ex, 200, html.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
                return;
            }
            if (!path.startsWith(BASE)) {
                send(ex, 404, "not found".getBytes(), "text/plain");
                return;
            }
            Req r = parse(ex, path.substring(BASE.length()));
            Handler h = route(r, path.substring(BASE.length()));
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            if (h == null) {
                out.put("errcode", "404");
                out.put("msg", "no such endpoint");
            } else {
                try {
                    Object msg;
                    synchronized (store) {
                        msg = h.handle(r);
                    }
                    out.put("errcode", "200");
                    out.put("msg", msg == null ? "" : msg);
                } catch (Fail f) {
                    out.put("errcode", f.code);
                    out.put("msg", f.msg == null ? "" : f.msg);
                }
            }
            send(ex, 200, GSON.toJson(out).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private Handler route(Req r, String sub) {
        String[] segs = sub.split("/");
        for (int n = segs.length; n > 1; n--) {
            String p = String.join("/", Arrays.copyOfRange(segs, 0, n));
            Handler h = routes.get(r.method + " " + p);
            if (h == null) h = routes.get(p);
            if (h != null) {
                for (int i = n; i < segs.length; i++) {
                    if (!segs[i].isEmpty()) r.args.add(decode(segs[i]));
                }
                return h;
            }
        }
        return null;
    }

    private Req parse(HttpExchange ex, String sub) throws IOException {
        Req r = new Req(this);
        r.method = ex.getRequestMethod();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) r.query.putAll(form(q));
        byte[] data = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        String text = new String(data, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/")) {
            multipart(r, data, ex.getRequestHeaders().getFirst("Content-Type")); // the boundary keeps its case
        } else if (text.startsWith("{")) { // JSON bodies come as text/plain (StringEntity) or form-typed
            Map<String, Object> m = GSON.fromJson(text, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
            if (m != null) r.body.putAll(m);
        } else if (!text.isEmpty()) {
            r.body.putAll(form(text));
        }
        String token = ex.getRequestHeaders().getFirst("Authorization");
        if (token == null) token = ex.getRequestHeaders().getFirst("token");
        if (token != null) r.user = store.userByToken(token);
        return r;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void multipart(Req r, byte[] data, String type) throws IOException {
        int bi = type.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = type.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(data, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headEnd + 4, next - 2);
            String name = headerParam(head, "name");
            String filename = headerParam(head, "filename");
            if (name != null) {
                if (filename != null) {
                    r.files.computeIfAbsent(name, k -> new ArrayList<String>()).add(saveFile(filename, content));
                } else {
                    r.body.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        for (String part : head.split("[;\r\n]")) {
            part = part.trim();
            if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    /** Keeps an uploaded file and gives the address it is served back under. */
    public String saveFile(String filename, byte[] content) throws IOException {
        String safe = new File(filename).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        File f = new File(fileDir, store.nextId() + "_" + safe);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        return host + FILES + f.getName();
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

/*
 * Runs a loopback HTTP server plus a raw socket for object downloads, both backed by one Store
 * seeded from the we.seed directory. start must set store.root and store.ossEndpoint from the
 * bound ports before endpoints register and the servers start. serve routes by path prefix:
 * index.php/ calls go to answerApi, which picks an Api by the first two path segments, fills a
 * Request from the query, form or multipart body, runs it while holding the store lock, and wraps
 * the result or a Store.Refusal in an errcode/errdesc envelope. Media, uploaded files and report
 * pages read the Store under the same lock, while a pool thread accepts OSS connections and
 * answers each one on another pool thread.
 */
package stubs.server;

import com.alibaba.sdk.android.oss.common.utils.CRC64;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK's backend and its OSS bucket, which can't be had: one local HTTP server on
 * 127.0.0.1. It answers every endpoint the SDK calls under Global.apiBaseUrl + "components/" (and
 * Global.baseUrl) with the envelope {errcode, errdesc, data}, the OSS GetObject of the lesson
 * packages (on a second port, the OSS endpoint given to the app), the seed's
 * media, the uploaded recordings and two small report pages. Data live in a {@link Store}. The
 * com.gl.education endpoints ({@link GlEndpoints}) answer at its root.
 * Other parts add their own endpoints with {@link #api} or {@link #handle}.
 */
public class LocalServer {
    /** One endpoint: answers the request with the reply's data, or refuses it. */
    public interface Api {
        JsonElement call(Request r) throws Store.Refusal;
    }

    /** A request: path arguments after the endpoint's name, query and form fields, uploaded files. */
    public static class Request {
        public final String method;
        public final List<String> args;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        final Store store;

        Request(String method, List<String> args, Store store) {
            this.method = method;
            this.args = args;
            this.store = store;
        }

        public String param(String name) {
            return params.get(name);
        }

        public int arg(int i) throws Store.Refusal {
            if (args.size() <= i) {
                throw new Store.Refusal(10003, "缺少参数");
            }
            return (int) Store.parseLong(args.get(i));
        }

        /** The signed-in user of the access_token; errcode 999999 when there is none. */
        public JsonObject user() throws Store.Refusal {
            return store.user(params.get("access_token"));
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final Store store;
    private final HttpServer http;
    private final ServerSocket oss;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Map<String, Api> apis = new HashMap<>();

    private LocalServer(HttpServer http, ServerSocket oss, Store store) {
        this.http = http;
        this.oss = oss;
        this.store = store;
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port), seeded from stubs/seed or -Dwe.seed. */
    public static LocalServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ServerSocket oss = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        LocalServer server = new LocalServer(http, oss, new Store(new File(System.getProperty("we.seed", "stubs/seed"))));
        server.store.root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        server.store.ossEndpoint = "http://localhost:" + oss.getLocalPort();
        server.registerSdk();
        new GlEndpoints().install(server::handle);
        http.createContext("/", server::serve);
        http.setExecutor(server.executor);
        http.start();
        server.executor.execute(server::serveOss);
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** What we.api.base is set to: the server's root plus the code's default path "index.php/". */
    public String baseUrl() {
        return store.root + "index.php/";
    }

    public String rootUrl() {
        return store.root;
    }

    public void stop() {
        http.stop(0);
        try {
            oss.close();
        } catch (IOException ignored) {
        }
        executor.shutdown();
    }

    /** Adds an endpoint under index.php/[components/]name/, e.g. "users/wetalklogin". */
    public void api(String name, Api api) {
        apis.put(name, api);
    }

    /** Adds a raw handler for a path of its own. */
    public void handle(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    public static void main(String[] args) throws Exception {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    private void registerSdk() {
        api("users/wetalklogin", r -> store.login(r.param("uuid"), r.param("password")));
        api("users/wetalkgetUserInfo", r -> store.userJson(r.user()));
        api("commons/wetalkgetOssInfo2", r -> {
            r.user();
            return store.stsToken();
        });
        api("contents/wetalksaveData", r -> {
            JsonObject u = r.user();
            JsonArray data;
            try {
                data = new JsonParser().parse(r.param("data")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new Store.Refusal(10003, "数据格式错误");
            }
            JsonObject o = new JsonObject();
            o.addProperty("count", store.saveRecords(u, data));
            return o;
        });
        api("contents/wetalksaveSpeechContent", r -> store.saveSpeech(r.user(), r.params, r.files.get("file")));
        Api courses = r -> {
            JsonObject u = store.shown(r.user(), r.param("user_id"));
            JsonArray a = new JsonArray();
            for (JsonObject c : store.courses) {
                a.add(store.courseJson(u, c));
            }
            return a;
        };
        api("courses/wetalkgetCourseList", courses);
        api("courses/wetalkgetCourseInfoList", courses);
        api("courses/wetalkgetStudentMtList", courses);
        api("courses/wetalkgetLevelList", r -> {
            JsonObject u = r.user(), course = find(store.courses, r.arg(0));
            JsonArray a = new JsonArray();
            for (JsonObject level : Store.list(course, "levels")) {
                boolean open = false;
                for (JsonObject unit : Store.list(course, "units")) {
                    open |= Store.id(unit, "level_id") == Store.id(level) && !store.unitLocked(u, unit);
                }
                JsonObject o = Store.copy(level, "id", "name");
                o.addProperty("status", open ? "1" : "0");
                a.add(o);
            }
            return a;
        });
        api("units/wetalkgetUnitList", r -> {
            JsonObject u = r.user(), course = find(store.courses, r.arg(0));
            JsonArray a = new JsonArray();
            for (JsonObject unit : Store.list(course, "units")) {
                if (r.args.size() < 2 || Store.id(unit, "level_id") == r.arg(1)) {
                    a.add(store.unitJson(u, unit));
                }
            }
            return a;
        });
        api("courses/wetalkgetUnitsMtHistoryList", r -> store.mtHistory(store.shown(r.user(), r.param("user_id")), found(store.units.get(r.arg(0)))));
        api("lessons/wetalkgetLessonList", r -> {
            JsonObject u = r.user();
            JsonArray a = new JsonArray();
            for (JsonObject l : Store.list(found(store.units.get(r.arg(0))), "lessons")) {
                a.add(store.lessonJson(u, l));
            }
            return a;
        });
        api("lessonparts/wetalkgetLessonpartList", r -> {
            JsonObject u = r.user();
            JsonArray a = new JsonArray();
            for (JsonObject p : Store.list(found(store.lessons.get(r.arg(0))), "parts")) {
                a.add(store.partJson(u, p));
            }
            return a;
        });
        api("lessonparts/wetalkgetMyPartDetails", r -> store.partDetail(r.user(), found(store.parts.get(r.arg(0)))));
        api("lessonparts/wetalkgetSpeechContentList", r -> store.speechList(r.user(), r.arg(0), r.arg(1),
                r.param("is_read_papers"), r.param("time_sort")));
        api("lessonparts/wetalkgetPartSpeechComments", r -> {
            r.user();
            return store.criteria;
        });
        api("lessonparts/wetalkaddCommentsForSpeech", r -> {
            store.grade(r.user(), r.arg(0), r.params);
            return new JsonObject();
        });
        api("groups/wetalkgetTeacherClass", r -> {
            JsonObject u = r.user();
            JsonArray a = new JsonArray();
            for (JsonObject c : store.classes) {
                if (Store.id(c, "teacher_id") == Store.id(u, "user_id")) {
                    a.add(store.classJson(c));
                }
            }
            return a;
        });
        api("groups/wetalkgetClassUsers", r -> store.ranked(store.members(store.classFor(r.user(), r.arg(0))),
                r.params.getOrDefault("sort", "studytime"), r.param("key")));
        api("groups/wetalkgetStudentRankingList", r -> {
            JsonObject u = store.shown(r.user(), r.param("user_id"));
            JsonArray ranks = store.ranked(store.scope(u, r.param("sort_group_model")), r.params.getOrDefault("sort_study_model", "studytime"), null);
            JsonObject my = store.userJson(u);
            my.addProperty("rank", 0);
            for (JsonElement e : ranks) {
                my = Store.id(e.getAsJsonObject(), "user_id") == Store.id(u, "user_id") ? e.getAsJsonObject() : my;
            }
            JsonObject o = new JsonObject();
            o.add("myRank", my);
            o.add("ranks", ranks);
            return o;
        });
        api("groups/wetalkunChainUserLesson", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("count", store.unlock(r.user(), r.arg(0), r.param("lesson_ids"), r.param("user_ids")));
            return o;
        });
        api("groups/wetalkmodifyPassword", r -> {
            store.setPassword(r.user(), (int) Store.parseLong(r.param("user_id")), r.param("password"));
            return new JsonObject();
        });
    }

    static JsonObject find(List<JsonObject> list, int id) throws Store.Refusal {
        for (JsonObject o : list) {
            if (Store.id(o) == id) {
                return o;
            }
        }
        throw new Store.Refusal(10005, "内容不存在");
    }

    static JsonObject found(JsonObject o) throws Store.Refusal {
        if (o == null) {
            throw new Store.Refusal(10005, "内容不存在");
        }
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/index.php/")) {
                answerApi(ex, path.substring("/index.php/".length()).replaceFirst("^components/", ""));
            } else if (path.startsWith("/media/") || path.startsWith("/files/")) {
                byte[] b;
                synchronized (store) {
                    File f = new File(store.seedDir, "media/" + new File(path).getName());
                    b = path.startsWith("/files/") ? store.files.get(new File(path).getName()) : f.isFile() ? Files.readAllBytes(f.toPath()) : null;
                }
                send(ex, b == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "audio/wav", b == null ? new byte[0] : b);
            } else if (path.startsWith("/pages/")) {
                page(ex, path);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answerApi(HttpExchange ex, String route) throws IOException {
        List<String> segments = new ArrayList<>(Arrays.asList(route.split("/")));
        segments.removeIf(String::isEmpty);
        Api api = segments.size() >= 2 ? apis.get(segments.get(0) + "/" + segments.get(1)) : null;
        JsonObject reply = new JsonObject();
        if (api == null) {
            reply.addProperty("errcode", 404);
            reply.addProperty("errdesc", "接口不存在");
            send(ex, 404, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Request r = new Request(ex.getRequestMethod(), segments.subList(2, segments.size()), store);
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        synchronized (store) {
            try {
                JsonElement data = api.call(r);
                reply.addProperty("errcode", 0);
                reply.addProperty("errdesc", "");
                reply.add("data", data);
            } catch (Store.Refusal refusal) {
                reply.addProperty("errcode", refusal.code);
                reply.addProperty("errdesc", refusal.getMessage());
            }
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The bucket's endpoint, on a port of its own: the OSS client reads the response headers
     * x-oss-hash-crc64ecma and x-oss-request-id in lower case, which HttpServer would capitalize.
     * It answers GetObject at /key (the client sends no bucket in the path for a host name that
     * isn't an IP or an OSS host) to requests that carry a security token this server issued.
     */
    private void serveOss() {
        while (!oss.isClosed()) {
            try {
                Socket socket = oss.accept();
                executor.execute(() -> answerOss(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * The request method is never read, so any request gets the same object answer. Access depends
     * only on an x-oss-security-token header that store.stsValid accepts. Real OSS also checks the
     * request's signature, and it treats methods other than GET as other operations.
     */
    private void answerOss(Socket socket) {
        try (Socket s = socket) {
            String head = "";
            InputStream in = s.getInputStream();
            while (!head.endsWith("\r\n\r\n")) {
                int c = in.read();
                if (c < 0) {
                    return;
                }
                head += (char) c;
            }
            String path = head.split(" ")[1];
            java.util.regex.Matcher token = java.util.regex.Pattern.compile("(?i)\r\nx-oss-security-token: *([^\r]*)").matcher(head);
            byte[] b;
            boolean allowed;
            String key = URLDecoder.decode(path.substring(1).split("\\?")[0], "UTF-8");
            synchronized (store) {
                allowed = token.find() && store.stsValid(token.group(1));
                b = allowed ? store.object(key) : null;
            }
            String status = "200 OK", headers = "content-type: application/zip\r\n";
            if (b == null) {
                status = allowed ? "404 Not Found" : "403 Forbidden";
                headers = "content-type: application/xml\r\n";
                // The error body always carries RequestId 0 and HostId localhost. Real OSS fills
                // these with the request's own id and the bucket's host.
                b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + (allowed ? "NoSuchKey" : "AccessDenied")
                        + "</Code><Message>" + key + "</Message><RequestId>0</RequestId><HostId>localhost</HostId></Error>").getBytes(StandardCharsets.UTF_8);
            } else {
                CRC64 crc = new CRC64();
                crc.update(b, b.length);
                headers += "x-oss-hash-crc64ecma: " + Long.toUnsignedString(crc.getValue()) + "\r\n"
                        + "etag: \"" + Store.md5(new String(b, StandardCharsets.ISO_8859_1)).toUpperCase() + "\"\r\n";
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\n" + headers + "x-oss-request-id: " + Long.toHexString(System.nanoTime())
                    + "\r\ncontent-length: " + b.length + "\r\nconnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(b);
            out.flush();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** The pages the app shows in a WebView: a student's report and a class chart. */
    private void page(HttpExchange ex, String path) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        synchronized (store) {
            String[] p = path.split("/");
            List<JsonObject> people = new ArrayList<>();
            if (p.length == 4 && p[2].equals("user") && store.users.containsKey(Integer.parseInt(p[3]))) {
                people.add(store.users.get(Integer.parseInt(p[3])));
            } else if (p.length == 4 && p[2].equals("class")) {
                for (JsonObject c : store.classes) {
                    people = Store.id(c) == Integer.parseInt(p[3]) ? store.members(c) : people;
                }
            }
            for (JsonObject u : people) {
                double[] m = store.metrics(Store.id(u, "user_id"));
                html.append("<p>").append(Store.str(u, "name")).append(": ").append(m[0]).append("H, ")
                        .append((int) m[1]).append("天, ").append((int) m[2]).append("分</p>");
            }
        }
        send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** multipart/form-data: text fields into params, file fields into files. */
    static void parseMultipart(byte[] body, String boundary, Request r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                r.files.put(name.group(1), bytes);
            } else {
                r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

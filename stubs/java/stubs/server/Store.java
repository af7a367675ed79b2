/*
 * Keeps an in-memory model of a learning backend, read once from seed.json by the constructor:
 * users, classes, grading criteria, speech works, and a course tree flattened into id maps for
 * units, lessons and parts, with the child-to-parent maps courseOf, unitOf and lessonOf. Device
 * login issues a random session token kept in tokens, user() turns a token back into the user, and
 * the other public methods take that resolved user. Uploaded answer records are stored per user,
 * and study time, scores, stars, unit test history and rankings are recomputed from them on every
 * call rather than cached. Unlocks, passwords, grades, new speech works and STS tokens change only
 * memory and are lost when the process ends, while lesson packages are zipped on demand from
 * folders under the seed directory. None of the maps or lists is synchronized, so the caller must
 * keep calls from overlapping.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the data of the SDK's backend (not served anywhere): users and their devices,
 * classes, courses with levels, units, lessons and parts, the lesson packages of the OSS bucket,
 * and what the app writes (progress records, unlocked lessons, passwords, speech works, grades).
 * Seeded from stubs/seed/seed.json at start and kept in memory for the run; every answer is
 * computed from these. LocalServer calls it with its lock held.
 */
public class Store {
    public static final int SIGNED_OUT = 999999;

    /** A refused request: the reply carries this errcode and errdesc. */
    public static class Refusal extends Exception {
        public final int code;

        public Refusal(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    public final String bucket;
    public final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    final File seedDir;
    final List<JsonObject> classes = new ArrayList<>();
    final List<JsonObject> courses = new ArrayList<>();
    final JsonObject criteria;
    final Map<Integer, JsonObject> units = new HashMap<>(), lessons = new HashMap<>(), parts = new HashMap<>();
    final Map<Integer, Integer> courseOf = new HashMap<>(), unitOf = new HashMap<>(), lessonOf = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, Long> stsTokens = new HashMap<>();
    final Map<Integer, List<JsonObject>> records = new HashMap<>();
    final Set<String> unlocked = new HashSet<>();
    final List<JsonObject> speechWorks = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    int uploads;
    String root = "";
    /** A host name, not an IP: for an IP the OSS client sends a Host header that the app doesn't set. */
    String ossEndpoint = "";

    public Store(File seedDir) throws IOException {
        this.seedDir = seedDir;
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(new File(seedDir, "seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        bucket = seed.get("bucket").getAsString();
        criteria = seed.getAsJsonObject("criteria");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.put(e.getAsJsonObject().get("user_id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("classes")) {
            classes.add(e.getAsJsonObject());
        }
        for (JsonElement c : seed.getAsJsonArray("courses")) {
            courses.add(c.getAsJsonObject());
            for (JsonObject u : list(c.getAsJsonObject(), "units")) {
                units.put(id(u), u);
                courseOf.put(id(u), id(c.getAsJsonObject()));
                for (JsonObject l : list(u, "lessons")) {
                    lessons.put(id(l), l);
                    unitOf.put(id(l), id(u));
                    for (JsonObject p : list(l, "parts")) {
                        parts.put(id(p), p);
                        lessonOf.put(id(p), id(l));
                    }
                }
            }
        }
        speechWorks.addAll(list(seed, "speech_works"));
    }

    // ---- accounts

    /** Device login: the device must be bound to an account and send md5(uuid + "wespeak"). */
    public JsonObject login(String uuid, String password) throws Refusal {
        for (JsonObject u : users.values()) {
            if (u.get("device").getAsString().equals(uuid)) {
                if (!md5(uuid + "wespeak").equals(password)) {
                    throw new Refusal(10002, "密码错误");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, id(u, "user_id"));
                JsonObject data = userJson(u);
                data.addProperty("access_token", token);
                data.addProperty("OSS_ENDPOINT", ossEndpoint);
                data.addProperty("OSS_TEST_BUCKET", bucket);
                return data;
            }
        }
        throw new Refusal(10001, "该设备未绑定账号");
    }

    public JsonObject user(String token) throws Refusal {
        Integer id = token == null ? null : tokens.get(token);
        if (id == null) {
            throw new Refusal(SIGNED_OUT, "登录已失效,请重新登录");
        }
        return users.get(id);
    }

    JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"user_id", "username", "name", "user_type", "sr_provider", "click_time", "sr_time", "mt_time", "wait_time"}) {
            o.add(k, u.get(k));
        }
        o.addProperty("headUrl", root + "media/" + u.get("head").getAsString());
        o.addProperty("my_valuation_url", root + "pages/user/" + id(u, "user_id"));
        double[] m = metrics(id(u, "user_id"));
        o.addProperty("studyTime", m[0]);
        o.addProperty("totalDay", (int) m[1]);
        o.addProperty("totalScore", (int) m[2]);
        o.addProperty("totalTodyTime", m[3]);
        return o;
    }

    boolean isTeacher(JsonObject u) {
        return "teacher".equals(u.get("user_type").getAsString());
    }

    JsonObject classOf(JsonObject u) {
        for (JsonObject c : classes) {
            if (id(c, "teacher_id") == id(u, "user_id") || ids(c, "members").contains(id(u, "user_id"))) {
                return c;
            }
        }
        return null;
    }

    /** The class, when the user teaches it or belongs to it. */
    JsonObject classFor(JsonObject u, int classId) throws Refusal {
        for (JsonObject c : classes) {
            if (id(c) == classId && (id(c, "teacher_id") == id(u, "user_id") || ids(c, "members").contains(id(u, "user_id")))) {
                return c;
            }
        }
        throw new Refusal(10004, "没有该班级的权限");
    }

    /** A student of one of the teacher's classes. */
    JsonObject studentOf(JsonObject teacher, int userId) throws Refusal {
        if (isTeacher(teacher)) {
            for (JsonObject c : classes) {
                if (id(c, "teacher_id") == id(teacher, "user_id") && ids(c, "members").contains(userId)) {
                    return users.get(userId);
                }
            }
        }
        throw new Refusal(10004, "没有该学生的权限");
    }

    /** The user a request names by user_id (the caller when none): the caller, or a student of the calling teacher. */
    JsonObject shown(JsonObject caller, String userId) throws Refusal {
        return userId == null || parseLong(userId) == id(caller, "user_id") ? caller : studentOf(caller, (int) parseLong(userId));
    }

    /** A teacher sets a student's password; the student's sessions end with it. */
    public void setPassword(JsonObject teacher, int userId, String password) throws Refusal {
        JsonObject student = studentOf(teacher, userId);
        if (password == null || password.isEmpty()) {
            throw new Refusal(10003, "密码不能为空");
        }
        student.addProperty("password", password);
        tokens.values().removeIf(v -> v == userId);
    }

    // ---- progress

    /** Stores the answer records of one upload; the app sends partId as level, and the record's lesson (count) is the part's. */
    public int saveRecords(JsonObject u, JsonArray data) {
        uploads++;
        List<JsonObject> mine = records.computeIfAbsent(id(u, "user_id"), k -> new ArrayList<>());
        for (JsonElement e : data) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("upload", uploads);
            r.addProperty("count", lessonOf.getOrDefault((int) num(r, "level"), 0));
            // one of the two times is the answer's date (epoch seconds), the other the seconds studied
            long a = num(r, "duration"), b = num(r, "timestamp");
            long date = Math.max(a, b) >= 1000000000L ? Math.max(a, b) : System.currentTimeMillis() / 1000;
            r.addProperty("date", date);
            r.addProperty("seconds", Math.min(a, b) < 1000000000L ? Math.min(a, b) : 0);
            mine.add(r);
        }
        return data.size();
    }

    /** studyTime (hours), days studied, total score, today's time (hours). */
    double[] metrics(int userId) {
        long seconds = 0, today = 0, score = 0;
        Set<String> days = new HashSet<>();
        String now = day(System.currentTimeMillis() / 1000);
        for (JsonObject r : records.getOrDefault(userId, new ArrayList<>())) {
            String d = day(num(r, "date"));
            days.add(d);
            seconds += num(r, "seconds");
            today += d.equals(now) ? num(r, "seconds") : 0;
            score += r.has("finished") && r.get("finished").getAsBoolean() ? Math.round(r.get("rate").getAsDouble()) : 0;
        }
        return new double[]{Math.round(seconds / 360.0) / 10.0, days.size(), score, Math.round(today / 360.0) / 10.0};
    }

    double metric(JsonObject u, String sort) {
        double[] m = metrics(id(u, "user_id"));
        switch (sort) {
            case "studyday": return m[1];
            case "studyscore": return m[2];
            case "studyToadyTime": return m[3];
            default: return m[0];
        }
    }

    /** accuracy (0..1), completion (0..1), scores, last score, learning times, seconds of a part. */
    double[] partStats(JsonObject u, int partId) {
        double sum = 0, finishedSum = 0, last = 0, lastDate = -1, seconds = 0;
        int n = 0, finished = 0;
        Set<Long> times = new HashSet<>();
        for (JsonObject r : records.getOrDefault(id(u, "user_id"), new ArrayList<>())) {
            if (num(r, "level") != partId) {
                continue;
            }
            double rate = r.get("rate").getAsDouble();
            n++;
            sum += rate;
            seconds += num(r, "seconds");
            times.add(num(r, "upload"));
            if (r.get("finished").getAsBoolean()) {
                finished++;
                finishedSum += rate;
            }
            if (num(r, "date") >= lastDate) {
                lastDate = num(r, "date");
                last = rate;
            }
        }
        int contents = Math.max(1, id(parts.get(partId), "contents"));
        return new double[]{n == 0 ? 0 : sum / n / 100, Math.min(1.0, finished / (double) contents),
                finished == 0 ? 0 : Math.round(finishedSum / finished), last, times.size(), seconds};
    }

    /** Averages of accuracy, completion and scores over the lesson's parts; a unit test lesson's scores are its best sitting. */
    double[] lessonStats(JsonObject u, JsonObject lesson) {
        double[] s = new double[3];
        List<JsonObject> ps = list(lesson, "parts");
        for (JsonObject p : ps) {
            double[] ps1 = partStats(u, id(p));
            for (int i = 0; i < 3; i++) {
                s[i] += ps1[i] / ps.size();
            }
        }
        if ("test".equals(str(lesson, "type"))) {
            s[2] = mtScore(u, units.get(unitOf.get(id(lesson))));
        }
        return s;
    }

    double[] unitStats(JsonObject u, JsonObject unit) {
        double[] s = new double[3];
        List<JsonObject> ls = list(unit, "lessons");
        for (JsonObject l : ls) {
            double[] s1 = lessonStats(u, l);
            for (int i = 0; i < 3; i++) {
                s[i] += s1[i] / ls.size();
            }
        }
        return s;
    }

    static int stars(double scores) {
        return scores >= 90 ? 3 : scores >= 70 ? 2 : scores > 0 ? 1 : 0;
    }

    // ---- locks: a lesson marked "locked" opens for a student once a teacher unlocks it

    boolean lessonLocked(JsonObject u, JsonObject lesson) {
        return !isTeacher(u) && lesson.has("locked") && lesson.get("locked").getAsBoolean()
                && !unlocked.contains(id(u, "user_id") + ":" + id(lesson));
    }

    boolean unitLocked(JsonObject u, JsonObject unit) {
        for (JsonObject l : list(unit, "lessons")) {
            if (!lessonLocked(u, l)) {
                return false;
            }
        }
        return true;
    }

    boolean testLocked(JsonObject u, JsonObject unit) {
        for (JsonObject l : list(unit, "lessons")) {
            if ("test".equals(str(l, "type")) && lessonLocked(u, l)) {
                return true;
            }
        }
        return false;
    }

    public int unlock(JsonObject teacher, int courseId, String lessonIds, String userIds) throws Refusal {
        List<Integer> ls = csv(lessonIds), us = csv(userIds);
        if (ls.isEmpty() || us.isEmpty()) {
            throw new Refusal(10003, "请选择课程和成员");
        }
        for (int l : ls) {
            if (!lessons.containsKey(l) || courseOf.get(unitOf.get(l)) != courseId) {
                throw new Refusal(10005, "课程中没有课时" + l);
            }
        }
        for (int s : us) {
            studentOf(teacher, s);
        }
        for (int s : us) {
            for (int l : ls) {
                unlocked.add(s + ":" + l);
            }
        }
        return ls.size() * us.size();
    }

    // ---- the course tree as the list screens read it

    JsonObject courseJson(JsonObject u, JsonObject c) {
        JsonObject o = copy(c, "id", "name", "type", "description", "suitable_object", "learning_goals", "nature_course", "createdTime");
        o.addProperty("picture_url", root + "media/" + str(c, "picture"));
        o.addProperty("unitCount", list(c, "units").size());
        JsonArray us = new JsonArray();
        for (JsonObject unit : list(c, "units")) {
            JsonObject uo = unitJson(u, unit);
            uo.addProperty("unitLock", unitLocked(u, unit));
            uo.addProperty("testLock", testLocked(u, unit));
            JsonArray ls = new JsonArray();
            for (JsonObject l : list(unit, "lessons")) {
                ls.add(lessonJson(u, l));
            }
            uo.add("lessons", ls);
            us.add(uo);
        }
        o.add("units", us);
        return o;
    }

    JsonObject unitJson(JsonObject u, JsonObject unit) {
        JsonObject o = copy(unit, "id", "name", "title", "description", "level_id");
        double[] s = unitStats(u, unit);
        o.addProperty("picture_url", root + "media/" + str(unit, "picture"));
        o.addProperty("accuracy", s[0]);
        o.addProperty("completion_rate", s[1]);
        o.addProperty("scores", Math.round(s[2]));
        o.addProperty("stars", stars(s[2]));
        o.addProperty("unitLock", unitLocked(u, unit) ? 1 : 0);
        o.addProperty("testLock", testLocked(u, unit) ? 1 : 0);
        o.addProperty("mt_score", mtScore(u, unit));
        return o;
    }

    /** The unit test's best sitting. */
    int mtScore(JsonObject u, JsonObject unit) {
        int mt = 0;
        for (JsonElement e : mtHistory(u, unit)) {
            mt = Math.max(mt, e.getAsJsonObject().get("scores").getAsInt());
        }
        return mt;
    }

    JsonObject lessonJson(JsonObject u, JsonObject l) {
        JsonObject o = copy(l, "id", "name", "type", "description", "update_time");
        double[] s = lessonStats(u, l);
        int lock = lessonLocked(u, l) ? 1 : 0;
        o.addProperty("picture_url", root + "media/" + str(l, "picture"));
        o.addProperty("accuracy", s[0]);
        o.addProperty("completion_rate", s[1]);
        o.addProperty("scores", Math.round(s[2]));
        o.addProperty("stars", stars(s[2]));
        o.addProperty("lessonLock", lock);
        o.addProperty("testLock", "test".equals(str(l, "type")) ? lock : 0);
        o.addProperty("object_key", objectKey(l));
        o.addProperty("zip_url", ossEndpoint + "/" + objectKey(l));
        return o;
    }

    JsonObject partJson(JsonObject u, JsonObject p) {
        JsonObject lesson = lessons.get(lessonOf.get(id(p)));
        JsonObject o = copy(p, "id", "name", "type", "description", "tips", "tag_type", "tag_name", "sr_category");
        double[] s = partStats(u, id(p));
        int lock = lessonLocked(u, lesson) ? 1 : 0;
        o.addProperty("accuracy", s[0]);
        o.addProperty("completion_rate", s[1]);
        o.addProperty("scores", Math.round(s[2]));
        o.addProperty("partLock", lock);
        o.addProperty("testLock", "test".equals(str(lesson, "type")) ? lock : 0);
        o.addProperty("picture_url", root + "media/" + str(p, "picture"));
        o.addProperty("background_url", root + "media/" + str(p, "picture"));
        o.addProperty("zip_url", ossEndpoint + "/" + objectKey(lesson));
        return o;
    }

    JsonObject partDetail(JsonObject u, JsonObject p) {
        double[] s = partStats(u, id(p));
        JsonObject o = new JsonObject();
        o.addProperty("scores", Math.round(s[2]));
        o.addProperty("completion_rate", s[1]);
        o.addProperty("accuracy", s[0]);
        o.addProperty("last_score", Math.round(s[3]));
        o.addProperty("learning_times", (int) s[4]);
        o.addProperty("time", String.format("%02d:%02d", (long) s[5] / 60, (long) s[5] % 60));
        o.addProperty("learning_evaluation", s[4] == 0 ? "还没有学习" : s[2] >= 90 ? "非常棒!" : s[2] >= 60 ? "还不错!继续努力哦!" : "加油!加油!");
        o.addProperty("study_tips", str(p, "tips"));
        return o;
    }

    /**
     * The unit test's finished scores, one entry a day: the day's best sitting. A sitting is one upload (the app
     * posts one answer group a request), its score the sum of its records' points.
     */
    JsonArray mtHistory(JsonObject u, JsonObject unit) {
        Map<String, Long> best = new LinkedHashMap<>();
        Map<Long, Double> sittings = new LinkedHashMap<>();
        Map<Long, String> days = new HashMap<>();
        List<JsonObject> mine = new ArrayList<>(records.getOrDefault(id(u, "user_id"), new ArrayList<>()));
        mine.sort(Comparator.comparingLong(r -> num(r, "date")));
        for (JsonObject r : mine) {
            JsonObject l = lessons.get((int) num(r, "count"));
            if (l != null && "test".equals(str(l, "type")) && unitOf.get(id(l)) == id(unit) && r.get("finished").getAsBoolean()) {
                sittings.merge(num(r, "upload"), r.get("rate").getAsDouble(), Double::sum);
                days.put(num(r, "upload"), day(num(r, "date")));
            }
        }
        sittings.forEach((s, total) -> best.merge(days.get(s), Math.round(total), Math::max));
        JsonArray a = new JsonArray();
        best.forEach((d, s) -> {
            JsonObject o = new JsonObject();
            o.addProperty("date", d);
            o.addProperty("scores", String.valueOf(s));
            a.add(o);
        });
        return a;
    }

    // ---- classes and rankings

    JsonObject classJson(JsonObject c) {
        JsonObject o = copy(c, "id", "name", "nickname", "created_time", "start_date", "end_date", "block", "grade_id", "enteryear", "schoolName", "home_user_count");
        List<JsonObject> members = members(c);
        o.addProperty("username", str(users.get(id(c, "teacher_id")), "username"));
        o.addProperty("follower_count", members.size());
        o.addProperty("school_user_count", members.size() - id(c, "home_user_count"));
        o.addProperty("class_charts_url", root + "pages/class/" + id(c));
        members.sort(Comparator.comparingDouble(m -> -metric(m, "studyToadyTime")));
        JsonArray top = new JsonArray();
        int today = 0;
        for (JsonObject m : members) {
            if (day(System.currentTimeMillis() / 1000).equals(lastDay(m))) {
                today++;
                if (top.size() < 3) {
                    top.add(userJson(m));
                }
            }
        }
        o.addProperty("per_day_study_user_count", today);
        o.addProperty("livenessClass", members.isEmpty() ? 0 : today * 100 / members.size());
        o.addProperty("livenessHome", members.isEmpty() ? 0 : today * 100 / members.size());
        o.add("per_day_study_top_user", top);
        return o;
    }

    String lastDay(JsonObject u) {
        long last = 0;
        for (JsonObject r : records.getOrDefault(id(u, "user_id"), new ArrayList<>())) {
            last = Math.max(last, num(r, "date"));
        }
        return last == 0 ? "" : day(last);
    }

    List<JsonObject> members(JsonObject c) {
        List<JsonObject> a = new ArrayList<>();
        for (int id : ids(c, "members")) {
            a.add(users.get(id));
        }
        return a;
    }

    /** Members sorted by the metric, best first, with their rank; key filters name or username. */
    JsonArray ranked(List<JsonObject> people, String sort, String key) {
        people.sort(Comparator.comparingDouble(m -> -metric(m, sort)));
        JsonArray a = new JsonArray();
        for (int i = 0; i < people.size(); i++) {
            JsonObject m = people.get(i);
            if (key == null || key.isEmpty() || str(m, "name").contains(key) || str(m, "username").contains(key)) {
                JsonObject o = userJson(m);
                o.addProperty("rank", i + 1);
                a.add(o);
            }
        }
        return a;
    }

    /** Students of the user's class, grade (same school and grade) or school. */
    List<JsonObject> scope(JsonObject u, String group) {
        JsonObject mine = classOf(u);
        List<JsonObject> a = new ArrayList<>();
        for (JsonObject c : classes) {
            boolean in = mine != null && ("school".equals(group) ? str(c, "schoolName").equals(str(mine, "schoolName"))
                    : "grade".equals(group) ? str(c, "schoolName").equals(str(mine, "schoolName")) && id(c, "grade_id") == id(mine, "grade_id")
                    : c == mine);
            if (in) {
                a.addAll(members(c));
            }
        }
        return a;
    }

    // ---- speech works and grading

    public JsonObject saveSpeech(JsonObject u, Map<String, String> p, byte[] file) throws Refusal {
        JsonObject part = parts.get((int) parseLong(p.get("part_id")));
        if (part == null) {
            throw new Refusal(10005, "没有该练习");
        }
        JsonObject w = null;
        if (p.get("id") != null) {
            for (JsonObject s : speechWorks) {
                if (id(s) == parseLong(p.get("id")) && id(s, "user_id") == id(u, "user_id")) {
                    w = s;
                }
            }
            if (w == null) {
                throw new Refusal(10005, "没有该作品");
            }
        } else {
            w = new JsonObject();
            w.addProperty("id", speechWorks.size() + 1);
            w.addProperty("user_id", id(u, "user_id"));
            w.addProperty("name", str(u, "name"));
            JsonObject c = classOf(u);
            w.addProperty("gradeName", c == null ? "" : str(c, "nickname"));
            int lessonId = lessonOf.get(id(part)), unitId = unitOf.get(lessonId);
            w.addProperty("part_id", id(part));
            w.addProperty("lesson_id", lessonId);
            w.addProperty("unit_id", unitId);
            w.addProperty("course_id", courseOf.get(unitId));
            w.addProperty("unitName", str(units.get(unitId), "name"));
            w.addProperty("part_type", str(part, "type"));
            w.addProperty("comment_speech_status", 0);
            w.addProperty("comment_text_status", 0);
            w.addProperty("content", "");
            w.addProperty("fileurl", "");
            speechWorks.add(w);
        }
        if (p.get("timestamp") != null || !w.has("timestamp")) {
            long ts = p.get("timestamp") == null ? System.currentTimeMillis() / 1000 : parseLong(p.get("timestamp"));
            w.addProperty("timestamp", ts);
            w.addProperty("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ts * 1000)));
        }
        if (p.get("content") != null) {
            w.addProperty("content", p.get("content"));
        }
        if (file != null) {
            String name = "speech" + id(w) + ".wav";
            files.put(name, file);
            w.addProperty("fileurl", "files/" + name);
            w.addProperty("duration", parseLong(p.get("duration")));
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id(w));
        return o;
    }

    /** A student's own works, or a teacher's class members' works; readPapers 1 = graded, 0 = not yet. */
    JsonArray speechList(JsonObject u, int pageSize, int page, String readPapers, String timeSort) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject w : speechWorks) {
            boolean graded = id(w, "comment_speech_status") == 1 && id(w, "comment_text_status") == 1;
            boolean visible = isTeacher(u) ? isStudentOf(u, id(w, "user_id")) : id(w, "user_id") == id(u, "user_id");
            if (visible && (readPapers == null || readPapers.equals(graded ? "1" : "0"))) {
                mine.add(w);
            }
        }
        mine.sort(Comparator.comparingLong(w -> "1".equals(timeSort) ? -num(w, "timestamp") : num(w, "timestamp")));
        JsonArray a = new JsonArray();
        for (int i = pageSize * page; i < Math.min(mine.size(), pageSize * (page + 1)); i++) {
            JsonObject o = mine.get(i).deepCopy();
            // recordings are kept by their path on this server (files/ uploaded, media/ seeded)
            o.addProperty("fileurl", str(o, "fileurl").isEmpty() ? "" : root + str(o, "fileurl"));
            for (String type : new String[]{"speech", "text"}) {
                for (String cat : new String[]{"content", "performance"}) {
                    JsonObject item = criterion(type, cat, id(o, "comment_" + type + "_" + cat + "_id"));
                    JsonObject info = new JsonObject();
                    info.addProperty("score", item == null ? 0 : id(item, "score"));
                    info.addProperty("body", item == null ? "" : str(item, "body"));
                    o.add("comment_" + type + "_" + cat + "_info", info);
                }
            }
            o.addProperty("isComment", id(o, "comment_speech_status") == 1 || id(o, "comment_text_status") == 1);
            a.add(o);
        }
        return a;
    }

    boolean isStudentOf(JsonObject teacher, int userId) {
        try {
            studentOf(teacher, userId);
            return true;
        } catch (Refusal r) {
            return false;
        }
    }

    JsonObject criterion(String type, String category, int itemId) {
        for (JsonObject item : list(criteria.getAsJsonObject(type), category)) {
            if (id(item) == itemId) {
                return item;
            }
        }
        return null;
    }

    public void grade(JsonObject teacher, int workId, Map<String, String> p) throws Refusal {
        String type = p.get("type");
        if (!"speech".equals(type) && !"text".equals(type)) {
            throw new Refusal(10003, "评价类型错误");
        }
        JsonObject w = null;
        for (JsonObject s : speechWorks) {
            w = id(s) == workId ? s : w;
        }
        if (w == null || !isStudentOf(teacher, id(w, "user_id"))) {
            throw new Refusal(10005, "没有该作品");
        }
        int total = 0;
        for (String cat : new String[]{"content", "performance"}) {
            String key = "comment_" + type + "_" + cat + "_id";
            JsonObject item = criterion(type, cat, (int) parseLong(p.get(key)));
            if (item == null) {
                throw new Refusal(10003, "请选择评价");
            }
            total += id(item, "score");
            w.addProperty(key, id(item));
        }
        w.addProperty("comment_" + type + "_status", 1);
        w.addProperty("comment_" + type + "_totalScores", total);
        w.addProperty("comment_user_id", id(teacher, "user_id"));
    }

    // ---- OSS: STS tokens and the lesson packages

    public JsonObject stsToken() {
        String token = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() + 3600 * 1000L;
        stsTokens.put(token, expires);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        JsonObject o = new JsonObject();
        o.addProperty("OSS_ACCESS_ID", "STS." + token.substring(0, 8));
        o.addProperty("OSS_ACCESS_KEY", md5(token));
        o.addProperty("OSS_SecurityToken", token);
        o.addProperty("OSS_Expiration", iso.format(new Date(expires)));
        o.addProperty("OSS_ENDPOINT", ossEndpoint);
        o.addProperty("OSS_TEST_BUCKET", bucket);
        return o;
    }

    public boolean stsValid(String token) {
        Long expires = token == null ? null : stsTokens.get(token);
        return expires != null && expires > System.currentTimeMillis();
    }

    static String objectKey(JsonObject lesson) {
        return "lessons/" + str(lesson, "package") + ".zip";
    }

    /**
     * The package of the object key, zipped from stubs/seed/lessons/<package>/; the app URL-decodes
     * json<partId>.txt, so those are URL-encoded here. Null when no lesson has that key.
     */
    public byte[] object(String key) throws IOException {
        for (JsonObject l : lessons.values()) {
            if (objectKey(l).equals(key)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    File[] entries = new File(seedDir, "lessons/" + str(l, "package")).listFiles();
                    for (File f : entries == null ? new File[0] : entries) {
                        byte[] b = Files.readAllBytes(f.toPath());
                        if (f.getName().matches("json\\d+\\.txt")) {
                            b = URLEncoder.encode(new String(b, StandardCharsets.UTF_8), "UTF-8").getBytes(StandardCharsets.UTF_8);
                        }
                        zip.putNextEntry(new ZipEntry(f.getName()));
                        zip.write(b);
                        zip.closeEntry();
                    }
                }
                return bytes.toByteArray();
            }
        }
        return null;
    }

    // ---- helpers

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> a = new ArrayList<>();
        if (o != null && o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                a.add(e.getAsJsonObject());
            }
        }
        return a;
    }

    static List<Integer> ids(JsonObject o, String key) {
        List<Integer> a = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(key)) {
            a.add(e.getAsInt());
        }
        return a;
    }

    static List<Integer> csv(String s) throws Refusal {
        List<Integer> a = new ArrayList<>();
        for (String t : s == null ? new String[0] : s.split(",")) {
            if (!t.trim().isEmpty()) {
                a.add((int) parseLong(t.trim()));
            }
        }
        return a;
    }

    static long parseLong(String s) throws Refusal {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new Refusal(10003, "参数错误: " + s);
        }
    }

    static int id(JsonObject o) {
        return id(o, "id");
    }

    static int id(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    static long num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsLong() : 0;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) {
                o.add(k, from.get(k));
            }
        }
        return o;
    }

    static String day(long epochSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(epochSeconds * 1000));
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes())) {
                b.append(String.format("%02x", x & 0xFF));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

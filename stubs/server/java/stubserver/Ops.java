/*
 * Stands in for the service's backend logic: every op_type (plus the native "conf" exchange, the version check and the
 * map provider's place search), computed from seed.json and from what earlier requests stored (in memory; uploads
 * unzipped under <data>/uploads). Replies use the service's envelope (result, msg, optype, taskid and data).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class Ops {
    interface Op {
        void run(Q q, JsonObject r) throws Exception;
    }

    static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, Op> OPS = new HashMap<>();
    /** ops that need a session (yhbh + logontoken of the last login) */
    private static final Set<String> LOGIN = new HashSet<>(Arrays.asList(("1112 1113 1114 1115 1116 1117 1121 1125 "
            + "1126 1130 1135 1147 1160 1161 1162 1164 1165 1166 1167 1168 1169 1170 1171 1172 2010 2019").split(" ")));
    /** fields that rec() leaves out of stored rows: the common ones and one-time codes */
    private static final Set<String> COMMON = new HashSet<>(Arrays.asList(("ctype cver device_name devicetoken appsign "
            + "logontoken yhbh longitude latitude op_type task_id file_length yzm facekey fwqjym delekey")
            .split(" ")));
    private static final SecureRandom RND = new SecureRandom();
    private static final long CODE_TTL = 10 * 60 * 1000L;
    private static JsonObject db;
    /** SMS codes: phone|target op -> {code, expiry}; tokens (fwqjym, facekey, ...): token -> purpose */
    private static final Map<String, String[]> sms = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static int seq;

    static synchronized void reset() throws Exception {
        db = JsonParser.parseReader(new InputStreamReader(Ops.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        sms.clear();
        tokens.clear();
        seq = 1000;
    }

    // ------------------------------------------------------------------ request, reply, data helpers

    static final class Q {
        final JsonObject j;
        final byte[] file;

        Q(JsonObject j, byte[] file) {
            this.j = j;
            this.file = file;
        }

        String s(String k) {
            return v(j, k);
        }

        int i(String k) {
            try {
                return (int) Double.parseDouble(s(k));
            } catch (Exception e) {
                return 0;
            }
        }

        void need(String... keys) throws Fail {
            for (String k : keys) if (s(k).isEmpty()) throw new Fail(-2, "参数不完整");
        }

        /** the session user; -174 without a session, -175 when another login replaced it */
        JsonObject user() throws Fail {
            JsonObject u = one("users", "yhbh", s("yhbh"));
            if (u == null || s("logontoken").isEmpty() || v(u, "logontoken").isEmpty()) throw new Fail(-174, "");
            if (!v(u, "logontoken").equals(s("logontoken"))) throw new Fail(-175, "");
            return u;
        }

        JsonObject optUser() {
            try {
                return user();
            } catch (Fail f) {
                return null;
            }
        }
    }

    static String v(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject seed(String name) {
        return db.getAsJsonObject(name);
    }

    static int seedInt(String name) {
        return db.get(name).getAsInt();
    }

    static String purpose(String token) {
        return String.valueOf(tokens.get(token));
    }

    static JsonArray T(String t) {
        if (!db.has(t)) db.add(t, new JsonArray());
        return db.getAsJsonArray(t);
    }

    static List<JsonObject> list(String t, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : T(t)) if (p.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        return l;
    }

    /** rows whose fields equal the request's non-empty fields; "req:row" maps names; fdjh matches the tail */
    static List<JsonObject> rows(String t, Q q, String... keys) {
        return list(t, o -> Arrays.stream(keys).allMatch(k -> {
            String[] p = k.split(":");
            String want = q.s(p[0]), have = v(o, p.length > 1 ? p[1] : p[0]);
            return want.isEmpty() || (p[0].equals("fdjh") ? have.toUpperCase().endsWith(want.toUpperCase())
                    : have.equalsIgnoreCase(want));
        }));
    }

    static JsonObject first(String t, Q q, String... keys) {
        List<JsonObject> l = rows(t, q, keys);
        return l.isEmpty() ? null : l.get(0);
    }

    static JsonObject one(String t, String k, String val) {
        List<JsonObject> l = list(t, o -> !val.isEmpty() && v(o, k).equalsIgnoreCase(val));
        return l.isEmpty() ? null : l.get(0);
    }

    static JsonObject must(JsonObject o, int code, String msg) throws Fail {
        if (o == null) throw new Fail(code, msg);
        return o;
    }

    static JsonObject vehicle(Q q) throws Fail {
        q.need("hphm", "hpzl");
        return must(first("vehicles", q, "hphm", "hpzl", "fdjh"), -5, "无此车辆或发动机号不匹配");
    }

    static JsonObject licence(Q q) throws Fail {
        q.need("jszh");
        return must(first("licences", q, "jszh", "dabh", "xm"), -9, "无此驾驶证");
    }

    static JsonObject copy(JsonObject o, String... keys) {
        if (keys.length == 0) return o.deepCopy();
        JsonObject c = new JsonObject();
        for (String k : keys) c.addProperty(k, v(o, k));
        return c;
    }

    /** a new row of the request's own (non-common) fields */
    static JsonObject rec(Q q) {
        JsonObject c = new JsonObject();
        q.j.entrySet().stream().filter(e -> !COMMON.contains(e.getKey())).forEach(e -> c.add(e.getKey(), e.getValue()));
        c.addProperty("yhbh", q.s("yhbh"));
        return c;
    }

    static JsonObject add(String t, JsonObject row) {
        if (v(row, "id").isEmpty()) row.addProperty("id", "" + next());
        row.addProperty("insert_time", now());
        T(t).add(row);
        return row;
    }

    static int next() {
        return ++seq;
    }

    static void remove(String t, Predicate<JsonObject> p) {
        T(t).asList().removeIf(e -> p.test(e.getAsJsonObject()));
    }

    static void data(JsonObject r, List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(o -> a.add(o));
        r.add("data", a);
    }

    static void data(JsonObject r, JsonObject o) {
        data(r, o == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(o)));
    }

    /** page by start/pageSize or page/rows (1-based); copies get rowno */
    static List<JsonObject> page(List<JsonObject> l, Q q) {
        int p = Math.max(1, q.i(q.j.has("page") ? "page" : "start"));
        int n = q.i(q.j.has("rows") ? "rows" : "pageSize");
        if (n <= 0) n = 10;
        List<JsonObject> out = new ArrayList<>();
        for (int i = (p - 1) * n; i < Math.min(l.size(), p * n); i++) {
            JsonObject o = l.get(i).deepCopy();
            o.addProperty("rowno", i + 1);
            out.add(o);
        }
        return out;
    }

    /** next page after cursor (value of key of the last row, "0"/"" = first page), newest first */
    static List<JsonObject> after(List<JsonObject> l, String key, String cursor, JsonObject r, boolean intFinish) {
        List<JsonObject> s = l.stream().sorted(Comparator.comparing((JsonObject o) -> v(o, key)).reversed())
                .filter(o -> cursor.isEmpty() || cursor.equals("0") || v(o, key).compareTo(cursor) < 0)
                .collect(Collectors.toList());
        boolean last = s.size() <= 10;
        if (intFinish) r.addProperty("finish", last ? 1 : 0);
        else r.addProperty("finish", last ? "1" : "0");
        return s.subList(0, Math.min(10, s.size()));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String day(int plus) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + plus * 86400000L));
    }

    static String token() {
        return Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong());
    }

    static String issue(String purpose) {
        String t = token();
        tokens.put(t, purpose);
        return t;
    }

    static void valid(String token, String purpose, String msg) throws Fail {
        if (!purpose.equals(tokens.get(token))) throw new Fail(-1, msg);
    }

    static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /** the SMS gateway stand-in: a random code per phone and target op, written to the log */
    static void sendCode(String phone, String target) {
        String code = String.format("%06d", RND.nextInt(1000000));
        sms.put(phone + "|" + target, new String[]{code, "" + (System.currentTimeMillis() + CODE_TTL)});
        StubServer.log("[SMS] to " + phone + " for op " + target + ": code " + code);
    }

    static synchronized String smsCode(String phone, String target) {
        String[] c = sms.get(phone + "|" + target);
        return c == null ? null : c[0];
    }

    static void checkCode(String phone, String target, String yzm) throws Fail {
        String[] c = sms.get(phone + "|" + target);
        if (c == null || yzm.isEmpty() || !c[0].equals(yzm) || Long.parseLong(c[1]) < System.currentTimeMillis())
            throw new Fail(-50, "验证码错误");
    }

    /** the phone a 1057/1098 request means: given, or of the ID, licence, vehicle or session user */
    static String phoneFor(Q q) {
        if (!q.s("phone").isEmpty()) return q.s("phone");
        JsonObject o = one("users", "sfzmhm", q.s("sfzmhm"));
        if (o == null) o = one("licences", "jszh", q.s("jszh"));
        if (o == null && !q.s("hphm").isEmpty()) o = first("vehicles", q, "hphm", "hpzl");
        if (o == null) o = q.optUser();
        return v(o, "sjhm");
    }

    /** unzips the uploaded zip under uploads/<op>/<id>/; returns the files' URLs */
    static List<String> upload(Q q, String id) throws Exception {
        List<String> urls = new ArrayList<>();
        if (q.file == null) return urls;
        String rel = "uploads/" + q.s("op_type") + "/" + id + "/";
        File dir = new File(StubServer.dataDir, rel);
        dir.mkdirs();
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(q.file))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                String name = new File(e.getName()).getName();
                Files.write(new File(dir, name).toPath(), StubServer.read(z));
                urls.add("/files/" + rel + name);
            }
        }
        return urls;
    }

    static JsonArray arr(List<String> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    // ------------------------------------------------------------------ dispatch

    /** the message of a success whose op sets none: by the op's kind, a query's unless listed */
    private static final String[] SAID = {"登录成功 1109 1130 1150", "预约成功 1027 1058 1101", "取消成功 1035 1124",
            "解绑成功 1020 1050 1149", "操作成功 1052 1096 1126 1161 1166", "上传成功 2001 2008 2009 2010 2016",
            "提交成功 1007 1038 1041 1060 1066 1073 1087 1090 1092 2004 2006 2007 2012 2013 2014 2015 2021"};

    static String said(String op) {
        for (String s : SAID) if ((s + " ").contains(" " + op + " ")) return s.substring(0, s.indexOf(' '));
        return "查询成功";
    }

    static synchronized String dispatch(String json, byte[] file, String base) {
        JsonObject r = new JsonObject();
        Q q;
        try {
            q = new Q(JsonParser.parseString(json).getAsJsonObject(), file);
        } catch (Exception e) {
            return "{\"result\":-999,\"msg\":\"参数错误\"}";
        }
        String op = q.s("op_type");
        r.addProperty("result", 0);
        r.addProperty("msg", "");
        r.addProperty("optype", op);
        r.addProperty("taskid", q.s("task_id"));
        try {
            Op h = OPS.get(op);
            if (h == null) throw new Fail(-1, "未知操作");
            if (LOGIN.contains(op)) q.user();
            h.run(q, r);
            if (v(r, "msg").isEmpty()) r.addProperty("msg", said(op));
        } catch (Fail f) {
            r.addProperty("result", f.code);
            r.addProperty("msg", f.getMessage());
            r.remove("data");
        } catch (Exception e) {
            r.addProperty("result", -11);
            r.addProperty("msg", "系统错误");
            StubServer.log("op " + op + " failed: " + e);
        }
        StubServer.log("op " + op + " task " + q.s("task_id") + " -> " + r.get("result"));
        return GSON.toJson(r).replace("\"/files/", "\"" + base + "/files/");
    }

    /** place search (/poi): the seed places whose name or address holds the keywords, in the city if one is given */
    static synchronized String places(String json) {
        Q q = new Q(JsonParser.parseString(json).getAsJsonObject(), null);
        return GSON.toJson(list("places", p -> (v(p, "title") + v(p, "snippet")).contains(q.s("keywords"))
                && (q.s("city").isEmpty() || v(p, "city").equals(q.s("city")))));
    }

    /** version check (AppVerConfig.aspx): the offered version is the seed's when a package is served */
    static synchronized String version(JsonObject req, String base) {
        Q q = new Q(req, null);
        JsonObject app = seed("app"), r = new JsonObject();
        boolean pkg = new File(StubServer.dataDir, "files/updateApk/lorlario.apk").isFile();
        if (!v(app, "xmlx").equals(q.s("xmlx"))) {
            r.addProperty("result", -2);
            r.addProperty("error", "未知的应用");
        } else if (num(q.s("cver")) < num(v(app, "minVersion"))) {
            r.addProperty("result", -2);
            r.addProperty("error", "客户端版本过低，已停止使用，请下载新版本");
        } else {
            r.addProperty("result", 0);
            r.addProperty("version", pkg ? v(app, "version") : q.s("cver").isEmpty() ? "0" : q.s("cver"));
            r.addProperty("path", base + "/files/updateApk/lorlario.apk");
        }
        StubServer.log("version check " + q.s("cver") + " -> " + r);
        return GSON.toJson(r);
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    static void on(String ops, Op op) {
        for (String o : ops.split(",")) OPS.put(o, op);
    }

    static {
        HomeOps.register();
        AccountOps.register();
        ServiceOps.register();
    }
}

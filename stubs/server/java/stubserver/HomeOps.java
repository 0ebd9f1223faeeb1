/*
 * Stands in for the backend's start-up and home-screen ops and the native "conf" exchange: server roots, adverts,
 * banners and notices, feature switches, liveness licence, position reports, articles, notifications, insurers, parking
 * and third-party H5 tokens.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubserver.Ops.*;

final class HomeOps {
    static void register() {
        // the native init exchange: server roots, which libjni_curl stores for HttpManager
        on("conf", (q, r) -> {
            for (Map.Entry<String, JsonElement> e : seed("conf").entrySet()) r.add(e.getKey(), e.getValue());
        });
        // start-screen adverts: the active ones
        on("1163", (q, r) -> {
            String now = now();
            data(r, list("adverts", a -> v(a, "status").equals("1") && v(a, "kssj").compareTo(now) <= 0
                    && v(a, "jssj").compareTo(now) >= 0));
        });
        on("1070", (q, r) -> {
            JsonObject d = new JsonObject();
            JsonArray banners = new JsonArray();
            list("banners", b -> true).stream().sorted(Comparator.comparing(b -> num(v(b, "sort")))).forEach(banners::add);
            d.add("bannerlist", banners);
            d.add("noticelist", T("notices"));
            data(r, d);
        });
        on("1091", (q, r) -> r.add("data", T("features")));
        // the server holds no licence for the liveness SDK
        on("1154", (q, r) -> {
            r.addProperty("msg", "暂无可用的活体检测授权文件");
            r.add("data", new JsonArray());
        });
        on("1096", (q, r) -> add("positions", rec(q)));
        on("1120", (q, r) -> {
            data(r, page(list("articles", a -> true), q));
            r.addProperty("msg", "获取推荐成功");
        });
        // notifications of the session user, newest first, 10 after the fyid cursor
        on("1160", (q, r) -> {
            String yhbh = v(q.user(), "yhbh");
            int cursor = q.s("fyid").isEmpty() ? Integer.MAX_VALUE : q.i("fyid");
            data(r, list("notifications", n -> v(n, "yhbh").equals(yhbh) && num(v(n, "id")) < cursor).stream()
                    .sorted(Comparator.comparing(n -> -num(v(n, "id")))).limit(10).collect(Collectors.toList()));
        });
        on("1161", (q, r) -> must(one("notifications", "id", q.s("id")), -1, "无此消息").addProperty("state", "1"));
        on("1162", (q, r) -> {
            list("notifications", n -> v(n, "yhbh").equals(q.s("yhbh"))).forEach(n -> n.addProperty("state", "1"));
            r.addProperty("msg", "设置成功");
        });
        on("1157", (q, r) -> {
            r.add("data", T("insurers"));
            r.addProperty("msg", "获取保险公司信息成功");
        });
        on("1159", (q, r) -> {
            r.add("data", T("parking"));
            r.addProperty("msg", "获取智能泊车信息成功");
        });
        on("1158", (q, r) -> {
            data(r, must(first("policies", q, "hphm", "hpzl"), -14, "未查询到该车辆的保单"));
            r.addProperty("msg", "查询成功");
        });
        on("1156", (q, r) -> {
            q.need("appid");
            List<JsonObject> l = list("parking", p -> v(p, "appid").equals(q.s("appid")));
            l.addAll(list("insurers", p -> v(p, "appid").equals(q.s("appid"))));
            if (l.isEmpty()) throw new Fail(-1, "未知的应用");
            r.addProperty("access_token", issue("h5:" + q.s("appid")));
        });
    }
}

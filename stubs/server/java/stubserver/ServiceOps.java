/*
 * Stands in for the backend's service ops: licence and vehicle queries, violations and self-punishment, payments,
 * inspection/window/exam bookings, study, plate choice, scans, move-car, stickers, reports and petitions, mortgages,
 * online business, face checks, quick accidents.
 * Submit/poll pairs check the request on submit and answer the poll with the final data at once.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import static stubserver.Ops.*;

/**
 * Registers one handler per op_type code, or per comma-separated group of codes, through on().
 * Each handler reads request fields from q and writes its answer into r. The handlers share named
 * tables: they look rows up with one, first, rows and list, create them with rec and add, and
 * change them in place. A later call therefore sees what an earlier one wrote, as when 1007 sets a
 * violation's clbj and 1071 clears it. Some operations need a token from an earlier call: issue
 * and sendCode hand one out, and the later step checks it with valid or checkCode.
 */
final class ServiceOps {
    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8)))
            b.append(String.format("%02x", x));
        return b.toString();
    }

    static void register() {
        // ---- licence and vehicle information, phone changes
        on("1003,1014,1064,1075,1076,1077", (q, r) -> licence(q));
        on("1004", (q, r) -> {
            JsonObject l = licence(q);
            data(r, copy(l, "ljjf", "syrq", "yxqz", "ztmc"));
            r.addProperty("ljjf", v(l, "ljjf"));
        });
        on("1015", (q, r) -> data(r, copy(licence(q), "sjhm")));
        on("1078", (q, r) -> {
            JsonObject l = licence(q), d = new JsonObject();
            // the issuing city by the licence's plate-style office code (贵A 贵阳 … 贵J 黔南)
            String[] cities = {"贵阳", "六盘水", "遵义", "铜仁", "黔西南", "毕节", "安顺", "黔东南", "黔南"};
            int c = "ABCDEFGHJ".indexOf(v(l, "fzjg").substring(v(l, "fzjg").length() - 1));
            d.addProperty("fzjg", c < 0 ? v(l, "fzjgmc") : cities[c]);
            data(r, d);
        });
        on("1128", (q, r) -> r.addProperty("dtjf", v(licence(q), "dtjf")));
        on("1001,1010,1012", (q, r) -> {
            q.need("fdjh");
            vehicle(q);
            r.addProperty("msg", "查询成功");
            // a violation query binds the vehicle to the querying device (listed by 1049, released by 1050)
            if (q.s("op_type").equals("1001") && list("deviceBindings", d -> v(d, "device_token")
                    .equals(q.s("devicetoken")) && AccountOps.same(d, q)).isEmpty()) {
                JsonObject d = copy(q.j, "hphm", "hpzl");
                d.addProperty("device_token", q.s("devicetoken"));
                d.addProperty("jb", 1);
                d.addProperty("jb_time", now());
                T("deviceBindings").add(d);
            }
        });
        on("1011", (q, r) -> data(r, copy(vehicle(q), "hphm", "hpzl", "fdjh", "syxz", "yxqz", "zt", "zt1", "sfzmhm", "sjhm")));
        // phone change of a vehicle (mode 1) or licence (mode 0): checked and applied on submit
        on("1066", (q, r) -> {
            q.need("sjhm");
            JsonObject o;
            if (q.i("mode") == 1) {
                o = vehicle(q);
                if (!v(o, "sfzmhm").equalsIgnoreCase(q.s("sfzmhm"))) throw new Fail(-5, "身份证号码与机动车所有人不符");
            } else {
                q.need("dabh", "xm");
                o = licence(q);
            }
            o.addProperty("sjhm", q.s("sjhm"));
            add("phoneChanges", rec(q));
        });
        on("1067", (q, r) -> {
            if (rows("phoneChanges", q, "hphm", "hpzl", "jszh", "sjhm").isEmpty()) throw new Fail(-1, "没有修改记录");
            r.addProperty("msg", "手机号码修改成功");
        });
        on("2016", (q, r) -> {
            JsonObject l = licence(q);
            List<String> urls = upload(q, v(l, "jszh"));
            String[][] keys = {{"zb", "zbbase64"}, {"fb", "fbbase64"}, {"tm", "tmbase64"}};
            for (String[] k : keys)
                for (String u : urls) if (!q.s(k[0]).isEmpty() && u.endsWith("/" + q.s(k[0]))) l.addProperty(k[1], u);
            l.addProperty("lasttime", now());
        });
        on("1152", (q, r) -> {
            JsonObject l = licence(q), d = new JsonObject();
            d.addProperty("imgbase64", Base64.getEncoder().encodeToString(StubServer.image("photo_" + v(l, "jszh"))));
            d.addProperty("lasttime", v(l, "lasttime"));
            data(r, d);
        });

        // ---- violations and self-punishment
        on("1002", (q, r) -> data(r, after(rows("violations", q, "hphm", "hpzl"), "wfsj", q.s("wfsj"), r, false)));
        on("1013,1065", (q, r) -> {
            List<JsonObject> l = q.s("op_type").equals("1013") ? rows("violations", q, "hphm", "hpzl")
                    : rows("violations", q, "jszh");
            l.removeIf(o -> v(o, "jdsbh").isEmpty());
            data(r, after(l, "wfsj", q.s("wfsj"), r, false));
        });
        on("1018", (q, r) -> {
            violation(q);
            r.addProperty("msg", "正在获取违法图片");
        });
        on("1019", (q, r) -> {
            JsonObject d = new JsonObject();
            String xh = v(violation(q), "xh");
            for (int i = 1; i <= 3; i++) {
                d.addProperty("zp" + i, "/files/img/wf_" + xh + "_" + i + ".jpg");
                d.addProperty("pic" + i, "/files/img/wf_" + xh + "_" + i + ".jpg");
            }
            data(r, d);
            r.addProperty("msg", "图片获取成功");
        });
        on("1153", (q, r) -> {
            r.addProperty("forceFace", (int) num(v(licence(q), "forceFace")));
            r.addProperty("msg", "驾驶证校验通过");
        });
        on("1007", (q, r) -> {
            JsonObject w = violation(q), l = licence(q);
            if (!v(w, "clbj").equals("0")) throw new Fail(-17, "此条违法已经处理");
            if (num(v(w, "fkje")) > 200) throw new Fail(-236, "罚款金额超过200元，不能自助处理");
            if (!q.s("facekey").isEmpty()) valid(q.s("facekey"), "face:1007", "人脸识别已失效，请重新识别");
            else checkCode(v(l, "sjhm"), "1007", q.s("yzm"));
            w.addProperty("clbj", "1");
            w.addProperty("jszh", v(l, "jszh"));
            w.addProperty("dsr", v(l, "xm"));
            w.addProperty("jdsbh", String.format("52%014d", System.currentTimeMillis() % 100000000000000L));
            w.addProperty("jjdh", "示例交警大队");
            w.addProperty("clsj", now());
            w.addProperty("cfmodel", q.s("mode").equals("8") ? "8" : "1");
            w.addProperty("yhbh", q.s("yhbh"));
            l.addProperty("ljjf", "" + (int) (num(v(l, "ljjf")) + (q.s("mode").equals("8") ? 0 : num(v(w, "wfjfs")))));
        });
        on("1046", (q, r) -> {
            JsonObject w = violation(q);
            if (v(w, "jdsbh").isEmpty()) throw new Fail(-1, "该违法尚未处理");
            data(r, copy(w, "jdsbh", "jjdh"));
            r.addProperty("msg", "处理成功，决定书编号" + v(w, "jdsbh"));
        });
        on("1071", (q, r) -> {
            JsonObject w = violation(q);
            if (v(w, "jkbj").equals("1")) throw new Fail(-1, "已缴款，不能重新处理");
            if (v(w, "jdsbh").isEmpty()) throw new Fail(-1, "该违法尚未处理，无需重置");
            JsonObject l = one("licences", "jszh", v(w, "jszh"));
            if (l != null && !v(w, "cfmodel").equals("8"))
                l.addProperty("ljjf", "" + (int) Math.max(0, num(v(l, "ljjf")) - num(v(w, "wfjfs"))));
            for (String k : new String[]{"jdsbh", "jjdh", "clsj", "dsr"}) w.addProperty(k, "");
            w.addProperty("clbj", "0");
            r.addProperty("msg", "已重置，可以重新处理");
        });
        on("1121", (q, r) -> {
            String id = v(q.user(), "sfzmhm");
            data(r, page(list("violations", w -> v(w, "yhbh").equals(q.s("yhbh"))
                || !v(w, "jdsbh").isEmpty() && v(w, "jszh").equals(id)).stream().map(w -> {
            JsonObject o = copy(w);
            o.addProperty("status", v(w, "clbj"));
            o.addProperty("cljg", v(w, "jjdh"));
            o.addProperty("tjsj", v(w, "clsj"));
            o.addProperty("cdjf", v(w, "wfjfs"));
            return o;
        }).collect(Collectors.toList()), q));
        });

        // ---- payments
        on("4003", (q, r) -> data(r, rows("violations", q, "jdsbh").stream().filter(w -> !q.s("jdsbh").isEmpty())
                .map(ServiceOps::order).collect(Collectors.toList())));
        on("4004,4006", (q, r) -> {
            JsonObject w = must(one("violations", "xh", q.s("order_id")), -38, "无此交易");
            if (q.s("op_type").equals("4006")) w.addProperty("closed", "1");
            data(r, order(w));
            r.addProperty("msg", q.s("op_type").equals("4006") ? "订单已关闭" : "订单状态已刷新");
        });
        on("4005", (q, r) -> {
            JsonObject w = must(one("violations", "jdsbh", q.s("jdsbh")), -38, "无此交易");
            r.addProperty("dzjg", "决定书" + v(w, "jdsbh") + "|" + (v(w, "jkbj").equals("1") ? "已缴款，对账一致" : "未缴款"));
            r.addProperty("url", "/files/web/contact.html");
            r.addProperty("msg", "对账完成");
        });
        on("4007", (q, r) -> {
            String[] keys = q.i("mode") == 0 ? new String[]{"hphm", "hpzl"} : q.i("mode") == 1 ? new String[]{"jszh"}
                    : new String[]{"jdsbh"};
            for (String k : keys) q.need(k);
            List<JsonObject> l = rows("violations", q, keys);
            l.removeIf(w -> !v(w, "jkbj").equals("1"));
            r.addProperty("msg", l.isEmpty() ? "没有已交款记录" : "查询成功");
            data(r, after(l, "wfsj", q.s("wfsj"), r, false).stream().map(w -> {
                JsonObject o = copy(w, "hphm", "hpzl", "jdsbh", "wfsj", "wfdz", "wfxw", "clsj", "jkrq", "fkje", "znj");
                o.addProperty("jbr1", v(w, "dsr"));
                o.addProperty("skjg", "示例代收银行");
                o.addProperty("jyddh", "JY" + v(w, "xh"));
                o.addProperty("rn", "1");
                o.addProperty("pzurl", "https://api.ticketquery.example/PayTicket.aspx?type=3&qryStr=" + v(w, "jdsbh"));
                return o;
            }).collect(Collectors.toList()));
        });
        on("0", (q, r) -> {
            JsonObject w = must(one("violations", "jdsbh", q.s("jdsbh")), -38, "无此决定书");
            boolean paid = v(w, "jkbj").equals("1");
            r.addProperty("tjjg", "对账申请已提交");
            r.addProperty("cxjg", paid ? "已缴款" : "未缴款");
            r.addProperty("cljg", paid ? "已处理" : "未处理");
            r.addProperty("dzjg", paid ? "对账一致" : "未查询到缴款记录");
            r.addProperty("msg", "对账完成");
        });
        on("1176", (q, r) -> {
            q.need("qryStr");
            r.addProperty("imgUrl", "/files/img/invoice_" + q.s("type") + "_" + q.s("qryStr") + ".png");
        });

        // ---- inspection and penalty-window appointments
        on("1131", (q, r) -> {
            data(r, page(rows("inspectionStations", q, "ssdq"), q));
            r.addProperty("msg", "查询成功");
        });
        on("1026", (q, r) -> {
            q.need("rq", "jg");
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement t : T("inspectionTimes")) {
                JsonObject o = new JsonObject();
                o.addProperty("time", t.getAsString());
                o.addProperty("sj", t.getAsString());
                o.addProperty("remaining", "" + free(q.s("jg"), q.s("rq"), t.getAsString()));
                l.add(o);
            }
            data(r, l);
        });
        on("1027", (q, r) -> {
            q.need("fdjh", "rq", "sj", "jg");
            vehicle(q);
            if (!rows("inspections", q, "hphm", "hpzl").isEmpty()) throw new Fail(-24, "该车辆已有预约");
            if (free(q.s("jg"), q.s("rq"), q.s("sj")) <= 0) throw new Fail(-23, "该时段已约满");
            JsonObject b = rec(q);
            b.addProperty("yyrq", q.s("rq"));
            b.addProperty("yysj", q.s("sj"));
            add("inspections", b);
        });
        on("1028", (q, r) -> data(r, must(first("inspections", q, "hphm", "hpzl"), -1, "没有预约记录")));
        on("1034", (q, r) -> {
            must(first("inspections", q, "hphm", "hpzl"), -1, "没有预约记录");
            remove("inspections", b -> AccountOps.same(b, q));
            r.addProperty("msg", "该次预约取消成功");
        });
        on("1097", (q, r) -> {
            q.need("dabh", "xm");
            JsonObject l = licence(q);
            sendCode(v(l, "sjhm"), "1098");
            r.addProperty("fwqjym", issue("window:" + v(l, "jszh")));
            r.addProperty("msg", "验证码已发送至手机" + mask(v(l, "sjhm")));
        });
        on("1099", (q, r) -> {
            List<JsonObject> l = page(list("brigades", b -> true), q);
            if (l.isEmpty()) throw new Fail(-138, "没有更多数据");
            data(r, l);
            r.addProperty("msg", "查询成功");
        });
        on("1100", (q, r) -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject w : rows("windows", q, "glbm"))
                for (int d = 1; d <= 3; d++) {
                    JsonObject o = copy(w);
                    o.addProperty("yyrq", day(d));
                    o.addProperty("syrs", w.get("yyrs").getAsInt() - booked(v(w, "ckid"), day(d)));
                    l.add(o);
                }
            data(r, page(l, q));
            r.addProperty("msg", "查询成功");
        });
        on("1101", (q, r) -> {
            valid(q.s("fwqjym"), "window:" + q.s("jszh"), "请先通过资格验证");
            JsonObject w = must(one("windows", "ckid", q.s("ckid")), -1, "无此窗口");
            if (w.get("yyrs").getAsInt() - booked(v(w, "ckid"), q.s("yyrq")) <= 0) throw new Fail(-1, "该时段已约满");
            JsonObject a = rec(q);
            a.addProperty("yyid", "YY" + next());
            a.addProperty("ckmc", v(w, "ckmc"));
            a.addProperty("xxdz", v(w, "xxdz"));
            a.addProperty("gzsj", v(w, "gzsj"));
            a.addProperty("status", 0);
            a.addProperty("jbr", "");
            a.addProperty("bz", "");
            a.addProperty("gxsj", now());
            a.addProperty("dqxh", "" + (booked(v(w, "ckid"), q.s("yyrq")) + 1));
            add("appointments", a);
            r.addProperty("status", 0);
            r.addProperty("yyid", v(a, "yyid"));
            r.addProperty("dqxh", v(a, "dqxh"));
        });
        on("1102", (q, r) -> {
            List<JsonObject> l = page(rows("appointments", q, "jszh", "dabh", "xm", "yylx"), q);
            if (l.isEmpty()) throw new Fail(-1, "没有预约记录");
            data(r, l);
            r.addProperty("msg", "查询成功");
        });
        on("1103", (q, r) -> {
            must(one("appointments", "yyid", q.s("yyid")), -1, "无此预约").addProperty("status", 2);
            r.addProperty("msg", "取消预约成功");
        });

        // ---- exams, study, practice
        on("1029,1059", (q, r) -> {
            boolean plan = q.s("op_type").equals("1059");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject e : plan ? rows("examVenues", q, "ssdq", "kskm:km") : rows("examVenues", q, "ksdd", "km"))
                for (int d = 1; d <= 7; d++) {
                    String date = day(d);
                    if (plan && !q.s("rq").isEmpty() && !date.replace("-", "").startsWith(q.s("rq"))) continue;
                    JsonObject o = copy(e, "kcmc", "kcdz", "ssdq", "ksjh");
                    o.addProperty("rq", date);
                    o.addProperty("kskm", v(e, "km"));
                    int left = e.get("rs").getAsInt() - list("examBookings", b -> v(b, "kc").equals(v(e, "kcmc"))
                            && v(b, "yyrq").equals(date)).size();
                    o.addProperty(plan ? "kyyl" : "yl", "" + left);
                    l.add(o);
                }
            data(r, l);
        });
        on("1041", (q, r) -> {
            q.need("xm", "jszh", "sjhm");
            remove("applicants", a -> v(a, "jszh").equalsIgnoreCase(q.s("jszh")));
            JsonObject a = rec(q);
            a.addProperty("shzt", "0");
            a.addProperty("bz1", "待上传照片");
            add("applicants", a);
        });
        on("1042,1043", (q, r) -> {
            JsonObject a = must(one("applicants", "jszh", q.s("jszh")), -1, "没有报名信息");
            if (q.s("op_type").equals("1043")) data(r, copy(a, "shzt", "bz1"));
        });
        on("2004", (q, r) -> {
            JsonObject a = must(one("applicants", "jszh", q.s("jszh")), -1, "没有报名信息");
            if (upload(q, v(a, "id")).isEmpty()) throw new Fail(-8, "没有上传文件");
            a.addProperty("shzt", "1");
            a.addProperty("bz1", "审核通过");
        });
        on("1058", (q, r) -> {
            q.need("jszh", "km", "rq", "kc");
            checkCode(q.s("sjhm"), "1058", q.s("yzm"));
            if (!rows("examBookings", q, "jszh", "km").isEmpty()) throw new Fail(-1, "该科目已有预约");
            JsonObject b = rec(q);
            b.addProperty("kskm", q.s("km"));
            b.addProperty("yykc", q.s("kc"));
            b.addProperty("yyrq", q.s("rq"));
            b.addProperty("yysj", q.s("sj"));
            b.addProperty("shzt", "0");
            b.addProperty("shjg", "待审核");
            add("examBookings", b);
        });
        on("1031", (q, r) -> data(r, must(first("examBookings", q, "jszh", "km"), -1, "没有预约记录")));
        on("1035", (q, r) -> {
            must(first("examBookings", q, "jszh", "km"), -1, "没有预约记录");
            remove("examBookings", b -> v(b, "jszh").equalsIgnoreCase(q.s("jszh")) && v(b, "km").equals(q.s("km")));
        });
        on("2007", (q, r) -> {
            JsonObject a = rec(q);
            a.addProperty("shzt", "0");
            a.addProperty("shyj", "");
            a.addProperty("time", now());
            a.addProperty("cl_time", "");
            add("cancelExams", a).add("media", arr(upload(q, v(a, "id"))));
        });
        on("1083", (q, r) -> data(r, rows("cancelExams", q, "sfzmhm", "xm")));
        on("1072", (q, r) -> {
            licence(q);
            r.addProperty("yzm", issue("study:" + q.s("jszh")));
            r.add("data", T("studyQuestions"));
        });
        on("1073", (q, r) -> {
            valid(q.s("yzm"), "study:" + q.s("jszh"), "学习已失效，请重新学习");
            JsonObject s = copy(q.j, "jszh", "xxType");
            s.addProperty("studyTime", now());
            s.addProperty("studyResult", q.s("xxjg").equals("1") ? "1" : "0");
            add("studyRecords", s);
        });
        on("1074", (q, r) -> data(r, rows("studyRecords", q, "jszh", "xxType")));
        on("1180", (q, r) -> r.add("data", T("questions")));

        // ---- plate choice for a transfer-in registration
        on("1084", (q, r) -> reg(q));
        on("1085", (q, r) -> {
            JsonObject g = reg(q);
            r.addProperty("total", g.get("total").getAsInt());
            data(r, copy(g, "clzt", "bz", "syr", "clsbdh", "sqrq", "yhcs", "xzhp"));
        });
        on("1086", (q, r) -> {
            JsonObject g = reg(q);
            int used = g.get("yhcs").getAsInt();
            if (used >= g.get("total").getAsInt()) throw new Fail(-1, "摇号次数已用完");
            g.addProperty("yhcs", used + 1);
            JsonArray c = new JsonArray();
            List<JsonObject> l = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                String p = "贵A" + Integer.toString(36 * 36 * 36 * 36 + (int) (Math.random() * 36 * 36 * 36 * 36 * 35), 36)
                        .toUpperCase().substring(0, 5);
                c.add(p);
                JsonObject o = new JsonObject();
                o.addProperty("hphm", p);
                l.add(o);
            }
            g.add("candidates", c);
            r.addProperty("yhcs", used + 1);
            data(r, l);
        });
        on("1087", (q, r) -> {
            JsonObject g = reg(q);
            if (!g.has("candidates") || !g.getAsJsonArray("candidates").toString().contains("\"" + q.s("hphm") + "\""))
                throw new Fail(-1, "请从摇号结果中选择号牌");
            g.addProperty("xzhp", q.s("hphm"));
            g.addProperty("clzt", 2);
            g.addProperty("bz", "选号成功：" + q.s("hphm"));
        });
        on("1088", (q, r) -> data(r, copy(reg(q), "clzt", "bz")));

        // ---- scans: a vehicle (cxtype 0) by VIN/sticker/QR text, a licence (cxtype 1) by number/QR text
        on("1062,1093", (q, r) -> q.need("zxbh"));
        on("1063,1094", (q, r) -> {
            String z = q.s("zxbh");
            if (q.i("cxtype") == 1 && q.s("op_type").equals("1063")) {
                JsonObject l = must(list("licences", o -> z.equals(v(o, "jszh")) || z.equals(v(o, "dabh"))
                        || z.equals(v(o, "token"))).stream().findFirst().orElse(null), -9, "无此驾驶证");
                JsonObject d = copy(l, "xm");
                d.addProperty("sfzmhm", v(l, "jszh"));
                data(r, d);
            } else {
                JsonObject c = must(list("vehicles", o -> z.equals(v(o, "clsbdh")) || z.equals(v(o, "hgbzh"))
                        || z.equals(v(o, "token_hgbz"))).stream().findFirst().orElse(null), -14, "无此机动车");
                JsonObject d = copy(c, "hpzl", "hphm", "fdjh");
                d.addProperty("hpdd", v(c, "hphm").substring(0, 2));
                // the scan chooser shows the plate hidden: it sends the md5 that the user's typed plate must match
                if (q.s("op_type").equals("1063")) d.addProperty("hphm", md5(v(c, "hphm")));
                data(r, d);
            }
        });

        // ---- move-car
        on("1060", (q, r) -> {
            q.need("ydhphm", "ydhpzl", "sfdd");
            JsonObject c = must(list("vehicles", o -> v(o, "hphm").equals(q.s("ydhphm"))
                    && v(o, "hpzl").equals(q.s("ydhpzl"))).stream().findFirst().orElse(null), -14, "无此机动车");
            StubServer.log("[SMS] to " + v(c, "sjhm") + ": 您的车辆" + v(c, "hphm") + "在" + q.s("sfdd") + "阻碍通行，请尽快挪车");
            JsonObject m = rec(q);
            m.addProperty("time", now());
            add("moveRequests", m);
        });
        on("1061", (q, r) -> {
            JsonObject m = must(first("moveRequests", q, "hphm", "hpzl", "ydhphm", "ydhpzl"), -1, "没有挪车记录");
            r.addProperty("smsMsg", "已于" + v(m, "time") + "短信通知车主挪车");
        });

        // ---- inspection sticker
        on("1137", (q, r) -> {
            JsonObject c = copy(must(first("vehicles", q, "hphm", "hpzl"), -14, "无此机动车"), "hphm", "hpzl", "sjhm",
                    "syxz", "zt", "yxqz", "ccdjrq", "bxgs", "bxyxqz");
            c.addProperty("already", rows("stickers", q, "hphm", "hpzl").size());
            r.addProperty("blfs", "1");
            data(r, c);
        });
        on("2012", (q, r) -> {
            JsonObject c = vehicle(q);
            if (!rows("stickers", q, "hphm", "hpzl").isEmpty()) throw new Fail(-1, "已申请过检验合格标志");
            JsonObject s = rec(q);
            for (String k : new String[]{"syxz", "zt", "yxqz", "ccdjrq", "sfzmhm", "bxgs", "bxyxqz"}) s.addProperty(k, v(c, k));
            s.addProperty("status", "0");
            s.addProperty("gxsj", now());
            s.addProperty("handler", "");
            s.addProperty("zone", q.s("districts"));
            add("stickers", s);
            List<String> urls = upload(q, v(s, "id"));
            for (int i = 0; i < 3; i++) s.addProperty("zp" + (i + 1), i < urls.size() ? urls.get(i) : "");
        });
        on("1138", (q, r) -> data(r, page(list("stickers", s -> v(s, "yhbh").equals(q.s("yhbh"))), q)));

        // ---- reports, governance, petitions
        on("1082", (q, r) -> r.add("data", T("reportEvents")));
        on("2006", (q, r) -> {
            JsonObject p = rec(q);
            p.addProperty("time", now());
            p.addProperty("clyj", "待处理");
            add("reports", p).add("media", arr(upload(q, v(p, "id"))));
        });
        on("1080", (q, r) -> { });
        on("1081", (q, r) -> {
            JsonObject d = new JsonObject();
            d.addProperty("", "0");
            data(r, d);
        });
        on("1079", (q, r) -> {
            checkCode(q.s("jbrsj"), "1079", q.s("yzm"));
            data(r, after(rows("reports", q, "jbrsj"), "time", q.s("time"), r, true));
        });
        on("1140", (q, r) -> {
            r.add("data", T("govConfig"));
            r.add("data0", T("departments"));
        });
        on("1177", (q, r) -> {
            r.add("data", T("petitionConfig"));
            r.add("data0", T("departments"));
        });
        on("2015", (q, r) -> gz(q, "govReports", "全民共治", false));
        on("2013", (q, r) -> gz(q, "govItems", v(one("govConfig", "id", q.s("type")), "ms"), false));
        on("2021", (q, r) -> {
            valid(q.s("facekey"), "face:2021", "人脸识别已失效，请重新识别");
            gz(q, "petitions", v(one("petitionConfig", "id", q.s("type")), "ms"), true);
        });
        on("1145", (q, r) -> data(r, page(mine(q, "govReports"), q)));
        on("1141", (q, r) -> data(r, page(mine(q, "govItems"), q)));
        on("1178", (q, r) -> {
            valid(q.s("facekey"), "face:1178", "人脸识别已失效，请重新识别");
            data(r, page(rows("petitions", q, "sfzmhm"), q));
        });
        on("1146,1143,1179", (q, r) -> {
            String t = q.s("op_type").equals("1146") ? "govReports" : q.s("op_type").equals("1143") ? "govItems" : "petitions";
            JsonObject o = must(one(t, "id", q.s("id")), -1, "无此记录");
            for (String k : new String[]{"pf", "pf1", "pl"}) if (q.j.has(k)) o.addProperty(k, q.s(k));
            r.addProperty("msg", "评价成功");
        });

        // ---- mortgages, online business, face checks
        on("1164", (q, r) -> {
            String id = v(q.user(), "sfzmhm");
            data(r, page(list("mortgages", m -> v(m, "type").equals(q.s("type")) && v(m, "sfzmhm").equals(id)), q));
        });
        on("1165", (q, r) -> r.add("data", mortgage(q)));
        on("1166", (q, r) -> step(mortgage(q), 2, "待签字", "视频核验确认"));
        on("1167", (q, r) -> r.addProperty("msg", "已提醒" + v(mortgage(q), "dyqrname") + "办理解除抵押"));
        on("2019", (q, r) -> {
            JsonObject m = mortgage(q);
            if (q.s("facekey").isEmpty() && q.s("yzm").isEmpty()) throw new Fail(-2, "参数不完整");
            if (!q.s("facekey").isEmpty() && !purpose(q.s("facekey")).startsWith("face:"))
                throw new Fail(-1, "人脸识别已失效，请重新识别");
            if (upload(q, v(m, "id")).isEmpty()) throw new Fail(-8, "没有上传文件");
            step(m, 3, "已签字，待办结", "签字确认");
            r.addProperty("msg", "签字已提交");
        });
        // the parcel trace (ems) of an online business (busy, pkvalue) or of a mortgage's flow step (morid, flowid)
        on("1172", (q, r) -> {
            JsonObject o = null;
            if (!q.s("busy").isEmpty()) o = business(q);
            else for (JsonElement f : must(one("mortgages", "id", q.s("morid")), -1, "无此业务").getAsJsonArray("flow"))
                if (v(f.getAsJsonObject(), "id").equals(q.s("flowid"))) o = f.getAsJsonObject();
            r.add("data", o != null && o.has("ems") ? o.get("ems") : new JsonArray());
        });
        on("1168", (q, r) -> {
            int t = q.i("statustype");
            // status below 0 is cancelled, 0-99 in progress, 100 and above done (rated from 100 on)
            data(r, page(list("business", b -> {
                int s = b.get("status").getAsInt();
                return v(b, "yhbh").equals(q.s("yhbh")) && (t < -1 || t > 1 || (s < 0 ? -1 : s < 100 ? 0 : 1) == t);
            }), q));
        });
        on("1169", (q, r) -> r.add("data", copy(business(q))));
        on("1170", (q, r) -> {
            JsonObject b = business(q);
            b.addProperty("pf", q.s("pf"));
            b.addProperty("pj", q.s("pj"));
            b.addProperty("sfpl", 1);
            r.addProperty("msg", "感谢您的评价");
        });
        on("1171", (q, r) -> {
            data(r, copy(business(q), "pf", "pj"));
            r.addProperty("msg", "获取评价成功");
        });
        on("2017,2018", (q, r) -> {
            q.need("sfzmhm", "xm");
            if (q.file == null) throw new Fail(-8, "没有上传文件");
            JsonObject l = one("licences", "jszh", q.s("sfzmhm")), u = one("users", "sfzmhm", q.s("sfzmhm"));
            if (!q.s("xm").equals(v(l != null ? l : u, "xm")))
                throw new Fail(q.s("op_type").equals("2017") ? -238 : -1, "人脸比对未通过");
            upload(q, "face_" + next());
            r.addProperty("facekey", issue("face:" + q.s("targetOptype")));
            r.addProperty("msg", "人脸识别通过");
        });

        // ---- quick accident handling
        on("2008", (q, r) -> {
            JsonObject a = q.s("id").isEmpty() ? accidentNew(q) : accident(q);
            List<String> urls = upload(q, v(a, "id"));
            for (JsonElement e : json(q, "mediaJson")) {
                JsonObject m = e.getAsJsonObject(), f = new JsonObject();
                a.getAsJsonArray("media_info").asList().removeIf(o -> v(o.getAsJsonObject(), "fileName").equals(v(m, "fileName")));
                f.addProperty("fileName", v(m, "fileName"));
                f.addProperty("fileStatus", 0);
                f.addProperty("fileType", (int) num(v(m, "fileType")));
                f.addProperty("fileUrl", urls.stream().filter(u -> u.endsWith("/" + v(m, "fileName"))).findFirst().orElse(""));
                a.getAsJsonArray("media_info").add(f);
            }
            r.addProperty("id", v(a, "id"));
        });
        on("1090", (q, r) -> {
            JsonObject a = q.s("id").isEmpty() ? accidentNew(q) : accident(q);
            for (String k : new String[]{"sgdd", "sglx", "ssqk", "sgms", "tqqk"}) a.addProperty(k, q.s(k));
            JsonArray d = json(q, "dsrJson"), before = a.getAsJsonArray("dsr_info");
            for (int i = 0; i < d.size() && i < before.size(); i++)  // the parties' phones came with the photos (2008)
                if (v(d.get(i).getAsJsonObject(), "lxdh").isEmpty())
                    d.get(i).getAsJsonObject().addProperty("lxdh", v(before.get(i).getAsJsonObject(), "lxdh"));
            a.add("dsr_info", d);
            a.addProperty("detail_step", 2);
            r.addProperty("id", v(a, "id"));
        });
        on("1092", (q, r) -> {
            JsonObject a = accident(q);
            JsonArray x = new JsonArray();
            for (JsonElement e : json(q, "sgxt_info")) x.add(copy(e.getAsJsonObject(), "lxdh", "sgzr", "sgxt", "csbw", "sgqx"));
            a.add("sgxt", x);
            a.addProperty("detail_step", 3);
            r.addProperty("previewUrl", "/files/web/accident_" + v(a, "id") + ".html");
        });
        on("2009", (q, r) -> {
            JsonObject a = accident(q);
            if (upload(q, v(a, "id")).isEmpty()) throw new Fail(-8, "没有上传文件");
            a.addProperty("detail_step", 4);
        });
        on("1095", (q, r) -> {
            JsonObject a = accident(q), d = new JsonObject();
            JsonArray detail = new JsonArray();
            for (int i = 1; i <= 2; i++) {
                JsonObject o = new JsonObject();
                o.addProperty("type", i);
                // without a claim number from the party, the insurer is reported to here and gives one
                boolean auto = q.s("bxbah" + i).isEmpty();
                o.addProperty("code", auto ? 1 : 0);
                o.addProperty("msg", auto ? "已自动报案" : "已推送");
                o.addProperty("bxbah", auto ? "BA" + v(a, "id") + "-" + i : q.s("bxbah" + i));
                if (a.getAsJsonArray("dsr_info").size() >= i)
                    a.getAsJsonArray("dsr_info").get(i - 1).getAsJsonObject().addProperty("bxbah", v(o, "bxbah"));
                detail.add(o);
            }
            a.addProperty("status", 1);
            a.addProperty("sgrdsbh", "SG" + v(a, "id"));
            d.addProperty("msg", "已推送至保险公司");
            d.addProperty("sgrdsurl", v(a, "sgrdsurl"));
            d.add("detail", detail);
            data(r, d);
        });
        on("1089", (q, r) -> {
            q.need("lxdh");
            r.addProperty("status", 0);
            data(r, list("accidents", a -> (v(a, "lxdh").equals(q.s("lxdh")) || v(a, "dsr_info").contains("\"" + q.s("lxdh") + "\""))
                    && v(a, "time").startsWith(q.s("time").replace('/', '-'))));
        });
    }

    private static JsonObject violation(Q q) throws Fail {
        q.need("xh");
        return must(one("violations", "xh", q.s("xh")), -10, "无此违法记录");
    }

    /** the payment order of a decided violation (fees in fen) */
    private static JsonObject order(JsonObject w) {
        boolean paid = v(w, "jkbj").equals("1"), closed = v(w, "closed").equals("1");
        int fee = (int) (num(v(w, "fkje")) * 100);
        JsonObject o = new JsonObject();
        o.addProperty("punish_number", v(w, "jdsbh"));
        o.addProperty("pay_step", paid ? 3 : closed ? 2 : 1);
        o.addProperty("result_msg", paid ? "缴款成功" : closed ? "订单已关闭" : "待缴款");
        o.addProperty("order_number", "DD" + v(w, "xh"));
        o.addProperty("fee", fee);
        o.addProperty("late_fee", 0);
        o.addProperty("pay_fee", paid ? fee : 0);
        o.addProperty("pay_date", v(w, "jkrq"));
        o.addProperty("person_liable", v(w, "dsr"));
        o.addProperty("driving_license", v(w, "jszh"));
        o.addProperty("order_id", v(w, "xh"));
        o.addProperty("groupid", "1");
        o.addProperty("create_time", v(w, "clsj"));
        o.addProperty("pay_platform", "示例支付平台");
        o.addProperty("jkbj", paid ? 1 : 0);
        o.addProperty("sfdz", paid ? 1 : 0);
        o.addProperty("sfgbdd", paid || closed ? 0 : 1);
        o.addProperty("sfjxjk", paid || closed ? 0 : 1);
        o.addProperty("repayurl", "/files/web/pay.html");
        o.addProperty("step_description", "已下单|" + (paid ? "已缴款" : "待缴款"));
        return o;
    }

    private static int free(String jg, String rq, String sj) {
        return seedInt("inspectionCapacity") - list("inspections", b -> v(b, "jg").equals(jg) && v(b, "yyrq").equals(rq)
                && v(b, "yysj").equals(sj)).size();
    }

    private static int booked(String ckid, String yyrq) {
        return list("appointments", a -> v(a, "ckid").equals(ckid) && v(a, "yyrq").equals(yyrq)
                && v(a, "status").equals("0")).size();
    }

    private static JsonObject reg(Q q) throws Fail {
        q.need("lsh");
        return must(first("registrations", q, "lsh", "clsbdh"), -1, "无此流水号");
    }

    /** a 共治/petition row in the shape of the app's GongZhiModel; media_info is JSON text */
    private static void gz(Q q, String table, String typeMs, boolean thumbs) throws Exception {
        JsonObject g = rec(q);
        g.addProperty("type_ms", typeMs);
        JsonObject dept = one("departments", "glbm", q.s("glbm"));
        if (dept != null) g.addProperty("glbm", v(dept, "bmmc"));
        g.addProperty("status", "待处理");
        g.addProperty("clsj", "");
        g.addProperty("handler", "");
        g.addProperty("clyj", "");
        g.addProperty("pf", "");
        g.addProperty("pf1", "");
        g.addProperty("pl", "");
        g.addProperty("flow_json", "[]");
        add(table, g);
        JsonArray media = new JsonArray();
        List<String> urls = upload(q, v(g, "id"));
        for (String u : urls) {
            JsonObject t = new JsonObject();
            t.addProperty("thumbnail", u);
            if (thumbs) media.add(t);
            else media.add(u);
        }
        g.addProperty("media_info", media.toString());
        g.addProperty("media_path", String.join("|", urls));
    }

    private static List<JsonObject> mine(Q q, String table) {
        String phone = !q.s("sjhm").isEmpty() ? q.s("sjhm") : v(q.optUser(), "sjhm");
        return list(table, g -> !phone.isEmpty() && v(g, "sjhm").equals(phone) || v(g, "yhbh").equals(q.s("yhbh"))
                && !q.s("yhbh").isEmpty());
    }

    private static JsonObject mortgage(Q q) throws Fail {
        return must(one("mortgages", "id", q.s("morid")), -1, "无此抵押业务");
    }

    private static void step(JsonObject m, int status, String text, String op) {
        m.addProperty("status", status);
        m.addProperty("status_str", text);
        JsonObject f = new JsonObject();
        f.addProperty("id", "F" + next());
        f.addProperty("gxsj", now());
        f.addProperty("op_type", op);
        f.addProperty("op_user", v(m, "syr"));
        f.addProperty("have_ems", 0);
        f.add("url", new JsonArray());
        m.getAsJsonArray("flow").add(f);
    }

    private static JsonObject business(Q q) throws Fail {
        return must(first("business", q, "busy", "pkvalue"), -1, "无此业务");
    }

    /** a JSON array field (sent as an array or as array text) */
    private static JsonArray json(Q q, String k) {
        JsonElement e = q.j.get(k);
        try {
            if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        } catch (Exception x) {
            e = null;
        }
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject accident(Q q) throws Fail {
        return must(one("accidents", "id", q.s("id")), -1, "无此事故记录");
    }

    private static JsonObject accidentNew(Q q) {
        JsonObject a = new JsonObject();
        a.addProperty("lxdh", q.s("lxdh"));
        a.addProperty("type", 0);
        a.addProperty("status", 0);
        a.addProperty("time", now());
        a.addProperty("detail_step", 1);
        a.addProperty("jjsh_result", "");
        a.addProperty("bxsh_result", "");
        a.addProperty("sgrdsbh", "");
        a.add("media_info", new JsonArray());
        a.add("dsr_info", json(q, "dsrJson"));
        a.add("sgxt", new JsonArray());
        add("accidents", a);
        a.addProperty("sgrdsurl", "/files/web/sgrds_" + v(a, "id") + ".html");
        return a;
    }
}

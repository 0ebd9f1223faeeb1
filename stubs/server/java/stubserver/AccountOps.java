/*
 * Stands in for the backend's account ops: SMS codes, login and sessions, password and phone changes, third-party and
 * public-security logins, vehicle and licence bindings (account, device, phone), 面签 requests and feedback.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static stubserver.Ops.*;

/**
 * Every handler below reads request fields through q and writes reply fields into r, and refuses
 * by throwing Fail with a code and a message. All of them work on the same tables reached through
 * one, list, rows, T and remove, so a change made by one op is what the next op sees: a password
 * set by 1111 is the one 1109 checks, and a binding added by 1117 is the one 1112 lists.
 */
final class AccountOps {
    /**
     * A handler registered under two codes, such as "1118,1119", tells them apart by reading
     * op_type.
     */
    static void register() {
        on("1057", (q, r) -> {
            // An empty phone from phoneFor is refused here, before any code is sent.
            String phone = phoneFor(q);
            if (phone.isEmpty()) throw new Fail(-1, "未找到登记的手机号码");
            // The code is tied to the phone and to targetOptype, so a later check must name the
            // same target op.
            sendCode(phone, q.s("targetOptype"));
            r.addProperty("msg", "验证码已发送至手机" + mask(phone));
            r.addProperty("smsMsg", v(r, "msg"));
        });
        // Checks the code that 1057 sent, under the same phone and targetOptype; msg is set only
        // after checkCode returns.
        on("1098", (q, r) -> {
            checkCode(phoneFor(q), q.s("targetOptype"), q.s("yzm"));
            r.addProperty("msg", "验证成功");
        });
        // login: yhbh is the user number or the ID number; a manual login needs the 1057 code
        on("1109", (q, r) -> {
            JsonObject u = account(q);
            // The password comparison ignores case, so a stored "AB12" accepts "ab12".
            if (!v(u, "mm").equalsIgnoreCase(q.s("mm"))) throw new Fail(-1, "用户名或密码错误");
            // Only autologin 1 skips the code; any other value needs the code sent to the
            // account's phone under op "1109".
            if (q.i("autologin") != 1) checkCode(v(u, "sjhm"), "1109", q.s("yzm"));
            // A fresh logontoken is written onto the stored account, together with the device
            // token and the login time, before the account is copied into data.
            u.addProperty("logontoken", token());
            u.addProperty("devicetoken", q.s("devicetoken"));
            u.addProperty("scdlsj", now());
            data(r, copy(u));
        });
        // Gives back the phone of the account whose name matches, so that the client can ask for a
        // code; 1111 checks that code under op "1111".
        on("1110", (q, r) -> {
            r.addProperty("phone", v(named(q), "sjhm"));
            r.addProperty("msg", "请获取验证码");
        });
        on("1111", (q, r) -> {
            JsonObject u = named(q);
            checkCode(v(u, "sjhm"), "1111", q.s("yzm"));
            // mm is required only after the code has passed.
            q.need("mm");
            u.addProperty("mm", q.s("mm"));
            r.addProperty("msg", "密码重置成功");
        });
        on("1113", (q, r) -> {
            JsonObject u = q.user();
            sendCode(v(u, "sjhm"), "1113");
            r.addProperty("phone", v(u, "sjhm"));
            // fwqjym ties this step to the user's yhbh; 1114 accepts only a value issued for
            // "phone:" plus that same yhbh.
            r.addProperty("fwqjym", issue("phone:" + v(u, "yhbh")));
            r.addProperty("msg", "验证码已发送至手机" + mask(v(u, "sjhm")));
        });
        on("1114", (q, r) -> {
            JsonObject u = q.user();
            valid(q.s("fwqjym"), "phone:" + v(u, "yhbh"), "请先验证原手机号码");
            // The code is checked against the new phone (sjhm from the request), not the old one.
            checkCode(q.s("sjhm"), "1114", q.s("yzm"));
            u.addProperty("sjhm", q.s("sjhm"));
            r.addProperty("msg", "手机号码修改成功");
        });
        on("1115", (q, r) -> {
            // Index 0 is a placeholder, so xglx can index the array directly: xglx 2 copies the
            // request's email field into the account's email.
            String[] keys = {"", "lxdz", "email", "yzbm"};
            int t = q.i("xglx");
            // Out-of-range xglx is refused before keys[t] could go past the array.
            if (t < 1 || t > 3) throw new Fail(-2, "参数不完整");
            q.user().addProperty(keys[t], q.s(keys[t]));
            r.addProperty("msg", "修改成功");
        });
        on("1116", (q, r) -> {
            JsonObject u = q.user();
            // The old password is compared ignoring case, as in 1109.
            if (!v(u, "mm").equalsIgnoreCase(q.s("ymm"))) throw new Fail(-1, "原密码错误");
            q.need("mm");
            u.addProperty("mm", q.s("mm"));
            r.addProperty("msg", "登录密码修改成功");
        });
        // reset the account phone to the one registered with the licence (czlx 1) or vehicle (czlx 2)
        on("1118,1119", (q, r) -> {
            JsonObject u = must(one("users", "sfzmhm", q.s("sfzmhm")), -1, "该身份证号码未注册");
            if (!v(u, "xm").equals(q.s("xm"))) throw new Fail(-1, "姓名与身份证号码不符");
            // A licence is looked up with the ID number as its jszh.
            JsonObject rec = q.i("czlx") == 1 ? must(one("licences", "jszh", q.s("sfzmhm")), -9, "无此驾驶证")
                    : vehicle(q);
            // For a licence found above, jszh already equals sfzmhm, so this check can only refuse
            // a vehicle whose sfzmhm differs.
            if (!v(rec, "jszh").equals(q.s("sfzmhm")) && !v(rec, "sfzmhm").equals(q.s("sfzmhm")))
                throw new Fail(-5, "该车辆不属于此身份证号码");
            r.addProperty("sjhm", v(rec, "sjhm"));
            r.addProperty("msg", "交管系统登记的手机号码为" + mask(v(rec, "sjhm")));
            // 1118 only reports the registered phone; 1119 also writes it into the account.
            if (q.s("op_type").equals("1119")) {
                u.addProperty("sjhm", v(rec, "sjhm"));
                r.addProperty("msg", "账号手机号码已重置为" + mask(v(rec, "sjhm")));
            }
        });
        // xglx 1/3: the phone registered with the user's licence / a vehicle (hphm given) to the account;
        // 2/4: the account's phone to that record
        on("1125,1126", (q, r) -> {
            JsonObject u = q.user();
            // With no hphm the record is the licence whose jszh is the user's ID number; otherwise
            // it is the vehicle given by hphm and hpzl.
            JsonObject rec = q.s("hphm").isEmpty() ? must(one("licences", "jszh", v(u, "sfzmhm")), -9, "无此驾驶证")
                    : must(first("vehicles", q, "hphm", "hpzl"), -14, "无此机动车");
            // Any xglx other than "1" or "3" (including empty) takes the account-to-record
            // direction.
            boolean toAccount = q.s("xglx").equals("1") || q.s("xglx").equals("3");
            // Example: xglx 2 takes the phone from the account, and 1126 then writes it into the
            // vehicle or licence record.
            String phone = v(toAccount ? rec : u, "sjhm");
            // 1125 only asks for confirmation; 1126 checks the code sent to the phone being copied
            // and then writes it.
            if (q.s("op_type").equals("1125")) {
                r.addProperty("confirm", (toAccount ? "交管系统登记的手机号码为" : "账户手机号码为") + mask(phone)
                        + "，是否同步？");
                r.addProperty("sjhm", phone);
            } else {
                checkCode(phone, "1126", q.s("yzm"));
                (toAccount ? u : rec).addProperty("sjhm", phone);
            }
        });
        // app refuses an appid that is unknown or registered under another package.
        on("1129", (q, r) -> r.addProperty("msg", "授权应用：" + v(app(q), "name")));
        on("1130", (q, r) -> {
            app(q);
            // The auth_code is issued for the pair of appid and yhbh.
            r.addProperty("auth_code", issue("auth:" + q.s("appid") + ":" + q.s("yhbh")));
        });
        on("1147", (q, r) -> data(r, list("wechat", w -> v(w, "yhbh").equals(q.s("yhbh")))));
        on("1148", (q, r) -> {
            checkCode(q.s("sjhm"), "1148", q.s("yzm"));
            // Only yhbh and xm of each account sharing the phone are returned.
            data(r, list("users", u -> v(u, "sjhm").equals(q.s("sjhm"))).stream().map(u -> copy(u, "yhbh", "xm"))
                    .collect(Collectors.toList()));
        });
        on("1149", (q, r) -> {
            // The code is checked under op "1148", so the code from the listing step also serves
            // for this unbinding.
            checkCode(q.s("sjhm"), "1148", q.s("yzm"));
            // jbyh is a "|"-separated list of user numbers; the bar is escaped because split takes
            // a regex. "U1|U3" clears the phone of those two accounts, but only if they hold this
            // sjhm.
            List<String> ids = Arrays.asList(q.s("jbyh").split("\\|"));
            list("users", u -> v(u, "sjhm").equals(q.s("sjhm")) && ids.contains(v(u, "yhbh")))
                    .forEach(u -> u.addProperty("sjhm", ""));
        });
        on("1150", (q, r) -> {
            JsonObject a = one("psAccounts", "yhm", q.s("yhm"));
            // An unknown user name and a wrong password give the same message; the password
            // comparison ignores case.
            if (a == null || !v(a, "pwd").equalsIgnoreCase(q.s("pwd"))) throw new Fail(-1, "用户名或密码错误");
            JsonObject d = copy(a, "xm", "sjhm", "sfzmhm", "sfzmlx", "email", "yzbm");
            d.add("isauth", a.get("isauth"));
            // 1151 accepts this fwqjym only for the same sfzmhm.
            d.addProperty("fwqjym", issue("register:" + v(a, "sfzmhm")));
            data(r, d);
        });
        on("1151", (q, r) -> {
            // Order of checks: the 1150 value, then a duplicate ID number, then the required
            // fields.
            valid(q.s("fwqjym"), "register:" + q.s("sfzmhm"), "请先登录公安账号");
            if (one("users", "sfzmhm", q.s("sfzmhm")) != null) throw new Fail(-1, "该身份证号码已注册");
            q.need("mm", "sjhm", "xm");
            JsonObject u = copy(q.j, "sjhm", "sfzmlx", "xm", "sfzmhm", "email", "mm");
            // yhlx is fixed to "1" here, while 1106 copies it from the request.
            u.addProperty("yhbh", "U" + next());
            u.addProperty("yhlx", "1");
            u.addProperty("zt", "A");
            u.addProperty("zcsj", now());
            u.addProperty("logontoken", "");
            T("users").add(u);
            r.addProperty("msg", "您的用户编号为" + v(u, "yhbh"));
        });
        // register (RegisterUI): the holder of the licence (zclx 1) or the owner of the vehicle (zclx 2)
        on("1106", (q, r) -> {
            q.need("sfzmhm", "xm", "sjhm", "mm");
            if (one("users", "sfzmhm", q.s("sfzmhm")) != null) throw new Fail(-1, "该身份证号码已注册");
            // zclx 1 checks against a licence and any other value against a vehicle.
            JsonObject rec = q.i("zclx") == 1 ? must(one("licences", "jszh", q.s("sfzmhm")), -9, "无此驾驶证")
                    : must(first("vehicles", q, "hphm", "hpzl"), -14, "无此机动车");
            boolean licence = q.i("zclx") == 1;
            // For a licence, jszh must match the ID number (ignoring case) and xm the name; for a
            // vehicle, its sfzmhm and its owner field syr must match.
            if (!v(rec, licence ? "jszh" : "sfzmhm").equalsIgnoreCase(q.s("sfzmhm"))
                    || !v(rec, licence ? "xm" : "syr").equals(q.s("xm"))) throw new Fail(-5, "身份信息与交管登记不符");
            JsonObject u = copy(q.j, "yhlx", "sfzmlx", "sfzmhm", "xm", "sjhm", "email", "mm");
            u.addProperty("yhbh", "U" + next());
            u.addProperty("zt", "A");
            u.addProperty("zcsj", now());
            u.addProperty("logontoken", "");
            T("users").add(u);
            r.addProperty("msg", "注册成功，用户编号" + v(u, "yhbh"));
        });

        // ---- the user's vehicles and licences
        on("1112", (q, r) -> {
            JsonObject u = q.user(), d = new JsonObject();
            JsonArray cars = new JsonArray(), jsz = new JsonArray();
            // Each of the user's bindings is joined with the vehicle through one2; a binding whose
            // vehicle is missing is skipped.
            for (JsonObject b : list("bindings", b -> v(b, "yhbh").equals(v(u, "yhbh")))) {
                JsonObject c = one2("vehicles", b);
                if (c == null) continue;
                JsonObject o = copy(c);
                // The review state, owner flag and remark come from the binding, over the
                // vehicle's own values.
                for (String k : new String[]{"mqshzt", "syrbz", "bz"}) o.addProperty(k, v(b, k));
                cars.add(o);
            }
            // The licences listed are those whose jszh equals the user's ID number; each also gets
            // sfzmhm set to that jszh.
            for (JsonObject l : list("licences", l -> v(l, "jszh").equals(v(u, "sfzmhm")))) {
                JsonObject o = copy(l);
                o.addProperty("sfzmhm", v(l, "jszh"));
                jsz.add(o);
            }
            d.addProperty("unread", unread(u));
            d.add("carlist", cars);
            d.add("jszlist", jsz);
            data(r, d);
            r.addProperty("msg", "查询成功");
        });
        on("1135", (q, r) -> r.addProperty("new_count", unread(q.user())));
        on("1117", (q, r) -> {
            JsonObject u = q.user();
            // Only bind 1 binds, with state "1"; any other value removes the user's binding for
            // the plate and type.
            if (q.i("bind") == 1) bind(q, u, "1");
            else remove("bindings", b -> v(b, "yhbh").equals(v(u, "yhbh")) && same(b, q));
            r.addProperty("msg", q.i("bind") == 1 ? "绑定成功" : "解绑成功");
        });
        on("2010", (q, r) -> {
            // State "0" makes bind write mqshzt "0", and the remark is then set to pending review
            // whoever owns the vehicle.
            JsonObject b = bind(q, q.user(), "0");
            b.addProperty("sfzzcf", q.s("sfzzcf"));
            // The photos are uploaded under the binding's plate number.
            b.add("media", arr(upload(q, v(b, "hphm"))));
            b.addProperty("bz", "等待审核");
        });
        // a licence bound to a vehicle (with photos): pending review
        on("2001", (q, r) -> {
            q.need("hphm", "hpzl");
            JsonObject l = licence(q);
            // The same licence cannot be bound twice to one vehicle.
            if (!rows("vehicleDrivers", q, "hphm", "hpzl", "jszh").isEmpty()) throw new Fail(-1, "该驾驶证已绑定此车辆");
            JsonObject d = copy(q.j, "hphm", "hpzl", "jszh");
            d.addProperty("mqshzt", "0");
            d.addProperty("bz", "等待审核");
            d.addProperty("bdsj", now());
            d.addProperty("syrbz", "0");
            d.add("media", arr(upload(q, v(l, "jszh"))));
            T("vehicleDrivers").add(d);
        });
        on("1006,1136", (q, r) -> {
            JsonObject c = must(first("vehicles", q, "hphm", "hpzl"), -14, "无此机动车");
            // 1006 lists licences bound to this vehicle; 1136 lists the licences whose jszh is the
            // vehicle owner's ID number.
            List<JsonObject> l = q.s("op_type").equals("1006") ? rows("vehicleDrivers", q, "hphm", "hpzl")
                    : list("licences", x -> v(x, "jszh").equals(v(c, "sfzmhm")));
            // For 1136 the rows are licences, not bindings, so driver fills in its default review
            // state "1" and owner flag "0".
            data(r, l.stream().map(AccountOps::driver).collect(Collectors.toList()));
            r.addProperty("msg", "查询成功");
        });
        on("1020", (q, r) -> {
            q.need("hphm", "hpzl", "jszh");
            // A licence that is not bound is refused before remove runs.
            if (rows("vehicleDrivers", q, "hphm", "hpzl", "jszh").isEmpty()) throw new Fail(-9, "无此驾驶证");
            remove("vehicleDrivers", d -> same(d, q) && v(d, "jszh").equalsIgnoreCase(q.s("jszh")));
        });
        // Device bindings with a plate are vehicle rows (1049), those without one are licence-only
        // rows (1051).
        on("1049", (q, r) -> data(r, list("deviceBindings", d -> v(d, "device_token").equals(q.s("devicetoken"))
                && !v(d, "hphm").isEmpty())));
        on("1051", (q, r) -> data(r, list("deviceBindings", d -> v(d, "device_token").equals(q.s("devicetoken"))
                && v(d, "hphm").isEmpty())));
        on("1050", (q, r) -> remove("deviceBindings", d -> v(d, "device_token").equals(q.s("devicetoken")) && same(d, q)));
        on("1052", (q, r) -> {
            if (q.i("bind") == 1) {
                // licence(q) is called only so that an unknown licence is refused.
                licence(q);
                JsonObject d = copy(q.j, "jszh", "hphm", "hpzl");
                d.addProperty("device_token", q.s("devicetoken"));
                d.addProperty("jb", 1);
                d.addProperty("jb_time", now());
                T("deviceBindings").add(d);
            } else {
                remove("deviceBindings", d -> v(d, "device_token").equals(q.s("devicetoken"))
                        && v(d, "jszh").equalsIgnoreCase(q.s("jszh")) && v(d, "hphm").isEmpty());
            }
        });
        // bindings held by the accounts of a phone: vehicles (jblx 1) or licences bound to vehicles (jblx 0)
        on("1104", (q, r) -> {
            List<JsonObject> l = byPhone(q);
            // An empty result is refused with -153 rather than returned as an empty list.
            if (l.isEmpty()) throw new Fail(-153, "该手机号码没有绑定记录");
            r.addProperty("text", "手机号码" + mask(q.s("sjhm")) + "共有" + l.size() + "条绑定记录");
            r.addProperty("msg", "查询成功");
            data(r, page(l.stream().map(o -> {
                JsonObject c = copy(o, "hphm", "hpzl");
                // For licence bindings (jblx not 1), the row gets the ID number from jszh and the
                // holder's name from the licence.
                if (q.i("jblx") != 1) {
                    c.addProperty("sfzmhm", v(o, "jszh"));
                    c.addProperty("zhengjianhao", v(o, "jszh"));
                    c.addProperty("xm", v(one("licences", "jszh", v(o, "jszh")), "xm"));
                    c.addProperty("name", v(c, "xm"));
                }
                return c;
            }).collect(Collectors.toList()), q));
        });
        on("1105", (q, r) -> {
            List<JsonObject> l = byPhone(q);
            if (q.i("data_type") == 0) {
                List<String> keep = new ArrayList<>();
                // A missing or non-array data field counts as an empty selection.
                JsonArray sel = q.j.has("data") && q.j.get("data").isJsonArray() ? q.j.getAsJsonArray("data") : new JsonArray();
                // Each selected item gives the key hphm + hpzl + sfzmhm: {hphm "A1", hpzl "02"}
                // gives "A102", and {sfzmhm "X9"} gives "X9".
                for (JsonElement e : sel) keep.add(v(e.getAsJsonObject(), "hphm") + v(e.getAsJsonObject(), "hpzl")
                        + v(e.getAsJsonObject(), "sfzmhm"));
                // With data_type 0 and an empty selection every row is dropped from l, so nothing
                // is unbound; any other data_type unbinds every row found.
                l.removeIf(o -> !keep.contains(q.i("jblx") == 1 ? v(o, "hphm") + v(o, "hpzl") : v(o, "jszh")));
            }
            l.forEach(o -> T(q.i("jblx") == 1 ? "bindings" : "vehicleDrivers").remove(o));
            r.addProperty("msg", "已解除" + l.size() + "条绑定");
        });

        // ---- 面签 (in-person verification) requests
        on("2011", (q, r) -> {
            // The code is checked under op "2011" against the phone given in the request.
            checkCode(q.s("sjhm"), "2011", q.s("yzm"));
            // xglx 1 requires a known licence; any other value requires a known vehicle.
            if (q.i("xglx") == 1) licence(q);
            else vehicle(q);
            JsonObject m = copy(q.j, "hphm", "hpzl", "jszh", "sjhm");
            m.addProperty("xglx", q.i("xglx"));
            m.addProperty("mqshzt", 0);
            m.addProperty("shsj", "");
            m.addProperty("bz", "等待审核");
            // Java evaluates add("mianqian", m) before its argument, so v(m, "id") reads the row
            // as add left it.
            add("mianqian", m).add("media", arr(upload(q, v(m, "id"))));
            r.addProperty("msg", "面签申请已提交，请等待审核");
        });
        on("1123", (q, r) -> data(r, page(rows("mianqian", q, "jszh", "hphm", "hpzl", "xglx"), q)));
        // State 3 is written on the request with that id; an unknown id is refused with -1.
        on("1124", (q, r) -> must(one("mianqian", "id", q.s("id")), -1, "无此面签记录").addProperty("mqshzt", 3));

        // ---- feedback
        on("1048", (q, r) -> r.add("data", T("feedbackKinds")));
        on("1038,2014", (q, r) -> {
            q.need("yj");
            JsonObject f = copy(q.j, "sjhm", "sfzhm", "xm", "yj", "ssdq", "hphm", "wtfl");
            // The receipt number is "FK", then the eight digits of the current date, then next().
            f.addProperty("hzbh", "FK" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date())
                    + next());
            f.addProperty("gxsj", now());
            f.addProperty("fkyj", "");
            // The uploaded file names are stored joined with "|".
            f.addProperty("media_path", String.join("|", upload(q, v(f, "hzbh"))));
            T("feedbacks").add(f);
            r.addProperty("hzbh", v(f, "hzbh"));
        });
        on("1039", (q, r) -> data(r, must(one("feedbacks", "hzbh", q.s("hzbh")), -32, "没有该回执编号的反馈")));
    }

    /** a row of the 1006/1136 list: the licence joined with its binding to the vehicle */
    static JsonObject driver(JsonObject d) {
        // Starts from the licence with the same jszh and adds the binding's review state, remark,
        // binding time and owner flag.
        JsonObject l = one("licences", "jszh", v(d, "jszh")), o = copy(l, "xm", "jszh", "dabh", "cclzrq", "ljjf", "dtjf");
        for (String k : new String[]{"mqshzt", "bz", "bdsj", "syrbz"}) o.addProperty(k, v(d, k));
        // A binding that has ljjf overrides the licence's points even when the value is "".
        if (d.has("ljjf")) o.addProperty("ljjf", v(d, "ljjf")); // points as last synced with the binding ("" = not yet)
        // Empty values fall back to mqshzt "1" and syrbz "0".
        if (v(o, "mqshzt").isEmpty()) o.addProperty("mqshzt", "1");
        if (v(o, "syrbz").isEmpty()) o.addProperty("syrbz", "0");
        return o;
    }

    /**
     * yhbh may hold either the user number or the ID number; the user number is tried first.
     */
    private static JsonObject account(Q q) throws Fail {
        JsonObject u = one("users", "yhbh", q.s("yhbh"));
        if (u == null) u = one("users", "sfzmhm", q.s("yhbh"));
        // An unknown account gives the same message as a wrong password.
        return must(u, -1, "用户名或密码错误");
    }

    private static JsonObject named(Q q) throws Fail {
        JsonObject u = account(q);
        // The name must match exactly.
        if (!v(u, "xm").equals(q.s("xm"))) throw new Fail(-1, "身份信息不匹配");
        return u;
    }

    private static JsonObject app(Q q) throws Fail {
        JsonObject a = one("apps", "appid", q.s("appid"));
        if (a == null || !v(a, "package").equals(q.s("package"))) throw new Fail(-1, "未授权的应用");
        return a;
    }

    private static int unread(JsonObject u) {
        // Counts the user's notifications whose state is anything but "1".
        return list("notifications", n -> v(n, "yhbh").equals(v(u, "yhbh")) && !v(n, "state").equals("1")).size();
    }

    /**
     * The plate matches ignoring case ("a123" matches "A123"), the plate type only exactly.
     */
    static boolean same(JsonObject row, Q q) {
        return v(row, "hphm").equalsIgnoreCase(q.s("hphm")) && v(row, "hpzl").equals(q.s("hpzl"));
    }

    /**
     * Unlike same, both plate and type must match exactly; the first matching row wins.
     */
    static JsonObject one2(String t, JsonObject b) {
        List<JsonObject> l = list(t, o -> v(o, "hphm").equals(v(b, "hphm")) && v(o, "hpzl").equals(v(b, "hpzl")));
        return l.isEmpty() ? null : l.get(0);
    }

    private static JsonObject bind(Q q, JsonObject u, String state) throws Fail {
        // fdjh is required before the vehicle is looked up.
        q.need("fdjh");
        JsonObject c = vehicle(q);
        if (list("bindings", b -> v(b, "yhbh").equals(v(u, "yhbh")) && same(b, q)).size() > 0)
            throw new Fail(-1, "该车辆已绑定");
        JsonObject b = copy(c, "hphm", "hpzl");
        b.addProperty("yhbh", v(u, "yhbh"));
        // syrbz is "1" only when the vehicle's sfzmhm is the user's ID number.
        b.addProperty("syrbz", v(c, "sfzmhm").equals(v(u, "sfzmhm")) ? "1" : "0");
        // Example: 1117 (state "1") by the owner gives mqshzt "1" and remark "approved"; by anyone
        // else, or through 2010, mqshzt "0" and an empty remark.
        b.addProperty("mqshzt", state.equals("1") && v(b, "syrbz").equals("1") ? "1" : "0");
        b.addProperty("bz", v(b, "mqshzt").equals("1") ? "审核通过" : "");
        T("bindings").add(b);
        return b;
    }

    /** the bindings (jblx 1) or vehicle licence bindings (jblx 0) of the accounts whose phone is sjhm */
    private static List<JsonObject> byPhone(Q q) {
        // The empty-phone guard keeps accounts without a phone from matching a request without
        // sjhm.
        List<JsonObject> users = list("users", u -> !q.s("sjhm").isEmpty() && v(u, "sjhm").equals(q.s("sjhm")));
        // jblx 1 gives the vehicle bindings of those accounts; any other value gives the vehicle
        // licence bindings whose jszh is one of their ID numbers.
        if (q.i("jblx") == 1) return list("bindings", b -> users.stream().anyMatch(u -> v(u, "yhbh").equals(v(b, "yhbh"))));
        return list("vehicleDrivers", d -> users.stream().anyMatch(u -> v(u, "sfzmhm").equals(v(d, "jszh"))));
    }
}

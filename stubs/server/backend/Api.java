// Stand-in for the app's own API server: the route table and the handlers of every path that util/JsonUtils.java calls.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import static backend.Beans.num;
import static backend.Beans.shape;
import static backend.Beans.shapeAll;
import static backend.Store.now;
import static backend.Store.row;

final class Api {
    interface H {
        Object run(Req r);
    }

    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class Req {
        final Map<String, String> f;
        Map<String, Object> user;

        Req(Map<String, String> f) {
            this.f = f;
        }

        String s(String k) {
            String v = f.get(k);
            return v == null || "null".equals(v) ? "" : v.trim();
        }

        boolean has(String k) {
            return !s(k).isEmpty();
        }

        String need(String k, String what) {
            check(has(k), "请填写" + what);
            return s(k);
        }

        String uid() {
            return user == null ? "" : Beans.str(user.get("id"));
        }

        int p() {
            return Math.max(1, (int) num(s("p")));
        }

        int pp() {
            int v = (int) num(s("perpage"));
            return v < 1 ? 10 : v;
        }
    }

    private static final String FILES = "http://files.example";
    private final Store db = new Store();
    private final Map<String, Object> seed;
    private final Map<String, H> routes = new HashMap<>();
    private final Map<String, String[]> sms = new HashMap<>();
    private final Map<String, String> lastCode = new HashMap<>();
    private final SecureRandom rnd = new SecureRandom();
    private final Gson gson = new Gson();

    Api(Map<String, Object> seed) {
        this.seed = seed;
        users();
        units();
        posts();
        forums();
        videos();
        lives();
        goods();
        orders();
        wallet();
        jobs();
        messages();
        lookups();
    }

    // ---- dispatch ----

    synchronized Map<String, Object> handle(String path, Map<String, String> form) {
        H h = routes.get(path);
        if (h == null) {
            return env("404", "接口不存在: " + path, ack());
        }
        Req r = new Req(form);
        String tok = r.s("token");
        r.user = tok.isEmpty() ? null : db.one("user", "token", tok);
        boolean open = path.startsWith("/Index/") || path.startsWith("/main/") || path.equals("/User/testPaySucc")
                || tok.isEmpty() && path.equals("/Post/checkPostList"); // MainActivity asks on every start, logged in or not: nothing to audit
        if (!open && r.user == null) {
            return env("302", "登录已失效，请重新登录", ack());
        }
        try {
            Object d = h.run(r);
            return env("200", "成功", d == null ? ack() : d);
        } catch (Fail f) {
            return env(f.code, f.getMessage(), ack());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return env("500", "服务器内部错误", ack());
        }
    }

    synchronized String lastSmsCode(String phone) {
        return lastCode.get(phone);
    }

    synchronized List<Map<String, Object>> rows(String entity) {
        return db.snapshot(entity);
    }

    /** The operator's "recommend" mark on a post (is_recommend 1), set in the admin console: no app call sets it. */
    synchronized boolean recommend(String postId) {
        Map<String, Object> p = db.get("post", postId);
        if (p != null) {
            p.put("is_recommend", "1");
        }
        return p != null;
    }

    /**
     * Stands in for the payment provider's notification, which this backend never receives. It
     * settles the oldest-matching pending payment by its pay_no or obj_id. Failing that, it
     * fabricates a type "1" payment row for an unpaid order (status "-1") and settles that.
     * Nothing is charged either way.
     */
    synchronized boolean markPaid(String key) {
        for (Map<String, Object> p : db.newest("pay", x -> "0".equals(s(x.get("status"))))) {
            if (key.equals(s(p.get("pay_no"))) || key.equals(s(p.get("obj_id")))) {
                paid(p);
                return true;
            }
        }
        Map<String, Object> o = db.one("order", "order_no", key, "status", "-1");
        if (o != null) {
            paid(db.add("pay", row("uid", o.get("uid"), "kind", "order", "obj_id", key, "amount", o.get("price"),
                    "pay_type", "1", "pay_no", "PAY" + key, "status", "0")));
            return true;
        }
        return false;
    }

    /** The back-office's approval of a unit's certification: the unit gets auth "1" (gold badge). */
    synchronized boolean approveUnitAuth(String unitId) {
        Map<String, Object> unit = db.get("unit", unitId);
        if (unit == null) {
            return false;
        }
        unit.put("auth", "1");
        for (Map<String, Object> a : db.find("unit_auth", "unit_id", unitId)) {
            a.put("status", "1");
        }
        return true;
    }

    private static Map<String, Object> env(String code, String msg, Object data) {
        return row("code", code, "msg", msg, "data", data);
    }

    private void on(String path, H h) {
        routes.put(path, h);
    }

    /** A route whose reply is an acknowledgement, {}. */
    private void act(String path, java.util.function.Consumer<Req> a) {
        on(path, r -> {
            a.accept(r);
            return ack();
        });
    }

    // ---- helpers ----

    static Fail fail(String msg) {
        return new Fail("400", msg);
    }

    /** A business rule: when it does not hold, the reply is code "400" with this message. */
    static void check(boolean ok, String msg) {
        if (!ok) {
            throw fail(msg);
        }
    }

    static String s(Object v) {
        return Beans.str(v);
    }

    static boolean owns(Req r, Map<String, Object> m) {
        return m != null && !r.uid().isEmpty() && r.uid().equals(s(m.get("uid")));
    }

    static Predicate<Map<String, Object>> mineP(Req r) {
        return m -> owns(r, m);
    }

    /** The form values of these keys, copied into the row. */
    static Map<String, Object> copy(Req r, Map<String, Object> m, String... keys) {
        for (String k : keys) {
            m.put(k, r.s(k));
        }
        return m;
    }

    /** Whether the row matches every one of these form filters that was sent. */
    static boolean filters(Req r, Map<String, Object> m, String... keys) {
        for (String k : keys) {
            if (!eqOrAll(r.s(k), m.get(k))) {
                return false;
            }
        }
        return true;
    }

    static void inc(Map<String, Object> m, String k) {
        m.put(k, String.valueOf((long) num(m.get(k)) + 1));
    }

    /** The existing rows of these ids, once each, in the given order. */
    private List<Map<String, Object>> existing(String e, List<String> ids) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String id : new LinkedHashSet<>(ids)) {
            if (db.get(e, id) != null) {
                l.add(db.get(e, id));
            }
        }
        return l;
    }

    static Map<String, Object> ack() {
        return new LinkedHashMap<>();
    }

    static Map<String, Object> cp(Map<String, Object> m) {
        return new LinkedHashMap<>(m);
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static boolean contains(Object v, String q) {
        return q.isEmpty() || s(v).contains(q);
    }

    static boolean eqOrAll(String q, Object v) {
        return q.isEmpty() || q.equals(s(v));
    }

    static String first(Object csv) {
        String t = s(csv);
        int c = t.indexOf(',');
        return c < 0 ? t : t.substring(0, c);
    }

    static <T> List<T> page(Req r, List<T> l) {
        int from = (r.p() - 1) * r.pp();
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + r.pp())));
    }

    static <T> List<Object> map(List<T> l, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T t : l) {
            out.add(f.apply(t));
        }
        return out;
    }

    private <T> List<Object> paged(Req r, List<T> l, Function<T, Object> f) {
        return map(page(r, l), f);
    }

    private Map<String, Object> must(String e, Object id, String what) {
        Map<String, Object> m = db.get(e, id);
        check(m != null, what + "不存在");
        return m;
    }

    private Map<String, Object> mine(Req r, String e, Object id, String what) {
        Map<String, Object> m = must(e, id, what);
        check(owns(r, m), "无权操作该" + what);
        return m;
    }

    private Map<String, Object> user(Object uid) {
        Map<String, Object> u = db.get("user", uid);
        return u == null ? new HashMap<>() : u;
    }

    private String nick(Object uid) {
        return s(user(uid).get("nickname"));
    }

    private String avatar(Object uid) {
        return s(user(uid).get("avatar"));
    }

    private Map<String, Object> guser(Object uid) {
        return row("uid", s(uid), "nickname", nick(uid), "avatar", avatar(uid));
    }

    private String name(String e, Object id) {
        Map<String, Object> m = db.get(e, id);
        return m == null ? "" : s(m.get("name"));
    }

    private static String hexOf(byte[] b) {
        return String.format("%0" + b.length * 2 + "x", new BigInteger(1, b));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        return hexOf(b);
    }

    static String digest(String alg, String text) {
        try {
            return hexOf(MessageDigest.getInstance(alg).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private List<Object> jsonList(String text, String what) {
        try {
            Object v = gson.fromJson(text, Object.class);
            if (v instanceof List && !((List<Object>) v).isEmpty()) {
                return (List<Object>) v;
            }
        } catch (JsonParseException ignored) {
            // reported below
        }
        throw fail(what + "格式不正确");
    }

    /** [{text, imgs}] from the JSON text the editors send; imgs may come as an array or a comma list. */
    @SuppressWarnings("unchecked")
    private List<Object> contentList(String text) {
        List<Object> out = new ArrayList<>();
        for (Object o : jsonList(text, "内容")) {
            if (!(o instanceof Map)) {
                continue;
            }
            Map<String, Object> m = (Map<String, Object>) o;
            List<Object> imgs = new ArrayList<>();
            Object v = m.get("imgs");
            if (v instanceof List) {
                for (Object i : (List<Object>) v) {
                    if (!s(i).isEmpty()) {
                        imgs.add(s(i));
                    }
                }
            } else if (!s(v).isEmpty()) {
                imgs.addAll(List.of(s(v).split(",")));
            }
            out.add(row("text", s(m.get("text")), "imgs", imgs));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<String> imgsOf(Object content) {
        List<String> out = new ArrayList<>();
        if (content instanceof List) {
            for (Object o : (List<Object>) content) {
                out.addAll((List<String>) ((Map<String, Object>) o).get("imgs"));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static String textOf(Object content) {
        StringBuilder sb = new StringBuilder();
        if (content instanceof List) {
            for (Object o : (List<Object>) content) {
                String t = s(((Map<String, Object>) o).get("text"));
                if (!t.isEmpty()) {
                    sb.append(sb.length() > 0 ? "\n" : "").append(t);
                }
            }
        }
        return sb.toString();
    }

    private void sysMsg(Object uid, String title, String content) {
        db.add("message", row("uid", s(uid), "title", title, "content", content, "read", "0"));
    }

    /** Test hook: a system message from the operators (the app sends none), unread. */
    synchronized void addSystemMessage(String uid, String title, String content) {
        sysMsg(uid, title, content);
    }

    private void moneyLog(Map<String, Object> u, double delta, String note, String orderNo) {
        double bal = num(u.get("money")) + delta;
        u.put("money", money(bal));
        db.add("money_log", row("uid", u.get("id"), "order_no", orderNo, "money", money(delta), "current_money", money(bal), "note", note));
    }

    static long parseTime(String t) {
        if (t.matches("\\d+")) {
            long v = Long.parseLong(t);
            return v > 100000000000L ? v / 1000 : v;
        }
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm", "yyyy年MM月dd日 HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.CHINA);
                sdf.setLenient(false);
                return sdf.parse(t).getTime() / 1000;
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return -1;
    }

    // ---- seed lookups ----

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> seedList(String k) {
        Object v = seed.get(k);
        return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> seedMap(String k) {
        Object v = seed.get(k);
        return v instanceof Map ? (Map<String, Object>) v : new HashMap<>();
    }

    private Map<String, Object> seedRow(String list, Object id) {
        for (Map<String, Object> m : seedList(list)) {
            if (s(m.get("id")).equals(s(id))) {
                return m;
            }
        }
        return null;
    }

    private String dict(String list, Object id) {
        Map<String, Object> m = seedRow(list, id);
        return m == null ? "" : s(m.get("name"));
    }

    @SuppressWarnings("unchecked")
    private String posName(Object id) {
        for (Map<String, Object> top : seedList("positions")) {
            if (s(top.get("id")).equals(s(id))) {
                return s(top.get("name"));
            }
            for (Map<String, Object> c : (List<Map<String, Object>>) top.getOrDefault("children", List.of())) {
                if (s(c.get("id")).equals(s(id))) {
                    return s(c.get("name"));
                }
            }
        }
        return "";
    }

    /** The *_name fields of the ids that jobs and resumes carry. */
    private Map<String, Object> withNames(Map<String, Object> m) {
        m.put("position_name", posName(m.get("position_id")));
        m.put("experience_name", dict("experience", m.get("experience_id")));
        m.put("salary_name", dict("salary", m.get("salary_id")));
        m.put("degree_name", dict("degree", m.get("degree_id")));
        return m;
    }

    // ---- users ----

    private String phone(Req r) {
        String p = r.need("phone", "手机号");
        check(p.matches("1\\d{10}"), "手机号格式不正确");
        return p;
    }

    private void checkCode(String phone, String type, String code) {
        String[] c = sms.get(phone + "|" + type);
        check(c != null && c[0].equals(code) && Long.parseLong(c[1]) >= now(), "验证码错误或已过期");
        sms.remove(phone + "|" + type);
    }

    private void setPwd(Map<String, Object> u, String pwd) {
        check(pwd.length() >= 6, "密码至少6位");
        String salt = hex(8);
        u.put("salt", salt);
        u.put("password_hash", digest("SHA-256", salt + pwd));
    }

    private Map<String, Object> userView(Map<String, Object> u) {
        Map<String, Object> m = cp(u);
        m.put("uid", u.get("id"));
        m.put("password", "");
        m.put("pwd", "");
        return shape(Beans.USER, m);
    }

    private Map<String, Object> signIn(Map<String, Object> u) {
        check(!"-1".equals(s(u.get("status"))), "账号已被禁用");
        u.put("token", hex(16));
        return userView(u);
    }

    private Map<String, Object> newUser(String phone, String nickname) {
        return db.add("user", row("phone", phone, "nickname", nickname, "avatar", "", "sex", "0", "age", "", "money", "0.00",
                "openid", "", "openid_type", "", "status", "1", "address_id", "", "bind_org", "", "token", ""));
    }

    private Object login(String phone, String pwd) {
        Map<String, Object> u = phone.isEmpty() ? null : db.one("user", "phone", phone);
        check(u != null && s(u.get("password_hash")).equals(digest("SHA-256", s(u.get("salt")) + pwd)), "手机号或密码错误");
        return signIn(u);
    }

    private void users() {
        act("/Index/sendPhoneCode", r -> {
            String phone = phone(r);
            String type = r.s("type");
            check(List.of("register", "find_pwd", "modify_pwd", "bind_phone").contains(type), "验证码类型错误");
            boolean known = db.one("user", "phone", phone) != null;
            check(!(known && (type.equals("register") || type.equals("bind_phone"))), "该手机号已注册");
            check(!(!known && (type.equals("find_pwd") || type.equals("modify_pwd"))), "该手机号未注册");
            String code = String.format("%06d", rnd.nextInt(1000000));
            sms.put(phone + "|" + type, new String[]{code, String.valueOf(now() + 600)});
            lastCode.put(phone, code);
            System.out.println("[backend] SMS code for " + phone + " (" + type + "): " + code);
        });
        on("/Index/reg", r -> {
            String phone = phone(r);
            String pwd = r.need("password", "密码");
            check(db.one("user", "phone", phone) == null, "该手机号已注册");
            checkCode(phone, "register", r.s("code"));
            Map<String, Object> u = newUser(phone, "用户" + phone.substring(7));
            setPwd(u, pwd);
            u.put("device_id", r.s("device_id"));
            sysMsg(u.get("id"), "注册成功", "欢迎加入，祝您使用愉快。");
            return signIn(u);
        });
        on("/Index/phoneLogin", r -> login(r.s("phone"), r.s("password")));
        on("/main/loginDoctor", r -> login(r.s("username"), r.s("pwd")));
        on("/Index/thirdLogin", r -> {
            String openid = r.need("openid", "openid");
            String type = r.s("openid_type");
            Map<String, Object> u = db.one("user", "openid", openid, "openid_type", type);
            if (u == null) {
                u = newUser("", r.has("nickname") ? r.s("nickname") : "用户" + openid.substring(0, Math.min(4, openid.length())));
                u.put("openid", openid);
                u.put("openid_type", type);
                u.put("avatar", r.s("avatar"));
                u.put("sex", r.has("sex") ? r.s("sex") : "0");
            }
            return signIn(u);
        });
        on("/Index/forgetPassword", r -> {
            String phone = phone(r);
            Map<String, Object> u = db.one("user", "phone", phone);
            check(u != null, "该手机号未注册");
            checkCode(phone, "find_pwd", r.s("code"));
            setPwd(u, r.s("password"));
            return userView(u);
        });
        on("/User/userInfo", r -> userView(r.user));
        act("/User/updateUser", r -> {
            for (String k : new String[]{"nickname", "avatar", "age", "sex"}) {
                if (r.has(k)) {
                    r.user.put(k, r.s(k));
                }
            }
        });
        on("/User/modifyPwd", r -> {
            String phone = phone(r);
            check(phone.equals(s(r.user.get("phone"))), "手机号与当前账号不一致");
            checkCode(phone, "modify_pwd", r.s("code"));
            setPwd(r.user, r.s("password"));
            return userView(r.user);
        });
        act("/User/bindPhone", r -> {
            String phone = phone(r);
            check(db.one("user", "phone", phone) == null, "该手机号已被绑定");
            checkCode(phone, "bind_phone", r.s("code"));
            if (r.has("password")) {
                setPwd(r.user, r.s("password"));
            }
            r.user.put("phone", phone);
        });
    }

    // ---- units and organisations ----

    private boolean member(String type, Object obj, String uid) {
        return !uid.isEmpty() && db.has("member", type, obj, uid);
    }

    private boolean inUnit(Map<String, Object> unit, String uid) {
        return !uid.isEmpty() && (uid.equals(s(unit.get("uid"))) || member("unit", unit.get("id"), uid));
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private double km(Map<String, Object> u, Req r) {
        return distance(num(r.s("lat")), num(r.s("lon")), num(u.get("lat")), num(u.get("lon")));
    }

    private Map<String, Object> unitRow(Map<String, Object> u, Req r) {
        Map<String, Object> m = cp(u);
        m.put("img", first(u.get("imgs")));
        if (r.has("lat") && r.has("lon")) {
            m.put("distance", String.format(Locale.ROOT, "%.2f", km(u, r)));
        }
        return shape(Beans.UNIT_LIST, m);
    }

    private Map<String, Object> unitDetail(Map<String, Object> u, String me) {
        Map<String, Object> m = cp(u);
        m.put("has_join", inUnit(u, me));
        m.put("follow_no", String.valueOf(db.rels("member", "unit", u.get("id"))));
        return shape(Beans.UNIT_DETAIL, m);
    }

    private void joinUnit(Map<String, Object> unit, String me) {
        check(!inUnit(unit, me), "您已加入该单位");
        db.set("member", "unit", unit.get("id"), me, true);
    }

    private void exitUnit(Map<String, Object> unit, String me) {
        check(!me.equals(s(unit.get("uid"))), "不能退出自己创建的单位");
        check(member("unit", unit.get("id"), me), "您尚未加入该单位");
        db.set("member", "unit", unit.get("id"), me, false);
    }

    private Map<String, Object> orgRow(Map<String, Object> o, String me) {
        Map<String, Object> m = cp(o);
        m.put("has_join", member("org", o.get("id"), me));
        return shape(Beans.ORG, m);
    }

    private void units() {
        on("/Index/getUnitList", r -> {
            String name = r.s("name");
            String city = r.s("city");
            String cate = r.s("cate_id");
            List<Map<String, Object>> l = db.newest("unit", u -> contains(u.get("name"), name) && contains(u.get("address"), city)
                    && eqOrAll(cate, u.get("cate_id")));
            if ("1".equals(r.s("hot"))) {
                l.sort(Comparator.comparingDouble(u -> -num(u.get("visit_no"))));
            }
            if (r.has("lat") && r.has("lon")) {
                l.sort(Comparator.comparingDouble(u -> km(u, r)));
            }
            return paged(r, l, u -> unitRow(u, r));
        });
        on("/Index/unitDetail", r -> {
            Map<String, Object> u = must("unit", r.s("id"), "单位");
            inc(u, "visit_no");
            return unitDetail(u, r.uid());
        });
        on("/User/addUnit", r -> {
            String cate = r.need("cate_id", "单位类型");
            check(seedRow("categories", cate) != null, "单位类型不存在");
            Map<String, Object> u = db.add("unit", row("uid", r.uid(), "cate_id", cate, "name", r.need("name", "单位名称"),
                    "contact", r.s("contact"), "imgs", r.s("imgs"), "intro", r.s("intro"), "address", r.s("address"), "site", r.s("site"),
                    "lon", r.has("lon") ? r.s("lon") : "0", "lat", r.has("lat") ? r.s("lat") : "0", "visit_no", "0", "status", "1", "auth", "0"));
            return unitDetail(u, r.uid());
        });
        act("/User/joinUnit", r -> joinUnit(must("unit", r.s("unit_id"), "单位"), r.uid()));
        act("/User/exitUnit", r -> exitUnit(must("unit", r.s("unit_id"), "单位"), r.uid()));
        on("/User/follow", r -> {
            boolean on = "1".equals(r.s("status"));
            String type = r.s("type");
            if ("2".equals(type)) {
                Map<String, Object> unit = must("unit", r.s("obj_id"), "单位");
                if (on && !inUnit(unit, r.uid())) {
                    joinUnit(unit, r.uid());
                } else if (!on && inUnit(unit, r.uid())) {
                    exitUnit(unit, r.uid());
                }
            } else {
                db.set("follow", type, r.need("obj_id", "关注对象"), r.uid(), on);
            }
            return row("status", on ? "1" : "-1");
        });
        on("/User/getFollowList", r -> {
            if (!"2".equals(r.s("type"))) {
                return new ArrayList<>();
            }
            return paged(r, existing("unit", db.relObjs("member", "unit", r.uid())), u -> unitRow(u, r));
        });
        on("/User/userUnitList", r -> {
            String name = r.s("name");
            return paged(r, db.newest("unit", u -> inUnit(u, r.uid()) && contains(u.get("name"), name)), u -> unitRow(u, r));
        });
        act("/User/applyUnitAuth", r -> {
            Map<String, Object> unit = mine(r, "unit", r.s("unit_id"), "单位");
            check(!List.of("1", "2").contains(s(unit.get("auth"))), "该单位已认证或正在审核中");
            r.need("realname", "真实姓名");
            r.need("phone", "联系电话");
            boolean person = r.has("id_no");
            check(person ? r.has("id_card_front_url") && r.has("id_card_behind_url") : r.has("certificate_no") && r.has("certificate_url"),
                    person ? "请上传身份证正反面" : "请填写证书编号并上传证书");
            db.add("unit_auth", copy(r, row("uid", r.uid(), "status", "2"), "unit_id", "realname", "phone", "type", "avatar", "id_no",
                    "id_card_front_url", "id_card_behind_url", "certificate_no", "certificate_url"));
            unit.put("auth", "2");
            sysMsg(r.uid(), "认证申请已提交", "单位「" + unit.get("name") + "」的认证申请已提交，请等待审核。");
        });
        on("/Index/getOrgList", r -> {
            String me = r.uid();
            String unit = r.s("unit_id");
            boolean onlyMine = "0".equals(r.s("need_all")) && !me.isEmpty();
            return paged(r, db.newest("org", o -> eqOrAll(unit, o.get("unit_id")) && (!onlyMine || member("org", o.get("id"), me))),
                    o -> orgRow(o, me));
        });
        on("/User/addOrg", r -> {
            Map<String, Object> unit = must("unit", r.need("unit_id", "单位"), "单位");
            check(inUnit(unit, r.uid()), "请先加入该单位");
            Map<String, Object> o = db.add("org", row("unit_id", unit.get("id"), "uid", r.uid(), "name", r.need("name", "社团名称"), "img", r.s("img")));
            db.set("member", "org", o.get("id"), r.uid(), true);
            return orgRow(o, r.uid());
        });
        act("/User/joinOrg", r -> {
            Map<String, Object> o = must("org", r.s("org_id"), "社团");
            check(!member("org", o.get("id"), r.uid()), "您已加入该社团");
            db.set("member", "org", o.get("id"), r.uid(), true);
            Map<String, Object> unit = db.get("unit", o.get("unit_id"));
            if (unit != null && !inUnit(unit, r.uid())) {
                db.set("member", "unit", unit.get("id"), r.uid(), true);
            }
            if (s(r.user.get("bind_org")).isEmpty()) {
                r.user.put("bind_org", o.get("id"));
            }
        });
        act("/User/exitOrg", r -> {
            Map<String, Object> o = must("org", r.s("org_id"), "社团");
            check(member("org", o.get("id"), r.uid()), "您尚未加入该社团");
            db.set("member", "org", o.get("id"), r.uid(), false);
            if (s(o.get("id")).equals(s(r.user.get("bind_org")))) {
                r.user.put("bind_org", "");
            }
        });
    }

    // ---- posts ----

    private static boolean approved(Map<String, Object> p) {
        return "1".equals(s(p.get("check_status")));
    }

    private static boolean adRunning(Map<String, Object> p) {
        double end = num(p.get("ad_end"));
        return "1".equals(s(p.get("ad_status"))) && (end == 0 || end > now());
    }

    private static boolean adExpired(Map<String, Object> p) {
        double end = num(p.get("ad_end"));
        return "1".equals(s(p.get("ad_status"))) && end > 0 && end <= now();
    }

    private Map<String, Object> postBase(Map<String, Object> p) {
        Map<String, Object> m = cp(p);
        m.put("nickname", nick(p.get("uid")));
        m.put("unit_name", name("unit", p.get("unit_id")));
        m.put("org_name", name("org", p.get("org_id")));
        m.put("rd", (long) num(p.get("id")) % 2);
        return m;
    }

    private Object postRow(Map<String, Object> p) {
        return shape(Beans.POST_LIST, postBase(p));
    }

    private List<Object> postsById(Req r, List<String> ids) {
        return paged(r, existing("post", ids), this::postRow);
    }

    private Map<String, Object> newPost(Req r, Map<String, Object> m) {
        Map<String, Object> unit = must("unit", r.need("unit_id", "所属单位"), "单位");
        boolean owner = r.uid().equals(s(unit.get("uid")));
        m.putAll(row("uid", r.uid(), "unit_id", unit.get("id"), "org_id", r.s("org_id"), "post_type", r.has("post_type") ? r.s("post_type") : "1",
                "name", r.need("name", "标题"), "ad_img", r.s("ad_img"), "ad_site", r.s("ad_site"), "ad_title", "", "visit_no", "0",
                "is_recommend", "0", "status", "1", "check_status", owner ? "1" : "0", "cate_id", unit.get("cate_id"), "pc_content", "",
                "ad_status", "0", "ad_end", "0"));
        Map<String, Object> p = db.add("post", m);
        if (!owner) {
            sysMsg(unit.get("uid"), "帖子待审核", nick(r.uid()) + "在「" + unit.get("name") + "」发布了《" + p.get("name") + "》，请审核。");
        }
        return p;
    }

    private void posts() {
        on("/Index/getPostListV2", r -> {
            String me = r.uid();
            String type = "0".equals(r.s("post_type")) ? "" : r.s("post_type");
            String cate = "-1".equals(r.s("cate_id")) ? "" : r.s("cate_id");
            String unit = r.s("unit_id");
            String name = r.s("name");
            String city = r.s("city");
            boolean follow = "1".equals(r.s("is_follow"));
            String rec = r.s("is_recommend");
            List<Map<String, Object>> l = db.newest("post", p -> approved(p) && eqOrAll(type, p.get("post_type")) && eqOrAll(unit, p.get("unit_id"))
                    && eqOrAll(cate, p.get("cate_id")) && contains(p.get("name"), name) && (!"1".equals(rec) || "1".equals(s(p.get("is_recommend"))))
                    && (city.isEmpty() || db.get("unit", p.get("unit_id")) != null && contains(db.get("unit", p.get("unit_id")).get("address"), city))
                    && (!follow || member("unit", p.get("unit_id"), me)));
            return paged(r, l, this::postRow);
        });
        on("/Index/postDetail", r -> {
            Map<String, Object> p = must("post", r.s("id"), "帖子");
            inc(p, "visit_no");
            String me = r.uid();
            String id = s(p.get("id"));
            Map<String, Object> m = postBase(p);
            Map<String, Object> unit = db.get("unit", p.get("unit_id"));
            m.put("like", db.has("like", "1", id, me));
            m.put("collect", db.has("collect", "1", id, me));
            m.put("follow", unit != null && inUnit(unit, me));
            m.put("like_no", db.rels("like", "1", id));
            m.put("comment_no", String.valueOf(db.count("post_comment", "post_id", id)));
            m.put("follow_no", db.rels("member", "unit", p.get("unit_id")));
            m.put("unit_avatar", unit == null ? "" : first(unit.get("imgs")));
            m.put("can_buy_ad", me.equals(s(p.get("uid"))) && approved(p) && !adRunning(p));
            return shape(Beans.POST_DETAIL, m);
        });
        act("/Post/addPost", r -> {
            String ct = r.has("content_type") ? r.s("content_type") : "1";
            check(r.has(Map.of("2", "imgs", "3", "video").getOrDefault(ct, "content")), "请填写帖子内容");
            newPost(r, row("content_type", ct, "content", r.s("content"), "imgs", r.s("imgs"), "video", r.s("video"),
                    "video_preview", r.s("video_preview"), "version", "1", "content_v2", new ArrayList<>()));
        });
        on("/Post/addPostV2", r -> {
            List<Object> content = contentList(r.need("content_v2", "帖子内容"));
            String imgs = r.has("imgs") ? r.s("imgs") : String.join(",", imgsOf(content));
            Map<String, Object> p = newPost(r, row("content_type", imgs.isEmpty() ? "1" : "2", "content", textOf(content), "imgs", imgs,
                    "video", "", "video_preview", "", "version", "2", "content_v2", content));
            return row("post_id", p.get("id"), "need_money", 0);
        });
        act("/Post/delPost", r -> {
            Map<String, Object> p = must("post", r.s("id"), "帖子");
            Map<String, Object> unit = db.get("unit", p.get("unit_id"));
            check(owns(r, p) || owns(r, unit), "无权删除该帖子");
            db.del("post", p.get("id"));
            db.delWhere("post_comment", c -> s(c.get("post_id")).equals(s(p.get("id"))));
        });
        act("/Post/checkPost", r -> {
            Map<String, Object> p = must("post", r.s("post_id"), "帖子");
            Map<String, Object> unit = db.get("unit", p.get("unit_id"));
            check(owns(r, unit), "无权审核该帖子");
            String st = r.s("check_status");
            check(st.equals("1") || st.equals("-1"), "审核状态不正确");
            p.put("check_status", st);
            sysMsg(p.get("uid"), "帖子审核结果", "您的帖子《" + p.get("name") + "》" + (st.equals("1") ? "已通过审核。" : "未通过审核。"));
        });
        on("/Post/checkPostList", r -> paged(r, db.newest("post", p -> "0".equals(s(p.get("check_status"))) && owns(r, db.get("unit", p.get("unit_id")))),
                this::postRow));
        on("/User/postList", r -> paged(r, db.newest("post", mineP(r)), this::postRow));
        on("/Post/myNoExpiredPostList", r -> paged(r, db.newest("post", p -> owns(r, p) && adRunning(p)), this::postRow));
        on("/Post/myExpiredPostList", r -> paged(r, db.newest("post", p -> owns(r, p) && adExpired(p)), this::postRow));
        on("/Index/expirePostList", r -> {
            List<Map<String, Object>> l = db.where("post", p -> approved(p) && adExpired(p));
            l.sort(Comparator.comparingDouble(p -> -num(p.get("ad_end"))));
            return paged(r, l, this::postRow);
        });
        on("/User/commentedPostList", r -> {
            List<String> ids = new ArrayList<>();
            for (Map<String, Object> c : db.newest("post_comment", mineP(r))) {
                ids.add(s(c.get("post_id")));
            }
            return postsById(r, ids);
        });
        on("/Index/getPostCommentList", r -> comments(r, "post_comment", "post_id", Beans.COMMENT));
        on("/Post/addPostComment", r -> addComment(r, "post_comment", "post_id", must("post", r.s("post_id"), "帖子"), Beans.COMMENT));
        on("/Post/delPostComment", r -> delComment(r, "post_comment", "post", "post_id"));
        on("/Post/buyPostAd", r -> {
            Map<String, Object> p = mine(r, "post", r.s("post_id"), "帖子");
            check(approved(p), "帖子审核通过后才能投放广告");
            check(!adRunning(p), "该帖子的广告正在投放中");
            List<Map<String, Object>> prices = seedList("ad_price");
            int i = r.s("ad_price").matches("\\d+") ? Integer.parseInt(r.s("ad_price")) : -1;
            check(i >= 0 && i < prices.size(), "请选择广告时长");
            String img = r.has("ad_img") ? r.s("ad_img") : s(p.get("ad_img")).isEmpty() ? s(seedMap("settings").get("ad_img")) : s(p.get("ad_img"));
            Map<String, Object> pay = newPay(r, "ad", p.get("id"), num(prices.get(i).get("price")), "广告投放");
            String site = r.has("ad_site") ? r.s("ad_site") : s(p.get("ad_site"));
            pay.putAll(row("ad_img", img, "ad_site", site, "ad_time", s(prices.get(i).get("time"))));
            return payData(pay);
        });
        on("/Post/clickPostAd", r -> {
            Map<String, Object> p = must("post", r.s("post_id"), "帖子");
            if (!adRunning(p) || r.uid().equals(s(p.get("uid")))) {
                throw new Fail("502", "该广告暂无奖励");
            }
            if (db.has("adclick", "1", p.get("id"), r.uid())) {
                throw new Fail("502", "您已领取过该广告的奖励");
            }
            db.set("adclick", "1", p.get("id"), r.uid(), true);
            String reward = money(num(seedMap("settings").get("ad_click_reward")));
            moneyLog(r.user, num(reward), "关注文章广告奖励", "");
            return row("money", reward);
        });
    }

    // ---- comments (posts, videos, threads) ----

    private Map<String, Object> commentView(String e, Map<String, Object> c, String spec) {
        Map<String, Object> m = cp(c);
        m.put("nickname", nick(c.get("uid")));
        m.put("avatar", avatar(c.get("uid")));
        m.put("reply", map(db.find(e, "parent_id", c.get("id")), x -> {
            Map<String, Object> y = cp(x);
            y.put("nickname", nick(x.get("uid")));
            y.put("avatar", avatar(x.get("uid")));
            return shape(Beans.REPLY, y);
        }));
        return shape(spec, m);
    }

    private Object comments(Req r, String e, String key, String spec) {
        String obj = r.s(key);
        return paged(r, db.newest(e, c -> s(c.get(key)).equals(obj) && s(c.get("parent_id")).isEmpty()), c -> commentView(e, c, spec));
    }

    private Object addComment(Req r, String e, String key, Map<String, Object> target, String spec) {
        String content = r.need("content", "评论内容");
        String parent = r.s("parent_id");
        if (!parent.isEmpty()) {
            Map<String, Object> pc = db.get(e, parent);
            check(pc != null && s(pc.get(key)).equals(s(target.get("id"))), "回复的评论不存在");
            if (!s(pc.get("parent_id")).isEmpty()) {
                parent = s(pc.get("parent_id"));
            }
        }
        Map<String, Object> c = db.add(e, row(key, s(target.get("id")), "uid", r.uid(), "parent_id", parent, "content", content, "imgs", r.s("imgs")));
        return commentView(e, c, spec);
    }

    private Object delComment(Req r, String e, String parentEntity, String key) {
        Map<String, Object> c = must(e, r.s("id"), "评论");
        Map<String, Object> owner = db.get(parentEntity, c.get(key));
        check(owns(r, c) || owns(r, owner), "无权删除该评论");
        String id = s(c.get("id"));
        db.del(e, id);
        db.delWhere(e, x -> id.equals(s(x.get("parent_id"))));
        return ack();
    }

    // ---- community threads ----

    private Map<String, Object> threadBase(Map<String, Object> t) {
        Map<String, Object> m = cp(t);
        m.put("nickname", nick(t.get("uid")));
        m.put("avatar", avatar(t.get("uid")));
        m.put("imgs", imgsOf(t.get("content")));
        return m;
    }

    private Object threadRow(Map<String, Object> t) {
        return shape(Beans.THREAD_LIST, threadBase(t));
    }

    private void forums() {
        act("/Forum/addForum", r -> {
            Map<String, Object> org = must("org", r.need("org_id", "社团"), "社团");
            check(member("org", org.get("id"), r.uid()), "请先加入该社团");
            String name = r.need("name", "标题");
            db.add("thread", row("uid", r.uid(), "org_id", org.get("id"), "unit_id", org.get("unit_id"), "name", name, "status", "1",
                    "content", contentList(r.need("content", "内容"))));
        });
        on("/Index/forumList", r -> paged(r, db.newest("thread", t -> eqOrAll(r.s("org_id"), t.get("org_id"))), this::threadRow));
        on("/Forum/myForumList", r -> paged(r, db.newest("thread", mineP(r)), this::threadRow));
        on("/Index/ForumDetail", r -> {
            Map<String, Object> t = must("thread", r.s("id"), "帖子");
            Map<String, Object> m = threadBase(t);
            m.put("collect", db.has("collect", "4", t.get("id"), r.uid()));
            m.put("comment_no", db.count("thread_comment", "forum_id", t.get("id")));
            return shape(Beans.THREAD_DETAIL, m);
        });
        act("/Forum/delForum", r -> {
            Map<String, Object> t = must("thread", r.s("id"), "帖子");
            Map<String, Object> org = db.get("org", t.get("org_id"));
            check(owns(r, t) || owns(r, org), "无权删除该帖子");
            db.del("thread", t.get("id"));
            db.delWhere("thread_comment", c -> s(c.get("forum_id")).equals(s(t.get("id"))));
        });
        on("/Index/getForumCommentList", r -> comments(r, "thread_comment", "forum_id", Beans.FORUM_COMMENT));
        on("/Forum/addForumComment", r -> addComment(r, "thread_comment", "forum_id", must("thread", r.s("forum_id"), "帖子"), Beans.FORUM_COMMENT));
        on("/Forum/delForumComment", r -> delComment(r, "thread_comment", "thread", "forum_id"));
    }

    // ---- small videos ----

    private Map<String, Object> videoBase(Map<String, Object> v) {
        Map<String, Object> m = cp(v);
        m.put("nickname", nick(v.get("uid")));
        m.put("unit_name", name("unit", v.get("unit_id")));
        m.put("org_name", name("org", v.get("org_id")));
        m.put("like_no", db.rels("like", "3", v.get("id")));
        m.put("collect_no", String.valueOf(db.rels("collect", "3", v.get("id"))));
        return m;
    }

    private Object videoRow(Map<String, Object> v) {
        return shape(Beans.VIDEO, videoBase(v));
    }

    private void videos() {
        on("/Index/videoList", r -> paged(r, db.newest("video", v -> eqOrAll(r.s("cate_id"), v.get("cate_id"))
                && eqOrAll(r.s("unit_id"), v.get("unit_id"))), this::videoRow));
        on("/Video/myVideoList", r -> paged(r, db.newest("video", mineP(r)), this::videoRow));
        on("/Video/addVideo", r -> {
            Map<String, Object> unit = r.has("unit_id") ? must("unit", r.s("unit_id"), "单位") : null;
            Map<String, Object> v = db.add("video", row("uid", r.uid(), "cate_id", unit == null ? "" : unit.get("cate_id"),
                    "unit_id", r.s("unit_id"), "org_id", "", "name", r.need("name", "标题"), "preview_img", r.s("preview_img"),
                    "video", r.need("video", "视频"), "visit_no", "0", "time", r.has("time") ? r.s("time") : "0", "status", "1"));
            return videoRow(v);
        });
        on("/Index/videoDetail", r -> {
            Map<String, Object> v = must("video", r.s("id"), "视频");
            inc(v, "visit_no");
            Map<String, Object> m = videoBase(v);
            Map<String, Object> unit = db.get("unit", v.get("unit_id"));
            m.put("like", db.has("like", "3", v.get("id"), r.uid()));
            m.put("collect", db.has("collect", "3", v.get("id"), r.uid()));
            m.put("comment_no", String.valueOf(db.count("video_comment", "video_id", v.get("id"))));
            m.put("unit_avatar", unit == null ? avatar(v.get("uid")) : first(unit.get("imgs")));
            return shape(Beans.VIDEO_DETAIL, m);
        });
        act("/Video/delVideo", r -> {
            Map<String, Object> v = mine(r, "video", r.s("id"), "视频");
            db.del("video", v.get("id"));
            db.delWhere("video_comment", c -> s(c.get("video_id")).equals(s(v.get("id"))));
        });
        on("/Index/getVideoCommentList", r -> comments(r, "video_comment", "video_id", Beans.COMMENT));
        on("/Video/addVideoComment", r -> addComment(r, "video_comment", "video_id", must("video", r.s("video_id"), "视频"), Beans.COMMENT));
        on("/Video/delVideoComment", r -> delComment(r, "video_comment", "video", "video_id"));
    }

    // ---- lives ----

    private static long duration(Map<String, Object> l) {
        return "2".equals(s(l.get("live_type"))) ? 150 * 60 : 30 * 60;
    }

    /** "1" not started, "2" live, "-1" ended (a live ends by itself when its time is used up). */
    private String liveState(Map<String, Object> l) {
        long st = (long) num(l.get("started_at"));
        if ("2".equals(s(l.get("status"))) && now() - st >= duration(l)) {
            endLive(l);
        }
        return "-1".equals(s(l.get("status"))) ? "-1" : st == 0 ? "1" : "2";
    }

    private long rest(Map<String, Object> l) {
        long st = (long) num(l.get("started_at"));
        return st == 0 ? duration(l) : Math.max(0, duration(l) - (now() - st));
    }

    private void endLive(Map<String, Object> l) {
        l.put("status", "-1");
        l.put("end_time", String.valueOf(now()));
        db.delWhere("rel", x -> Store.matches(x, "kind", "viewer", "type", "live", "obj_id", l.get("id")));
        double deposit = num(l.get("deposit"));
        if (deposit > 0 && "1".equals(s(l.get("pay_status"))) && !"1".equals(s(l.get("is_refund")))) {
            l.put("is_refund", "1");
            moneyLog(user(l.get("uid")), deposit, "直播保证金退还", "");
        }
    }

    private boolean needBuy(Map<String, Object> l, String me) {
        return !me.equals(s(l.get("uid"))) && num(l.get("price")) > 0 && !db.has("ticket", "live", l.get("id"), me);
    }

    private Map<String, Object> liveView(Map<String, Object> l, String me) {
        Map<String, Object> m = cp(l);
        m.put("type", liveState(l));
        m.put("rest_time", String.valueOf(rest(l)));
        m.put("avatar", avatar(l.get("uid")));
        m.put("follow", db.has("follow", "live", l.get("id"), me));
        m.put("is_host", me.equals(s(l.get("uid"))));
        boolean buy = needBuy(l, me);
        m.put("need_buy", buy);
        m.put("need_money", buy ? num(l.get("price")) : 0);
        m.put("people_no", String.valueOf(db.rels("viewer", "live", l.get("id"))));
        return m;
    }

    private Predicate<Map<String, Object>> liveFilter(Req r, String typeKey) {
        String t = r.s(typeKey);
        // The tabs ask type 1 for lives on air, 2 for past ones (replay/download) and 3 for those about to start.
        String want = "1".equals(t) ? "2" : "2".equals(t) ? "-1" : "3".equals(t) ? "1" : "";
        return l -> eqOrAll(want, liveState(l)) && eqOrAll(r.s("cate_id"), l.get("cate_id"));
    }

    private void lives() {
        on("/Index/getLiveList", r -> paged(r, db.newest("live", liveFilter(r, "type").and(l -> "1".equals(s(l.get("pay_status")))
                && contains(l.get("title"), r.s("title")) && eqOrAll(r.s("unit_id"), l.get("unit_id")))), l -> shape(Beans.LIVE, liveView(l, r.uid()))));
        on("/User/liveList", r -> paged(r, db.newest("live", liveFilter(r, "type").and(mineP(r))),
                l -> shape(Beans.LIVE, liveView(l, r.uid()))));
        on("/Live/addLive", r -> {
            String type = r.has("live_type") ? r.s("live_type") : "1";
            check(type.equals("1") || type.equals("2"), "直播类型不正确");
            long start = parseTime(r.need("start_time", "开播时间"));
            check(start >= 0, "开播时间格式不正确");
            check(start >= now() - 300, "开播时间不能早于当前时间");
            Map<String, Object> unit = r.has("unit_id") ? must("unit", r.s("unit_id"), "单位") : null;
            double deposit = type.equals("2") ? num(seedMap("settings").get("deposit")) : 0;
            double price = num(r.s("price"));
            check(price >= 0, "门票价格不正确");
            Map<String, Object> l = db.add("live", row("uid", r.uid(), "title", r.need("title", "直播标题"), "price", money(price),
                    "deposit", money(deposit), "live_type", type, "img", r.s("img"), "pay_status", deposit > 0 ? "0" : "1",
                    "start_time", String.valueOf(start), "end_time", "", "unit_id", r.s("unit_id"), "org_id", r.s("org_id"),
                    "cate_id", unit == null ? "" : unit.get("cate_id"), "status", "1", "is_refund", "0", "started_at", "0"));
            l.put("room_no", String.valueOf(100000 + (long) num(l.get("id"))));
            Map<String, Object> m = liveView(l, r.uid());
            m.put("need_money", deposit);
            m.put("deposit", deposit);
            return shape(Beans.ADD_LIVE, m);
        });
        on("/Live/payLiveDeposit", r -> {
            Map<String, Object> l = mine(r, "live", r.s("live_id"), "直播");
            check(!"1".equals(s(l.get("pay_status"))), "保证金已支付");
            return payData(newPay(r, "deposit", l.get("id"), num(l.get("deposit")), "直播保证金"));
        });
        on("/Live/buyLiveRoom", r -> {
            Map<String, Object> l = must("live", r.s("live_id"), "直播");
            check(needBuy(l, r.uid()), "无需购买该直播");
            return payData(newPay(r, "ticket", l.get("id"), num(l.get("price")), "直播门票"));
        });
        on("/Live/startLive", r -> {
            Map<String, Object> l = mine(r, "live", r.s("live_id"), "直播");
            check("1".equals(s(l.get("pay_status"))), "请先支付直播保证金");
            check(!"-1".equals(liveState(l)), "直播已结束");
            if (num(l.get("started_at")) == 0) {
                l.put("started_at", String.valueOf(now()));
                l.put("status", "2");
            }
            Map<String, Object> m = liveView(l, r.uid());
            m.put("rest_time", rest(l));
            return shape(Beans.START_LIVE, m);
        });
        act("/Live/endLive", r -> {
            Map<String, Object> l = mine(r, "live", r.s("live_id"), "直播");
            if (!"-1".equals(s(l.get("status")))) {
                endLive(l);
            }
        });
        on("/Live/inLiveRoom", r -> {
            Map<String, Object> l = must("live", r.s("live_id"), "直播");
            check(!"-1".equals(liveState(l)), "直播已结束");
            if (!needBuy(l, r.uid()) && !r.uid().equals(s(l.get("uid")))) {
                db.set("viewer", "live", l.get("id"), r.uid(), true);
            }
            return shape(Beans.LIVE, liveView(l, r.uid()));
        });
        act("/Live/outLiveRoom", r -> db.set("viewer", "live", must("live", r.s("live_id"), "直播").get("id"), r.uid(), false));
        on("/Live/livePeopleNo", r -> row("people_no", String.valueOf(db.rels("viewer", "live", must("live", r.s("live_id"), "直播").get("id")))));
        act("/Live/followLiveRoom", r -> db.set("follow", "live", must("live", r.s("live_id"), "直播").get("id"), r.uid(), "1".equals(r.s("status"))));
        act("/Live/delLive", r -> {
            Map<String, Object> l = mine(r, "live", r.s("live_id"), "直播");
            check(!"2".equals(liveState(l)), "直播进行中，不能删除");
            db.del("live", l.get("id"));
        });
    }

    // ---- payments ----

    private Map<String, Object> newPay(Req r, String kind, Object obj, double amount, String subject) {
        String type = r.s("pay_type");
        check(type.equals("1") || type.equals("2"), "请选择支付方式");
        Map<String, Object> p = db.add("pay", row("uid", r.uid(), "kind", kind, "obj_id", s(obj), "amount", money(amount),
                "pay_type", type, "subject", subject, "status", "0"));
        p.put("pay_no", "PAY" + now() + p.get("id"));
        return p;
    }

    /** Made-up but well-formed WeChat (appid..sign) and Alipay (pay) data; nothing is charged. */
    private Map<String, Object> payData(Map<String, Object> p) {
        String ts = String.valueOf(now());
        String nonce = hex(16);
        String prepay = "wx" + p.get("pay_no");
        String biz = "{\"out_trade_no\":\"" + p.get("pay_no") + "\",\"total_amount\":\"" + p.get("amount") + "\",\"subject\":\""
                + p.get("subject") + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        String ali = "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + ts + "&version=1.0";
        // An Alipay app order string is signed with the merchant's RSA2 private key. This sign is
        // only the Base64 of a SHA-256 hex digest of the string, so the Alipay SDK would not
        // accept it as a real signature.
        ali += "&sign=" + URLEncoder.encode(java.util.Base64.getEncoder().encodeToString(digest("SHA-256", ali).getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        // WeChat Pay signs with the merchant's API key. This MD5 uses a fixed key and fixed
        // placeholder appid and partnerid, so the result only matches the expected shape: 32
        // upper-case hex characters.
        String sign = digest("MD5", "appid=wx0000000000000000&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000000&prepayid="
                + prepay + "&timestamp=" + ts + "&key=standin").toUpperCase(Locale.ROOT);
        return shape(Beans.PAY, row("pay", ali, "appid", "wx0000000000000000", "noncestr", nonce, "packages", "Sign=WXPay",
                "partnerid", "1900000000", "prepayid", prepay, "timestamp", ts, "sign", sign));
    }

    /** What a payment notification would do: marks the order, deposit, ticket or advert paid. */
    private void paid(Map<String, Object> p) {
        p.put("status", "1");
        p.put("pay_time", String.valueOf(now()));
        String obj = s(p.get("obj_id"));
        switch (s(p.get("kind"))) {
            case "order":
                for (Map<String, Object> o : db.where("order", o -> "-1".equals(s(o.get("status")))
                        && (obj.equals(s(o.get("order_no"))) || obj.equals(s(o.get("batch")))))) {
                    o.putAll(row("status", "1", "pay_type", p.get("pay_type"), "pay_time", p.get("pay_time")));
                    sysMsg(o.get("seller_id"), "新订单", "您有一笔新订单待发货，订单号" + o.get("order_no") + "。");
                }
                break;
            case "deposit":
                if (db.get("live", obj) != null) {
                    db.get("live", obj).put("pay_status", "1");
                }
                break;
            case "ticket":
                db.set("ticket", "live", obj, p.get("uid"), true);
                if (db.get("live", obj) != null) {
                    moneyLog(user(db.get("live", obj).get("uid")), num(p.get("amount")), "直播门票收入", "");
                }
                break;
            default:
                Map<String, Object> post = db.get("post", obj);
                if (post != null) {
                    long time = (long) num(p.get("ad_time"));
                    post.putAll(row("ad_status", "1", "ad_img", p.get("ad_img"), "ad_site", p.get("ad_site"),
                            "ad_start", String.valueOf(now()), "ad_end", time == 0 ? "0" : String.valueOf(now() + time)));
                }
        }
    }

    // ---- goods, cart, addresses ----

    private String goodsTypeName(Object id) {
        Map<String, Object> t = seedRow("goods_types", id);
        return t == null ? "" : s(t.get("name"));
    }

    private Object goodsRow(Map<String, Object> g) {
        Map<String, Object> m = cp(g);
        m.put("sub_type_name", goodsTypeName(g.get("sub_type")));
        return shape(Beans.GOODS_LIST, m);
    }

    private Map<String, Object> goodsComment(Map<String, Object> c) {
        Map<String, Object> m = cp(c);
        m.put("nickname", nick(c.get("uid")));
        m.put("avatar", avatar(c.get("uid")));
        return shape(Beans.GOODS_COMMENT, m);
    }

    private void goods() {
        on("/Goods/goodsTypeList", r -> shapeAll(Beans.GOODS_TYPE, seedList("goods_types").stream()
                .filter(t -> s(t.get("pid")).equals(r.has("pid") ? r.s("pid") : "0")).toList()));
        act("/Goods/addGoods", r -> {
            String type = r.need("type", "商品分类");
            Map<String, Object> top = seedRow("goods_types", type);
            Map<String, Object> sub = seedRow("goods_types", r.s("sub_type"));
            check(top != null && "0".equals(s(top.get("pid"))) && (!r.has("sub_type") || sub != null && type.equals(s(sub.get("pid")))),
                    "商品分类不正确");
            double price = num(r.need("price", "价格"));
            int stock = (int) num(r.need("rest_no", "库存"));
            check(price > 0 && stock >= 1, "价格和库存须大于0");
            db.add("goods", row("uid", r.uid(), "type", type, "sub_type", r.s("sub_type"), "address", r.s("address"),
                    "name", r.need("name", "商品名称"), "price", money(price), "rest_no", String.valueOf(stock), "imgs", r.need("imgs", "商品图片"),
                    "intro", r.s("intro"), "status", "1"));
        });
        on("/Index/getGoodsList", r -> {
            String type = "0".equals(r.s("type")) ? "" : r.s("type");
            return paged(r, db.newest("goods", g -> eqOrAll(type, g.get("type")) && contains(g.get("name"), r.s("name"))), this::goodsRow);
        });
        on("/User/goodsList", r -> paged(r, db.newest("goods", mineP(r)), this::goodsRow));
        on("/Index/goodsDetail", r -> {
            Map<String, Object> g = must("goods", r.s("id"), "商品");
            Map<String, Object> m = cp(g);
            List<Map<String, Object>> cs = db.newest("goods_comment", c -> s(c.get("goods_id")).equals(s(g.get("id"))));
            m.put("user", guser(g.get("uid")));
            m.put("collect", db.has("collect", "2", g.get("id"), r.uid()));
            m.put("comment_no", String.valueOf(cs.size()));
            m.put("type_name", goodsTypeName(s(g.get("sub_type")).isEmpty() ? g.get("type") : g.get("sub_type")));
            m.put("comment", cs.isEmpty() ? null : goodsComment(cs.get(0)));
            return shape(Beans.GOODS_DETAIL, m);
        });
        on("/Index/GoodsCommentList", r -> paged(r, db.newest("goods_comment", c -> s(c.get("goods_id")).equals(r.s("id"))), this::goodsComment));
        act("/Goods/delGoods", r -> {
            Map<String, Object> g = mine(r, "goods", r.s("id"), "商品");
            db.del("goods", g.get("id"));
            db.delWhere("cart", c -> s(c.get("goods_id")).equals(s(g.get("id"))));
        });
        act("/Goods/addToCart", r -> {
            Map<String, Object> g = must("goods", r.s("goods_id"), "商品");
            check(!r.uid().equals(s(g.get("uid"))), "不能购买自己的商品");
            int n = (int) num(r.s("number"));
            Map<String, Object> c = db.one("cart", "uid", r.uid(), "goods_id", g.get("id"));
            int total = n + (c == null ? 0 : (int) num(c.get("number")));
            check(n >= 1 && total <= num(g.get("rest_no")), n < 1 ? "购买数量不正确" : "库存不足");
            if (c == null) {
                db.add("cart", row("uid", r.uid(), "goods_id", s(g.get("id")), "number", String.valueOf(total)));
            } else {
                c.put("number", String.valueOf(total));
            }
        });
        on("/Goods/cartGoodsList", r -> {
            Map<String, List<Object>> bySeller = new LinkedHashMap<>();
            for (Map<String, Object> c : db.newest("cart", mineP(r))) {
                Map<String, Object> g = db.get("goods", c.get("goods_id"));
                if (g != null) {
                    Map<String, Object> m = cp(g);
                    m.put("number", c.get("number"));
                    bySeller.computeIfAbsent(s(g.get("uid")), k -> new ArrayList<>()).add(shape(Beans.CART_ITEM, m));
                }
            }
            List<Object> out = new ArrayList<>();
            bySeller.forEach((seller, items) -> out.add(row("seller", guser(seller), "goodsList", items)));
            return out;
        });
        act("/Goods/delFromCart", r -> {
            Set<String> ids = Set.of(r.need("ids", "商品").split(","));
            db.delWhere("cart", c -> owns(r, c) && ids.contains(s(c.get("goods_id"))));
        });
        on("/Goods/addressList", r -> shapeAll(Beans.ADDRESS, db.find("address", "uid", r.uid())));
        on("/Goods/defaultAddress", r -> {
            Map<String, Object> a = db.one("address", "uid", r.uid(), "is_default", "1");
            return a == null ? new ArrayList<>() : shape(Beans.ADDRESS, a);
        });
        act("/Goods/addAddress", r -> {
            boolean firstOne = db.one("address", "uid", r.uid()) == null;
            Map<String, Object> a = row("uid", r.uid(), "is_default", firstOne ? "1" : "-1");
            fillAddress(r, a);
            db.add("address", a);
            if (firstOne) {
                r.user.put("address_id", a.get("id"));
            }
        });
        act("/Goods/editAddress", r -> fillAddress(r, mine(r, "address", r.s("id"), "地址")));
        act("/Goods/setDefaultAddress", r -> {
            Map<String, Object> a = mine(r, "address", r.s("id"), "地址");
            for (Map<String, Object> x : db.find("address", "uid", r.uid())) {
                x.put("is_default", x == a ? "1" : "-1");
            }
            r.user.put("address_id", a.get("id"));
        });
        act("/Goods/delAddress", r -> {
            Map<String, Object> a = mine(r, "address", r.s("id"), "地址");
            db.delWhere("address", x -> x == a);
        });
    }

    private void fillAddress(Req r, Map<String, Object> a) {
        Map<String, Object> v = row("real_name", r.need("real_name", "收货人"), "phone", r.need("phone", "手机号"), "city", r.need("city", "所在地区"),
                "address", r.need("address", "详细地址"), "zip_code", r.s("zip_code"));
        check(s(v.get("phone")).matches("[0-9+\\- ]{5,20}"), "手机号格式不正确");
        a.putAll(v);
    }

    // ---- orders ----

    private Map<String, Object> order(Req r, boolean asSeller, String... states) {
        Map<String, Object> o = db.one("order", "order_no", r.need("order_no", "订单号"));
        check(o != null && r.uid().equals(s(o.get(asSeller ? "seller_id" : "uid"))), "订单不存在");
        check(List.of(states).contains(s(o.get("status"))), "订单状态已变化，请刷新后重试");
        return o;
    }

    /** An order the user bought or sold. */
    private Map<String, Object> party(Req r) {
        Map<String, Object> o = db.one("order", "order_no", r.need("order_no", "订单号"));
        check(o != null && (r.uid().equals(s(o.get("uid"))) || r.uid().equals(s(o.get("seller_id")))), "订单不存在");
        return o;
    }

    @SuppressWarnings("unchecked")
    private List<Object> orderItems(Map<String, Object> o) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> it : (List<Map<String, Object>>) o.get("goods")) {
            Map<String, Object> m = cp(it);
            m.putAll(row("order_no", o.get("order_no"), "create_time", o.get("create_time"), "seller_id", o.get("seller_id"),
                    "nickName", nick(o.get("seller_id"))));
            out.add(shape(Beans.ORDER_ITEM, m));
        }
        return out;
    }

    private Map<String, Object> orderView(Map<String, Object> o, String me, String spec) {
        Map<String, Object> m = cp(o);
        m.put("goodsList", orderItems(o));
        m.put("user", guser(me.equals(s(o.get("uid"))) ? o.get("seller_id") : o.get("uid")));
        @SuppressWarnings("unchecked") Map<String, Object> refund = (Map<String, Object>) o.get("refund");
        m.put("refund", refund == null ? null : shape(Beans.REFUND, refund));
        return shape(spec, m);
    }

    private void restock(Map<String, Object> o) {
        for (Object x : orderItems(o)) {
            @SuppressWarnings("unchecked") Map<String, Object> it = (Map<String, Object>) x;
            Map<String, Object> g = db.get("goods", it.get("goods_id"));
            if (g != null) {
                g.put("rest_no", String.valueOf((long) (num(g.get("rest_no")) + num(it.get("number")))));
            }
        }
    }

    private void orders() {
        on("/Goods/commitOrder", r -> {
            Map<String, Object> addr = mine(r, "address", r.need("address_id", "收货地址"), "收货地址");
            Map<String, List<Map<String, Object>>> bySeller = new LinkedHashMap<>();
            Map<String, Object> need = new HashMap<>();
            for (Object x : jsonList(r.need("goods_json", "商品"), "商品")) {
                @SuppressWarnings("unchecked") Map<String, Object> it = (Map<String, Object>) x;
                Map<String, Object> g = must("goods", s(it.get("goods_id")), "商品");
                long n = (long) num(it.get("number"));
                long want = n + (long) num(need.get(s(g.get("id"))));
                check(!r.uid().equals(s(g.get("uid"))), "不能购买自己的商品");
                check(n >= 1 && want <= num(g.get("rest_no")), n < 1 ? "购买数量不正确" : "「" + g.get("name") + "」库存不足");
                need.put(s(g.get("id")), want);
                bySeller.computeIfAbsent(s(g.get("uid")), k -> new ArrayList<>()).add(row("id", s(g.get("id")), "goods_id", s(g.get("id")),
                        "name", g.get("name"), "price", g.get("price"), "img", first(g.get("imgs")), "number", String.valueOf(n)));
            }
            need.forEach((gid, n) -> db.get("goods", gid).put("rest_no", String.valueOf((long) (num(db.get("goods", gid).get("rest_no")) - num(n)))));
            db.delWhere("cart", c -> owns(r, c) && need.containsKey(s(c.get("goods_id"))));
            String batch = null;
            for (Map.Entry<String, List<Map<String, Object>>> e : bySeller.entrySet()) {
                double sum = 0;
                for (Map<String, Object> it : e.getValue()) {
                    sum += num(it.get("price")) * num(it.get("number"));
                }
                Map<String, Object> o = db.add("order", row("uid", r.uid(), "seller_id", e.getKey(), "goods", e.getValue(),
                        "real_name", addr.get("real_name"), "phone", addr.get("phone"), "address", s(addr.get("city")) + s(addr.get("address")),
                        "zip_code", addr.get("zip_code"), "description", "", "price", money(sum), "pay_type", "", "status", "-1",
                        "pay_time", "", "last_confirm_time", "", "tips_times", "0", "delay_times", "0", "express", "", "express_no", ""));
                String no = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new java.util.Date())
                        + String.format("%04d", (long) num(o.get("id")));
                batch = batch == null ? no : batch;
                o.put("order_no", no);
                o.put("batch", batch);
            }
            return row("order_no", batch);
        });
        on("/Goods/payOrder", r -> {
            Map<String, Object> o = order(r, false, "-1");
            double sum = 0;
            for (Map<String, Object> x : db.where("order", x -> "-1".equals(s(x.get("status"))) && (x == o || s(o.get("order_no")).equals(s(x.get("batch")))))) {
                sum += num(x.get("price"));
            }
            return payData(newPay(r, "order", o.get("order_no"), sum, "商品订单"));
        });
        act("/User/testPaySucc", r -> check(markPaid(r.need("order_no", "订单号")), "未找到待支付的订单"));
        on("/Goods/orderList", r -> {
            boolean seller = "2".equals(r.s("type"));
            String st = r.s("status");
            return paged(r, db.newest("order", o -> r.uid().equals(s(o.get(seller ? "seller_id" : "uid")))
                    && (st.isEmpty() || st.equals("0") || st.equals(s(o.get("status")))
                    || st.equals("9") && List.of("6", "7").contains(s(o.get("status"))))), o -> orderView(o, r.uid(), Beans.ORDER_LIST));
        });
        on("/Goods/orderDetail", r -> {
            Map<String, Object> o = party(r);
            return orderView(o, r.uid(), Beans.ORDER_DETAIL);
        });
        on("/Goods/unfinishedOrderCount", r -> {
            List<String> open = List.of("-1", "1", "2", "3", "6");
            return row("buy_count", String.valueOf(db.where("order", o -> owns(r, o) && open.contains(s(o.get("status")))).size()),
                    "sell_count", String.valueOf(db.where("order", o -> r.uid().equals(s(o.get("seller_id"))) && open.contains(s(o.get("status")))).size()));
        });
        act("/Goods/cancelOrder", r -> {
            Map<String, Object> o = order(r, false, "-1");
            o.put("status", "5");
            restock(o);
        });
        act("/Goods/tipsSendGoods", r -> {
            Map<String, Object> o = order(r, false, "1");
            inc(o, "tips_times");
            sysMsg(o.get("seller_id"), "提醒发货", "买家提醒您尽快发货，订单号" + o.get("order_no") + "。");
        });
        act("/Goods/deliverGoods", r -> {
            Map<String, Object> o = order(r, true, "1");
            o.putAll(row("express", r.need("express", "快递公司"), "express_no", r.need("express_no", "快递单号"), "status", "2",
                    "deliver_time", String.valueOf(now()), "last_confirm_time", String.valueOf(now() + 10 * 86400)));
            sysMsg(o.get("uid"), "订单已发货", "您的订单" + o.get("order_no") + "已发货，" + o.get("express") + " " + o.get("express_no") + "。");
        });
        on("/Goods/deliverDetail", r -> {
            Map<String, Object> o = party(r);
            check(!s(o.get("express_no")).isEmpty(), "订单尚未发货");
            return shape(Beans.DELIVER, row("id", o.get("id"), "order_no", o.get("order_no"), "express", o.get("express"),
                    "express_no", o.get("express_no"), "create_time", o.get("deliver_time")));
        });
        act("/Goods/delayConfirm", r -> {
            Map<String, Object> o = order(r, false, "2");
            check(num(o.get("delay_times")) < 1, "每个订单只能延长一次收货");
            o.put("delay_times", "1");
            o.put("last_confirm_time", String.valueOf((long) num(o.get("last_confirm_time")) + 3 * 86400));
        });
        act("/Goods/confirmReceive", r -> {
            Map<String, Object> o = order(r, false, "2");
            o.put("status", "3");
            moneyLog(user(o.get("seller_id")), num(o.get("price")), "订单收入", s(o.get("order_no")));
        });
        act("/Goods/applyRefund", r -> {
            Map<String, Object> o = order(r, false, "1", "2");
            o.put("refund", row("order_no", o.get("order_no"), "refund_no", "RF" + o.get("order_no"), "price", o.get("price"),
                    "reason", r.need("reason", "退款原因"), "imgs", r.s("imgs"), "create_time", String.valueOf(now())));
            o.put("prev_status", o.get("status"));
            o.put("status", "6");
            sysMsg(o.get("seller_id"), "退款申请", "买家申请退款，订单号" + o.get("order_no") + "。");
        });
        act("/Goods/doRefund", r -> {
            Map<String, Object> o = order(r, true, "6");
            String st = r.s("refund_status");
            check(st.equals("1") || st.equals("2"), "处理结果不正确");
            o.put("status", st.equals("1") ? "7" : o.get("prev_status"));
            sysMsg(o.get("uid"), "退款处理结果", "订单" + o.get("order_no") + (st.equals("1") ? "的退款已同意。" : "的退款被拒绝。"));
        });
        act("/Goods/commentGoods", r -> {
            Map<String, Object> o = order(r, false, "3");
            List<Object> ids = map(orderItems(o), x -> s(((Map<?, ?>) x).get("goods_id")));
            List<Object> list = jsonList(r.need("comment_json", "评价"), "评价");
            for (Object x : list) {
                @SuppressWarnings("unchecked") Map<String, Object> c = (Map<String, Object>) x;
                check(ids.contains(s(c.get("goods_id"))), "评价的商品不在该订单中");
            }
            for (Object x : list) {
                @SuppressWarnings("unchecked") Map<String, Object> c = (Map<String, Object>) x;
                double star = num(c.get("star"));
                Map<String, Object> gc = db.add("goods_comment", row("goods_id", s(c.get("goods_id")), "uid", r.uid(), "order_no", o.get("order_no"),
                        "star", s(star < 1 || star > 5 ? 5 : star), "content", s(c.get("content")), "imgs", s(c.get("imgs"))));
                @SuppressWarnings("unchecked") List<Map<String, Object>> items = (List<Map<String, Object>>) o.get("goods");
                items.stream().filter(it -> s(it.get("goods_id")).equals(s(gc.get("goods_id")))).forEach(it -> it.putAll(row("star", gc.get("star"),
                        "content", gc.get("content"), "imgs", s(gc.get("imgs")).isEmpty() ? List.of() : List.of(s(gc.get("imgs")).split(",")))));
            }
            o.put("status", "4");
        });
        act("/Goods/complaintOrder", r -> {
            Map<String, Object> o = party(r);
            db.add("complaint", row("uid", r.uid(), "order_no", o.get("order_no"), "type", r.s("type"), "content", r.need("content", "投诉内容"),
                    "phone", r.s("phone"), "imgs", r.s("imgs")));
        });
    }

    // ---- wallet ----

    private void wallet() {
        on("/User/getBankList", r -> paged(r, seedList("banks"), b -> shape(Beans.BANK, b)));
        act("/User/addBankCard", r -> {
            Map<String, Object> bank = seedRow("banks", r.need("bank_id", "开户银行"));
            String no = r.need("card_no", "卡号").replace(" ", "");
            check(bank != null && no.matches("\\d{12,19}"), bank == null ? "开户银行不存在" : "银行卡号格式不正确");
            db.add("bank_card", row("uid", r.uid(), "bank_id", bank.get("id"), "type", "1", "real_name", r.need("real_name", "持卡人"),
                    "card_no", no, "open_bank", r.s("open_bank"), "img", bank.get("img"), "bank_name", bank.get("bank_name")));
        });
        on("/User/getBankCardList", r -> paged(r, db.newest("bank_card", mineP(r)), c -> shape(Beans.BANK_CARD, c)));
        act("/User/tx", r -> {
            Map<String, Object> card = mine(r, "bank_card", r.need("bank_card_id", "银行卡"), "银行卡");
            double amount = num(r.need("money", "提现金额"));
            check(amount > 0, "提现金额须大于0");
            check(amount <= num(r.user.get("money")) + 1e-9, "余额不足");
            moneyLog(r.user, -amount, "提现", "");
            db.add("tx_log", row("uid", r.uid(), "real_name", card.get("real_name"), "bank_name", card.get("bank_name"),
                    "card_no", card.get("card_no"), "open_bank", card.get("open_bank"), "money", money(amount),
                    "current_money", r.user.get("money"), "status", "1"));
        });
        on("/User/moneyLogList", r -> paged(r, db.newest("money_log", mineP(r)), m -> shape(Beans.MONEY_LOG, m)));
        on("/User/txLogList", r -> paged(r, db.newest("tx_log", mineP(r)), m -> shape(Beans.TX_LOG, m)));
    }

    // ---- jobs and resumes ----

    private Map<String, Object> jobBase(Map<String, Object> j) {
        Map<String, Object> m = withNames(cp(j));
        Map<String, Object> unit = db.get("unit", j.get("unit_id"));
        m.put("unit_name", unit == null ? "" : unit.get("name"));
        m.put("nickname", nick(j.get("uid")));
        m.put("avatar", unit != null && !first(unit.get("imgs")).isEmpty() ? first(unit.get("imgs")) : avatar(j.get("uid")));
        return m;
    }

    private Object jobRow(Map<String, Object> j) {
        return shape(Beans.JOB_LIST, jobBase(j));
    }

    /** Resumes carry no position_id from the app; the position of the latest work history stands in. */
    private String resumePosition(Map<String, Object> res) {
        if (!s(res.get("position_id")).isEmpty()) {
            return s(res.get("position_id"));
        }
        List<Map<String, Object>> u = db.newest("undergo", x -> s(x.get("resume_id")).equals(s(res.get("id"))));
        return u.isEmpty() ? "" : s(u.get(0).get("position_id"));
    }

    private Map<String, Object> resumeBase(Map<String, Object> res) {
        Map<String, Object> m = cp(res);
        m.put("position_id", resumePosition(res));
        return withNames(m);
    }

    private Object resumeRow(Map<String, Object> res, Object id, String time) {
        Map<String, Object> m = resumeBase(res);
        m.put("id", s(id));
        m.put("resume_id", res.get("id"));
        m.put("create_time", time);
        return shape(Beans.RESUME_LIST, m);
    }

    private Map<String, Object> resumeDetail(Map<String, Object> res, String me) {
        Map<String, Object> m = resumeBase(res);
        m.put("collect", db.has("collect", "6", res.get("id"), me));
        m.put("undergo_list", map(db.find("undergo", "resume_id", res.get("id")), this::undergoRow));
        return shape(Beans.RESUME_DETAIL, m);
    }

    private Object undergoRow(Map<String, Object> u) {
        Map<String, Object> m = cp(u);
        m.put("position_name", posName(u.get("position_id")));
        return shape(Beans.UNDERGO, m);
    }

    private static final String[] RESUME_KEYS = {"realname", "phone", "avatar", "experience_id", "degree_id", "salary_id", "birth_date",
        "province", "city", "region", "sex", "qq", "wx", "email", "wx_qr_code", "certificate_photos", "is_public"};

    private void fillUndergo(Req r, Map<String, Object> u) {
        u.putAll(row("company_name", r.need("company_name", "公司名称"), "position_id", r.need("position_id", "职位"),
                "start_time", r.need("start_time", "开始时间"), "end_time", r.has("end_time") ? r.s("end_time") : "0", "content", r.s("content")));
    }

    private void jobs() {
        on("/Job/addJob", r -> {
            check(!r.has("unit_id") || inUnit(must("unit", r.s("unit_id"), "单位"), r.uid()), "请先加入该单位");
            r.need("position_id", "职位");
            return jobRow(db.add("job", copy(r, row("uid", r.uid(), "status", "1"), "unit_id", "position_id", "experience_id", "degree_id",
                    "salary_id", "province", "city", "region", "address", "content")));
        });
        on("/Index/jobList", r -> paged(r, db.newest("job", j -> filters(r, j, "unit_id", "position_id", "experience_id", "salary_id",
                "province", "city", "region")), this::jobRow));
        on("/Job/myJobList", r -> paged(r, db.newest("job", j -> r.uid().equals(s(j.get("uid")))
                && (!"1".equals(r.s("has_apply")) || db.one("apply", "job_id", j.get("id")) != null)), this::jobRow));
        on("/Index/jobDetail", r -> {
            Map<String, Object> j = must("job", r.s("id"), "职位");
            Map<String, Object> m = jobBase(j);
            m.put("has_apply", !r.uid().isEmpty() && db.one("apply", "job_id", j.get("id"), "uid", r.uid()) != null);
            m.put("collect", db.has("collect", "5", j.get("id"), r.uid()));
            return shape(Beans.JOB_DETAIL, m);
        });
        act("/Job/delJob", r -> {
            Map<String, Object> j = mine(r, "job", r.s("id"), "职位");
            db.del("job", j.get("id"));
            db.delWhere("apply", a -> s(a.get("job_id")).equals(s(j.get("id"))));
        });
        act("/Job/applyJob", r -> {
            Map<String, Object> j = must("job", r.s("job_id"), "职位");
            Map<String, Object> res = mine(r, "resume", r.need("resume_id", "简历"), "简历");
            check(!r.uid().equals(s(j.get("uid"))), "不能投递自己发布的职位");
            check(db.one("apply", "job_id", j.get("id"), "uid", r.uid()) == null, "您已投递过该职位");
            db.add("apply", row("job_id", s(j.get("id")), "resume_id", s(res.get("id")), "uid", r.uid()));
            sysMsg(j.get("uid"), "收到新简历", res.get("realname") + "投递了您发布的职位「" + posName(j.get("position_id")) + "」。");
        });
        on("/Job/applyJobList", r -> {
            Map<String, Object> j = mine(r, "job", r.s("job_id"), "职位");
            List<Map<String, Object>> l = db.newest("apply", a -> s(a.get("job_id")).equals(s(j.get("id"))) && db.get("resume", a.get("resume_id")) != null);
            return paged(r, l, a -> resumeRow(db.get("resume", a.get("resume_id")), a.get("id"), s(a.get("create_time"))));
        });
        on("/Job/addResume", r -> {
            r.need("realname", "姓名");
            Map<String, Object> res = copy(r, row("uid", r.uid(), "position_id", ""), RESUME_KEYS);
            res.put("is_public", "1".equals(r.s("is_public")) ? "1" : "-1");
            return resumeDetail(db.add("resume", res), r.uid());
        });
        on("/Job/editResume", r -> {
            Map<String, Object> res = mine(r, "resume", r.s("id"), "简历");
            for (String k : RESUME_KEYS) {
                if (r.f.containsKey(k)) {
                    res.put(k, r.s(k));
                }
            }
            return resumeDetail(res, r.uid());
        });
        act("/Job/delResume", r -> {
            Map<String, Object> res = mine(r, "resume", r.s("id"), "简历");
            db.del("resume", res.get("id"));
            db.delWhere("undergo", u -> s(u.get("resume_id")).equals(s(res.get("id"))));
        });
        on("/Index/resumeDetail", r -> {
            Map<String, Object> res = r.has("id") ? db.get("resume", r.s("id"))
                    : db.newest("resume", mineP(r)).stream().findFirst().orElse(null);
            check(res != null && ("1".equals(s(res.get("is_public"))) || r.uid().equals(s(res.get("uid")))
                    || !db.where("apply", a -> s(a.get("resume_id")).equals(s(res.get("id"))) && owns(r, db.get("job", a.get("job_id")))).isEmpty()),
                    "简历不存在或未公开");
            return resumeDetail(res, r.uid());
        });
        on("/Index/resumeList", r -> paged(r, db.newest("resume", res -> "1".equals(s(res.get("is_public")))
                && eqOrAll(r.s("position_id"), resumePosition(res)) && filters(r, res, "experience_id", "salary_id", "province", "city", "region")),
                res -> resumeRow(res, res.get("id"), s(res.get("create_time")))));
        on("/Job/myResumeList", r -> paged(r, db.newest("resume", res -> r.uid().equals(s(res.get("uid")))),
                res -> resumeRow(res, res.get("id"), s(res.get("create_time")))));
        on("/Index/undergoList", r -> map(db.find("undergo", "resume_id", r.s("id")), this::undergoRow));
        on("/Job/addUndergo", r -> {
            Map<String, Object> res = mine(r, "resume", r.need("resume_id", "简历"), "简历");
            Map<String, Object> u = row("uid", r.uid(), "resume_id", s(res.get("id")));
            fillUndergo(r, u);
            return undergoRow(db.add("undergo", u));
        });
        on("/Job/editUndergo", r -> {
            Map<String, Object> u = mine(r, "undergo", r.s("id"), "工作经历");
            fillUndergo(r, u);
            return undergoRow(u);
        });
        act("/Job/delUndergo", r -> db.del("undergo", mine(r, "undergo", r.s("id"), "工作经历").get("id")));
    }

    // ---- collections, reports, messages, feedback ----

    private static final Map<String, String> COLLECT = Map.of("1", "post", "2", "goods", "3", "video", "4", "thread", "5", "job", "6", "resume");

    private void messages() {
        on("/User/collect", r -> {
            String e = COLLECT.get(r.s("type"));
            check(e != null, "收藏类型不正确");
            boolean on = "1".equals(r.s("status"));
            db.set("collect", r.s("type"), must(e, r.s("obj_id"), "收藏内容").get("id"), r.uid(), on);
            return row("status", on ? "1" : "-1");
        });
        on("/User/like", r -> {
            String e = "3".equals(r.s("type")) ? "video" : "post";
            boolean on = "1".equals(r.s("status"));
            db.set("like", "3".equals(r.s("type")) ? "3" : "1", must(e, r.s("obj_id"), "点赞内容").get("id"), r.uid(), on);
            return row("status", on ? "1" : "-1");
        });
        on("/User/getCollectList", r -> {
            String type = r.s("type");
            String e = COLLECT.get(type);
            if (e == null) {
                return new ArrayList<>();
            }
            List<Map<String, Object>> l = existing(e, db.relObjs("collect", type, r.uid()));
            switch (type) {
                case "1":
                    return paged(r, l, this::postRow);
                case "2":
                    return paged(r, l, this::goodsRow);
                case "3":
                    return paged(r, l, this::videoRow);
                case "4":
                    return paged(r, l, this::threadRow);
                case "5":
                    return paged(r, l, this::jobRow);
                default:
                    return paged(r, l, res -> resumeRow(res, res.get("id"), s(res.get("create_time"))));
            }
        });
        act("/User/report", r -> {
            String type = r.s("type");
            String e = Map.of("1", "post", "2", "goods", "3", "video", "4", "thread").get(type);
            check(e != null, "举报类型不正确");
            String obj = r.need("obj_id", "举报对象");
            check(db.get(e, obj) != null || "4".equals(type) && db.get("job", obj) != null, "举报内容不存在");
            check(!db.has("report", type, obj, r.uid()), "您已举报过该内容");
            db.add("rel", row("kind", "report", "type", type, "obj_id", obj, "uid", r.uid(), "content", r.need("content", "举报原因")));
        });
        on("/User/getReportList", r -> "1".equals(r.s("type")) ? postsById(r, db.relObjs("report", "1", r.uid()))
                : "2".equals(r.s("type")) ? paged(r, existing("goods", db.relObjs("report", "2", r.uid())), this::goodsRow) : new ArrayList<>());
        act("/User/addGoodsMsg", r -> {
            Map<String, Object> g = must("goods", r.s("goods_id"), "商品");
            String to = r.need("to_uid", "收信人");
            check(db.get("user", to) != null && !to.equals(r.uid()), "收信人不正确");
            db.add("goods_msg", row("uid", r.uid(), "to_uid", to, "goods_id", s(g.get("id")), "content", r.need("content", "留言内容"), "read", "0"));
        });
        on("/User/goodsMsgList", r -> {
            String me = r.uid();
            Map<String, Map<String, Object>> latest = new LinkedHashMap<>();
            for (Map<String, Object> m : db.newest("goods_msg", m -> me.equals(s(m.get("uid"))) || me.equals(s(m.get("to_uid"))))) {
                String other = me.equals(s(m.get("uid"))) ? s(m.get("to_uid")) : s(m.get("uid"));
                latest.putIfAbsent(m.get("goods_id") + "|" + other, m);
            }
            return paged(r, new ArrayList<>(latest.values()), m -> {
                String other = me.equals(s(m.get("uid"))) ? s(m.get("to_uid")) : s(m.get("uid"));
                Map<String, Object> g = db.get("goods", m.get("goods_id"));
                return shape(Beans.LEAVE_MSG, row("imgs", g == null ? "" : g.get("imgs"), "name", g == null ? "" : g.get("name"),
                        "goods_id", m.get("goods_id"), "create_time", m.get("create_time"), "to_uid", other, "nickname", nick(other), "avatar", avatar(other),
                        "has_new", db.one("goods_msg", "goods_id", m.get("goods_id"), "uid", other, "to_uid", me, "read", "0") != null));
            });
        });
        on("/User/goodsMsgDetail", r -> {
            String me = r.uid();
            String other = r.s("to_uid");
            List<Map<String, Object>> l = db.where("goods_msg", m -> s(m.get("goods_id")).equals(r.s("goods_id"))
                    && (me.equals(s(m.get("uid"))) && other.equals(s(m.get("to_uid"))) || other.equals(s(m.get("uid"))) && me.equals(s(m.get("to_uid")))));
            return paged(r, l, m -> {
                Map<String, Object> v = cp(m);
                v.put("i_send", me.equals(s(m.get("uid"))));
                v.put("user", guser(m.get("uid")));
                if (me.equals(s(m.get("to_uid")))) {
                    m.put("read", "1");
                }
                return shape(Beans.MSG_DETAIL, v);
            });
        });
        on("/User/messageList", r -> paged(r, db.newest("message", mineP(r)), m -> {
            Object v = shape(Beans.SYS_MSG, m);
            m.put("read", "1");
            return v;
        }));
        on("/User/unReadMsgCount", r -> row("post_msg", db.where("post", p -> "0".equals(s(p.get("check_status"))) && owns(r, db.get("unit", p.get("unit_id")))).size(),
                "goods_msg", db.count("goods_msg", "to_uid", r.uid(), "read", "0"), "system_msg", db.count("message", "uid", r.uid(), "read", "0")));
        act("/User/feedback", r -> db.add("feedback", row("uid", r.uid(), "content", r.need("content", "反馈内容"))));
        act("/User/cooperation", r -> {
            db.add("cooperation", row("uid", r.uid(), "real_name", r.need("real_name", "姓名"), "phone", r.need("phone", "联系电话"),
                    "title", r.s("title"), "content", r.need("content", "合作内容"), "type", r.s("type")));
        });
        act("/User/welfareApply", r -> {
            r.need("real_name", "姓名");
            r.need("contact", "联系电话");
            db.add("welfare", copy(r, row("uid", r.uid()), "real_name", "id_card", "city", "address", "age", "sex", "contact", "wechat", "use", "detail"));
        });
    }

    // ---- lookups, settings, articles ----

    @SuppressWarnings("unchecked")
    private void lookups() {
        on("/Index/getCateList", r -> {
            Set<String> types = new LinkedHashSet<>();
            for (String t : r.s("type").split(",")) {
                types.add(t.trim());
            }
            return shapeAll(Beans.CATE, seedList("categories").stream().filter(c -> types.contains(s(c.get("type")))).toList());
        });
        on("/Index/degreeList", r -> shapeAll(Beans.DICT, seedList("degree")));
        on("/Index/experienceList", r -> shapeAll(Beans.DICT, seedList("experience")));
        on("/Index/salaryList", r -> shapeAll(Beans.DICT, seedList("salary")));
        on("/Index/positionList", r -> {
            List<Map<String, Object>> src = seedList("positions");
            if (r.has("pid") && !"0".equals(r.s("pid"))) {
                Map<String, Object> top = seedRow("positions", r.s("pid"));
                return top == null ? new ArrayList<>() : shapeAll(Beans.GOODS_TYPE, (List<Object>) top.getOrDefault("children", List.of()));
            }
            return map(src, p -> {
                Map<String, Object> m = cp(p);
                m.put("children", "0".equals(r.s("all")) ? new ArrayList<>() : shapeAll(Beans.GOODS_TYPE, (List<Object>) p.getOrDefault("children", List.of())));
                return shape(Beans.POSITION, m);
            });
        });
        on("/Index/getSetting", r -> {
            Map<String, Object> m = cp(seedMap("settings"));
            m.put("ad_price", shapeAll(Beans.AD_PRICE, seedList("ad_price")));
            for (String k : new String[]{"live_imgs", "recommend_imgs", "welfare_imgs"}) {
                m.put(k, shapeAll(Beans.IMG_URL, (List<Object>) m.getOrDefault(k, List.of())));
            }
            return shape(Beans.SET, m);
        });
        on("/Index/updateApp", r -> shape(Beans.VERSION, seedMap("version")));
        on("/Index/getArticleList", r -> paged(r, seedList("articles").stream().filter(a -> eqOrAll(r.s("type"), a.get("type"))
                && contains(a.get("name"), r.s("name"))).toList(), a -> {
                    Map<String, Object> m = cp(a);
                    m.put("url", FILES + "/seed/article-" + s(a.get("id")) + ".html");
                    return shape(Beans.ARTICLE_LIST, m);
                }));
        on("/Index/articleDetail", r -> {
            Map<String, Object> a = seedRow("articles", r.s("id"));
            check(a != null, "文章不存在");
            return shape(Beans.ARTICLE, a);
        });
    }

    /** The seed article behind a /seed/article-N.html URL, for the file host. */
    synchronized Map<String, Object> article(String id) {
        return seedRow("articles", id);
    }
}

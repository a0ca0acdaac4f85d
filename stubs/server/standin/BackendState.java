// Stand-in for the app's backend server (FastAdmin-style API), used by the start command and tests:
// the in-memory state, seeded from /backend-seed.json, and the work behind every ApiService call.
package standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

/**
 * Keeps a whole backend in memory: seed data whose relative "ago" hours become absolute createtime
 * seconds at construction, plus maps of login tokens, third-party logins, SMS codes and uploads.
 * The synchronized api method sends a route string and a Req to one case, which finds the caller
 * through its token and checks the input. It then changes the seed lists in place and returns a
 * plain map, returns an Ok carrying its own message, or throws Refuse, whose code 10086 marks a
 * missing login. Lookup and shape helpers build the nested response maps, and pay creates an order
 * and settles it at once when model coins cover it. New users, dailies, follows, news and orders
 * take their ids from one counter, seq, which starts at 1000. Nothing is written out, so all
 * changes last only as long as the instance.
 */
class BackendState {
    /** A refused request: code 0 with a message, or 10086 when a user is needed. */
    static class Refuse extends RuntimeException {
        final int code;
        Refuse(int code, String msg) { super(msg); this.code = code; }
    }
    /** Data with its own success message. */
    static class Ok {
        final String msg; final Object data;
        Ok(String msg, Object data) { this.msg = msg; this.data = data; }
    }
    static class Part {
        final String name, filename, type; final byte[] data;
        Part(String name, String filename, String type, byte[] data) { this.name = name; this.filename = filename; this.type = type; this.data = data; }
    }
    /** One request: trimmed form/query fields, multipart files, the token it carried. */
    static class Req {
        final Map<String, String> fields; final List<Part> files; final String token;
        Req(Map<String, String> fields, List<Part> files, String token) { this.fields = fields; this.files = files; this.token = token; }
        String field(String key) { String value = fields.get(key); return value == null ? "" : value.trim(); }
        int integer(String key) { try { return (int) Double.parseDouble(field(key)); } catch (NumberFormatException e) { return 0; } }
    }

    static class Timed { long createtime; int ago; }
    static class User extends Timed {
        int id, gender, province, city, area, isrealname, realfee; long score; double money;
        String mobile = "", nickname = "", avatar = "", birthday = "", introduce = "", wechat = "", price = "0.00",
                invitecode = "", realname = "", idcard = "";
        List<Integer> history = new ArrayList<>();
    }
    static class Area { int id, pid, zip, hot, rec; String name = "", first = ""; }
    static class Named { int id, type; String name = ""; }
    static class Daily extends Timed {
        int id, user_id, category_id, city_zip, views; String title = "", con = "";
        List<String> images = new ArrayList<>(); List<Integer> label_ids = new ArrayList<>();
    }
    /** kind 1: a model's contact, kind 2: the real-name fee. Evaluated when star > 0. */
    static class Order extends Timed {
        int id, kind = 1, user_id, touser_id, paid, deleted, star; double total, discount, real; long evaltime;
        String ordernum = "", con = ""; List<Integer> label_ids = new ArrayList<>();
    }
    /** kind 1: system news, kind 2: order news (u_id the model, buyer_id the buyer). status 1: read. */
    static class News extends Timed { int id, user_id, kind, status, u_id, buyer_id; String title = "", con = ""; }
    /** kind 1: model coins, kind 2: cash. type 1: in, 2: out. */
    static class Log extends Timed { int user_id, kind, type; String memo = "", amount = ""; }
    static class Follow extends Timed { int id, user_id, touser_id; }
    static class Notice extends Timed { int id; String title = "", con = ""; }
    static class Upload { byte[] data; String type; int width, height; }
    static class Seed {
        Map<String, String> config; List<Area> areas; List<User> users; List<Named> categories, labels, reasons;
        List<Daily> dailies; List<Follow> follows; List<Order> orders; List<News> news; List<Log> logs; List<Notice> notices;
    }

    final Seed db;
    final String host;
    final double rate;
    final Map<String, Integer> tokens = new HashMap<>(), thirds = new HashMap<>();
    final Map<String, String> sms = new HashMap<>(), sent = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final Random random = new Random();
    int seq = 1000;

    BackendState(Seed seed, String host) {
        db = seed;
        this.host = host;
        rate = Double.parseDouble(db.config.get("coin_rate"));
        long now = now();
        for (List<? extends Timed> l : List.of(db.users, db.dailies, db.follows, db.orders, db.news, db.logs, db.notices))
            for (Timed t : l) t.createtime = now - t.ago * 3600L;
        for (Order o : db.orders) if (o.star > 0) o.evaltime = o.createtime;
    }

    static long now() { return System.currentTimeMillis() / 1000; }
    static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) result.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return result;
    }
    static String yuan(double amount) { return String.format(Locale.ROOT, "%.2f", amount); }
    static double num(String text) { try { return Double.parseDouble(text.trim()); } catch (Exception e) { return 0; } }
    static List<Integer> ints(String csv) {
        List<Integer> result = new ArrayList<>();
        for (String part : csv.split(",")) if (part.trim().matches("\\d+")) result.add(Integer.parseInt(part.trim()));
        return result;
    }
    static String text(long time) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault()).format(Instant.ofEpochSecond(time));
    }
    static String line(long time) {
        long seconds = now() - time;
        if (seconds < 60) return "刚刚";
        if (seconds < 3600) return seconds / 60 + "分钟前";
        if (seconds < 86400) return seconds / 3600 + "小时前";
        if (seconds < 30 * 86400) return seconds / 86400 + "天前";
        return text(time).substring(0, 10);
    }
    static Refuse refuse(String msg) { return new Refuse(0, msg); }

    String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) return path == null ? "" : path;
        return host + (path.startsWith("/") ? "" : "/") + path;
    }
    int[] dims(String path) {
        java.util.regex.Matcher x = java.util.regex.Pattern.compile("/img/(\\d+)x(\\d+)/").matcher(path);
        if (x.find()) return new int[]{Integer.parseInt(x.group(1)), Integer.parseInt(x.group(2))};
        Upload u = uploads.get(path);
        return u != null && u.width > 0 ? new int[]{u.width, u.height} : new int[]{600, 600};
    }

    // ---- lookups ----
    User tokenUser(Req r) { Integer id = tokens.get(r.token); return id == null ? null : findUser(id); }
    User user(Req r) { User u = tokenUser(r); if (u == null) throw new Refuse(10086, "请先登录"); return u; }
    User findUser(int id) { return db.users.stream().filter(u -> u.id == id).findFirst().orElse(null); }
    User userOr(int id) { User u = findUser(id); if (u == null) throw refuse("用户不存在"); return u; }
    Daily daily(int id) { return db.dailies.stream().filter(d -> d.id == id).findFirst().orElseThrow(() -> refuse("日常不存在")); }
    Area area(int id) { return db.areas.stream().filter(a -> a.id == id).findFirst().orElse(null); }
    List<Area> cities() { return db.areas.stream().filter(a -> a.zip > 0).collect(Collectors.toList()); }
    /** A city by zip or by name ("杭州" and "杭州市" both match). */
    Area city(String key) {
        String k = key.replaceAll("市$", "");
        return cities().stream().filter(a -> String.valueOf(a.zip).equals(key) || a.name.replaceAll("市$", "").equals(k)).findFirst().orElse(null);
    }
    Named named(List<Named> l, int id) { return l.stream().filter(n -> n.id == id).findFirst().orElse(null); }
    boolean follows(User a, User b) { return a != null && db.follows.stream().anyMatch(f -> f.user_id == a.id && f.touser_id == b.id); }
    boolean paid(User a, User b) {
        return a != null && (a.id == b.id || db.orders.stream().anyMatch(o -> o.kind == 1 && o.paid == 1 && o.user_id == a.id && o.touser_id == b.id));
    }
    List<Order> evaluations(int uid) {
        return db.orders.stream().filter(o -> o.kind == 1 && o.paid == 1 && o.star > 0 && o.touser_id == uid)
                .sorted(Comparator.comparingLong(o -> -o.evaltime)).collect(Collectors.toList());
    }
    <T> Map<String, Object> page(List<T> all, Req r, Function<T, Object> row) {
        int per = r.integer("limit") > 0 ? r.integer("limit") : 10, page = Math.max(1, r.integer("page")), total = all.size();
        List<Object> data = all.stream().skip((long) (page - 1) * per).limit(per).map(row).collect(Collectors.toList());
        return object("total", total, "per_page", per, "current_page", page, "last_page", Math.max(1, (total + per - 1) / per), "data", data);
    }

    // ---- shapes ----
    String age(User u) {
        try { return u.birthday.isEmpty() ? "" : "" + Period.between(LocalDate.parse(u.birthday), LocalDate.now()).getYears(); }
        catch (Exception e) { return ""; }
    }
    Map<String, Object> cityInfo(User u) {
        String[] n = new String[3]; int[] ids = {u.province, u.city, u.area};
        for (int i = 0; i < 3; i++) { Area a = area(ids[i]); n[i] = a == null ? "" : a.name; }
        String merge = Arrays.stream(n).filter(s -> !s.isEmpty()).distinct().collect(Collectors.joining(" "));
        return object("area", n[2], "city", n[1], "mergename", merge, "province", n[0]);
    }
    Map<String, Object> brief(User u) {
        return object("age", age(u), "avatar", url(u.avatar), "city_info", cityInfo(u), "gender", u.gender, "id", u.id, "user_id", u.id, "nickname", u.nickname);
    }
    Map<String, Object> payinfo(User viewer, User u) {
        double price = num(u.price); long coins = viewer == null ? 0 : viewer.score;
        double dis = Math.min(Math.floor(coins / rate * 100) / 100, price);
        return object("deduct_all", coins / rate >= price ? 1 : 0, "dis_amount", yuan(dis), "score", "" + coins, "dis_money", yuan(dis),
                "money", yuan(price), "real_amount", yuan(price - dis), "total_amount", yuan(price));
    }
    Map<String, Object> userinfo(User u, User viewer) {
        boolean self = viewer != null && viewer.id == u.id, open = paid(viewer, u);
        return object("age", age(u), "avatar", url(u.avatar), "cash", self ? yuan(u.money) : "", "city_info", cityInfo(u),
                "fans", db.follows.stream().filter(f -> f.touser_id == u.id).count(),
                "follow", db.follows.stream().filter(f -> f.user_id == u.id).count(), "gender", u.gender, "id", u.id,
                "introduce", u.introduce, "invitecode", self ? u.invitecode : "", "inviteqrcode", self ? url("/qrcode/" + u.invitecode + ".png") : "",
                "isrealname", u.isrealname, "mobile", open ? u.mobile : "", "score", self ? u.score : 0, "money", self ? yuan(u.money) : "",
                "nickname", u.nickname, "price", u.price, "real_auth_amount", db.config.get("real_auth_amount"),
                "share", self ? share(u) : "", "wechat", open ? u.wechat : "");
    }
    /** The page a user's invitation shares; the user's QR code at /qrcode/{invitecode}.png encodes it. */
    String share(User u) { return host + "/page/share?invitecode=" + u.invitecode; }
    Object login(User u, String msg) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        Map<String, Object> info = userinfo(u, u);
        info.putAll(object("token", token, "user_id", u.id, "createtime", u.createtime, "expires_in", 2592000, "expiretime", now() + 2592000));
        return new Ok(msg, object("userinfo", info));
    }
    Map<String, Object> dailyRow(Daily d) {
        User u = findUser(d.user_id); String cover = d.images.isEmpty() ? "" : d.images.get(0); int[] wh = dims(cover);
        return object("age", age(u), "avatar", url(u.avatar), "cover", url(cover), "createtime_line", line(d.createtime), "id", d.id,
                "imageheight", "" + wh[1], "imagewidth", "" + wh[0], "nickname", u.nickname, "title", d.title);
    }
    Map<String, Object> label(Named l, int pivotId, Object... owner) {
        Map<String, Object> pivot = object(owner);
        pivot.putAll(object("id", pivotId, "label_id", l.id));
        return object("id", l.id, "name", l.name, "pivot", pivot, "type", l.type,
                "type_text", l.type == 1 ? "日常标签" : "评价标签");
    }
    Map<String, Object> orderRow(Order o) {
        Map<String, Object> ev = new LinkedHashMap<>();
        if (o.star > 0) {
            List<Object> ls = new ArrayList<>();
            for (int id : o.label_ids) {
                Named l = named(db.labels, id);
                if (l != null) ls.add(label(l, o.id * 100 + ls.size(), "evaluate_id", o.id, "user_id", o.user_id));
            }
            ev = object("con", o.con, "createtime", o.evaltime, "createtime_text", text(o.evaltime), "label", ls, "score", o.star);
        }
        return object("createtime", o.createtime, "createtime_text", text(o.createtime), "discount_amount", yuan(o.discount), "evaluate", ev,
                "id", o.id, "ordernum", o.ordernum, "real_amount", yuan(o.real), "total_amount", yuan(o.total), "touser", brief(findUser(o.touser_id)));
    }
    Map<String, Object> newsRow(News n) {
        Map<String, Object> r;
        if (n.kind == 1) r = object("id", n.id, "title", n.title, "con", n.con, "createtime", n.createtime, "createtime_line", line(n.createtime));
        else {
            User b = findUser(n.buyer_id), u = findUser(n.u_id);
            r = object("avatar", url(b.avatar), "createtime", n.createtime, "createtime_text", text(n.createtime), "id", n.id, "status", n.status,
                    "title", n.title, "u_id", u.id, "u_age", age(u), "u_avatar", url(u.avatar), "u_gender", u.gender, "u_nickname", u.nickname);
        }
        n.status = 1;
        return r;
    }

    // ---- changes ----
    void news(int uid, int kind, String title, String con, int uId, int buyer) {
        News n = new News(); n.id = ++seq; n.user_id = uid; n.kind = kind; n.title = title; n.con = con; n.u_id = uId; n.buyer_id = buyer;
        n.createtime = now(); db.news.add(n);
    }
    void log(User u, int kind, int type, String memo, String amount) {
        Log l = new Log(); l.user_id = u.id; l.kind = kind; l.type = type; l.memo = memo; l.amount = amount; l.createtime = now(); db.logs.add(l);
    }
    User register(String mobile, String nickname, String avatar) {
        User u = new User(); u.id = ++seq; u.mobile = mobile; u.createtime = now();
        u.nickname = nickname.isEmpty() ? "用户" + mobile.substring(Math.max(0, mobile.length() - 4)) : nickname;
        u.avatar = avatar.isEmpty() ? "/img/132x132/cccccc.png" : avatar;
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        do { StringBuilder b = new StringBuilder(); for (int i = 0; i < 6; i++) b.append(abc.charAt(random.nextInt(abc.length()))); u.invitecode = b.toString(); }
        while (db.users.stream().anyMatch(x -> x.invitecode.equals(u.invitecode)));
        db.users.add(u);
        news(u.id, 1, "欢迎加入", "<p>欢迎加入，完成实名认证后即可获取模特联系方式。</p>", 0, 0);
        return u;
    }
    void checkCode(String mobile, String event, String captcha) {
        if (!mobile.matches("1\\d{10}")) throw refuse("手机号不正确");
        String code = sms.get(mobile + "|" + event);
        if (captcha.isEmpty() || !captcha.equals(code)) throw refuse("验证码不正确");
        sms.remove(mobile + "|" + event);
    }
    /** Types 1/2 WeChat/Alipay, 3/4 the same with model coins first: coins covering the price pay at once. */
    Object pay(User me, Order o, int type) {
        if (type < 1 || type > 4) throw refuse("支付方式不正确");
        long need = Math.round(o.total * rate);
        o.id = ++seq; o.user_id = me.id; o.createtime = now();
        o.ordernum = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneId.systemDefault()).format(Instant.now()) + o.id;
        db.orders.add(o);
        if (o.total <= 0 || type >= 3 && me.score >= need) {
            me.score -= need; o.discount = o.total; o.paid = 1;
            if (need > 0) log(me, 1, 2, o.kind == 1 ? "获取联系方式抵扣" : "实名认证费用", "-" + need);
            if (o.kind == 2) me.realfee = 1;
            else {
                User to = findUser(o.touser_id);
                to.money += o.total; log(to, 2, 1, "联系方式被获取", "+" + yuan(o.total));
                news(me.id, 2, "您已成功获取" + to.nickname + "的联系方式", "", to.id, me.id);
                news(to.id, 2, me.nickname + "获取了您的联系方式", "", to.id, me.id);
            }
            return new Ok("支付成功", object("info", null));
        }
        o.discount = type >= 3 ? Math.floor(me.score / rate * 100) / 100 : 0;
        o.real = o.total - o.discount;
        // The Alipay order string carries the fixed app_id standin and no sign field, unlike real
        // Alipay app payments, whose order strings are signed with the merchant's key, so the
        // Alipay SDK cannot complete this payment and the order stays unpaid.
        if (type % 2 == 0) return object("info", "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + o.ordernum + "&total_amount=" + yuan(o.real));
        String nonce = Long.toHexString(random.nextLong());
        // The WeChat Pay fields use fixed ids, and the sign is the hex of a Java hashCode of
        // ordernum and nonce, not the key-based signature WeChat Pay defines, so the WeChat SDK
        // cannot complete this payment either.
        return object("info", object("appid", "standin", "partnerid", "standin", "prepayid", "wx" + o.ordernum, "package", "Sign=WXPay",
                "noncestr", nonce, "timestamp", "" + now(), "sign", Integer.toHexString((o.ordernum + nonce).hashCode()).toUpperCase()));
    }

    // ---- the API ----
    synchronized Object api(String route, Req r) {
        switch (route) {
            case "sms/send": {
                String mobile = r.field("mobile"), event = r.field("event");
                if (!mobile.matches("1\\d{10}")) throw refuse("手机号不正确");
                String code = String.format("%04d", random.nextInt(10000));
                sms.put(mobile + "|" + event, code);
                sent.put(mobile + "|" + event, code);
                // No text message is delivered: the code is only printed to standard output and
                // kept in sent, so a client can log in only by reading it from there.
                System.out.println("SMS code for " + mobile + " (" + event + "): " + code);
                return new Ok("发送成功", null);
            }
            case "user/mobilelogin": {
                String mobile = r.field("mobile"), invite = r.field("invitecode");
                checkCode(mobile, "mobilelogin", r.field("captcha"));
                User u = db.users.stream().filter(x -> x.mobile.equals(mobile)).findFirst().orElse(null);
                if (u == null) {
                    User inviter = invite.isEmpty() ? null : db.users.stream().filter(x -> x.invitecode.equalsIgnoreCase(invite)).findFirst().orElseThrow(() -> refuse("邀请码不正确"));
                    u = register(mobile, "", "");
                    if (inviter != null) { long n = (long) num(db.config.get("invite_reward")); inviter.score += n; log(inviter, 1, 1, "邀请好友奖励", "+" + n); }
                }
                return login(u, "登录成功");
            }
            case "user/third": {
                String key = r.field("platform") + "|" + r.field("openid");
                if (r.field("openid").isEmpty()) throw refuse("参数错误");
                Integer id = thirds.get(key);
                User u = id == null ? null : findUser(id);
                if (u == null) { u = register("", r.field("nickname"), r.field("avatar")); thirds.put(key, u.id); }
                return login(u, "登录成功");
            }
            case "user/changemobile": {
                User me = user(r); String mobile = r.field("mobile");
                checkCode(mobile, "changemobile", r.field("captcha"));
                User other = db.users.stream().filter(x -> x.mobile.equals(mobile) && x.id != me.id).findFirst().orElse(null);
                if (other == null) { me.mobile = mobile; return login(me, "绑定成功"); }
                if (!me.mobile.isEmpty()) throw refuse("手机号已被占用");
                // A fresh third-party account (no mobile yet) joins the account that owns the mobile.
                thirds.replaceAll((k, v) -> v == me.id ? other.id : v);
                tokens.values().removeIf(v -> v == me.id);
                return login(other, "绑定成功");
            }
            case "user/info": {
                User me = tokenUser(r), u = r.integer("user_id") > 0 ? userOr(r.integer("user_id")) : user(r);
                return object("isfollow", follows(me, u) ? 1 : 0, "ispay", paid(me, u) ? 1 : 0, "payinfo", payinfo(me, u), "userinfo", userinfo(u, me));
            }
            case "user/profile": {
                User me = user(r);
                if (r.fields.containsKey("price") && (!r.field("price").matches("\\d+(\\.\\d{1,2})?"))) throw refuse("价格格式不正确");
                if (r.fields.containsKey("nickname") && r.field("nickname").isEmpty()) throw refuse("昵称不能为空");
                if (r.fields.containsKey("birthday")) { try { LocalDate.parse(r.field("birthday")); } catch (Exception e) { throw refuse("生日格式不正确"); } }
                for (String k : r.fields.keySet()) {
                    String v = r.field(k);
                    switch (k) {
                        case "avatar": me.avatar = v.startsWith(host) ? v.substring(host.length()) : v; break;
                        case "birthday": me.birthday = v; break;
                        case "gender": me.gender = r.integer(k); break;
                        case "province": me.province = r.integer(k); break;
                        case "city": me.city = r.integer(k); break;
                        case "area": me.area = r.integer(k); break;
                        case "introduce": me.introduce = v; break;
                        case "wechat": me.wechat = v; break;
                        case "price": me.price = yuan(num(v)); break;
                        case "nickname": me.nickname = v; break;
                        default:
                    }
                }
                return new Ok("修改成功", null);
            }
            case "user/follow": {
                User me = user(r), u = userOr(r.integer("user_id"));
                if (me.id == u.id) throw refuse("不能关注自己");
                if (db.follows.removeIf(f -> f.user_id == me.id && f.touser_id == u.id)) return new Ok("已取消关注", null);
                Follow f = new Follow(); f.id = ++seq; f.user_id = me.id; f.touser_id = u.id; f.createtime = now(); db.follows.add(f);
                return new Ok("关注成功", null);
            }
            case "user/fanslist":
            case "user/followlist": {
                boolean fans = route.endsWith("fanslist");
                int uid = r.integer("user_id") > 0 ? userOr(r.integer("user_id")).id : user(r).id;
                List<Follow> l = db.follows.stream().filter(f -> (fans ? f.touser_id : f.user_id) == uid)
                        .sorted(Comparator.comparingLong(f -> -f.createtime)).collect(Collectors.toList());
                return page(l, r, f -> object("id", f.id, fans ? "user" : "touser", brief(findUser(fans ? f.user_id : f.touser_id))));
            }
            case "user/income": {
                User me = user(r); int kind = r.integer("type") == 2 ? 2 : 1;
                List<Log> l = db.logs.stream().filter(x -> x.user_id == me.id && x.kind == kind)
                        .sorted(Comparator.comparingLong(x -> -x.createtime)).collect(Collectors.toList());
                return page(l, r, x -> object("type", x.type, "createtime", x.createtime, "createtime_text", text(x.createtime), "memo", x.memo,
                        "score", kind == 1 ? x.amount : "", "money", x.amount));
            }
            case "user/applycashout": {
                User me = user(r); double money = num(r.field("money"));
                if (r.field("username").isEmpty() || r.field("account").isEmpty()) throw refuse("请填写姓名和支付宝账户");
                if (money <= 0) throw refuse("提现金额不正确");
                if (money > me.money + 1e-9) throw refuse("余额不足");
                me.money -= money;
                log(me, 2, 2, "提现至支付宝 " + r.field("account"), "-" + yuan(money));
                news(me.id, 1, "提现申请已提交", "<p>您申请提现" + yuan(money) + "元至支付宝账户" + r.field("account") + "，请耐心等待审核。</p>", 0, 0);
                return new Ok("提现申请已提交", null);
            }
            case "index/cashoutexp": return object("explain", db.config.get("explain"), "reminder", db.config.get("reminder"));
            case "user/getrealorderstate": return object("status", user(r).realfee);
            case "user/realname": {
                User me = user(r);
                if (me.isrealname == 1) throw refuse("您已完成实名认证");
                if (r.field("realname").isEmpty()) throw refuse("请输入真实姓名");
                if (!r.field("idcard").matches("\\d{17}[\\dXx]")) throw refuse("身份证号码不正确");
                if (r.integer("type") != 0) {
                    if (me.realfee == 1) return new Ok("已支付", object("info", null));
                    Order o = new Order(); o.kind = 2; o.total = num(db.config.get("real_auth_amount"));
                    return pay(me, o, r.integer("type"));
                }
                if (me.realfee == 0) throw refuse("请先支付实名认证费用");
                me.isrealname = 1; me.realname = r.field("realname"); me.idcard = r.field("idcard");
                news(me.id, 1, "实名认证成功", "<p>您的实名认证已通过。</p>", 0, 0);
                return new Ok("实名认证成功", null);
            }
            case "dynamic/category": return object("list", db.categories.stream().map(c -> object("id", c.id, "name", c.name)).collect(Collectors.toList()));
            case "dynamic/label":
            case "order/label": {
                int type = route.startsWith("order") ? 2 : 1;
                return object("list", db.labels.stream().filter(l -> l.type == type).map(l -> object("id", l.id, "name", l.name, "isChoosed", false)).collect(Collectors.toList()));
            }
            case "dynamic/index": {
                User me = tokenUser(r);
                int cat = r.integer("category_id"), uid = r.integer("user_id"), sort = r.integer("sort");
                String kw = r.field("keyword"), cz = r.field("city_zip");
                List<Integer> labels = ints(r.field("label_ids"));
                Area c = cz.isEmpty() ? null : city(cz);
                int zip = cz.isEmpty() ? 0 : c == null ? -1 : c.zip;
                if (c != null && me != null) { me.history.remove((Integer) c.id); me.history.add(0, c.id); }
                Comparator<Daily> cmp = Comparator.comparingLong(d -> -d.createtime);
                if (sort >= 1 && sort <= 6) {
                    ToDoubleFunction<Daily> key = sort <= 2 ? d -> evaluations(d.user_id).stream().mapToInt(o -> o.star).average().orElse(0)
                            : sort <= 4 ? d -> db.orders.stream().filter(o -> o.kind == 1 && o.paid == 1 && o.touser_id == d.user_id).count() : d -> d.views;
                    Comparator<Daily> k = Comparator.comparingDouble(key);
                    cmp = (sort % 2 == 1 ? k.reversed() : k).thenComparing(cmp);
                }
                List<Daily> l = db.dailies.stream().filter(d -> (cat == 0 || d.category_id == cat) && (uid == 0 || d.user_id == uid) && (zip == 0 || d.city_zip == zip)
                        && (labels.isEmpty() || d.label_ids.stream().anyMatch(labels::contains))
                        && (kw.isEmpty() || d.title.contains(kw) || d.con.contains(kw) || findUser(d.user_id).nickname.contains(kw)))
                        .sorted(cmp).collect(Collectors.toList());
                return page(l, r, this::dailyRow);
            }
            case "dynamic/info": {
                User me = tokenUser(r); Daily d = daily(r.integer("dynamic_id")); User u = findUser(d.user_id);
                if (r.integer("add") == 1) d.views++;
                boolean open = paid(me, u);
                List<Object> imgs = new ArrayList<>(), labels = new ArrayList<>();
                for (String p : d.images) { int[] wh = dims(p); imgs.add(object("imageheight", "" + wh[1], "imagewidth", "" + wh[0], "thumb_style", "", "path", p, "url", url(p))); }
                for (int id : d.label_ids) { Named l = named(db.labels, id); if (l != null) labels.add(label(l, d.id * 100 + labels.size(), "dynamic_id", d.id)); }
                Named cat = named(db.categories, d.category_id);
                return object("city_zip", d.city_zip, "con", d.con, "cover", url(d.images.isEmpty() ? "" : d.images.get(0)), "coverimages", imgs,
                        "createtime_line", line(d.createtime), "id", d.id, "ispay", open ? 1 : 0, "isfollow", follows(me, u) ? 1 : 0, "label", labels,
                        "title", d.title, "user", object("age", age(u), "avatar", url(u.avatar), "city_info", cityInfo(u),
                                "fans", db.follows.stream().filter(f -> f.touser_id == u.id).count(), "gender", u.gender,
                                "mobile", open ? u.mobile : "", "wechat", open ? u.wechat : "", "price", u.price, "nickname", u.nickname),
                        "user_id", u.id, "payinfo", payinfo(me, u), "category", object("id", d.category_id, "name", cat == null ? "" : cat.name), "views", d.views);
            }
            case "dynamic/add": {
                User me = user(r); int id = r.integer("dynamic_id");
                Daily d = id > 0 ? daily(id) : new Daily();
                if (id > 0 && d.user_id != me.id) throw refuse("无权编辑该日常");
                List<String> images = Arrays.stream(r.field("images").split(",")).map(String::trim).filter(s -> !s.isEmpty())
                        .map(s -> s.startsWith(host) ? s.substring(host.length()) : s).collect(Collectors.toList());
                if (r.field("title").isEmpty()) throw refuse("请输入标题");
                if (images.isEmpty()) throw refuse("请上传日常图片");
                if (named(db.categories, r.integer("category_id")) == null) throw refuse("请选择分类");
                Area c = city(r.field("city_zip"));
                d.title = r.field("title"); d.con = r.field("content"); d.category_id = r.integer("category_id"); d.city_zip = c == null ? 0 : c.zip; d.images = images;
                d.label_ids = ints(r.field("label_ids")).stream().filter(l -> named(db.labels, l) != null).collect(Collectors.toList());
                if (id > 0) return new Ok("编辑成功", null);
                d.id = ++seq; d.user_id = me.id; d.createtime = now(); db.dailies.add(0, d);
                return new Ok("发布成功", null);
            }
            case "dynamic/del": {
                User me = user(r); Daily d = daily(r.integer("dynamic_id"));
                if (d.user_id != me.id) throw refuse("无权删除该日常");
                db.dailies.remove(d);
                return new Ok("删除成功", null);
            }
            case "dynamic/report_reason": return object("list", db.reasons.stream().map(x -> object("id", x.id, "name", x.name)).collect(Collectors.toList()));
            case "dynamic/report": {
                User me = user(r); Daily d = daily(r.integer("dynamic_id"));
                if (r.field("reason").isEmpty()) throw refuse("请选择举报原因");
                reports.add(object("user_id", me.id, "dynamic_id", d.id, "reason", r.field("reason"), "content", r.field("content"), "images", r.field("images"), "createtime", now()));
                return new Ok("举报成功，我们会尽快处理", null);
            }
            case "pay/preporder": {
                User me = user(r), to = userOr(r.integer("user_id"));
                if (me.id == to.id) throw refuse("不能获取自己的联系方式");
                if (paid(me, to)) throw refuse("您已获取过该模特信息");
                Order o = new Order(); o.touser_id = to.id; o.total = num(to.price);
                return pay(me, o, r.integer("type"));
            }
            case "order/index": {
                User me = user(r); boolean evaluated = r.integer("type") == 1;
                List<Order> l = db.orders.stream().filter(o -> o.kind == 1 && o.paid == 1 && o.deleted == 0 && o.user_id == me.id && (o.star > 0) == evaluated)
                        .sorted(Comparator.comparingLong(o -> -o.createtime)).collect(Collectors.toList());
                return page(l, r, this::orderRow);
            }
            case "order/delete":
            case "order/evaluate": {
                User me = user(r);
                Order o = db.orders.stream().filter(x -> x.id == r.integer("order_id") && x.kind == 1 && x.paid == 1 && x.deleted == 0 && x.user_id == me.id)
                        .findFirst().orElseThrow(() -> refuse("订单不存在"));
                if (route.endsWith("delete")) { o.deleted = 1; return new Ok("删除成功", null); }
                if (o.star > 0) throw refuse("该订单已评价");
                if (r.integer("star") < 1 || r.integer("star") > 5) throw refuse("请选择评分");
                o.star = r.integer("star"); o.con = r.field("content"); o.evaltime = now();
                o.label_ids = ints(r.field("label_ids")).stream().filter(l -> named(db.labels, l) != null).collect(Collectors.toList());
                return new Ok("评价成功", null);
            }
            case "order/evaluatelist": {
                int uid = r.integer("user_id") > 0 ? userOr(r.integer("user_id")).id : user(r).id, lid = r.integer("label_id");
                List<Order> all = evaluations(uid);
                List<Object> counts = db.labels.stream().filter(l -> l.type == 2)
                        .map(l -> (Object) object("label_id", l.id, "name", l.name, "num", all.stream().filter(o -> o.label_ids.contains(l.id)).count())).collect(Collectors.toList());
                Map<String, Object> res = page(all.stream().filter(o -> lid == 0 || o.label_ids.contains(lid)).collect(Collectors.toList()), r, o -> {
                    User b = findUser(o.user_id);
                    return object("avatar", url(b.avatar), "con", o.con, "createtime", o.evaltime, "createtime_text", text(o.evaltime),
                            "nickname", b.nickname, "score", o.star);
                });
                res.put("label", counts);
                return res;
            }
            case "index/announcelist": {
                List<Notice> l = db.notices.stream().sorted(Comparator.comparingLong(n -> -n.createtime)).collect(Collectors.toList());
                return page(l, r, n -> object("con", n.con, "createtime", n.createtime, "createtime_text", text(n.createtime), "id", n.id, "title", n.title));
            }
            case "index/systemnews":
            case "index/ordernews": {
                User me = user(r); int kind = route.endsWith("systemnews") ? 1 : 2;
                List<News> l = db.news.stream().filter(n -> n.user_id == me.id && n.kind == kind)
                        .sorted(Comparator.comparingLong(n -> -n.createtime)).collect(Collectors.toList());
                return page(l, r, this::newsRow);
            }
            case "index/news": {
                User me = user(r);
                return object("systemnews", db.news.stream().filter(n -> n.user_id == me.id && n.kind == 1 && n.status == 0).count(),
                        "ordernews", db.news.stream().filter(n -> n.user_id == me.id && n.kind == 2 && n.status == 0).count());
            }
            case "index/deletenews": {
                User me = user(r); List<Integer> ids = ints(r.field("news_id")); int kind = r.integer("type");
                if (!db.news.removeIf(n -> n.user_id == me.id && n.kind == kind && ids.contains(n.id))) throw refuse("消息不存在");
                return new Ok("删除成功", null);
            }
            case "index/citylist": {
                User me = tokenUser(r);
                Function<Area, Object> data = a -> object("name", a.name, "isOne", false, "zip", a.zip);
                Map<String, List<Object>> groups = new TreeMap<>();
                for (Area a : cities()) groups.computeIfAbsent(a.first, k -> new ArrayList<>()).add(object("initial", a.first, "name", a.name, "zip", a.zip));
                return object("citylist", groups.entrySet().stream().map(e -> object("list", e.getValue(), "name", e.getKey())).collect(Collectors.toList()),
                        "history", me == null ? List.of() : me.history.stream().map(this::area).map(data).collect(Collectors.toList()),
                        "hot", cities().stream().filter(a -> a.hot == 1).map(data).collect(Collectors.toList()),
                        "recommend", cities().stream().filter(a -> a.rec == 1).map(data).collect(Collectors.toList()));
            }
            case "index/arealist": return object("list", tree(0));
            case "index/baseinfo":
                return object("aboutus", host + "/page/aboutus", "agreement", host + "/page/agreement", "statement", host + "/page/statement");
            case "common/uploadarr": {
                user(r);
                List<String> paths = new ArrayList<>();
                String day = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneId.systemDefault()).format(Instant.now());
                for (Part f : r.files) {
                    String ext = f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.')).toLowerCase() : ".jpg";
                    String path = "/uploads/" + day + "/" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + ext;
                    Upload u = new Upload(); u.data = f.data; u.type = f.type;
                    try { java.awt.image.BufferedImage im = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(f.data)); u.width = im.getWidth(); u.height = im.getHeight(); }
                    catch (Exception e) { u.width = 0; }
                    uploads.put(path, u); paths.add(path);
                }
                if (paths.isEmpty()) throw refuse("未上传文件");
                return new Ok("上传成功", object("url", String.join(",", paths), "all_url", paths.stream().map(this::url).collect(Collectors.toList())));
            }
            default: throw refuse("接口不存在");
        }
    }
    List<Object> tree(int pid) {
        return db.areas.stream().filter(a -> a.pid == pid).map(a -> (Object) object("id", a.id, "name", a.name, "childlist", tree(a.id))).collect(Collectors.toList());
    }
}

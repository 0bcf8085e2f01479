/*
 * Serves every /rest/ path of the app from in-memory lists and maps that are filled once from a
 * JSON seed, so accounts, points, uploads and tokens last only as long as this instance, whereas
 * the real service keeps them across restarts.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The in-memory store and every API path below /rest/. One instance per server; all access is
 * serialized by the caller (synchronized on the store).
 */
final class Store {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter MSG_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.S");
    static final int PAGE = 10;

    /** A business failure: becomes {"code":code,"message":msg}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reply: envelope code, message and data. */
    static final class Res {
        final int code;
        final String message;
        final Object data;

        Res(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    static Res ok(Object data) {
        return new Res(200, "成功", data);
    }

    static Res ok(String msg, Object data) {
        return new Res(200, msg, data);
    }

    // ------------------------------------------------------------------ entities

    /** The keys of the app's UserInfo (with auid for BaseUserInfo.uid); serialized as is. */
    static final class User {
        String auid = "", token = "", name = "", companyId = "", companyName = "", deptId = "", deptName = "",
                unionId = "", unionName = "", groupId = "", groupName = "", phone = "", phone2 = "",
                registerId = "", photo = "", address = "", appsFlg = "0", confirmFlg = "0", area = "",
                email = "", enterpriseEmail = "", birthday = "", unitsDuties = "", sex = "";
    }

    static final class Entry {
        int type;
        int points;
        String desc;
        String kind;
        LocalDateTime time;
    }

    static final class Settings {
        int signPoints = 5, sharePoints = 2, shareDailyLimit = 3, birthdayPoints = 100, stepTarget = 6000,
                stepRewardPoints = 10, lotteryState = 1;
        String liveUrl = "", surveyUrl = "", lotteryUrl = "", rulesUrl = "", activityNotice = "",
                notEnrolledMessage = "您还未开通健步走，请先通过微信小程序开通";
    }

    static final class Version {
        int osType = 1, versionCode = 1, minVersionCode = 0;
        String versionName = "", description = "", apk = "app.apk";
    }

    static final class Category {
        String id = "", name = "";
    }

    static final class Article {
        String id = "", categoryId = "", title = "", content = "", author = "", cover = "", jumpUrl = "",
                roundup = "";
        int coverType = 2, daysAgo, hitNum, thumbupNum, infoType, level;
        boolean isLike = true, isCollect = true, isShare = true;
        List<String> covers = new ArrayList<>();
        transient LocalDateTime time;
    }

    static final class Banner {
        String position = "head", cover = "", id = "", targetId = "", title = "", jumpUrl = "";
        int type;
    }

    static final class Club {
        String id = "", type = "1", title = "", subTitle = "", describes = "", content = "", contents = "",
                area = "", categoryId = "", contacts = "", contactsEmail = "", contactsName = "",
                contactsPhone = "", cover = "", detailCover = "";
        int level;
    }

    static final class Book {
        String id = "", type = "0", name = "", author = "", publishName = "", cover = "", bookImg = "",
                reason = "", company = "", head = "", userName = "", readerName = "", audioName = "",
                coverUrl = "", orgName = "", ownerId = "";
        int readNum, likeNum, daysAgo;
        transient LocalDateTime time;
    }

    static final class Comment {
        String id = "", shareId = "", commentType = "0", userId = "", name = "", photo = "", commentContent = "",
                phone = "";
        int likeNum, minutesAgo;
        transient LocalDateTime time;
    }

    static final class Goods {
        String id = "", title = "", describes = "", content = "", image = "";
        int price, num, stock;
        long startOffsetMinutes;
        transient long startTime;
    }

    static final class Order {
        String id = "", userId = "", goodsId = "", type = "1", tagName = "兑换", title = "", describes = "",
                image = "", price = "", goodsContentUrl = "", acceptUser = "", acceptPhone = "",
                acceptAddress = "", phone = "";
        int daysAgo;
        transient LocalDateTime time;
    }

    static final class Message {
        String id = "", title = "", description = "", mode = "1", appoint = "", jump_url = "";
        int openFlag, daysAgo;
        transient LocalDateTime time;
    }

    static final class Group {
        String id = "", name = "";
    }

    static final class StoredFile {
        final String contentType;
        final byte[] data;

        StoredFile(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final class Code {
        final String code;
        final long expires;

        Code(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    // ------------------------------------------------------------------ state

    final String host;
    private final SecureRandom rnd = new SecureRandom();
    private final long startedAt = System.currentTimeMillis();
    private int idSeq = 1000;

    Settings settings;
    Version version;
    JsonObject dialog;
    JsonObject belt;
    List<String> homeColumns = new ArrayList<>();
    final List<Group> groups = new ArrayList<>();
    final List<User> users = new ArrayList<>();
    final List<Category> categories = new ArrayList<>();
    final List<Article> articles = new ArrayList<>();
    final List<Banner> banners = new ArrayList<>();
    final List<Club> clubs = new ArrayList<>();
    final List<Book> books = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Goods> goods = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();

    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();              // token -> auid
    private final Map<String, List<Entry>> ledger = new HashMap<>();         // auid -> entries
    private final Map<String, TreeMap<LocalDate, Integer>> steps = new HashMap<>();
    private final Set<String> thumbs = new HashSet<>();                      // auid|targetId
    private final Map<String, LinkedHashMap<String, LocalDateTime>> collects = new HashMap<>();
    private final Set<String> bookLikes = new HashSet<>();                   // auid|bookId
    private final Set<String> commentLikes = new HashSet<>();                // auid|commentId
    final Map<String, StoredFile> files = new HashMap<>();

    // ------------------------------------------------------------------ seed

    Store(String host, String seedText) {
        this.host = host;
        JsonObject seed = JsonParser.parseString(seedText.replace("{host}", host)).getAsJsonObject();
        LocalDate today = LocalDate.now();
        LocalDateTime now = LocalDateTime.now();
        settings = GSON.fromJson(seed.get("settings"), Settings.class);
        version = GSON.fromJson(seed.get("version"), Version.class);
        dialog = seed.getAsJsonObject("dialog");
        belt = seed.getAsJsonObject("beltActivity");
        for (JsonElement e : seed.getAsJsonArray("homeColumns")) homeColumns.add(e.getAsString());
        for (JsonObject o : list(seed, "groups")) groups.add(GSON.fromJson(o, Group.class));
        for (JsonObject o : list(seed, "categories")) categories.add(GSON.fromJson(o, Category.class));
        for (JsonObject o : list(seed, "users")) {
            User u = GSON.fromJson(o, User.class);
            if (u.auid.isEmpty()) u.auid = "u" + u.phone;
            if (u.phone2.isEmpty()) u.phone2 = u.phone;
            if (u.groupName.isEmpty()) groups.stream().filter(g -> g.id.equals(u.groupId)).findFirst()
                    .ifPresent(g -> u.groupName = g.name);
            users.add(u);
            TreeMap<LocalDate, Integer> days = new TreeMap<>();
            if (o.has("steps")) {
                JsonArray a = o.getAsJsonArray("steps");
                for (int d = 0; d < a.size(); d++) days.put(today.minusDays(d), a.get(d).getAsInt());
            } else if (o.has("stepBase")) {
                int base = o.get("stepBase").getAsInt();
                for (int d = 0; d < 14; d++) days.put(today.minusDays(d), Math.max(0, base + (int) (((d + 1) * 2654435761L + base * 31L) % 3001) - 1500));
            }
            steps.put(u.auid, days);
            List<Entry> l = new ArrayList<>();
            ledger.put(u.auid, l);
            int init = o.has("initialPoints") ? o.get("initialPoints").getAsInt() : 0;
            if (init != 0) l.add(entry(1, init, "初始积分", "init", today.minusDays(30).atTime(9, 0)));
            if ("1".equals(u.appsFlg)) {
                for (Map.Entry<LocalDate, Integer> d : days.entrySet()) {
                    if (d.getKey().isBefore(today) && d.getValue() >= settings.stepTarget) {
                        l.add(entry(1, settings.stepRewardPoints, "步数达标奖励（" + d.getValue() + "步）", "steps",
                                d.getKey().atTime(22, 0)));
                    }
                }
            }
        }
        int n = 0;
        for (JsonObject o : list(seed, "articles")) {
            Article a = GSON.fromJson(o, Article.class);
            if (a.id.isEmpty()) a.id = nextId("a");
            a.time = today.minusDays(a.daysAgo).atTime(10, 0).minusMinutes(n++);
            if (a.jumpUrl.isEmpty()) a.jumpUrl = host + "/pages/article/" + a.id;
            if (a.cover.isEmpty()) a.cover = host + "/img/" + a.id + ".png";
            if (a.covers.isEmpty()) a.covers.add(a.cover);
            articles.add(a);
        }
        for (JsonObject o : list(seed, "banners")) banners.add(GSON.fromJson(o, Banner.class));
        for (JsonObject o : list(seed, "clubs")) clubs.add(GSON.fromJson(o, Club.class));
        n = 0;
        for (JsonObject o : list(seed, "books")) {
            Book b = GSON.fromJson(o, Book.class);
            if (b.id.isEmpty()) b.id = nextId("b");
            b.time = today.minusDays(b.daysAgo).atTime(9, 0).plusMinutes(n++);
            books.add(b);
        }
        for (JsonObject o : list(seed, "comments")) {
            Comment c = GSON.fromJson(o, Comment.class);
            if (c.id.isEmpty()) c.id = nextId("c");
            User u = byPhone(c.phone);
            if (u != null) {
                c.userId = u.auid;
                if (c.name.isEmpty()) c.name = u.name;
                if (c.photo.isEmpty()) c.photo = u.photo;
            }
            c.time = now.minusMinutes(c.minutesAgo);
            comments.add(c);
        }
        for (JsonObject o : list(seed, "goods")) {
            Goods g = GSON.fromJson(o, Goods.class);
            if (g.id.isEmpty()) g.id = nextId("g");
            g.startTime = startedAt + g.startOffsetMinutes * 60_000L;
            goods.add(g);
        }
        for (JsonObject o : list(seed, "orders")) {
            Order r = GSON.fromJson(o, Order.class);
            User u = byPhone(r.phone);
            if (u == null) continue;
            r.userId = u.auid;
            if (r.id.isEmpty()) r.id = nextId("o");
            r.time = today.minusDays(r.daysAgo).atTime(12, 0);
            orders.add(r);
        }
        n = 0;
        for (JsonObject o : list(seed, "messages")) {
            Message m = GSON.fromJson(o, Message.class);
            if (m.id.isEmpty()) m.id = nextId("m");
            m.time = now.minusDays(m.daysAgo).minusMinutes(n++);
            messages.add(m);
        }
        for (JsonObject o : list(seed, "collects")) {
            User u = byPhone(o.get("phone").getAsString());
            if (u == null) continue;
            int k = 0;
            for (JsonElement t : o.getAsJsonArray("targetIds")) {
                collects.computeIfAbsent(u.auid, x -> new LinkedHashMap<>())
                        .put(t.getAsString(), now.minusDays(1).plusMinutes(k++));
            }
        }
    }

    private static final Pattern REPEAT = Pattern.compile("\\{i(?:([%*+])(\\d+))?\\}");

    /** A top-level seed array; an element with "repeat": n stands for n copies, "{i}" (1..n), "{i%k}", "{i*k}", "{i+k}" filled in. */
    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (!seed.has(key)) return out;
        for (JsonElement e : seed.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("repeat")) {
                out.add(o);
                continue;
            }
            int times = o.get("repeat").getAsInt();
            JsonObject tpl = o.deepCopy();
            tpl.remove("repeat");
            String text = GSON.toJson(tpl);
            for (int i = 1; i <= times; i++) {
                Matcher m = REPEAT.matcher(text);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    int v = i;
                    if (m.group(1) != null) {
                        int k = Integer.parseInt(m.group(2));
                        String op = m.group(1);
                        v = op.equals("%") ? i % k : op.equals("*") ? i * k : i + k;
                    }
                    m.appendReplacement(sb, Integer.toString(v));
                }
                m.appendTail(sb);
                out.add(JsonParser.parseString(sb.toString()).getAsJsonObject());
            }
        }
        return out;
    }

    private static Entry entry(int type, int points, String desc, String kind, LocalDateTime time) {
        Entry e = new Entry();
        e.type = type;
        e.points = points;
        e.desc = desc;
        e.kind = kind;
        e.time = time;
        return e;
    }

    private String nextId(String prefix) {
        return prefix + (++idSeq);
    }

    // ------------------------------------------------------------------ lookups

    User byPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (User u : users) if (u.phone.equals(phone)) return u;
        for (User u : users) if (u.phone2.equals(phone)) return u;
        return null;
    }

    User needUser(String phone) {
        User u = byPhone(phone);
        if (u == null) throw new IllegalArgumentException("no seed user with mobile " + phone);
        return u;
    }

    private User me(Http.Req r) {
        String uid = r.token == null || r.token.isEmpty() ? null : tokens.get(r.token);
        if (uid == null) throw new Fail(100, "身份信息已过期，请重新登录");
        for (User u : users) if (u.auid.equals(uid)) return u;
        throw new Fail(100, "身份信息已过期，请重新登录");
    }

    private Article article(String id) {
        for (Article a : articles) if (a.id.equals(id)) return a;
        return null;
    }

    private Book book(String id) {
        for (Book b : books) if (b.id.equals(id)) return b;
        return null;
    }

    private Goods goodsById(String id) {
        for (Goods g : goods) if (g.id.equals(id)) return g;
        return null;
    }

    private String categoryName(String id) {
        for (Category c : categories) if (c.id.equals(id)) return c.name;
        return "";
    }

    int balance(User u) {
        int s = 0;
        for (Entry e : ledger.get(u.auid)) s += e.points;
        return s;
    }

    private List<Entry> entriesNewestFirst(User u) {
        List<Entry> l = new ArrayList<>(ledger.get(u.auid));
        java.util.Collections.reverse(l); // equal times: the later entry first
        l.sort(Comparator.comparing((Entry e) -> e.time).reversed());
        return l;
    }

    private boolean hasEntry(User u, String kind, Predicate<LocalDateTime> when) {
        for (Entry e : ledger.get(u.auid)) if (e.kind.equals(kind) && when.test(e.time)) return true;
        return false;
    }

    private int stepsOn(User u, LocalDate d) {
        return steps.getOrDefault(u.auid, new TreeMap<>()).getOrDefault(d, 0);
    }

    private static <T> List<T> page(List<T> all, int pageIndex, int size) {
        int p = Math.max(1, pageIndex);
        int s = size <= 0 ? PAGE : size;
        int from = (p - 1) * s;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + s)));
    }

    private static String req(Http.Req r, String key, String label) {
        String v = r.p(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, label + "不能为空");
        return v.trim();
    }

    private static boolean enrolled(User u) {
        return "1".equals(u.appsFlg);
    }

    // ------------------------------------------------------------------ test hooks

    String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    String issueToken(User u) {
        String t = java.util.UUID.randomUUID().toString().replace("-", "");
        u.token = t;
        tokens.put(t, u.auid);
        return t;
    }

    void setTodaySteps(User u, int n) {
        steps.computeIfAbsent(u.auid, k -> new TreeMap<>()).put(LocalDate.now(), n);
    }

    // ------------------------------------------------------------------ dispatch

    private static final Pattern BOOK_DETAIL = Pattern.compile("book/([^/]+)/detail");
    private static final Pattern BOOK_LIKE = Pattern.compile("book/like/([^/]+)");
    private static final Pattern COMMENT_LIKE = Pattern.compile("comment/like/([^/]+)");

    Res handle(Http.Req r) {
        String path = r.path;
        switch (path) {
            case "user/getMobileCode": return getMobileCode(r);
            case "user/login": return login(r);
            case "tools/lastAppVersion": return lastAppVersion(r);
            default: break;
        }
        User me = me(r);
        Matcher m;
        if ((m = BOOK_DETAIL.matcher(path)).matches()) return bookDetail(me, m.group(1));
        if ((m = BOOK_LIKE.matcher(path)).matches()) return bookLike(me, m.group(1));
        if ((m = COMMENT_LIKE.matcher(path)).matches()) return commentLike(me, m.group(1));
        switch (path) {
            case "user/refresh": return ok(userJson(me));
            case "user/update": return updateUser(me, r);
            case "common/file/upload": return upload(r);
            case "article/getList": return articleList(me, r);
            case "article/getDetail": return articleDetail(me, r);
            case "common/media/thumbsUp": return toggleThumb(me, r);
            case "common/media/collect": return toggleCollect(me, r);
            case "user/collects": return collectList(me, r);
            case "home/index": return homeIndex(me);
            case "dialog/getDialog": return ok(dialog);
            case "home/pointsSignIn": return signIn(me);
            case "home/getPointDeatel": return pointDetail(me, r);
            case "home/getAllPoints": return allPoints(me);
            case "article/insertPointsByShare": return sharePoints(me);
            case "association/getList": return clubList(r);
            case "survey/surveys": return urlSetting(settings.surveyUrl);
            case "live/lives": return urlSetting(settings.liveUrl);
            case "item/goods/list": return goodsList(me, r);
            case "item/goods/getDetail": return goodsDetail(me, r);
            case "item/goods/exchange": return exchange(me, r);
            case "item/goods/luckDraw": return luckDraw();
            case "book/page": return bookPage(me, r);
            case "comment/page": return commentPage(me, r);
            case "comment/addOrUpdate":
            case "comment/addAudioComment": return addComment(me, r, path.endsWith("AudioComment"));
            case "book/addShare": return addShare(me, r);
            case "book/activityInfoNotice": return activityNotice();
            case "article/getActivityList": return beltActivity();
            case "jbz/index": return jbzIndex(me);
            case "common/point/record": return pointRecord(me, r);
            case "jbz/jbzActivityRules": return rules();
            case "jbz/record": return stepRecord(me, r);
            case "jbz/rank/person": return rankPerson(me, r);
            case "jbz/rank/team": return rankTeam(me, r);
            case "jbz/rank/new": return rankNew(me, r);
            case "message/messages": return messageList(me, r);
            case "home/isBirthday": return birthday(me);
            case "user/goodsOrder": return orderList(me, r);
            default: throw new Fail(404, "接口不存在: " + path);
        }
    }

    // ------------------------------------------------------------------ account

    private Res getMobileCode(Http.Req r) {
        String mobile = req(r, "mobile", "手机号");
        if (!mobile.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号");
        if (byPhone(mobile) == null) throw new Fail(300, "该手机号未登记，请联系工会管理员");
        String code = String.format(Locale.ROOT, "%06d", rnd.nextInt(1_000_000));
        codes.put(mobile, new Code(code, System.currentTimeMillis() + 5 * 60_000L));
        lastCodes.put(mobile, code);
        // The code is only printed to standard output and kept for lastCode; it is not sent to the
        // phone by SMS, as the real service does.
        System.out.println("SMS code for " + mobile + ": " + code);
        return ok("验证码已发送", null);
    }

    private Res login(Http.Req r) {
        String mobile = req(r, "mobile", "手机号");
        String code = req(r, "mobileCode", "验证码");
        User u = byPhone(mobile);
        if (u == null) throw new Fail(300, "该手机号未登记，请联系工会管理员");
        Code c = codes.get(mobile);
        if (c == null) throw new Fail(300, "请先获取验证码");
        if (c.expires < System.currentTimeMillis()) {
            codes.remove(mobile);
            throw new Fail(300, "验证码已过期，请重新获取");
        }
        if (!c.code.equals(code)) throw new Fail(300, "验证码错误");
        codes.remove(mobile);
        String reg = r.p("registerId");
        if (reg != null) u.registerId = reg;
        issueToken(u);
        return ok("登录成功", userJson(u));
    }

    JsonElement userJson(User u) {
        return GSON.toJsonTree(u);
    }

    private Res updateUser(User u, Http.Req r) {
        String email = r.p("email");
        String email2 = r.p("enterpriseEmail");
        for (String e : new String[]{email, email2}) {
            if (e != null && !e.isEmpty() && !e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "邮箱格式不正确");
        }
        if (r.p("photo") != null && !r.p("photo").isEmpty()) u.photo = r.p("photo");
        if (r.p("area") != null) u.area = r.p("area");
        if (r.p("address") != null) u.address = r.p("address");
        if (email != null) u.email = email;
        if (email2 != null) u.enterpriseEmail = email2;
        u.confirmFlg = "1";
        return ok("修改成功", userJson(u));
    }

    private Res upload(Http.Req r) {
        Http.Part f = r.file("file");
        if (f == null) throw new Fail(400, "请选择要上传的文件");
        String fn = f.filename == null ? "" : f.filename;
        int dot = fn.lastIndexOf('.');
        String ext = dot >= 0 && fn.length() - dot <= 6 ? fn.substring(dot).toLowerCase(Locale.ROOT) : "";
        String name = "t" + r.p("type", "0") + "-" + nextId("f") + ext;
        String ct = f.contentType == null || f.contentType.startsWith("multipart") ? Http.contentTypeFor(name) : f.contentType;
        files.put(name, new StoredFile(ct, f.data));
        JsonObject d = new JsonObject();
        d.addProperty("filePath", host + "/files/" + name);
        return ok("上传成功", d);
    }

    private String storeUpload(Http.Part f) {
        String fn = f.filename == null ? "" : f.filename;
        int dot = fn.lastIndexOf('.');
        String ext = dot >= 0 && fn.length() - dot <= 6 ? fn.substring(dot).toLowerCase(Locale.ROOT) : "";
        String name = nextId("f") + ext;
        files.put(name, new StoredFile(Http.contentTypeFor(name), f.data));
        return host + "/files/" + name;
    }

    private Res lastAppVersion(Http.Req r) {
        int os = r.i("osType", 1);
        int code = r.i("versionCode", 0);
        JsonObject d = new JsonObject();
        d.addProperty("versionCode", version.versionCode);
        d.addProperty("versionName", version.versionName);
        if (os == version.osType && code < version.versionCode) {
            d.addProperty("description", version.description);
            d.addProperty("forceUpgradeFlg", code < version.minVersionCode ? 1 : 0);
            d.addProperty("location", host + "/download/" + version.apk);
            return ok("发现新版本", d);
        }
        d.addProperty("description", "已是最新版本");
        d.addProperty("forceUpgradeFlg", 0);
        d.addProperty("location", "");
        return ok("已是最新版本", d);
    }

    // ------------------------------------------------------------------ articles

    private int articleLikes(Article a) {
        int n = a.thumbupNum;
        for (String k : thumbs) if (k.endsWith("|" + a.id)) n++;
        return n;
    }

    JsonObject articleJson(Article a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("title", a.title);
        o.addProperty("content", a.content);
        o.addProperty("thumbupNum", String.valueOf(articleLikes(a)));
        o.addProperty("hitNum", String.valueOf(a.hitNum));
        o.addProperty("jumpUrl", a.jumpUrl);
        o.addProperty("coverPath1st", a.cover);
        o.addProperty("coverType", a.coverType);
        o.addProperty("updateTime", a.time.format(MINUTE));
        JsonArray covers = new JsonArray();
        a.covers.forEach(covers::add);
        o.add("newsCovers", covers);
        o.addProperty("infoType", a.infoType);
        o.addProperty("level", a.level);
        o.addProperty("categoryId", a.categoryId);
        return o;
    }

    private List<Article> articlesNewestFirst(Predicate<Article> keep) {
        List<Article> l = new ArrayList<>();
        for (Article a : articles) if (keep.test(a)) l.add(a);
        l.sort(Comparator.comparing((Article a) -> a.time).reversed());
        return l;
    }

    private static JsonArray arr(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    private Res articleList(User me, Http.Req r) {
        String cat = r.p("categoryId", "").trim();
        String kw = r.p("keyword", "").trim().toLowerCase(Locale.ROOT);
        List<Article> l = articlesNewestFirst(a -> (cat.isEmpty() || a.categoryId.equals(cat))
                && (kw.isEmpty() || a.title.toLowerCase(Locale.ROOT).contains(kw)));
        List<JsonObject> out = new ArrayList<>();
        for (Article a : page(l, r.i("pageIndex", 1), PAGE)) out.add(articleJson(a));
        return ok(arr(out));
    }

    private Res articleDetail(User me, Http.Req r) {
        Article a = article(req(r, "id", "id"));
        if (a == null) throw new Fail(300, "文章不存在或已下线");
        a.hitNum++;
        JsonObject o = new JsonObject();
        o.addProperty("author", a.author);
        o.addProperty("content", a.content);
        o.addProperty("hitNum", a.hitNum);
        o.addProperty("id", a.id);
        o.addProperty("infoType", String.valueOf(a.infoType));
        o.addProperty("isAlreadyCollect", collects.getOrDefault(me.auid, new LinkedHashMap<>()).containsKey(a.id));
        o.addProperty("isAlreadyLike", thumbs.contains(me.auid + "|" + a.id));
        o.addProperty("isCollect", a.isCollect);
        o.addProperty("isLike", a.isLike);
        o.addProperty("isShare", a.isShare);
        o.addProperty("roundup", a.roundup);
        o.addProperty("title", a.title);
        o.addProperty("updateTime", a.time.format(MINUTE));
        o.addProperty("shareUrl", a.jumpUrl.startsWith("http") ? a.jumpUrl : host + "/pages/article/" + a.id);
        o.addProperty("shareTitle", a.title);
        o.addProperty("sharePicture", a.cover);
        o.addProperty("shareDescribe", a.roundup.isEmpty() ? categoryName(a.categoryId) : a.roundup);
        o.addProperty("thumbupNum", articleLikes(a));
        return ok(o);
    }

    private Res toggleThumb(User me, Http.Req r) {
        String target = req(r, "targetId", "targetId");
        String key = me.auid + "|" + target;
        if (thumbs.remove(key)) return new Res(201, "已取消点赞", "0");
        thumbs.add(key);
        return new Res(200, "点赞成功", "1");
    }

    private Res toggleCollect(User me, Http.Req r) {
        String target = req(r, "targetId", "targetId");
        LinkedHashMap<String, LocalDateTime> mine = collects.computeIfAbsent(me.auid, k -> new LinkedHashMap<>());
        if (mine.remove(target) != null) return new Res(201, "已取消收藏", "0");
        mine.put(target, LocalDateTime.now());
        return new Res(200, "收藏成功", "1");
    }

    private Res collectList(User me, Http.Req r) {
        List<Map.Entry<String, LocalDateTime>> l = new ArrayList<>(collects.getOrDefault(me.auid, new LinkedHashMap<>()).entrySet());
        l.sort(Map.Entry.<String, LocalDateTime>comparingByValue().reversed());
        List<Article> arts = new ArrayList<>();
        for (Map.Entry<String, LocalDateTime> e : l) {
            Article a = article(e.getKey());
            if (a != null) arts.add(a);
        }
        List<JsonObject> out = new ArrayList<>();
        for (Article a : page(arts, r.i("pageIndex", 1), PAGE)) out.add(articleJson(a));
        return ok(arr(out));
    }

    private JsonObject bannerJson(Banner b) {
        JsonObject o = new JsonObject();
        o.addProperty("type", b.type);
        o.addProperty("cover", b.cover);
        o.addProperty("id", b.id);
        o.addProperty("targetId", b.targetId);
        o.addProperty("title", b.title);
        o.addProperty("jumpUrl", b.jumpUrl);
        return o;
    }

    private Res homeIndex(User me) {
        JsonObject d = new JsonObject();
        for (String pos : new String[]{"head", "waist", "society"}) {
            List<JsonObject> l = new ArrayList<>();
            for (Banner b : banners) if (b.position.equals(pos)) l.add(bannerJson(b));
            d.add(pos + "Banner", arr(l));
        }
        List<JsonObject> cols = new ArrayList<>();
        for (String cid : homeColumns) {
            JsonObject c = new JsonObject();
            c.addProperty("codeName", categoryName(cid));
            c.addProperty("categoryId", cid);
            List<JsonObject> news = new ArrayList<>();
            for (Article a : page(articlesNewestFirst(a -> a.categoryId.equals(cid)), 1, 3)) news.add(articleJson(a));
            c.add("resultNewstList", arr(news));
            cols.add(c);
        }
        d.add("newest", arr(cols));
        return ok(d);
    }

    private Res beltActivity() {
        JsonObject d = new JsonObject();
        d.addProperty("title", belt.get("title").getAsString());
        d.addProperty("describe", belt.get("describe").getAsString());
        d.addProperty("image", belt.get("image").getAsString());
        List<JsonObject> cols = new ArrayList<>();
        for (JsonElement e : belt.getAsJsonArray("categoryIds")) {
            JsonObject c = new JsonObject();
            c.addProperty("categoryId", e.getAsString());
            c.addProperty("codeName", categoryName(e.getAsString()));
            cols.add(c);
        }
        d.add("list", arr(cols));
        return ok(d);
    }

    // ------------------------------------------------------------------ points

    private Res signIn(User me) {
        LocalDate today = LocalDate.now();
        if (hasEntry(me, "sign", t -> t.toLocalDate().equals(today))) throw new Fail(300, "今日已签到，请明天再来");
        ledger.get(me.auid).add(entry(1, settings.signPoints, "每日签到", "sign", LocalDateTime.now()));
        JsonObject d = new JsonObject();
        d.addProperty("points", settings.signPoints);
        d.addProperty("allPoints", String.valueOf(balance(me)));
        return ok("签到成功，获得" + settings.signPoints + "积分", d);
    }

    private Res pointDetail(User me, Http.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (Entry e : page(entriesNewestFirst(me), r.i("pageIndex", 1), PAGE)) {
            JsonObject o = new JsonObject();
            o.addProperty("description", e.desc);
            o.addProperty("createTime", e.time.format(SECOND));
            o.addProperty("points", String.valueOf(e.points));
            o.addProperty("type", e.type);
            out.add(o);
        }
        return ok(arr(out));
    }

    private Res pointRecord(User me, Http.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (Entry e : page(entriesNewestFirst(me), r.i("pageIndex", 1), PAGE)) {
            JsonObject o = new JsonObject();
            o.addProperty("type", e.type);
            o.addProperty("points", e.points);
            o.addProperty("time", e.time.format(SECOND));
            o.addProperty("desc", e.desc);
            out.add(o);
        }
        return ok(arr(out));
    }

    private Res allPoints(User me) {
        if (!enrolled(me)) return new Res(210, settings.notEnrolledMessage, null);
        LocalDate today = LocalDate.now();
        JsonObject d = new JsonObject();
        d.addProperty("allPoints", String.valueOf(balance(me)));
        d.addProperty("signInStatus", hasEntry(me, "sign", t -> t.toLocalDate().equals(today)) ? "1" : "0");
        return ok(d);
    }

    private Res sharePoints(User me) {
        LocalDate today = LocalDate.now();
        long shared = ledger.get(me.auid).stream().filter(e -> e.kind.equals("share") && e.time.toLocalDate().equals(today)).count();
        JsonObject d = new JsonObject();
        if (shared >= settings.shareDailyLimit) {
            d.addProperty("points", 0);
            d.addProperty("allPoints", String.valueOf(balance(me)));
            return ok("今日分享积分已达上限", d);
        }
        ledger.get(me.auid).add(entry(1, settings.sharePoints, "分享资讯", "share", LocalDateTime.now()));
        d.addProperty("points", settings.sharePoints);
        d.addProperty("allPoints", String.valueOf(balance(me)));
        return ok("分享成功，获得" + settings.sharePoints + "积分", d);
    }

    private Res birthday(User me) {
        JsonObject d = new JsonObject();
        LocalDate today = LocalDate.now();
        boolean is = false;
        if (me.birthday != null && me.birthday.length() >= 10) {
            try {
                LocalDate b = LocalDate.parse(me.birthday.substring(0, 10), DAY);
                is = b.getMonthValue() == today.getMonthValue() && (b.getDayOfMonth() == today.getDayOfMonth()
                        || (b.getMonthValue() == 2 && b.getDayOfMonth() == 29 && !today.isLeapYear() && today.getDayOfMonth() == 28));
            } catch (RuntimeException ignored) {
                is = false;
            }
        }
        if (is && !hasEntry(me, "birthday", t -> t.getYear() == today.getYear())) {
            ledger.get(me.auid).add(entry(1, settings.birthdayPoints, "生日积分", "birthday", LocalDateTime.now()));
        }
        d.addProperty("status", is ? "1" : "0");
        d.addProperty("points", is ? String.valueOf(settings.birthdayPoints) : "0");
        return ok(d);
    }

    // ------------------------------------------------------------------ clubs, web pages

    private Res clubList(Http.Req r) {
        String type = r.p("type", "").trim();
        List<JsonObject> l = new ArrayList<>();
        List<Club> sel = new ArrayList<>();
        for (Club c : clubs) if (type.isEmpty() || c.type.equals(type)) sel.add(c);
        for (Club c : page(sel, r.i("pageIndex", 1), PAGE)) {
            JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
            l.add(o);
        }
        return ok(arr(l));
    }

    private Res urlSetting(String url) {
        JsonObject d = new JsonObject();
        d.addProperty("url", url == null ? "" : url);
        return ok(d);
    }

    private Res rules() {
        JsonObject d = new JsonObject();
        d.addProperty("jumpUrl", settings.rulesUrl);
        return ok(d);
    }

    private Res luckDraw() {
        JsonObject d = new JsonObject();
        d.addProperty("state", settings.lotteryState);
        d.addProperty("url", settings.lotteryUrl);
        return ok(d);
    }

    private Res activityNotice() {
        JsonArray a = new JsonArray();
        JsonObject o = new JsonObject();
        o.addProperty("title", "活动介绍");
        o.addProperty("description", settings.activityNotice);
        a.add(o);
        return ok(a);
    }

    // ------------------------------------------------------------------ shop

    private boolean exchanged(User u, Goods g) {
        for (Order o : orders) if (o.userId.equals(u.auid) && o.goodsId.equals(g.id) && "1".equals(o.type)) return true;
        return false;
    }

    private JsonObject goodsJson(User me, Goods g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("image", g.image);
        o.addProperty("title", g.title);
        o.addProperty("describes", g.describes);
        o.addProperty("price", String.valueOf(g.price));
        o.addProperty("num", String.valueOf(g.num));
        o.addProperty("content", g.content);
        o.addProperty("isExchange", exchanged(me, g) ? "1" : "0");
        o.addProperty("nowTime", System.currentTimeMillis());
        o.addProperty("startExchangeTime", g.startTime);
        o.addProperty("goodsContentUrl", host + "/pages/goods/" + g.id);
        return o;
    }

    private Res goodsList(User me, Http.Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (Goods g : page(goods, r.i("pageIndex", 1), PAGE)) l.add(goodsJson(me, g));
        JsonObject d = new JsonObject();
        d.add("goodsList", arr(l));
        return ok(d);
    }

    private Res goodsDetail(User me, Http.Req r) {
        if (!enrolled(me)) return new Res(210, settings.notEnrolledMessage, null);
        Goods g = goodsById(req(r, "id", "id"));
        if (g == null) throw new Fail(300, "商品不存在");
        JsonObject o = goodsJson(me, g);
        o.addProperty("allPoints", String.valueOf(balance(me)));
        return ok(o);
    }

    private Res exchange(User me, Http.Req r) {
        Goods g = goodsById(req(r, "goodsId", "goodsId"));
        if (g == null) throw new Fail(300, "商品不存在");
        if (!enrolled(me)) throw new Fail(300, settings.notEnrolledMessage);
        String user = req(r, "acceptUser", "收货人");
        String phone = req(r, "acceptPhone", "联系电话");
        String addr = req(r, "acceptAddress", "收货地址");
        if (System.currentTimeMillis() < g.startTime) throw new Fail(300, "兑换尚未开始");
        if (exchanged(me, g)) throw new Fail(300, "您已兑换过该商品，不能重复兑换");
        if (g.stock > 0 && g.num >= g.stock) throw new Fail(300, "商品已兑完");
        if (balance(me) < g.price) throw new Fail(300, "积分不足，兑换失败");
        ledger.get(me.auid).add(entry(2, -g.price, "兑换商品：" + g.title, "exchange", LocalDateTime.now()));
        g.num++;
        Order o = new Order();
        o.id = nextId("o");
        o.userId = me.auid;
        o.goodsId = g.id;
        o.type = "1";
        o.tagName = "兑换";
        o.title = g.title;
        o.describes = g.describes;
        o.image = g.image;
        o.price = String.valueOf(g.price);
        o.goodsContentUrl = host + "/pages/goods/" + g.id;
        o.acceptUser = user;
        o.acceptPhone = phone;
        o.acceptAddress = addr;
        o.time = LocalDateTime.now();
        orders.add(o);
        JsonObject d = new JsonObject();
        d.addProperty("orderId", o.id);
        d.addProperty("points", g.price);
        d.addProperty("allPoints", String.valueOf(balance(me)));
        return ok("兑换成功，消耗" + g.price + "积分", d);
    }

    private Res orderList(User me, Http.Req r) {
        List<Order> mine = new ArrayList<>();
        for (Order o : orders) if (o.userId.equals(me.auid)) mine.add(0, o);
        mine.sort(Comparator.comparing((Order o) -> o.time).reversed());
        List<JsonObject> l = new ArrayList<>();
        for (Order o : page(mine, r.i("pageIndex", 1), PAGE)) {
            JsonObject j = new JsonObject();
            j.addProperty("describes", o.describes);
            j.addProperty("goodsContentUrl", o.goodsContentUrl);
            j.addProperty("id", o.id);
            j.addProperty("image", o.image);
            j.addProperty("price", o.price);
            j.addProperty("title", o.title);
            j.addProperty("type", o.type);
            j.addProperty("tagName", o.tagName);
            j.addProperty("createTime", o.time.format(SECOND));
            l.add(j);
        }
        JsonObject d = new JsonObject();
        d.add("goodsOrder", arr(l));
        return ok(d);
    }

    // ------------------------------------------------------------------ books and comments

    private int commentCount(Book b) {
        int n = 0;
        for (Comment c : comments) if (c.shareId.equals(b.id)) n++;
        return n;
    }

    private int bookLikeCount(Book b) {
        int n = b.likeNum;
        for (String k : bookLikes) if (k.endsWith("|" + b.id)) n++;
        return n;
    }

    private JsonObject bookJson(User me, Book b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("type", b.type);
        o.addProperty("head", b.head);
        o.addProperty("userName", b.userName);
        o.addProperty("readerName", b.readerName);
        o.addProperty("name", b.name);
        o.addProperty("audioName", b.audioName);
        o.addProperty("coverUrl", b.coverUrl);
        o.addProperty("cover", b.cover);
        o.addProperty("bookImg", b.bookImg);
        o.addProperty("reason", b.reason);
        o.addProperty("readNum", String.valueOf(b.readNum));
        o.addProperty("commentNum", String.valueOf(commentCount(b)));
        o.addProperty("likeNum", String.valueOf(bookLikeCount(b)));
        o.addProperty("isLike", bookLikes.contains(me.auid + "|" + b.id) ? "1" : "0");
        o.addProperty("company", b.company);
        o.addProperty("orgName", b.orgName);
        o.addProperty("author", b.author);
        o.addProperty("publishName", b.publishName);
        o.addProperty("createTime", b.time.format(MINUTE));
        return o;
    }

    private Res bookPage(User me, Http.Req r) {
        String type = r.p("type", "").trim();
        String kw = r.p("bookName", "").trim().toLowerCase(Locale.ROOT);
        List<Book> l = new ArrayList<>();
        for (Book b : books) {
            if (!type.isEmpty() && !b.type.equals(type)) continue;
            if (!kw.isEmpty() && !b.name.toLowerCase(Locale.ROOT).contains(kw)
                    && !b.audioName.toLowerCase(Locale.ROOT).contains(kw)) continue;
            l.add(b);
        }
        Comparator<Book> newest = Comparator.comparing((Book b) -> b.time).reversed();
        String sort = r.p("sort", "1").trim();
        if (sort.equals("2")) l.sort(Comparator.comparingInt((Book b) -> b.readNum).reversed().thenComparing(newest));
        else if (sort.equals("3")) l.sort(Comparator.comparingInt(this::commentCount).reversed().thenComparing(newest));
        else l.sort(newest);
        List<JsonObject> out = new ArrayList<>();
        for (Book b : page(l, r.i("pageIndex", 1), r.i("pageSize", PAGE))) out.add(bookJson(me, b));
        return ok(arr(out));
    }

    private Res bookDetail(User me, String id) {
        Book b = book(id);
        if (b == null) throw new Fail(300, "书籍不存在");
        b.readNum++;
        return ok(bookJson(me, b));
    }

    private Res bookLike(User me, String id) {
        Book b = book(id);
        if (b == null) throw new Fail(300, "书籍不存在");
        String key = me.auid + "|" + b.id;
        if (bookLikes.remove(key)) return new Res(201, "已取消点赞", null);
        bookLikes.add(key);
        return new Res(200, "点赞成功", null);
    }

    private Comment comment(String id) {
        for (Comment c : comments) if (c.id.equals(id)) return c;
        return null;
    }

    private Res commentLike(User me, String id) {
        Comment c = comment(id);
        if (c == null) throw new Fail(300, "评论不存在");
        String key = me.auid + "|" + c.id;
        if (commentLikes.remove(key)) return new Res(201, "已取消点赞", null);
        commentLikes.add(key);
        return new Res(200, "点赞成功", null);
    }

    private Res commentPage(User me, Http.Req r) {
        String shareId = req(r, "shareId", "shareId");
        List<Comment> l = new ArrayList<>();
        for (Comment c : comments) if (c.shareId.equals(shareId)) l.add(0, c);
        l.sort(Comparator.comparing((Comment c) -> c.time).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (Comment c : page(l, r.i("pageIndex", 1), r.i("pageSize", PAGE))) {
            int likes = c.likeNum;
            for (String k : commentLikes) if (k.endsWith("|" + c.id)) likes++;
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("photo", c.photo);
            o.addProperty("likeNum", String.valueOf(likes));
            o.addProperty("name", c.name);
            o.addProperty("createTime", c.time.format(MINUTE));
            o.addProperty("commentContent", c.commentContent);
            o.addProperty("isLike", commentLikes.contains(me.auid + "|" + c.id) ? 1 : 0);
            o.addProperty("commentType", c.commentType);
            out.add(o);
        }
        return ok(arr(out));
    }

    private Res addComment(User me, Http.Req r, boolean audio) {
        String target = r.p("shareId", "").trim();
        if (target.isEmpty()) target = r.p("relationId", "").trim();
        String content = r.p("commentContent", "").trim();
        String id = r.p("id", "").trim();
        if (content.isEmpty()) throw new Fail(400, "请输入评论");
        if (!id.isEmpty()) {
            Comment c = comment(id);
            if (c == null || !c.userId.equals(me.auid)) throw new Fail(300, "评论不存在或无权修改");
            c.commentContent = content;
            return ok("修改成功", null);
        }
        if (target.isEmpty()) throw new Fail(400, audio ? "relationId不能为空" : "shareId不能为空");
        if (book(target) == null) throw new Fail(300, "书籍不存在");
        Comment c = new Comment();
        c.id = nextId("c");
        c.shareId = target;
        c.commentType = audio ? r.p("commentType", "1") : r.p("commentType", "0");
        c.userId = me.auid;
        c.name = me.name;
        c.photo = me.photo;
        c.commentContent = content;
        c.time = LocalDateTime.now();
        comments.add(c);
        JsonObject d = new JsonObject();
        d.addProperty("id", c.id);
        return ok("评论成功", d);
    }

    private Res addShare(User me, Http.Req r) {
        String name = req(r, "name", "书名");
        String reason = req(r, "reason", "推荐理由");
        String author = req(r, "author", "作者");
        String publisher = req(r, "publishName", "出版社");
        if (reason.length() > 255) throw new Fail(400, "推荐理由不能超过255字");
        Http.Part cover = r.file("file");
        if (cover == null) throw new Fail(400, "请上传封面");
        List<Http.Part> imgs = r.fileList("files");
        if (imgs.isEmpty()) throw new Fail(400, "请上传配图");
        if (imgs.size() > 8) throw new Fail(400, "配图最多8张");
        Book b = new Book();
        b.id = nextId("b");
        b.type = r.p("type", "0");
        b.name = name;
        b.reason = reason;
        b.author = author;
        b.publishName = publisher;
        b.cover = storeUpload(cover);
        List<String> urls = new ArrayList<>();
        for (Http.Part p : imgs) urls.add(storeUpload(p));
        b.bookImg = String.join(",", urls);
        b.ownerId = me.auid;
        b.userName = me.name;
        b.head = me.photo;
        b.company = me.companyName;
        b.time = LocalDateTime.now();
        books.add(b);
        JsonObject d = new JsonObject();
        d.addProperty("id", b.id);
        return ok("发布成功", d);
    }

    // ------------------------------------------------------------------ walking

    private List<LocalDate> period() {
        List<LocalDate> l = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (int d = 6; d >= 0; d--) l.add(today.minusDays(d));
        return l;
    }

    private int periodSteps(User u) {
        int s = 0;
        for (LocalDate d : period()) s += stepsOn(u, d);
        return s;
    }

    private String rangeTime() {
        List<LocalDate> p = period();
        return p.get(0).format(DAY) + " 至 " + p.get(p.size() - 1).format(DAY);
    }

    private List<User> rankedWalkers(String groupId) {
        List<User> l = new ArrayList<>();
        for (User u : users) if (enrolled(u) && (groupId == null || groupId.isEmpty() || groupId.equals(u.groupId))) l.add(u);
        l.sort(Comparator.comparingInt(this::periodSteps).reversed().thenComparing(u -> u.phone));
        return l;
    }

    private JsonObject personRow(User u, String rank) {
        int total = periodSteps(u);
        int reached = 0;
        String first = "";
        for (LocalDate d : period()) {
            if (stepsOn(u, d) >= settings.stepTarget) {
                reached++;
                if (first.isEmpty()) first = d.format(DAY);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("rank", rank);
        o.addProperty("realname", u.name);
        o.addProperty("serial", "L" + Math.min(10, 1 + total / 10000));
        o.addProperty("correctPercent", String.valueOf(reached * 100 / period().size()));
        o.addProperty("reachCreatedTime", first);
        o.addProperty("steps", String.valueOf(total));
        return o;
    }

    private Res rankPerson(User me, Http.Req r) {
        List<User> ranked = rankedWalkers(null);
        int pageIndex = Math.max(1, r.i("pageIndex", 1));
        List<JsonObject> rows = new ArrayList<>();
        List<User> pg = page(ranked, pageIndex, PAGE);
        for (int i = 0; i < pg.size(); i++) rows.add(personRow(pg.get(i), String.valueOf((pageIndex - 1) * PAGE + i + 1)));
        JsonObject d = new JsonObject();
        d.add("allPerson", arr(rows));
        int mine = ranked.indexOf(me);
        d.add("myPerson", personRow(me, mine < 0 ? "未参与" : String.valueOf(mine + 1)));
        return ok(d);
    }

    private JsonObject teamRow(Group g, String rank) {
        int members = 0, total = 0, reached = 0;
        for (User u : users) {
            if (!enrolled(u) || !g.id.equals(u.groupId)) continue;
            members++;
            total += periodSteps(u);
            for (LocalDate d : period()) if (stepsOn(u, d) >= settings.stepTarget) reached++;
        }
        int days = period().size();
        JsonObject o = new JsonObject();
        o.addProperty("name", g.name);
        o.addProperty("rank", rank);
        o.addProperty("avgSteps", String.valueOf(members == 0 ? 0 : total / members));
        o.addProperty("reachPercent", String.valueOf(members == 0 ? 0 : reached * 100 / (members * days)));
        o.addProperty("members", members);
        return o;
    }

    private Res rankTeam(User me, Http.Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (Group g : groups) {
            JsonObject row = teamRow(g, "");
            if (row.get("members").getAsInt() > 0) all.add(row);
        }
        all.sort(Comparator.comparingInt((JsonObject o) -> Integer.parseInt(o.get("avgSteps").getAsString())).reversed());
        JsonObject myTeam = null;
        for (int i = 0; i < all.size(); i++) {
            all.get(i).addProperty("rank", String.valueOf(i + 1));
            if (all.get(i).get("name").getAsString().equals(me.groupName)) myTeam = all.get(i);
        }
        int pageIndex = Math.max(1, r.i("pageIndex", 1));
        JsonObject d = new JsonObject();
        d.add("allTeam", arr(page(all, pageIndex, PAGE)));
        d.add("myTeam", myTeam);
        d.addProperty("rangeTime", rangeTime());
        return ok(d);
    }

    /** Week board (type 1: steps of the last 7 days) or total board (other: points earned so far). */
    private Res rankNew(User me, Http.Req r) {
        String mobile = r.p("mobile", "");
        User owner = byPhone(mobile);
        if (owner == null) owner = me;
        boolean week = r.i("type", 1) == 1;
        List<User> l = rankedWalkers(r.p("groupId"));
        java.util.function.ToIntFunction<User> metric = week ? this::periodSteps
                : u -> ledger.get(u.auid).stream().filter(e -> e.points > 0).mapToInt(e -> e.points).sum();
        l.sort(Comparator.comparingInt(metric).reversed().thenComparing(u -> u.phone));
        List<JsonObject> rows = new ArrayList<>();
        JsonObject ownerRow = null;
        for (int i = 0; i < l.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("rank", String.valueOf(i + 1));
            o.addProperty("realname", l.get(i).name);
            o.addProperty("totalPoint", String.valueOf(metric.applyAsInt(l.get(i))));
            rows.add(o);
            if (l.get(i) == owner) ownerRow = o;
        }
        if (ownerRow == null) {
            ownerRow = new JsonObject();
            ownerRow.addProperty("rank", "未参与");
            ownerRow.addProperty("realname", owner.name);
            ownerRow.addProperty("totalPoint", String.valueOf(metric.applyAsInt(owner)));
        }
        JsonObject d = new JsonObject();
        d.add("owner", ownerRow);
        d.add("person", arr(rows));
        d.addProperty("rangeTime", week ? rangeTime() : "");
        return ok(d);
    }

    private Res jbzIndex(User me) {
        JsonObject d = new JsonObject();
        d.addProperty("step", String.valueOf(stepsOn(me, LocalDate.now())));
        d.addProperty("points", String.valueOf(balance(me)));
        return ok(d);
    }

    private Res stepRecord(User me, Http.Req r) {
        List<LocalDate> days = new ArrayList<>(steps.getOrDefault(me.auid, new TreeMap<>()).descendingKeySet());
        List<JsonObject> out = new ArrayList<>();
        for (LocalDate d : page(days, r.i("pageIndex", 1), PAGE)) {
            int s = stepsOn(me, d);
            JsonObject o = new JsonObject();
            o.addProperty("step", s);
            o.addProperty("type", s >= settings.stepTarget ? 2 : 1);
            o.addProperty("day", d.format(DAY));
            out.add(o);
        }
        return ok(arr(out));
    }

    // ------------------------------------------------------------------ messages

    private Res messageList(User me, Http.Req r) {
        List<Message> l = new ArrayList<>();
        for (Message m : messages) if (m.appoint.isEmpty() || m.appoint.equals(me.phone)) l.add(m);
        l.sort(Comparator.comparing((Message m) -> m.time).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (Message m : page(l, r.i("pageIndex", 1), PAGE)) {
            JsonObject o = new JsonObject();
            o.addProperty("appoint", m.appoint);
            o.addProperty("createTime", m.time.format(MSG_TIME));
            o.addProperty("description", m.description);
            o.addProperty("id", m.id);
            o.addProperty("mode", m.mode);
            o.addProperty("openFlag", m.openFlag);
            o.addProperty("title", m.title);
            o.addProperty("jump_url", m.jump_url);
            out.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("result", arr(out));
        return ok(d);
    }

    // ------------------------------------------------------------------ web pages

    /** An HTML page for /pages/{kind}[/{id}], or null when there is none. */
    String page(String kind, String id, Map<String, String> query) {
        String title;
        String body;
        if (kind.equals("article")) {
            Article a = article(id);
            if (a == null) return null;
            title = a.title;
            body = "<p class=meta>" + esc(categoryName(a.categoryId)) + " · " + a.time.format(MINUTE) + " · "
                    + esc(a.author) + "</p><p>" + esc(a.content) + "</p>";
        } else if (kind.equals("goods")) {
            Goods g = goodsById(id);
            if (g == null) return null;
            title = g.title;
            body = "<img src='" + esc(g.image) + "'><p>" + esc(g.describes) + "</p><p>" + esc(g.content)
                    + "</p><p>所需积分：" + g.price + "</p>";
        } else if (kind.equals("live") || kind.equals("survey")) {
            String uid = tokens.get(query.getOrDefault("token", ""));
            User u = null;
            for (User x : users) if (x.auid.equals(uid)) u = x;
            title = kind.equals("live") ? "直播间" : "调研问卷";
            body = u == null ? "<p>身份信息无效，请重新登录</p>"
                    : "<p>欢迎，" + esc(u.name) + "（" + esc(u.groupName) + "）</p>";
        } else if (kind.equals("rules")) {
            title = "活动规则";
            body = "<p>每日步数达到" + settings.stepTarget + "步可获得" + settings.stepRewardPoints
                    + "积分；每日签到获得" + settings.signPoints + "积分。</p>";
        } else if (kind.equals("lottery")) {
            title = "积分抽奖";
            body = "<p>积分抽奖活动进行中。</p>";
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }
}

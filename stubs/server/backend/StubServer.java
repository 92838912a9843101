package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * A stand-in for the app's backend, which can't be had: a small in-memory HTTP server (JDK
 * com.sun.net.httpserver + Gson) that answers the app's form POSTs the way the app expects.
 *
 * <p>The app posts application/x-www-form-urlencoded forms to paths such as /api/GetInfo.aspx; the
 * form field "action" names the call, and the answer is JSON with "ret" ("1" = success) and "msg".
 * The "sign" field is not checked. The catalogue (loans, cards, banks, insurance, news, ...) comes
 * from /seed.json on the classpath; accounts, SMS codes, views, applications, favourites, read
 * flags, feedback and portraits live in memory for the life of the server.
 *
 * <p>Every image URL in an answer points at this server (/img/... serves one placeholder PNG,
 * /upload/... serves uploaded portraits) and every page URL (urlStr, showUrl, url1Str, ...) points at
 * a small HTML page under /page/...; URLs are built on the Host the request came in on.
 */
public final class StubServer {

    private static final String MOBILE = "0?(13|14|15|18|17)[0-9]{9}";   // the app's own phone pattern
    private static final long CODE_TTL_MS = 10 * 60 * 1000L;
    private static final String DEFAULT_PORTRAIT = "/img/portrait/default.png";
    private static final String[] LOAN_FIELDS = {"id", "name", "mark", "isHot", "rate", "loanOp", "pType", "pKind", "term", "speed"};
    private static final String[] BANK_FIELDS = {"id", "bankName", "bankMark", "hotline", "service", "lost", "bill", "credit", "integral", "isRecom", "area"};
    private static final String[] APPLY_FIELDS = {"name", "mobile", "age", "income", "loan", "dateLimit", "city", "province", "useFor", "career", "workDate", "card", "loaned"};

    private final HttpServer http;
    private final ExecutorService executor;
    private final byte[] placeholder;
    private final Random random = new SecureRandom();

    // Catalogue from seed.json.
    private final List<JsonObject> loans, loanKinds, banks, cards, insurance, news, discover, banners;
    // State; every access holds the lock on this.
    private final List<JsonObject> messages;                                   // broadcast ones (no uId) and per-user ones
    private final Map<String, Integer> hotTerms = new HashMap<>();            // search term -> seed weight + searches
    private final Map<String, JsonObject> users = new LinkedHashMap<>();      // by mobile; "password" is never answered
    private final Map<String, SmsCode> codes = new HashMap<>();               // by mobile
    private final Map<String, Integer> views = new HashMap<>();               // loan id -> page views
    private final List<JsonObject> applications = new ArrayList<>();          // newest first
    private final Map<String, Set<String>> favorites = new HashMap<>();       // user id -> news ids, in the order added
    private final Map<String, Set<String>> readMessages = new HashMap<>();    // user id -> message ids
    private final List<JsonObject> feedback = new ArrayList<>(), pingAn = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();              // path -> image bytes
    private int nextId = 10000;                                               // above every seed id

    private static final class SmsCode {
        final String code;
        final long sentAt = System.currentTimeMillis();
        boolean used;

        SmsCode(String code) { this.code = code; }
    }

    /** The request's form (query and body merged) and the base URL the client reached us on. */
    private static final class Req {
        final Map<String, String> p;
        final String base;

        Req(Map<String, String> p, String base) { this.p = p; this.base = base; }

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(s(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    // ------------------------------------------------------------------ API

    /** Starts a server on a free loopback port. */
    public static StubServer start() {
        return start("127.0.0.1", 0);
    }

    private static StubServer start(String host, int port) {
        try {
            return new StubServer(new InetSocketAddress(host, port));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The address to point the app at, e.g. "http://127.0.0.1:PORT". */
    public String url() {
        InetSocketAddress a = http.getAddress();
        String host = a.getAddress().isAnyLocalAddress() ? "127.0.0.1" : a.getHostString();
        return "http://" + host + ":" + a.getPort();
    }

    /** The last SMS code SendCode made for this mobile (used or not), or null. */
    public synchronized String lastCode(String mobile) {
        SmsCode c = codes.get(mobile);
        return c == null ? null : c.code;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Standalone: {@code StubServer [port] [bindHost]}; port 0 or none picks a free one. */
    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 1 ? args[1] : "127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in backend listening at " + s.url()
                + "  (an Android emulator reaches the host's loopback as 10.0.2.2)");
        Thread.currentThread().join();
    }

    private StubServer(InetSocketAddress address) throws IOException {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(resource("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        loans = objects(seed, "loans");
        loanKinds = objects(seed, "loanKinds");
        banks = objects(seed, "banks");
        cards = objects(seed, "cards");
        insurance = objects(seed, "insurance");
        news = objects(seed, "news");
        discover = objects(seed, "discover");
        banners = objects(seed, "banners");
        messages = objects(seed, "messages");
        for (JsonObject l : loans) views.put(id(l), l.get("pv").getAsInt());
        for (JsonObject t : objects(seed, "hotTerms")) hotTerms.put(str(t, "title"), t.get("weight").getAsInt());
        for (JsonObject u : objects(seed, "users")) {
            favorites.put(id(u), new LinkedHashSet<>(strings(u, "favorites")));
            u.remove("favorites");
            users.put(str(u, "mobile"), u);
        }
        placeholder = readAll(resource("/placeholder.png"));

        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(address, 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null || host.isEmpty() ? url() : "http://" + host;
            if (path.startsWith("/img/")) {
                reply(ex, 200, "image/png", placeholder);
                return;
            }
            byte[] upload;
            synchronized (this) {
                upload = uploads.get(path);
            }
            if (upload != null) {
                reply(ex, 200, isPng(upload) ? "image/png" : "image/jpeg", upload);
                return;
            }
            Map<String, String> form = form(ex);
            String action = form.get("action");
            if (path.startsWith("/page/") || action == null && "GET".equals(ex.getRequestMethod())) {
                String html;
                synchronized (this) {
                    html = page(path, form, base);
                }
                reply(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? html("页面不存在", "<p>没有找到这个页面。</p>") : html).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject answer;
            synchronized (this) {
                answer = answer(path, action == null ? "" : action, new Req(form, base));
            }
            reply(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "application/json; charset=utf-8", fail("服务器内部错误").toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(String path, String action, Req r) {
        if (path.contains("/pingansx/")) return pingAnSignUp(r);   // its action "UserInfo" clashes with ours
        switch (action) {
            // account
            case "SendCode": return sendCode(r);
            case "UserLoginByCode": return loginByCode(r);
            case "UserLogin": return login(r);
            case "UserInfo": return userInfo(r);
            case "RegUser": return register(r);
            case "ModifyInfo": return modifyInfo(r);
            case "ValidCode": return validCode(r);
            case "ForgetPassword": return forgetPassword(r);
            case "ChangePassword": return changePassword(r);
            // products
            case "GetProductList": return productList(r);
            case "GetProductInfo": return productInfo(r);
            case "AddProductPV": return addProductView(r);
            case "ProductReg": return productReg(r);
            case "GetMyProductList": return myProductList(r);
            case "GetKindProductList": return kindProductList(r);
            case "GetRecomProductList": return recomProductList(r);
            case "GetSearchList": return searchList(r);
            case "GetInsurance": return insuranceList(r);
            // cards and banks
            case "CardList": return cardList(r);
            case "GetBankList": return bankList(r, banks, null);
            case "GetBankListPro": return bankList(r, banksWithCards(), null);
            case "GetBankListNew": return bankListNew(r);
            // main page, news, messages, feedback
            case "GetBannerList": return bannerList(r, "main");
            case "GetBannerProAllList": return bannerList(r, null);
            case "GetNewsList": return newsList(r);
            case "GetDiscover": return paged(r, "discoverInfoList", discover, discover, f -> articleView(f, "found", r.base), null);
            case "GetNewsInfo": return newsInfo(r);
            case "SetFavorite": return favorite(r, true);
            case "DelFavorite": return favorite(r, false);
            case "GetMessageList": return messageList(r);
            case "SetRead": return setRead(r);
            case "GetFeedback": return feedback(r);
            default: return fail(action.isEmpty() ? "缺少参数 action" : "不支持的操作: " + action);
        }
    }

    // ------------------------------------------------------------------ account

    private JsonObject sendCode(Req r) {
        String mobile = r.s("mobile");
        if (!mobile.matches(MOBILE)) return fail("请输入正确的手机号码");
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(mobile, new SmsCode(code));
        System.out.println("[StubServer] SMS to " + mobile + ": 您的验证码是 " + code);
        return ok("验证码已发送，请注意查收");
    }

    /** Why the code is not good for this mobile, or null when it is; {@code use} spends it. */
    private String codeError(String mobile, String code, boolean use) {
        SmsCode c = codes.get(mobile);
        if (c == null) return "请先获取验证码";
        if (c.used) return "验证码已失效，请重新获取";
        if (System.currentTimeMillis() - c.sentAt > CODE_TTL_MS) return "验证码已过期，请重新获取";
        if (!c.code.equals(code)) return "验证码错误";
        if (use) c.used = true;
        return null;
    }

    /** Code login; a mobile with no account gets one (name "用户" + last 4 digits, no password). */
    private JsonObject loginByCode(Req r) {
        String mobile = r.s("mobile");
        String error = codeError(mobile, r.s("code"), true);
        if (error != null) return fail(error);
        JsonObject user = users.get(mobile);
        if (user == null) user = createUser(mobile, "用户" + mobile.substring(mobile.length() - 4), "");
        return withUser(ok("登录成功"), user, r);
    }

    /** Password login; the password is compared as sent (Des2 output), as stored at RegUser/ForgetPassword/ChangePassword. */
    private JsonObject login(Req r) {
        JsonObject user = users.get(r.s("mobile"));
        if (user == null) return fail("该手机号未注册");
        String password = str(user, "password");
        if (password.isEmpty()) return fail("该账号未设置密码，请使用验证码登录");
        if (!password.equals(r.s("password"))) return fail("密码错误");
        return withUser(ok("登录成功"), user, r);
    }

    private JsonObject userInfo(Req r) {
        JsonObject user = users.get(r.s("mobile"));
        return user == null ? fail("用户不存在") : withUser(ok("获取成功"), user, r);
    }

    private JsonObject register(Req r) {
        String mobile = r.s("mobile"), name = r.s("name"), password = r.s("password");
        if (!mobile.matches(MOBILE)) return fail("请输入正确的手机号码");
        if (users.containsKey(mobile)) return fail("该手机号已注册，请直接登录");
        if (name.isEmpty()) return fail("姓名不能为空");
        if (password.isEmpty()) return fail("密码不能为空");
        String error = codeError(mobile, r.s("code"), true);
        if (error != null) return fail(error);
        return withUser(ok("注册成功"), createUser(mobile, name, password), r);
    }

    private JsonObject createUser(String mobile, String name, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("id", next());
        u.addProperty("mobile", mobile);
        u.addProperty("name", name);
        u.addProperty("password", password);
        for (String k : new String[]{"pic", "gender", "province", "city"}) u.addProperty(k, "");
        users.put(mobile, u);
        addMessage(id(u), "欢迎加入", "完善个人资料，借款审核更快", "欢迎加入！", "完善个人资料可以提高借款审核通过率。");
        return u;
    }

    /** Changes the non-empty fields among name/gender/province/city; a base64 "pic" becomes the new portrait. */
    private JsonObject modifyInfo(Req r) {
        JsonObject user = users.get(r.s("mobile"));
        if (user == null) return fail("用户不存在");
        String name = r.s("name");
        if (!name.isEmpty() && (name.length() < 2 || name.length() > 20)) return fail("请输入2 ~ 20 大小之间的中英文");
        byte[] image = null;
        if (!r.s("pic").isEmpty() && (image = decodeImage(r.s("pic"))) == null) return fail("头像图片格式不正确");
        for (String k : new String[]{"name", "gender", "province", "city"}) {
            if (!r.s(k).isEmpty()) user.addProperty(k, r.s(k));
        }
        if (image == null) return withUser(ok("修改成功"), user, r);
        uploads.remove(str(user, "pic"));
        String path = "/upload/portrait_" + id(user) + "_" + next() + (isPng(image) ? ".png" : ".jpg");
        uploads.put(path, image);
        user.addProperty("pic", path);
        return withUser(ok("头像上传成功"), user, r);
    }

    /** Checks a code for the forgotten-password screen without spending it (ForgetPassword sends it again). */
    private JsonObject validCode(Req r) {
        if (!users.containsKey(r.s("mobile"))) return fail("该手机号未注册");
        String error = codeError(r.s("mobile"), r.s("code"), false);
        return error != null ? fail(error) : ok("验证成功，请设置新密码");
    }

    private JsonObject forgetPassword(Req r) {
        JsonObject user = users.get(r.s("mobile"));
        if (user == null) return fail("该手机号未注册");
        String password = r.s("password");
        if (password.isEmpty()) return fail("请输入新密码");
        if (!password.equals(r.s("passwordAgain"))) return fail("两次输入的密码不一致");
        String error = codeError(r.s("mobile"), r.s("code"), true);
        if (error != null) return fail(error);
        user.addProperty("password", password);
        return ok("密码重置成功，请重新登录");
    }

    private JsonObject changePassword(Req r) {
        JsonObject user = users.get(r.s("mobile"));
        if (user == null) return fail("用户不存在");
        String old = r.s("password"), fresh = r.s("newPassword");
        if (str(user, "password").isEmpty() || !str(user, "password").equals(old)) return fail("原密码错误");
        if (fresh.isEmpty()) return fail("请输入新密码");
        if (!fresh.equals(r.s("passwordAgain"))) return fail("两次输入的密码不一致");
        if (fresh.equals(old)) return fail("新密码不能与原密码相同");
        user.addProperty("password", fresh);
        return ok("密码修改成功");
    }

    private JsonObject withUser(JsonObject answer, JsonObject user, Req r) {
        JsonObject v = copy(user, "id", "name", "mobile", "gender", "province", "city");
        v.addProperty("pic", r.base + (str(user, "pic").isEmpty() ? DEFAULT_PORTRAIT : str(user, "pic")));
        answer.add("userInfo", v);
        return answer;
    }

    private JsonObject userById(String id) {
        for (JsonObject u : users.values()) if (id(u).equals(id)) return u;
        return null;
    }

    // ------------------------------------------------------------------ loans and insurance

    /** Loans filtered by kind code, amount ceiling (loanOp, in 万: loans whose ceiling is at most that) and key. */
    private JsonObject productList(Req r) {
        String key = r.s("key"), kind = r.s("kind");
        double ceiling = number(r.s("loanOp"));
        if (!key.isEmpty()) hotTerms.merge(key, 1, Integer::sum);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject l : loans) {
            if ((kind.isEmpty() || kind.equals("0") || kindsOf(l).contains(kind))
                    && (ceiling <= 0 || number(str(l, "loanOp")) <= ceiling)
                    && matches(key, l, "name", "mark", "pKind")) hits.add(l);
        }
        return paged(r, "productInfoList", hits, loans, l -> loanView(l, r.base), key.isEmpty() ? null : "没有找到与“" + key + "”相关的贷款");
    }

    private JsonObject productInfo(Req r) {
        JsonObject loan = byId(loans, r.s("id"));
        if (loan == null) return fail("该产品不存在或已下架");
        JsonObject v = loanView(loan, r.base);
        v.addProperty("productInfo", productHtml(loan));
        v.addProperty("markInfo", conditionsHtml(loan));
        boolean applied = false;
        for (JsonObject a : applications) applied |= str(a, "uId").equals(r.s("uId")) && str(a, "pId").equals(id(loan));
        v.addProperty("isApply", applied ? "1" : "0");
        JsonObject answer = ok("获取成功");
        answer.add("productInfo", v);
        return answer;
    }

    private JsonObject addProductView(Req r) {
        JsonObject loan = byId(loans, r.s("id"));
        if (loan == null) return fail("该产品不存在或已下架");
        JsonObject answer = ok("浏览量已更新");
        answer.addProperty("pv", String.valueOf(views.merge(id(loan), 1, Integer::sum)));
        return answer;
    }

    private JsonObject productReg(Req r) {
        JsonObject user = userById(r.s("uId"));
        if (user == null) return fail("请先登录");
        JsonObject loan = byId(loans, r.s("pId"));
        if (loan == null) return fail("该产品不存在或已下架");
        for (String k : new String[]{"name", "mobile", "age", "income", "loan"}) {
            if (r.s(k).isEmpty()) return fail("请填写完整的申请资料");
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", next());
        a.addProperty("uId", id(user));
        a.addProperty("pId", id(loan));
        a.addProperty("proName", str(loan, "name"));
        for (String k : APPLY_FIELDS) a.addProperty(k, r.s(k));
        a.addProperty("stamp", now());
        a.addProperty("status", "审核中");
        applications.add(0, a);
        addMessage(id(user), "贷款申请已提交", "您申请的" + str(loan, "name") + "已提交，请保持电话畅通",
                "您申请的" + str(loan, "name") + "（" + r.s("loan") + "元，" + r.s("dateLimit") + "）已提交。",
                "审核人员将在三个工作日内与您电话联系，请保持电话畅通。");
        JsonObject answer = ok("申请提交成功");
        answer.addProperty("id", id(a));
        return answer;
    }

    private JsonObject myProductList(Req r) {
        String uId = r.s("uId");
        if (userById(uId) == null) return failList("请先登录", "myProInfoList");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject a : applications) if (str(a, "uId").equals(uId)) mine.add(a);
        return paged(r, "myProInfoList", mine, applications, a -> {
            JsonObject v = copy(a, "id", "pId", "proName", "stamp", "status");
            for (String k : APPLY_FIELDS) v.addProperty(k, str(a, k));
            v.addProperty("icon", r.base + "/img/loan/" + str(a, "pId") + "/icon.png");
            return v;
        }, null);
    }

    /** Every loan kind that has products, each with its products (model ToLoan). */
    private JsonObject kindProductList(Req r) {
        JsonArray kinds = new JsonArray();
        for (JsonObject k : loanKinds) {
            JsonArray list = new JsonArray();
            for (JsonObject l : loans) if (kindsOf(l).contains(str(k, "kId"))) list.add(loanView(l, r.base));
            if (list.size() == 0) continue;
            JsonObject v = copy(k, "kId", "kind", "kindMark");
            v.addProperty("kindPic", r.base + "/img/kind/" + str(k, "kId") + ".png");
            v.add("productInfoList", list);
            kinds.add(v);
        }
        JsonObject answer = ok("获取成功");
        answer.add("productKindInfoList", kinds);
        return answer;
    }

    /** The credit-test recommendations: kind "1" (student) gets loans up to 1万, kind "2" the larger ones; cheapest first. */
    private JsonObject recomProductList(Req r) {
        String kind = r.s("kind");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject l : loans) {
            double ceiling = number(str(l, "loanOp"));
            if (kind.equals("1") ? ceiling <= 1 : !kind.equals("2") || ceiling > 1) hits.add(l);
        }
        hits.sort(Comparator.comparingDouble(l -> number(str(l, "rate"))));
        return paged(r, "productInfoList", hits, loans, l -> loanView(l, r.base), null);
    }

    /** Hot search terms: seed weight plus how often each key was searched (model MainTop). */
    private JsonObject searchList(Req r) {
        List<Map.Entry<String, Integer>> terms = new ArrayList<>(hotTerms.entrySet());
        terms.sort(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        JsonArray list = new JsonArray();
        for (int i = 0; i < Math.min(8, terms.size()); i++) {
            JsonObject t = new JsonObject();
            t.addProperty("id", String.valueOf(i + 1));
            t.addProperty("title", terms.get(i).getKey());
            t.addProperty("urlStr", r.base + "/page/search?key=" + encode(terms.get(i).getKey()));
            list.add(t);
        }
        JsonObject answer = ok("获取成功");
        answer.add("searchInfoList", list);
        return answer;
    }

    private JsonObject insuranceList(Req r) {
        String key = r.s("key");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject i : insurance) if (matches(key, i, "name", "mark", "company")) hits.add(i);
        return paged(r, "insuranceInfoList", hits, insurance, i -> {
            JsonObject v = copy(i, "id", "name", "mark", "price", "company");
            v.addProperty("pic", r.base + "/img/insurance/" + id(i) + ".png");
            v.addProperty("urlStr", r.base + "/page/insurance/" + id(i));
            return v;
        }, key.isEmpty() ? null : "没有找到与“" + key + "”相关的保险");
    }

    private Set<String> kindsOf(JsonObject loan) {
        Set<String> kinds = new HashSet<>(strings(loan, "kinds"));
        if (str(loan, "isHot").equals("1")) kinds.add("7");   // 热门专区
        if (str(loan, "isHot").equals("2")) kinds.add("8");   // 新品专区
        return kinds;
    }

    private JsonObject loanView(JsonObject l, String base) {
        JsonObject v = copy(l, LOAN_FIELDS);
        v.addProperty("icon", base + "/img/loan/" + id(l) + "/icon.png");
        v.addProperty("pic", base + "/img/loan/" + id(l) + "/pic.png");
        v.addProperty("urlStr", base + "/page/loan/" + id(l));
        v.addProperty("pv", String.valueOf(views.get(id(l))));
        return v;
    }

    private String productHtml(JsonObject l) {
        return "<p><b>产品简介</b><br>" + esc(str(l, "mark")) + "</p>"
                + "<p>额度：最高" + esc(str(l, "loanOp")) + "万<br>参考月利率：" + esc(str(l, "rate")) + "%<br>"
                + "期限：" + esc(str(l, "term")) + "<br>放款速度：" + esc(str(l, "speed")) + "</p>"
                + "<p>已有" + views.get(id(l)) + "人浏览</p>";
    }

    private String conditionsHtml(JsonObject l) {
        return "<p><b>申请条件</b><br>" + numbered(strings(l, "cond")) + "</p><p><b>所需材料</b><br>" + numbered(strings(l, "material")) + "</p>";
    }

    // ------------------------------------------------------------------ cards and banks

    /** Cards filtered by bank id ("0" = all), card organisation (cType) and theme (kind); "" = all. */
    private JsonObject cardList(Req r) {
        String bankId = r.s("bankId"), cType = r.s("cType"), kind = r.s("kind");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject c : cards) {
            if ((bankId.isEmpty() || bankId.equals("0") || bankId.equals(str(c, "bankId")))
                    && (cType.isEmpty() || cType.startsWith("全部") || cType.equals(str(c, "cType")))
                    && (kind.isEmpty() || kind.startsWith("全部") || strings(c, "kinds").contains(kind))) hits.add(c);
        }
        return paged(r, "cardInfoList", hits, cards, c -> {
            JsonObject v = copy(c, "id", "name", "mark", "bankId", "cType");
            v.addProperty("bankName", str(byId(banks, str(c, "bankId")), "bankName"));
            v.addProperty("kind", String.join("、", strings(c, "kinds")));
            v.addProperty("pic", r.base + "/img/card/" + id(c) + ".png");
            v.addProperty("urlStr", r.base + "/page/card/" + id(c));
            return v;
        }, "暂无符合条件的信用卡");
    }

    private List<JsonObject> banksWithCards() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : banks) {
            for (JsonObject c : cards) {
                if (str(c, "bankId").equals(id(b))) {
                    list.add(b);
                    break;
                }
            }
        }
        return list;
    }

    /** Banks by type ("1" = the recommended card issuers) and key. */
    private JsonObject bankListNew(Req r) {
        String key = r.s("key");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject b : banks) {
            if ((!r.s("type").equals("1") || str(b, "isRecom").equals("1")) && matches(key, b, "bankName", "bankMark")) hits.add(b);
        }
        return bankList(r, hits, key.isEmpty() ? null : "没有找到与“" + key + "”相关的银行");
    }

    private JsonObject bankList(Req r, List<JsonObject> hits, String emptyMsg) {
        return paged(r, "bankInfoList", hits, banks, b -> {
            JsonObject v = copy(b, BANK_FIELDS);
            List<String> pages = strings(b, "pages");
            String page = r.base + "/page/bank/" + id(b);
            v.addProperty("bankLogo", r.base + "/img/bank/" + id(b) + ".png");
            v.addProperty("showUrl", pages.contains("show") ? page : "");
            v.addProperty("url1Str", pages.contains("progress") ? page + "/progress" : "");
            v.addProperty("url2Str", pages.contains("activate") ? page + "/activate" : "");
            v.addProperty("stamp", "");
            return v;
        }, emptyMsg);
    }

    // ------------------------------------------------------------------ banners, news, messages, feedback

    /** Banners for one place ("main" = home page), or all of them when place is null. */
    private JsonObject bannerList(Req r, String place) {
        JsonArray list = new JsonArray();
        for (JsonObject b : banners) {
            if (place != null && !place.equals(str(b, "place"))) continue;
            JsonObject v = copy(b, "id", "title");
            // the app counts a view of the product whose id a banner carries (type 3): a banner of a
            // loan carries the loan's id, any other one an id that names no product
            String target = str(b, "target");
            v.addProperty("id", target.startsWith("loan/") ? target.substring(5) : "b" + id(b));
            v.addProperty("pic", r.base + "/img/banner/" + id(b) + ".png");
            v.addProperty("urlStr", r.base + "/page/" + str(b, "target"));
            list.add(v);
        }
        JsonObject answer = ok("获取成功");
        answer.add("bannerInfoList", list);
        return answer;
    }

    /** uId "0" lists all news; a user's id lists that user's favourites, latest first. */
    private JsonObject newsList(Req r) {
        String uId = r.s("uId");
        List<JsonObject> hits = news;
        if (!uId.isEmpty() && !uId.equals("0")) {
            if (userById(uId) == null) return failList("用户不存在", "newsInfoList");
            hits = new ArrayList<>();
            for (String id : favoritesOf(uId)) hits.add(0, byId(news, id));
        }
        return paged(r, "newsInfoList", hits, news, n -> articleView(n, "news", r.base), null);
    }

    private JsonObject newsInfo(Req r) {
        JsonObject n = byId(news, r.s("id"));
        if (n == null) return fail("该资讯不存在");
        JsonObject v = articleView(n, "news", r.base);
        v.addProperty("nContent", "<img src=\"" + str(v, "pic") + "\" style=\"width:100%\"/>" + paragraphs(n));
        v.addProperty("isFavorite", favoritesOf(r.s("uId")).contains(id(n)) ? "1" : "0");
        JsonObject answer = ok("获取成功");
        answer.add("newsPerInfo", v);
        return answer;
    }

    private JsonObject favorite(Req r, boolean add) {
        JsonObject user = userById(r.s("uId"));
        if (user == null) return fail("请先登录");
        JsonObject n = byId(news, r.s("nId"));
        if (n == null) return fail("该资讯不存在");
        Set<String> set = favorites.computeIfAbsent(id(user), k -> new LinkedHashSet<>());
        set.remove(id(n));
        if (add) set.add(id(n));
        return ok(add ? "收藏成功" : "已取消收藏");
    }

    private Set<String> favoritesOf(String uId) { return favorites.getOrDefault(uId, Collections.<String>emptySet()); }

    /** News item or discover item (models Information, Found, NewsPerInfo). */
    private JsonObject articleView(JsonObject a, String kind, String base) {
        JsonObject v = copy(a, "id", "title", "source", "stamp");
        List<String> body = strings(a, "body");
        v.addProperty("mark", body.isEmpty() ? "" : body.get(0));
        v.addProperty("pic", base + "/img/" + kind + "/" + id(a) + ".png");
        v.addProperty("urlStr", base + "/page/" + kind + "/" + id(a));
        return v;
    }

    private JsonObject messageList(Req r) {
        String uId = r.s("uId");
        if (userById(uId) == null) return failList("请先登录", "messageInfoList");
        List<JsonObject> mine = messagesOf(uId);
        int unread = 0;
        for (JsonObject m : mine) if (!readOf(uId).contains(id(m))) unread++;
        JsonObject answer = paged(r, "messageInfoList", mine, messages, m -> {
            JsonObject v = copy(m, "id", "name", "mark", "stamp", "pType");
            v.addProperty("icon", r.base + "/img/msg/" + id(m) + ".png");
            v.addProperty("read", readOf(uId).contains(id(m)) ? "1" : "0");
            v.addProperty("urlStr", r.base + "/page/" + (str(m, "pType").equals("1") ? str(m, "target") : "msg/" + id(m)));
            v.addProperty("nContent", paragraphs(m));
            return v;
        }, null);
        answer.addProperty("unread", String.valueOf(unread));
        return answer;
    }

    private JsonObject setRead(Req r) {
        String uId = r.s("uId");
        if (userById(uId) == null) return fail("请先登录");
        JsonObject m = byId(messagesOf(uId), r.s("mId"));
        if (m == null) return fail("消息不存在");
        readMessages.computeIfAbsent(uId, k -> new HashSet<>()).add(id(m));
        return ok("已读");
    }

    /** Broadcast messages plus the user's own, newest first. */
    private List<JsonObject> messagesOf(String uId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages) if (!m.has("uId") || str(m, "uId").equals(uId)) list.add(m);
        list.sort(Comparator.comparingInt(StubServer::intId).reversed());
        return list;
    }

    private Set<String> readOf(String uId) { return readMessages.getOrDefault(uId, Collections.<String>emptySet()); }

    private void addMessage(String uId, String name, String mark, String... body) {
        JsonObject m = new JsonObject();
        m.addProperty("id", next());
        m.addProperty("uId", uId);
        m.addProperty("name", name);
        m.addProperty("mark", mark);
        m.addProperty("stamp", now());
        m.addProperty("pType", "0");
        JsonArray paragraphs = new JsonArray();
        for (String p : body) paragraphs.add(p);
        m.add("body", paragraphs);
        messages.add(m);
    }

    private JsonObject feedback(Req r) {
        String content = r.s("fContent");
        if (content.isEmpty()) return fail("请输入反馈内容");
        JsonObject f = new JsonObject();
        for (String k : new String[]{"mobile", "userId", "device"}) f.addProperty(k, r.s(k));
        f.addProperty("fContent", content);
        f.addProperty("stamp", now());
        feedback.add(f);
        System.out.println("[StubServer] feedback from " + r.s("mobile") + ": " + content);
        JsonObject user = users.get(r.s("mobile"));
        if (user != null) addMessage(id(user), "感谢您的反馈", "我们已收到您的意见", "您的反馈：" + content, "我们会尽快处理，感谢您的支持。");
        return ok("提交成功，感谢您的反馈");
    }

    /** The PingAn free-insurance sign-up (RegisterActivity.commitPingAn; the app ignores the answer). */
    private JsonObject pingAnSignUp(Req r) {
        String mobile = r.s("mobile");
        if (!mobile.matches(MOBILE)) return fail("请输入正确的手机号码");
        if (r.s("name").isEmpty()) return fail("姓名不能为空");
        for (JsonObject p : pingAn) if (str(p, "mobile").equals(mobile)) return fail("该手机号已领取过");
        JsonObject p = new JsonObject();
        for (String k : new String[]{"mobile", "name", "sex", "birth", "src", "site"}) p.addProperty(k, r.s(k));
        p.addProperty("stamp", now());
        pingAn.add(p);
        return ok("领取成功");
    }

    // ------------------------------------------------------------------ paging

    /**
     * One page of {@code hits} (already filtered and ordered). maxId "0" takes a snapshot of the
     * highest id in {@code table}; later pages send it back, and items added after it stay out, so
     * pages don't shift. Answers maxId, total (items in the snapshot) and the page under listKey.
     * With nothing at all to list and an {@code emptyMsg}, the answer fails with that msg.
     */
    private JsonObject paged(Req r, String listKey, List<JsonObject> hits, List<JsonObject> table,
                             Function<JsonObject, JsonObject> view, String emptyMsg) {
        int snapshot = r.i("maxId", 0);
        if (snapshot <= 0) for (JsonObject o : table) snapshot = Math.max(snapshot, intId(o));
        List<JsonObject> visible = new ArrayList<>();
        for (JsonObject o : hits) if (intId(o) <= snapshot) visible.add(o);
        long size = Math.max(1, r.i("pageCount", 10)), from = (Math.max(1, r.i("page", 1)) - 1) * size;
        JsonArray items = new JsonArray();
        for (long i = from; i < Math.min(visible.size(), from + size); i++) items.add(view.apply(visible.get((int) i)));
        JsonObject answer = visible.isEmpty() && emptyMsg != null ? fail(emptyMsg) : ok("获取成功");
        answer.addProperty("maxId", String.valueOf(snapshot));
        answer.addProperty("total", String.valueOf(visible.size()));
        answer.add(listKey, items);
        return answer;
    }

    private static JsonObject failList(String msg, String listKey) {
        JsonObject answer = fail(msg);
        answer.addProperty("maxId", "0");
        answer.addProperty("total", "0");
        answer.add(listKey, new JsonArray());
        return answer;
    }

    // ------------------------------------------------------------------ pages

    /** The HTML behind every urlStr/showUrl/url1Str/url2Str; any other GET gets a plain placeholder page. */
    private String page(String path, Map<String, String> query, String base) {
        String[] part = path.split("/");
        if (part.length < 3 || !part[1].equals("page")) {
            return html("示例页面", "<p>这是 " + esc(path) + " 的占位页面（替身后端）。</p>");
        }
        String id = part.length > 3 ? part[3] : "", sub = part.length > 4 ? part[4] : "";
        switch (part[2]) {
            case "loan": {
                JsonObject l = byId(loans, id);
                return l == null ? null : html(str(l, "name"), productHtml(l) + conditionsHtml(l));
            }
            case "card": {
                JsonObject c = byId(cards, id);
                return c == null ? null : html(str(c, "name"), "<p>" + esc(str(c, "mark")) + "</p><p>发卡银行："
                        + esc(str(byId(banks, str(c, "bankId")), "bankName")) + "<br>卡组织：" + esc(str(c, "cType"))
                        + "<br>主题：" + esc(String.join("、", strings(c, "kinds"))) + "</p>");
            }
            case "bank": {
                JsonObject b = byId(banks, id);
                if (b == null) return null;
                if (sub.equals("progress")) return html(str(b, "bankName") + "办卡进度查询", inputForm("身份证号", "查询进度"));
                if (sub.equals("activate")) return html(str(b, "bankName") + "信用卡激活", inputForm("卡号", "立即激活"));
                StringBuilder list = new StringBuilder();
                for (JsonObject c : cards) {
                    if (str(c, "bankId").equals(id)) list.append(link(base + "/page/card/" + id(c), str(c, "name")));
                }
                return html(str(b, "bankName") + "信用卡", "<p>" + esc(str(b, "bankMark")) + "</p>" + list);
            }
            case "insurance": {
                JsonObject i = byId(insurance, id);
                return i == null ? null : html(str(i, "name"), "<p>" + esc(str(i, "mark")) + "</p><p>" + esc(str(i, "price"))
                        + "<br>承保公司：" + esc(str(i, "company")) + "</p>");
            }
            case "news":
            case "found": {
                JsonObject a = byId(part[2].equals("news") ? news : discover, id);
                return a == null ? null : html(str(a, "title"), "<p>" + esc(str(a, "source")) + " " + esc(str(a, "stamp")) + "</p>" + paragraphs(a));
            }
            case "msg": {
                JsonObject m = byId(messages, id);
                return m == null ? null : html(str(m, "name"), paragraphs(m));
            }
            case "search": {
                String key = query.containsKey("key") ? query.get("key").trim() : "";
                StringBuilder found = new StringBuilder();
                for (JsonObject l : loans) if (matches(key, l, "name", "mark", "pKind")) found.append(link(base + "/page/loan/" + id(l), str(l, "name")));
                for (JsonObject c : cards) if (matches(key, c, "name", "mark")) found.append(link(base + "/page/card/" + id(c), str(c, "name")));
                for (JsonObject i : insurance) if (matches(key, i, "name", "mark")) found.append(link(base + "/page/insurance/" + id(i), str(i, "name")));
                return html("“" + key + "”的搜索结果", found.length() == 0 ? "<p>没有找到相关内容。</p>" : found.toString());
            }
            default:
                return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String inputForm(String field, String button) {
        return "<form><p>" + field + "：<input name=\"no\"></p><p>手机号：<input name=\"mobile\"></p><button type=\"button\">" + button + "</button></form>";
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + esc(href) + "\">" + esc(text) + "</a></p>";
    }

    private static String paragraphs(JsonObject o) {
        StringBuilder sb = new StringBuilder();
        for (String p : strings(o, "body")) sb.append("<p>").append(esc(p)).append("</p>");
        return sb.toString();
    }

    private static String numbered(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) sb.append(i > 0 ? "<br>" : "").append(i + 1).append(". ").append(esc(items.get(i)));
        return sb.toString();
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject ok(String msg) { return result("1", msg); }

    private static JsonObject fail(String msg) { return result("0", msg); }

    private static JsonObject result(String ret, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("msg", msg);
        return o;
    }

    /** The named fields as strings, "" for missing ones, so the app never sees null. */
    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, str(from, k));
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String id(JsonObject o) { return str(o, "id"); }

    private static int intId(JsonObject o) {
        try {
            return Integer.parseInt(id(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        if (o != null && o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsString());
        return list;
    }

    private static List<JsonObject> objects(JsonObject seed, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonObject byId(List<JsonObject> list, String id) {
        for (JsonObject o : list) if (id(o).equals(id)) return o;
        return null;
    }

    /** True when key is empty or any of the fields contains it (ignoring case). */
    private static boolean matches(String key, JsonObject o, String... fields) {
        if (key.isEmpty()) return true;
        for (String f : fields) if (str(o, f).toLowerCase().contains(key.toLowerCase())) return true;
        return false;
    }

    private String next() { return String.valueOf(nextId++); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    /** Base64 image as the app might send it (Android Base64.DEFAULT with line breaks, URL-safe, or a data: URL); null if it isn't one. */
    private static byte[] decodeImage(String data) {
        String b64 = data.substring(data.indexOf(',') + 1).replace('-', '+').replace('_', '/');
        try {
            byte[] img = Base64.getMimeDecoder().decode(b64);
            boolean jpeg = img.length > 2 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
            return jpeg || isPng(img) ? img : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean isPng(byte[] img) {
        return img.length > 4 && (img[0] & 0xff) == 0x89 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String raw : Arrays.asList(ex.getRequestURI().getRawQuery(), body)) {
            if (raw == null || raw.isEmpty()) continue;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                try {
                    form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return form;
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static InputStream resource(String name) {
        InputStream in = StubServer.class.getResourceAsStream(name);
        if (in == null) throw new IllegalStateException(name + " is not on the classpath (add stubs/data)");
        return in;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = input.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}

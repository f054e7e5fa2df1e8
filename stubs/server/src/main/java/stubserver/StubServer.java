// Stand-in for the app's backend (the REST contract of the app's Rest/ApiInterface.kt): data in memory, on the JDK's HTTP server.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubserver.Store.Receipt;
import stubserver.Store.User;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * The backend the app talks to. {@code StubServer s = StubServer.start(port); ... s.stop();}. Every API path answers
 * HTTP 200 (unless a test asked {@link #errorNext}) with a JSON object {status, dataflow, message, ...}; stored images, logos and PDFs are served under /files/.
 * OTPs are printed to stdout and readable through {@link #lastOtp(String)}.
 */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final long DAY = Store.DAY;
    private static final int TRIAL_DAYS = 7;
    private static final List<String> GROUP_FIELDS = List.of("year", "month", "type", "type2", "category", "vendor");
    private static final List<String> VALUE_FIELDS = List.of("type", "type2", "category", "vendor");
    private static final String ABOUT = "<p><b>Receipt Catcher</b> keeps your receipts: capture them with photos, "
            + "find them by year, month, type, category or vendor, and export them as PDF or CSV.</p>"
            + "<p>Exports are free for the first 7 days; after that a membership unlocks them.</p>";
    private static final String PRIVACY = "<html><head><meta charset=\"utf-8\"><title>Privacy policy</title></head><body>"
            + "<h1>Privacy policy</h1><p>Receipt Catcher stores the receipts, photos and account details you enter "
            + "only to show them back to you and to build your exports. Nothing is shared with third parties.</p>"
            + "<p>You can delete receipts at any time; deleted receipts are removed for good after 30 days.</p></body></html>";

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Store store = new Store();
    private final Map<String, String[]> rates = new LinkedHashMap<>(); // code -> {symbol, country, units per USD}
    private final Map<String, String> otps = new HashMap<>(); // e-mail -> last OTP issued
    private final Map<String, Integer> errors = new HashMap<>(); // API path -> HTTP status of its next reply (tests)
    private final Random random = new Random();
    private String base; // "http://host:port/" of the request being answered
    private byte[] manual;

    /** A request that cannot be served: answered with status 0 and this message. */
    private static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private StubServer(int port) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("/stubserver/rates.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] p = line.split("\\|");
                if (!line.startsWith("#") && p.length == 4) rates.put(p[0].trim(), new String[]{p[1].trim(), p[2].trim(), p[3].trim()});
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts the server on the given port (0 = any free port) of the loopback address. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last OTP issued (sign-up, resend or forgot password) to this e-mail or user id; "" if none. */
    public String lastOtp(String emailOrUserId) {
        synchronized (store) {
            User u = find(emailOrUserId);
            return u == null ? "" : otps.getOrDefault(u.email, "");
        }
    }

    /** Moves a user's sign-up date back by some days, e.g. to let the 7-day trial run out. */
    public void backdateSignup(String email, int days) {
        synchronized (store) {
            User u = store.byEmail(email);
            if (u != null) u.createdAt -= days * DAY;
        }
    }

    /** Counts extra bytes against a user's storage, as if uploaded from another device (for storage-limit tests). */
    public void occupy(String emailOrUserId, long bytes) {
        synchronized (store) {
            User u = find(emailOrUserId);
            if (u != null) u.otherBytes += bytes;
        }
    }

    /** Answers the next call of an API path with this HTTP error status and no JSON (for tests of the app's error paths). */
    public void errorNext(String path, int httpStatus) {
        synchronized (store) {
            errors.put(path, httpStatus);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("[stub-server] listening on http://localhost:" + s.port() + "/");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            String host = ex.getRequestHeaders().getFirst("Host");
            synchronized (store) {
                base = "http://" + (host == null || host.isEmpty() ? "localhost:" + port() : host) + "/";
                if (path.startsWith("files/")) {
                    send(ex, store.files.get(path.substring(6)), typeOf(path));
                } else if (path.startsWith("flags/") && rates.containsKey(path.substring(6).replace(".png", ""))) {
                    send(ex, flag(path.substring(6)), "image/png");
                } else if (path.equals("pages/user_manual.pdf")) {
                    if (manual == null) manual = PdfReport.manual();
                    send(ex, manual, "application/pdf");
                } else if (path.equals("pages/privacy_policy")) {
                    send(ex, PRIVACY.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                } else if (errors.containsKey(path)) {
                    ex.sendResponseHeaders(errors.remove(path), -1);
                } else {
                    Map<String, Object> reply;
                    try {
                        reply = api(path, Form.parse(ex.getRequestHeaders().getFirst("Content-Type"), body));
                    } catch (Fail f) {
                        reply = fail(f.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        reply = fail("Server error: " + e);
                    }
                    send(ex, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        if (body == null) {
            body = "Not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(type.equals("text/plain") ? 404 : 200, body.length);
        ex.getResponseBody().write(body);
    }

    private static String typeOf(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }

    /** A plain placeholder flag: one solid colour per currency code. */
    private static byte[] flag(String file) throws IOException {
        BufferedImage img = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((file.hashCode() & 0xffff) / 65535f, 0.6f, 0.85f));
        g.fillRect(0, 0, 48, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private Map<String, Object> api(String name, Form f) throws Exception {
        return switch (name) {
            case "signup" -> signup(f);
            case "login" -> login(f);
            case "verifyOtp", "verifyAccountAndroid" -> verify(f);
            case "resendOtp", "resendForgotOtp" -> sendOtp(account(f), "OTP sent to your email");
            case "forgotpassword" -> forgotPassword(f);
            case "resetPassword" -> resetPassword(f);
            case "changePassword" -> changePassword(f);
            case "getUserProfile" -> put(ok("Profile found"), "response", profile(account(f)));
            case "updateProfile" -> updateProfile(f);
            case "countrylist" -> countryList();
            case "convertor" -> convert(f);
            case "globalsetting" -> put(ok("Settings found"), "response", settings(find(f.get("user_id"))));
            case "updatesetting" -> updateTax(f);
            case "updateUserSettings" -> updateCurrency(f);
            case "getReceiptSize" -> receiptSize(f);
            case "AddReceipt" -> addReceipt(f);
            case "UpdateReceipt" -> updateReceipt(f);
            case "EditReceipt" -> put(ok("Receipt found"), "response", detail(receipt(user(f), f.get("receiptID"))));
            case "deleteRecieptImage" -> deleteImage(f);
            case "Getalldata" -> allValues(f);
            case "Getdatabyfield" -> valuesOf(f);
            case "deletebytype" -> deleteByValue(f, "type");
            case "deletebytypetwo" -> deleteByValue(f, "type2");
            case "deletebycategory" -> deleteByValue(f, "category");
            case "deletebyvendor" -> deleteByValue(f, "vendor");
            case "exportreceipt" -> exportReceipt(f);
            case "getfilterdata" -> filterData(f);
            case "Viewreceiptdetails" -> list(user(f), r -> r.get("date").startsWith(f.get("year") + "-") && range(f, r));
            case "Viewreceiptdetailsbymonth" -> list(user(f), r -> r.get("date").startsWith(f.get("yearmonth") + "-") && range(f, r));
            case "ViewReceipt" -> viewByField(f);
            case "ViewReceipt2" -> list(user(f), r -> criteria(f, f.get("vendor"), r) && range(f, r));
            case "delete" -> {
                receipt(user(f), f.get("receiptID")).deletedAt = System.currentTimeMillis();
                yield ok("Receipt moved to recycle bin");
            }
            case "deletebyyear" -> toBin(user(f), r -> r.get("date").startsWith(f.get("year") + "-"));
            case "deletebymonthyear" -> toBin(user(f), r -> r.get("date").startsWith(
                    f.get("year") + "-" + (f.get("month").length() == 1 ? "0" : "") + f.get("month") + "-"));
            case "advancefilter" -> advanceFilter(f);
            case "getDeletedReceipts" -> deletedReceipts(f);
            case "restoreDeleted" -> binAction(f, "receiptID", false, "Receipt restored");
            case "permanentDelete" -> binAction(f, "receiptID", true, "Receipt deleted");
            case "restoreSeleted" -> binAction(f, "receiptIDs", false, "Receipts restored");
            case "deleteSelected" -> binAction(f, "receiptIDs", true, "Receipts deleted");
            case "restoreAllDeleted" -> binAction(f, null, false, "All receipts restored");
            case "permanentDeleteAll" -> binAction(f, null, true, "Recycle bin emptied");
            case "getReceiptForFilteredData" -> reportPdf(f);
            case "getLogo" -> put(ok("Logo found"), "data", Map.of("logo", url(user(f).logo)));
            case "saveLogo" -> saveLogo(f);
            case "getStoragePlanList" -> put(ok("Storage plans"), "data", storagePlans());
            case "purchaseStoragePlan" -> purchaseStoragePlan(f);
            case "downgradeTo1GbPlan" -> downgrade(f);
            case "subscriptionList" -> put(ok("Membership plans"), "data", subscriptions());
            case "purchaseSubscription" -> purchaseSubscription(f);
            default -> fail("Unknown endpoint: " + name);
        };
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> reply(int status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("dataflow", status);
        m.put("message", message);
        return m;
    }

    private static Map<String, Object> ok(String message) {
        return reply(1, message);
    }

    private static Map<String, Object> fail(String message) {
        return reply(0, message);
    }

    private static Map<String, Object> put(Map<String, Object> m, String key, Object value) {
        m.put(key, value);
        return m;
    }

    /** A user by id, or by e-mail when the text is not a number. */
    private User find(String idOrEmail) {
        try {
            return store.users.get(Integer.parseInt(idOrEmail.trim()));
        } catch (NumberFormatException e) {
            return idOrEmail.isBlank() ? null : store.byEmail(idOrEmail);
        }
    }

    private User user(Form f) {
        User u = find(f.get("user_id"));
        if (u == null) throw new Fail("User not found");
        return u;
    }

    /** Account endpoints take user_id, or email when user_id is absent. */
    private User account(Form f) {
        User u = find(f.get("user_id").isEmpty() ? f.get("email") : f.get("user_id"));
        if (u == null) throw new Fail("User not found");
        return u;
    }

    private Receipt receipt(User u, String id) {
        try {
            Receipt r = store.receipts.get(Integer.parseInt(id.trim()));
            if (r != null && r.userId == u.id && r.deletedAt == 0) return r;
        } catch (NumberFormatException ignored) {
            // not an id
        }
        throw new Fail("Receipt not found");
    }

    private String url(String file) {
        return file.isEmpty() ? "" : base + "files/" + file;
    }

    private static boolean range(Form f, Receipt r) {
        return Store.inRange(r, f.get("sdate"), f.get("edate"));
    }

    /** category, type, type2 and the given vendor: an empty one matches every receipt. */
    private static boolean criteria(Form f, String vendor, Receipt r) {
        return Store.matches(r, "category", f.get("category")) && Store.matches(r, "type", f.get("type"))
                && Store.matches(r, "type2", f.get("type2")) && Store.matches(r, "vendor", vendor);
    }

    private static String decode64(String s) {
        try {
            return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String fmt(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static int trial(User u) {
        return System.currentTimeMillis() - u.createdAt < TRIAL_DAYS * DAY ? 1 : 0;
    }

    private static int subscribed(User u) {
        return System.currentTimeMillis() < u.subscribedUntil ? 1 : 0;
    }

    private static Map<String, Object> access(Map<String, Object> m, User u) {
        m.put("trial_period", trial(u));
        m.put("subscription_status", subscribed(u));
        return m;
    }

    /** A receipt list item (B.2). */
    private static Map<String, Object> item(Receipt r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("receiptID", String.valueOf(r.id));
        for (String k : Store.FIELDS) if (!k.equals("grandtotal")) m.put(k, r.get(k));
        return m;
    }

    private List<String> imageUrls(Receipt r) {
        List<String> out = new ArrayList<>();
        for (String img : r.images) out.add(url(img));
        return out;
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> profile(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", String.valueOf(u.id));
        m.put("name", u.name);
        m.put("email", u.email);
        m.put("contact", u.contact);
        m.put("company_name", u.company);
        m.put("user_currency", u.currency);
        m.put("is_verified", u.verified ? 1 : 0);
        return m;
    }

    private Map<String, Object> sendOtp(User u, String message) {
        String otp = String.format("%04d", random.nextInt(10000));
        u.otp = otp;
        otps.put(u.email, otp);
        System.out.println("[stub-server] OTP for " + u.email + " (user_id " + u.id + "): " + otp);
        return put(ok(message), "response", Map.of("user_id", String.valueOf(u.id)));
    }

    private Map<String, Object> signup(Form f) {
        String email = f.get("email").toLowerCase(Locale.US);
        if (email.isEmpty() || f.get("password").isEmpty()) return fail("Email and password are required");
        if (store.byEmail(email) != null) return fail("Email already registered");
        User u = new User();
        u.id = store.nextUser++;
        u.email = email;
        u.password = f.get("password");
        u.name = f.get("name");
        u.contact = f.get("contact");
        u.company = f.get("company_name");
        u.createdAt = System.currentTimeMillis();
        store.users.put(u.id, u);
        sendOtp(u, "");
        return put(ok("Account created. Enter the OTP sent to your email"), "response", profile(u));
    }

    private Map<String, Object> login(Form f) {
        User u = store.byEmail(f.get("email"));
        if (u == null || !u.password.equals(f.get("password"))) return fail("Invalid email or password");
        return put(ok(u.verified ? "Login successful" : "Account not verified"), "response", profile(u));
    }

    private Map<String, Object> verify(Form f) {
        User u = account(f);
        if (u.otp.isEmpty() || !u.otp.equals(f.get("otp"))) return fail("Invalid OTP");
        u.otp = "";
        u.verified = true;
        return put(ok("OTP verified"), "response", profile(u));
    }

    private Map<String, Object> forgotPassword(Form f) {
        User u = store.byEmail(f.get("email"));
        if (u == null) return fail("Email not registered");
        return sendOtp(u, "OTP sent to your email");
    }

    private Map<String, Object> resetPassword(Form f) {
        User u = account(f);
        if (f.get("password").isEmpty()) return fail("Password is required");
        u.password = f.get("password");
        return ok("Password reset successfully");
    }

    private Map<String, Object> changePassword(Form f) {
        User u = user(f);
        if (!u.password.equals(f.get("current_password"))) return fail("Current password is incorrect");
        if (f.get("password").isEmpty()) return fail("Password is required");
        u.password = f.get("password");
        return ok("Password changed successfully");
    }

    private Map<String, Object> updateProfile(Form f) {
        User u = user(f);
        if (f.has("name")) u.name = f.get("name");
        if (f.has("contact")) u.contact = f.get("contact");
        if (f.has("company_name")) u.company = f.get("company_name");
        return put(ok("Profile updated successfully"), "response", profile(u));
    }

    // ---------------------------------------------------------------- currencies

    private Map<String, Object> countryList() {
        List<Map<String, Object>> out = new ArrayList<>();
        rates.forEach((code, r) -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", r[1]);
            m.put("code", code);
            m.put("symbol", r[0]);
            m.put("image", base + "flags/" + code + ".png");
            out.add(m);
        });
        return put(ok("Countries found"), "response", out);
    }

    /** A currency by code, or by symbol (the first listed currency with it). */
    private String[] rate(String codeOrSymbol) {
        String[] r = rates.get(codeOrSymbol.toUpperCase(Locale.US));
        for (String[] x : rates.values()) if (r == null && !codeOrSymbol.isEmpty() && x[0].equals(codeOrSymbol)) r = x;
        return r;
    }

    private Map<String, Object> convert(Form f) {
        String[] from = rate(f.get("from")), to = rate(f.get("to"));
        if (from == null || to == null) return fail("Unknown currency");
        if (f.get("amount").replaceAll("[^0-9]", "").isEmpty()) return fail("Invalid amount");
        double amount = PdfReport.amount(f.get("amount"));
        return put(ok("Converted"), "response", fmt(amount / Double.parseDouble(from[2]) * Double.parseDouble(to[2])));
    }

    // ---------------------------------------------------------------- settings and storage

    /** globalsetting's response; an unknown or unverified user gets status 0, which logs the app out. */
    private Map<String, Object> settings(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tax", u == null ? "" : u.tax);
        m.put("about_message", ABOUT);
        m.put("user_manual", base + "pages/user_manual.pdf");
        m.put("user_storage_plan_id", u == null ? 0 : u.storagePlanId);
        m.put("status", u != null && u.verified ? 1 : 0);
        return m;
    }

    private Map<String, Object> updateTax(Form f) {
        User u = user(f);
        u.tax = f.get("value");
        return put(ok("Tax rate updated"), "response", settings(u));
    }

    private Map<String, Object> updateCurrency(Form f) {
        User u = user(f);
        u.currency = f.get("user_currency");
        return put(ok("Settings updated"), "response", u.currency);
    }

    private Map<String, Object> receiptSize(Form f) {
        User u = user(f);
        double mb = store.usedBytes(u) / 1048576.0, gb = mb / 1024;
        Map<String, Object> m = ok("Storage details");
        m.put("userStorageLimitInGb", fmt(u.storageGb));
        m.put("occupiedSpaceInGb", fmt(gb));
        m.put("remainingSpaceInGb", fmt(Math.max(0, u.storageGb - gb)));
        m.put("occupiedSpaceInMb", fmt(mb));
        m.put("remainingSpaceInMb", fmt(Math.max(0, u.storageGb * 1024 - mb)));
        m.put("totalOccupiedPercentage", fmt(gb / u.storageGb * 100));
        return m;
    }

    private void checkQuota(User u, Form f) {
        long add = 0;
        for (Form.Part p : f.files.values()) add += p.bytes.length;
        if (store.usedBytes(u) + add > u.storageGb * 1024L * 1024 * 1024)
            throw new Fail("Your storage is full. Please upgrade your storage plan");
    }

    private List<Map<String, Object>> storagePlans() {
        List<Map<String, Object>> out = new ArrayList<>();
        double[] prices = {0.99, 1.49, 1.99, 2.49};
        for (int gb = 2; gb <= 5; gb++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", gb - 1);
            m.put("title", gb + " GB");
            m.put("storage", gb);
            m.put("price", prices[gb - 2]);
            m.put("description", "<ul style=\"font-size: 60px;\"><li>" + gb + " GB of receipt storage</li>"
                    + "<li>Billed monthly</li></ul>");
            out.add(m);
        }
        return out;
    }

    private Map<String, Object> purchaseStoragePlan(Form f) {
        User u = user(f);
        for (Map<String, Object> plan : storagePlans()) {
            if (!String.valueOf(plan.get("id")).equals(f.get("plan_id"))) continue;
            u.storagePlanId = (Integer) plan.get("id");
            u.storageGb = (Integer) plan.get("storage");
            return ok("Storage plan purchased successfully");
        }
        return fail("Storage plan not found");
    }

    private Map<String, Object> downgrade(Form f) {
        User u = user(f);
        if (store.usedBytes(u) > 1024L * 1024 * 1024) return fail("More than 1 GB is in use");
        u.storageGb = 1;
        u.storagePlanId = 0;
        return ok("Plan downgraded to 1 GB");
    }

    private List<Map<String, Object>> subscriptions() {
        List<Map<String, Object>> out = new ArrayList<>();
        Object[][] plans = {{1, "test_product_one_subs", "Monthly", 4.99, 30}, {2, "one_month_subs", "Quarterly", 12.99, 90}};
        for (Object[] p : plans) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", p[0]);
            m.put("google_play_id", p[1]);
            m.put("title", p[2]);
            m.put("price", p[3]);
            m.put("description", "<ul><li>PDF and CSV export</li><li>" + p[4] + " days</li></ul>");
            m.put("duration", p[4]);
            m.put("status", 1);
            m.put("created_at", "2024-01-01 00:00:00");
            m.put("updated_at", "2024-01-01 00:00:00");
            out.add(m);
        }
        return out;
    }

    private Map<String, Object> purchaseSubscription(Form f) {
        User u = user(f);
        for (Map<String, Object> plan : subscriptions()) {
            if (!String.valueOf(plan.get("id")).equals(f.get("subscription_id"))) continue;
            long from = Math.max(System.currentTimeMillis(), u.subscribedUntil);
            u.subscribedUntil = from + (Integer) plan.get("duration") * DAY;
            return ok("Subscription purchased successfully");
        }
        return fail("Subscription plan not found");
    }

    private Map<String, Object> saveLogo(Form f) {
        User u = user(f);
        Form.Part p = f.files.get("logo");
        if (p == null && !f.has("logo")) return fail("No logo given");
        store.files.remove(u.logo);
        u.logo = p == null ? "" : store.store("logo" + u.id, p.filename, p.bytes);
        return ok(p == null ? "Logo deleted successfully" : "Logo uploaded successfully");
    }

    // ---------------------------------------------------------------- receipts

    private void setFields(Receipt r, Form f) {
        for (String k : Store.FIELDS) if (f.has(k) && !(k.equals("date") && f.get(k).isEmpty())) r.v.put(k, f.get(k));
        if (r.get("date").isEmpty()) r.v.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date()));
    }

    private void addImages(Receipt r, Form f) {
        f.files.forEach((k, p) -> {
            if (k.startsWith("image")) r.images.add(store.store("r" + r.id, p.filename, p.bytes));
        });
    }

    /** completesave "" saves the user's one draft (never listed); otherwise a real receipt is made and the draft dropped. */
    private Map<String, Object> addReceipt(Form f) {
        User u = user(f);
        if (f.get("completesave").isEmpty()) {
            if (u.draft == null) {
                u.draft = new Receipt();
                u.draft.id = store.nextReceipt++;
                u.draft.userId = u.id;
            }
            setFields(u.draft, f);
            return put(ok("Draft saved"), "response", Map.of("receiptID", String.valueOf(u.draft.id)));
        }
        checkQuota(u, f);
        Receipt r = new Receipt();
        r.id = store.nextReceipt++;
        r.userId = u.id;
        setFields(r, f);
        addImages(r, f);
        store.receipts.put(r.id, r);
        store.unhide(u, r);
        u.draft = null;
        return put(ok("Receipt added successfully"), "response", Map.of("receiptID", String.valueOf(r.id)));
    }

    /** Updates the fields; new images are appended only on a full save (completesave non-empty). */
    private Map<String, Object> updateReceipt(Form f) {
        User u = user(f);
        Receipt r = receipt(u, f.get("receiptID"));
        boolean save = !f.get("completesave").isEmpty();
        if (save) checkQuota(u, f);
        setFields(r, f);
        if (save) {
            addImages(r, f);
            store.unhide(u, r);
        }
        return ok("Receipt updated successfully");
    }

    private Map<String, Object> detail(Receipt r) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : Store.FIELDS) m.put(k, r.get(k));
        m.put("image", GSON.toJson(imageUrls(r))); // a JSON array encoded as a string
        return m;
    }

    private Map<String, Object> deleteImage(Form f) {
        String name = f.get("image_name");
        try {
            Receipt r = store.receipts.get(Integer.parseInt(f.get("receipt_id")));
            if (r != null && r.images.remove(name)) {
                store.files.remove(name);
                return ok("Image deleted");
            }
        } catch (NumberFormatException ignored) {
            // not an id
        }
        return fail("Image not found");
    }

    private Map<String, Object> list(User u, Predicate<Receipt> p) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Receipt r : store.active(u, p)) items.add(item(r));
        return items.isEmpty() ? fail("No receipts found") : put(ok("Receipts found"), "response", items);
    }

    private Map<String, Object> viewByField(Form f) {
        String field = f.get("field_name"), value = f.get("field_value");
        if (!VALUE_FIELDS.contains(field)) return fail("Unknown field");
        return list(user(f), r -> r.get(field).trim().equals(value) && range(f, r));
    }

    private Map<String, Object> toBin(User u, Predicate<Receipt> p) {
        List<Receipt> rs = store.active(u, p);
        for (Receipt r : rs) r.deletedAt = System.currentTimeMillis();
        return rs.isEmpty() ? fail("No receipts found") : ok("Receipts moved to recycle bin");
    }

    /** With `suggestion`, hides a stored value from the suggestions; without, sends the value's receipts to the bin. */
    private Map<String, Object> deleteByValue(Form f, String field) {
        User u = user(f);
        String value = f.get(field);
        if (f.has("suggestion")) {
            u.hidden.computeIfAbsent(field, k -> new HashSet<>()).add(value);
            return ok("Deleted successfully");
        }
        return toBin(u, r -> r.get(field).trim().equals(value));
    }

    private Map<String, Object> allValues(Form f) {
        User u = user(f);
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"vendor", "type", "type2", "category"}) m.put(k, store.values(u, k));
        return put(ok("Data found"), "response", m);
    }

    private Map<String, Object> valuesOf(Form f) {
        String field = f.get("field_name");
        if (!VALUE_FIELDS.contains(field)) return fail("Unknown field");
        List<String> values = store.values(user(f), field);
        return values.isEmpty() ? fail("No data found") : put(ok("Data found"), "response", Map.of(field, values));
    }

    private Map<String, Object> exportReceipt(Form f) {
        User u = user(f);
        String field = f.get("field");
        if (!GROUP_FIELDS.contains(field)) return access(fail("Unknown field"), u);
        Map<String, List<Receipt>> groups = new LinkedHashMap<>(); // receipts come newest first
        for (Receipt r : store.active(u, r -> range(f, r))) groups.computeIfAbsent(Store.group(r, field), k -> new ArrayList<>()).add(r);
        List<String> keys = new ArrayList<>(groups.keySet());
        if (!field.equals("year") && !field.equals("month")) keys.sort(String.CASE_INSENSITIVE_ORDER);
        List<Map<String, Object>> out = new ArrayList<>();
        for (String k : keys) {
            List<Object> items = new ArrayList<>(), images = new ArrayList<>();
            for (Receipt r : groups.get(k)) {
                items.add(item(r));
                images.addAll(imageUrls(r));
            }
            out.add(Map.of("group", k, "receipt", items, "image", images));
        }
        return access(out.isEmpty() ? fail("No receipts found") : put(ok("Receipts found"), "response", out), u);
    }

    private Map<String, Object> filterData(Form f) {
        Set<List<String>> seen = new HashSet<>();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Receipt r : store.active(user(f), r -> true)) {
            List<String> combo = List.of(r.get("vendor"), r.get("category"), r.get("type"), r.get("type2"));
            if (seen.add(combo)) out.add(Map.of("vendor", combo.get(0), "category", combo.get(1), "type", combo.get(2), "type2", combo.get(3)));
        }
        return out.isEmpty() ? fail("No data found") : put(ok("Data found"), "response", out);
    }

    /** One row per vendor among the matching receipts, carrying that vendor's newest receipt. */
    private Map<String, Object> advanceFilter(Form f) {
        User u = user(f);
        String vendor = decode64(f.get("vendor"));
        Map<String, Map<String, Object>> byVendor = new LinkedHashMap<>();
        for (Receipt r : store.active(u, r -> criteria(f, vendor, r) && range(f, r)))
            byVendor.putIfAbsent(r.get("vendor").trim(), item(r));
        List<Map<String, Object>> out = new ArrayList<>(byVendor.values());
        out.sort(Comparator.comparing(m -> String.valueOf(m.get("vendor")), String.CASE_INSENSITIVE_ORDER));
        return access(put(out.isEmpty() ? fail("No receipts found") : ok("Receipts found"), "response", out), u);
    }

    // ---------------------------------------------------------------- recycle bin

    private Map<String, Object> deletedReceipts(Form f) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Receipt r : store.bin(user(f))) {
            long left = Store.BIN_DAYS - (System.currentTimeMillis() - r.deletedAt) / DAY;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("receiptID", r.id);
            m.put("vendor", r.get("vendor"));
            m.put("total", r.get("total"));
            m.put("delete_days_left", left + (left == 1 ? " day" : " days"));
            out.add(m);
        }
        return out.isEmpty() ? fail("Recycle bin is empty") : put(ok("Deleted receipts"), "response", out);
    }

    /** Restores or deletes for good the bin receipts named by `key` (one id or a comma-separated list), or all if key is null. */
    private Map<String, Object> binAction(Form f, String key, boolean purge, String message) {
        Set<String> ids = key == null ? null : new HashSet<>(List.of(f.get(key).replace(" ", "").split(",")));
        int n = 0;
        for (Receipt r : store.bin(user(f))) {
            if (ids != null && !ids.contains(String.valueOf(r.id))) continue;
            if (purge) store.remove(r);
            else r.deletedAt = 0;
            n++;
        }
        return n == 0 ? fail("No receipts found in the recycle bin") : ok(message);
    }

    // ---------------------------------------------------------------- PDF export

    private Map<String, Object> reportPdf(Form f) throws Exception {
        User u = user(f);
        if (trial(u) == 0 && subscribed(u) == 0) return fail("Your free 7 day trial has ended. Please buy a membership to export");
        String field = f.get("field"), group = decode64(f.get("group"));
        if (!group.isEmpty() && !GROUP_FIELDS.contains(field)) return fail("Unknown field");
        List<Receipt> rs = store.active(u, r -> range(f, r) && criteria(f, f.get("vendor"), r)
                && (group.isEmpty() || Store.group(r, field).equals(group.trim())));
        if (rs.isEmpty()) return fail("No receipts found");
        Comparator<Receipt> byId = Comparator.comparingInt(r -> r.id);
        rs.sort(f.get("receipt_order").equals("ASC") ? byId : Comparator.comparing((Receipt r) -> r.get("date")).thenComparing(byId));
        Map<String, String> opt = new HashMap<>();
        for (String k : new String[]{"page_size", "orientation", "column", "currency_symbol", "currency_symbol_position",
                "name", "contact", "company_name", "tip_show", "tax_show"}) opt.put(k, f.get(k));
        if (opt.get("currency_symbol").isEmpty()) opt.put("currency_symbol", u.currency);
        String heading = (group.isEmpty() ? "All receipts" : "Listed by " + field + ": " + group)
                + (f.get("sdate").isEmpty() ? "" : " (" + f.get("sdate") + " to " + f.get("edate") + ")");
        byte[] logo = f.get("append_logo").equals("1") && !u.logo.isEmpty() ? store.files.get(u.logo) : null;
        byte[] pdf = PdfReport.report(opt, heading, rs, store.files::get, logo);
        return put(ok("PDF created"), "response", url(store.store("report" + u.id, "report.pdf", pdf)));
    }
}

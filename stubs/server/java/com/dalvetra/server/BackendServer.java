// BackendServer: the stand-in for the Dalvetra app's backend (the ".../admin/api/..." service),
// which can't be had here. It keeps everything in memory, seeded from seed.json (categories, plans,
// the custom product, pages, FAQs, notifications, links, taxes, levels, referral share).
// Users, referral links, carts, orders, earnings, profiles and payment profiles are real records
// made by the calls. Payments go through charge(), a billing stand-in that charges nothing and
// answers unpaid; only test code overrides it to simulate a paid charge.
// Contract: shared/API.md. Every answer is HTTP 200 with a JSON body.
// Run: java -cp json.jar stubs/server/java/com/dalvetra/server/BackendServer.java [port] [seed]
package com.dalvetra.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern PART_NAME =
            Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\"");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int EARNINGS_PER_PAGE = 20;

    static final class User {
        String id, fName, lName, email, phone, password, code, token;
        String image = "", referrer = "", aboutUs = "", mailLink = "", webLink = "";
        JSONObject profile; // the payment (customer) profile, shaped as getcustomer answers it
    }

    static final class Cart {
        String id, userId, productId, amount, refNum, recurring;
    }

    static final class Order {
        String userId, subName, price, date, subscriptionId;
    }

    static final class Earning {
        String id, userId, amount, date;
    }

    private final JSONObject seed;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Cart> carts = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Earning> earnings = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextUser = 1, nextCart = 1, nextEarning = 1, nextSubscription = 1;
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer(String seedPath) {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad seed file " + seedPath, e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seedPath = args.length > 1 ? args[1] : "stubs/server/seed.json";
        BackendServer backend = new BackendServer(seedPath).start(port);
        System.out.println("BackendServer listening on " + backend.baseUrl());
    }

    public BackendServer start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/admin/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The billing step: a stand-in that charges nothing and answers unpaid. Tests may override it. */
    protected boolean charge(String userId, String amount, JSONObject request) {
        return false;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            int at = path.indexOf("/admin/");
            String route = (at < 0 ? path : path.substring(at + "/admin/".length())).trim();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            synchronized (this) {
                byte[] image = route.startsWith("uploads/") ? uploads.get(route.substring("uploads/".length())) : null;
                if (image != null) {
                    out = image;
                    type = "image/png";
                } else {
                    Map<String, byte[]> parts = new HashMap<>();
                    JSONObject in = parseBody(body, contentType, parts);
                    out = route(route, in, parts).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = ("{\"status\":\"0\",\"msg\":" + JSONObject.quote("Server error: " + e) + "}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** JSON bodies become the request object; multipart text parts are put into it, file bytes into parts. */
    private static JSONObject parseBody(byte[] body, String contentType, Map<String, byte[]> parts) throws JSONException {
        JSONObject in = new JSONObject();
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            int b = contentType.indexOf("boundary=");
            if (b < 0) return in;
            String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].trim().replace("\"", "");
            String raw = new String(body, StandardCharsets.ISO_8859_1); // keeps bytes 1:1
            for (String part : raw.split(Pattern.quote("--" + boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
                if (!name.find()) continue;
                String content = part.substring(headEnd + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                parts.put(name.group(1), bytes);
                in.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
            return in;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                in = new JSONObject(text);
            } catch (JSONException e) {
                // not JSON: treated as an empty request
            }
        }
        return in;
    }

    private Object route(String path, JSONObject in, Map<String, byte[]> parts) throws JSONException {
        switch (path) {
            case "api/register": return register(in);
            case "api/register/login": return login(in);
            case "api/register/forgot_pass": return forgotPassword(in);
            case "api/register/logout": return logout(in);
            case "api/register/restore_password": return restorePassword(in);
            case "api/register/change_password": return changePassword(in);
            case "api/register/about_us_update": return aboutUsUpdate(in);
            case "api/User/user_summary": return userSummary(in);
            case "api/User/earning_history": return earningHistory(in);
            case "api/Refferel/genealogy_structure_table_insert": return linkReferral(in);
            case "api/Refferel/user_all_details": return connections(in);
            case "api/Refferel/get_detail": return detail(in);
            case "api/Refferel/user_level": return userLevel(in);
            case "api/Refferel/get_subscription": return subscriptions(in);
            case "api/Subscription/get_categories": return reply("1", "Categories", seed.getJSONArray("categories"));
            case "api/Subscription/get_sub_plan_categories_wise": return plansOf(in);
            case "api/Subscription/get_custom": return custom();
            case "api/Subscription/add_cart": return addCart(in);
            case "api/Subscription/get_cart": return cart(in);
            case "api/Subscription/delete_cart": return deleteCart(in);
            case "api/Authorized/create_single": return pay(in, false);
            case "api/Authorized/create": return pay(in, true);
            case "api/Authorized/cancel": return cancel(in);
            case "api/Authorized/getcustomer": return customer(in);
            case "api/Authorized/updatepaymentprofile": return updatePaymentProfile(in);
            case "api/Pages/uploadImages": return upload(in, parts);
            case "api/Pages/get_page": return fromTable("pages", s(in, "page_id"), "Page not found.");
            case "api/Pages/get_link": return fromTable("links", s(in, "id"), "Link not found.");
            case "api/Pages/faqs": return list("faqs", "No FAQs.");
            case "api/Pages/notification": return list("notifications", "No Notifications.");
            case "api/Pages/contact_us": return contactUs(in);
            default: return fail("Unknown path: " + path);
        }
    }

    // ---- accounts ----

    private JSONObject register(JSONObject in) throws JSONException {
        String email = s(in, "email"), password = in.optString("password", "");
        if (email.isEmpty() || password.isEmpty()) return fail("Email and password are required.");
        if (byEmail(email) != null) return fail("This email is already registered.");
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.fName = s(in, "f_name");
        u.lName = s(in, "l_name");
        u.email = email;
        u.phone = s(in, "phone");
        u.password = password;
        u.code = newReferralCode();
        u.token = newToken();
        JSONObject billTo = new JSONObject().put("firstName", u.fName).put("lastName", u.lName)
                .put("address", "").put("city", "").put("state", "").put("zip", "").put("country", "")
                .put("phoneNumber", u.phone);
        JSONObject card = new JSONObject().put("cardNumber", "XXXX").put("expirationDate", "XXXX").put("cardType", "");
        JSONObject paymentProfile = new JSONObject().put("customerType", "individual").put("billTo", billTo)
                .put("customerPaymentProfileId", "PP" + u.id)
                .put("payment", new JSONObject().put("creditCard", card));
        u.profile = new JSONObject().put("paymentProfiles", paymentProfile)
                .put("description", "Profile of " + (u.fName + " " + u.lName).trim())
                .put("email", u.email).put("customerProfileId", "CP" + u.id);
        users.put(u.id, u);
        return reply("1", "Registration successful.", session(u));
    }

    private JSONObject login(JSONObject in) throws JSONException {
        User u = byEmail(s(in, "email"));
        if (u == null || !u.password.equals(in.optString("password", ""))) return fail("Invalid email or password.");
        u.token = newToken();
        return reply("1", "Login successful.", session(u));
    }

    private JSONObject session(User u) throws JSONException {
        return new JSONObject().put("regi_id", u.id).put("f_name", u.fName).put("l_name", u.lName)
                .put("email", u.email).put("phone", u.phone).put("image", imageUrl(u.image))
                .put("referral_code", u.code).put("referral_status", u.referrer.isEmpty() ? "0" : "1")
                .put("customer_profilestatus", "0").put("api_token", u.token);
    }

    private JSONObject forgotPassword(JSONObject in) throws JSONException {
        User u = byEmail(s(in, "email"));
        if (u == null) return fail("No account uses this email.");
        return reply("1", "Set a new password.", new JSONObject().put("user_id", u.id));
    }

    private JSONObject logout(JSONObject in) throws JSONException {
        User u = users.get(s(in, "user_id"));
        if (u != null) u.token = "";
        return reply("1", "Logged out.", null);
    }

    private JSONObject restorePassword(JSONObject in) throws JSONException {
        User u = users.get(s(in, "user_id"));
        String password = in.optString("password", "");
        if (u == null) return fail("Unknown user.");
        if (password.isEmpty()) return fail("Password is required.");
        u.password = password;
        return reply("1", "Password updated.", new JSONObject().put("user_id", u.id));
    }

    private JSONObject changePassword(JSONObject in) throws JSONException {
        User u = users.get(s(in, "user_id"));
        String newPassword = in.optString("new_password", "");
        if (u == null) return fail("Unknown user.");
        if (!u.password.equals(in.optString("old_password", ""))) return fail("Old password is incorrect.");
        if (newPassword.isEmpty()) return fail("New password is required.");
        u.password = newPassword;
        return reply("1", "Password changed.", null);
    }

    private JSONObject aboutUsUpdate(JSONObject in) throws JSONException {
        User u = users.get(s(in, "user_id"));
        if (u == null) return fail("Unknown user.");
        u.aboutUs = s(in, "about_us");
        u.phone = s(in, "phone");
        u.mailLink = s(in, "mail_link");
        u.webLink = s(in, "web_link");
        return reply("1", "Profile updated.", null);
    }

    private JSONObject upload(JSONObject in, Map<String, byte[]> parts) throws JSONException {
        User u = users.get(s(in, "user_id"));
        byte[] file = parts.get("uploadedfile");
        if (u == null) return fail("Unknown user.");
        if (file == null || file.length == 0) return fail("No file uploaded.");
        u.image = u.id + "_" + System.currentTimeMillis() + ".png";
        uploads.put(u.image, file);
        return reply("1", "Image uploaded.", imageUrl(u.image));
    }

    // ---- network, earnings, levels ----

    private JSONObject linkReferral(JSONObject in) throws JSONException {
        User u = users.get(s(in, "user_id"));
        String code = s(in, "referal_code");
        User owner = null;
        for (User other : users.values()) if (other.code.equalsIgnoreCase(code)) owner = other;
        if (u == null) return fail("Please log in first.");
        if (owner == null) return fail("Invalid referral code.");
        if (owner == u) return fail("You cannot use your own referral code.");
        if (!u.referrer.isEmpty()) return fail("You are already linked to a referrer.");
        u.referrer = owner.id;
        return reply("1", "Referral code applied.", new JSONObject().put("referal_code", owner.code));
    }

    private JSONObject connections(JSONObject in) throws JSONException {
        User u = users.get(s(in, "user_id"));
        if (u == null) return fail("Unknown user.");
        JSONArray rows = new JSONArray();
        for (User d : downline(u.id)) {
            rows.put(new JSONObject().put("f_name", d.fName).put("l_name", d.lName).put("image", d.image)
                    .put("about_us", d.aboutUs).put("regi_id", d.id));
        }
        return reply("1", rows.length() == 0 ? "No connections yet." : "Connections", rows);
    }

    private JSONObject detail(JSONObject in) throws JSONException {
        User u = users.get(s(in, "user_id"));
        if (u == null) return fail("Unknown user.");
        int connections = downline(u.id).size();
        JSONObject profile = new JSONObject().put("f_name", u.fName).put("l_name", u.lName)
                .put("image", imageUrl(u.image)).put("about_us", u.aboutUs).put("phone", u.phone)
                .put("mail_link", u.mailLink).put("web_link", u.webLink);
        return reply("1", "Profile", new JSONObject().put("level_name", level(connections).getString("name"))
                .put("total_pass", String.valueOf(connections)).put("data", profile));
    }

    private JSONObject userSummary(JSONObject in) throws JSONException {
        JSONObject out = new JSONObject().put("status", "1").put("taxes", seed.getJSONObject("taxes"));
        User u = users.get(s(in, "user_id"));
        if (u != null) {
            out.put("user_total_earning", money(earned(u.id)))
                    .put("user_total_connection", String.valueOf(downline(u.id).size()))
                    .put("user_total_products", String.valueOf(ordersOf(u.id).size()))
                    .put("user_short_url", baseUrl() + "ref/" + u.code);
        }
        return out;
    }

    private JSONArray earningHistory(JSONObject in) throws JSONException {
        String userId = s(in, "user_id");
        List<Earning> mine = new ArrayList<>();
        for (Earning e : earnings) if (e.userId.equals(userId)) mine.add(e);
        int from = Math.min(mine.size(), (Math.max(1, in.optInt("page", 1)) - 1) * EARNINGS_PER_PAGE);
        JSONArray rows = new JSONArray();
        for (Earning e : mine.subList(from, Math.min(mine.size(), from + EARNINGS_PER_PAGE))) {
            rows.put(new JSONObject().put("ID", e.id).put("user_id", e.userId)
                    .put("earn_amount", e.amount).put("date", e.date));
        }
        return rows;
    }

    private JSONObject userLevel(JSONObject in) throws JSONException {
        User u = users.get(s(in, "user_id"));
        if (u == null) return fail("Unknown user.");
        int connections = downline(u.id).size();
        JSONObject level = level(connections);
        boolean unlocked = connections >= Integer.parseInt(seed.getString("empire_unlock_connections"));
        BigDecimal earned = earned(u.id);
        BigDecimal spent = BigDecimal.ZERO;
        for (Order o : ordersOf(u.id)) spent = spent.add(new BigDecimal(o.price));
        BigDecimal bonus = percent(spent, seed.getString("transaction_bonus_percent"));
        return new JSONObject().put("status", "1").put("total_earn", money(earned))
                .put("level_name", level.getString("name")).put("total_pass", String.valueOf(connections))
                .put("lockStatus", unlocked ? "0" : "1").put("transaction_bonus", money(bonus))
                .put("empire_earning", unlocked ? money(earned) : "Locked")
                .put("new_status", level.getString("status")).put("total", money(earned.add(bonus)));
    }

    /** The highest seeded level whose min_connections the count reaches. */
    private JSONObject level(int connections) throws JSONException {
        JSONArray levels = seed.getJSONArray("levels");
        JSONObject best = levels.getJSONObject(0);
        for (int i = 0; i < levels.length(); i++) {
            JSONObject l = levels.getJSONObject(i);
            if (connections >= Integer.parseInt(l.getString("min_connections"))) best = l;
        }
        return best;
    }

    private List<User> downline(String userId) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) if (u.referrer.equals(userId)) list.add(u);
        return list;
    }

    private BigDecimal earned(String userId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Earning e : earnings) if (e.userId.equals(userId)) sum = sum.add(new BigDecimal(e.amount));
        return sum;
    }

    // ---- catalogue and cart ----

    private JSONObject plansOf(JSONObject in) throws JSONException {
        JSONArray rows = new JSONArray(), plans = seed.getJSONArray("plans");
        for (int i = 0; i < plans.length(); i++) {
            if (plans.getJSONObject(i).getString("cat_id").equals(s(in, "cat_id"))) rows.put(plans.getJSONObject(i));
        }
        return reply(rows.length() == 0 ? "0" : "1", rows.length() == 0 ? "No plans in this category." : "Plans", rows);
    }

    private JSONObject custom() throws JSONException {
        JSONArray categories = seed.getJSONArray("categories"), plans = seed.getJSONArray("plans");
        for (int i = 0; i < categories.length(); i++) {
            if (!categories.getJSONObject(i).getString("name").equalsIgnoreCase("Custom")) continue;
            for (int j = 0; j < plans.length(); j++) {
                JSONObject plan = plans.getJSONObject(j);
                if (plan.getString("cat_id").equals(categories.getJSONObject(i).getString("ID"))) {
                    return reply("1", "Custom", plan);
                }
            }
        }
        return fail("No custom product.");
    }

    private JSONObject plan(String id) throws JSONException {
        JSONArray plans = seed.getJSONArray("plans");
        for (int i = 0; i < plans.length(); i++) if (plans.getJSONObject(i).getString("ID").equals(id)) return plans.getJSONObject(i);
        return null;
    }

    private JSONObject addCart(JSONObject in) throws JSONException {
        User u = users.get(s(in, "user_id"));
        JSONObject plan = plan(s(in, "p_id"));
        if (u == null) return fail("Please log in first.");
        if (plan == null) return fail("Unknown product.");
        String amount = s(in, "amount").isEmpty() ? plan.getString("sub_price") : s(in, "amount");
        if (number(amount) == null) return fail("Invalid amount.");
        String recurring = s(in, "cart_recurring");
        Cart c = new Cart();
        c.id = String.valueOf(nextCart++);
        c.userId = u.id;
        c.productId = plan.getString("ID");
        c.amount = amount;
        c.refNum = s(in, "ref_num");
        c.recurring = recurring.equals("0") || recurring.equals("1") ? recurring : plan.getString("recurring");
        carts.put(c.id, c);
        return reply("1", "Added To Cart.", new JSONObject().put("cart_id", c.id));
    }

    private JSONObject cart(JSONObject in) throws JSONException {
        String userId = s(in, "user_id"), recurring = s(in, "recurring");
        JSONArray rows = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        for (Cart c : carts.values()) {
            if (!c.userId.equals(userId) || !(recurring.isEmpty() || c.recurring.equals(recurring))) continue;
            JSONObject plan = plan(c.productId);
            rows.put(new JSONObject().put("cart_id", c.id).put("product_id", c.productId)
                    .put("product_name", plan.getString("sub_name")).put("sub_img_1", plan.getString("sub_img_1"))
                    .put("amount", c.amount).put("category_id", plan.getString("cat_id")));
            total = total.add(new BigDecimal(c.amount));
        }
        return reply("1", rows.length() == 0 ? "Your cart is empty." : "Cart", rows)
                .put("total", rows.length() == 0 ? "0" : money(total));
    }

    private JSONObject deleteCart(JSONObject in) throws JSONException {
        if (carts.remove(s(in, "id")) == null) return fail("Cart item not found.");
        return reply("1", "Item removed from cart.", null);
    }

    // ---- payments and orders ----

    /** create_single (one-time) and create (monthly): the listed cart rows become orders once charge() says paid. */
    private JSONObject pay(JSONObject in, boolean monthly) throws JSONException {
        User u = users.get(s(in, "user_id"));
        if (u == null) return fail("Please log in first.");
        if (s(in, "cart_id").isEmpty()) return fail("No cart items to pay for.");
        String[] ids = s(in, "cart_id").split(","), quantities = s(in, "quantity").split(",");
        List<Cart> rows = new ArrayList<>();
        for (String id : ids) {
            Cart c = carts.get(id.trim());
            if (c == null || !c.userId.equals(u.id)) return fail("Cart item " + id.trim() + " not found.");
            rows.add(c);
        }
        if (!charge(u.id, s(in, "amount"), in)) {
            return fail("Payment declined: the billing service is a stand-in and charged nothing.");
        }
        for (int i = 0; i < rows.size(); i++) {
            Cart c = rows.get(i);
            Order o = new Order();
            o.userId = u.id;
            o.subName = plan(c.productId).getString("sub_name");
            o.price = money(new BigDecimal(c.amount).multiply(BigDecimal.valueOf(quantity(quantities, i))));
            o.date = now();
            o.subscriptionId = monthly ? "SUB" + nextSubscription++ : "0";
            orders.add(o);
            carts.remove(c.id);
            if (!u.referrer.isEmpty()) {
                Earning e = new Earning();
                e.id = String.valueOf(nextEarning++);
                e.userId = u.referrer;
                e.amount = money(percent(new BigDecimal(o.price), seed.getString("referral_share_percent")));
                e.date = o.date;
                earnings.add(e);
            }
        }
        return reply("1", "Payment successful.", null);
    }

    private static int quantity(String[] quantities, int i) {
        try {
            return Math.max(1, Integer.parseInt(quantities[i].trim()));
        } catch (RuntimeException e) {
            return 1;
        }
    }

    private JSONObject subscriptions(JSONObject in) throws JSONException {
        JSONArray rows = new JSONArray();
        for (Order o : ordersOf(s(in, "user_id"))) {
            rows.put(new JSONObject().put("sub_name", o.subName).put("price", o.price).put("date", o.date)
                    .put("subscription_id", o.subscriptionId));
        }
        return rows.length() == 0 ? fail("No Previous Orders.") : reply("1", "Orders", rows);
    }

    private JSONObject cancel(JSONObject in) throws JSONException {
        String id = s(in, "subscription_id");
        for (Order o : orders) {
            if (!o.subscriptionId.equals("0") && o.subscriptionId.equals(id)) {
                orders.remove(o);
                return reply("1", "Subscription cancelled.", null);
            }
        }
        return fail("Subscription not found.");
    }

    private List<Order> ordersOf(String userId) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) if (o.userId.equals(userId)) list.add(o);
        return list;
    }

    // ---- payment profiles ----

    private JSONObject customer(JSONObject in) throws JSONException {
        User u = users.get(s(in, "user_id"));
        return u == null ? fail("Unknown user.") : reply("1", "Customer profile", u.profile);
    }

    private JSONObject updatePaymentProfile(JSONObject in) throws JSONException {
        for (User u : users.values()) {
            JSONObject payment = u.profile.getJSONObject("paymentProfiles");
            if (!u.profile.getString("customerProfileId").equals(s(in, "customerProfileId"))
                    || !payment.getString("customerPaymentProfileId").equals(s(in, "customerPaymentProfileId"))) continue;
            JSONObject billTo = payment.getJSONObject("billTo");
            String[][] fields = {{"f_name", "firstName"}, {"l_name", "lastName"}, {"address", "address"}, {"city", "city"},
                    {"state", "state"}, {"zip", "zip"}, {"country", "country"}, {"phone", "phoneNumber"}};
            for (String[] f : fields) if (in.has(f[0])) billTo.put(f[1], s(in, f[0]));
            JSONObject card = payment.getJSONObject("payment").getJSONObject("creditCard");
            String digits = s(in, "cardNumber").replaceAll("\\D", "");
            if (!digits.isEmpty()) card.put("cardNumber", "XXXX" + digits.substring(Math.max(0, digits.length() - 4)));
            if (!s(in, "expDate").isEmpty()) card.put("expirationDate", s(in, "expDate"));
            return reply("1", "User Profile saved.", null);
        }
        return fail("Payment profile not found.");
    }

    // ---- pages ----

    private JSONObject fromTable(String table, String key, String missing) throws JSONException {
        String value = seed.getJSONObject(table).optString(key, "");
        return value.isEmpty() ? fail(missing) : reply("1", "", value);
    }

    private JSONObject list(String table, String empty) throws JSONException {
        JSONArray rows = seed.getJSONArray(table);
        return rows.length() == 0 ? fail(empty) : reply("1", "", rows);
    }

    private JSONObject contactUs(JSONObject in) throws JSONException {
        messages.add(new JSONObject().put("name", s(in, "name")).put("email", s(in, "email"))
                .put("sub_categories", s(in, "sub_categories")).put("message", s(in, "message")).put("date", now()));
        return reply("1", "Thank you for contacting us. We will get back to you soon.", null);
    }

    // ---- helpers ----

    private static JSONObject reply(String status, String msg, Object data) throws JSONException {
        JSONObject o = new JSONObject().put("status", status).put("msg", msg);
        return data == null ? o : o.put("data", data);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return reply("0", msg, null);
    }

    /** A request value as a trimmed string ("" when absent). */
    private static String s(JSONObject in, String key) {
        return in.optString(key, "").trim();
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private String imageUrl(String name) {
        return name.isEmpty() ? "" : baseUrl() + "uploads/" + name;
    }

    private String newReferralCode() {
        while (true) {
            StringBuilder code = new StringBuilder("DV");
            for (int i = 0; i < 6; i++) code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            boolean taken = false;
            for (User u : users.values()) taken |= u.code.contentEquals(code);
            if (!taken) return code.toString();
        }
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }

    private static BigDecimal number(String s) {
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static BigDecimal percent(BigDecimal value, String percent) {
        return value.multiply(new BigDecimal(percent)).movePointLeft(2);
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}

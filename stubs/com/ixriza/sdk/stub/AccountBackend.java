package com.ixriza.sdk.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's own account (user-center) backend, which can't be had here.
 * A small HTTP server on localhost answering the paths of
 * com.ixriza.sdk.user.base.http.UserBaseApiService (named plainly after each call) from the
 * request it gets, in the envelope the SDK reads: isSuccess, rspData (URL-encoded JSON),
 * rtnCode, rtnMsg. The caller is known by the session and device headers that the SDK's
 * user-center client sends (UserRequestManager); call data comes as a JSON body.
 * Port: system property ixriza.backend.port, else {@link #DEFAULT_PORT}.
 */
public final class AccountBackend {

    public static final int DEFAULT_PORT = 18765;
    public static final String PATH = "/uc/";

    private static AccountBackend running;

    private final HttpServer server;
    private final Gson gson = new Gson();
    /** userId → account record */
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    /** sessionId → userId */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** deviceId → the visitor account's userId */
    private final Map<String, String> visitors = new ConcurrentHashMap<>();
    /** userId → personal info */
    private final Map<String, JsonObject> personalInfo = new ConcurrentHashMap<>();
    /** userId → safe password */
    private final Map<String, String> safePasswords = new ConcurrentHashMap<>();
    /** userId → login password (accounts with an email passport) */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** passport (email, or "+" + area code + mobile) → userId of its account */
    private final Map<String, String> emails = new ConcurrentHashMap<>();
    /** encrypted mobile → its passport */
    private final Map<String, String> encryptedMobiles = new ConcurrentHashMap<>();
    /** email or "safe:" + userId → the verify code last sent */
    private final Map<String, String> verifyCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static int port() {
        return Integer.getInteger("ixriza.backend.port", DEFAULT_PORT);
    }

    /** Starts the server once per process; later calls return the running one. */
    public static synchronized AccountBackend start() {
        if (running == null) {
            try {
                running = new AccountBackend(port());
            } catch (IOException e) {
                throw new IllegalStateException("account backend stand-in: port " + port(), e);
            }
        }
        return running;
    }

    private AccountBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.createContext(FileBackend.PATH, FileBackend::handle);
        server.createContext(LongLinkBackend.PATH, new LongLinkBackend(this)::handle);
        server.createContext(BillingBackend.PATH, new BillingBackend(this));
        ConfigBackend.install(this, server);
        server.createContext(ReportBackend.PATH, new ReportBackend(this));
        server.createContext(WebBackend.PATH, new WebBackend(this)::handle);
        server.start();
    }

    /** What the user did elsewhere (e.g. in the user center on another device): binds an email. */
    public void bindEmail(String userId, String email) {
        JsonObject account = accounts.get(userId);
        if (account != null) {
            account.addProperty("name", email);
            account.addProperty("email", email);
            account.addProperty("isGuest", false);
            emails.put(email, userId);
        }
    }

    /** What the user did elsewhere: sets the account's safe password. */
    public void setSafePassword(String userId, String password) {
        safePasswords.put(userId, password);
    }

    /** The verify code last sent to a passport (what the player reads in the mail or SMS), or null. */
    public String verifyCode(String email) {
        return verifyCodes.get(email);
    }

    /** The verify code last sent for the account's safe password, or null. */
    public String safePasswordVerifyCode(String userId) {
        return verifyCodes.get("safe:" + userId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(PATH.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject params = body.isEmpty() ? new JsonObject() : parseObject(body);
        String device = exchange.getRequestHeaders().getFirst("X-Device-Id");
        String session = exchange.getRequestHeaders().getFirst("X-Session-Id");
        String userId = session == null ? null : sessions.get(session);
        JsonObject reply;
        switch (call) {
            case "visitorLogin":
                reply = visitorLogin(device, false);
                break;
            case "visitorRegister":
                reply = visitorLogin(device, true);
                break;
            case "sessionLogin":
                reply = userId == null ? error("SESSION_INVALID", "session expired") : ok(accounts.get(userId));
                break;
            case "getUserInfo":
                reply = userId == null ? error("SESSION_INVALID", "session expired") : ok(accounts.get(userId));
                break;
            case "getPersonalInfo":
                reply = userId == null ? error("SESSION_INVALID", "session expired") : ok(personalInfo(userId));
                break;
            case "setPersonalInfo":
                reply = userId == null ? error("SESSION_INVALID", "session expired") : setPersonalInfo(userId, params);
                break;
            case "getSafePasswordStatus":
                reply = userId == null ? error("SESSION_INVALID", "session expired") : safePasswordStatus(userId);
                break;
            case "checkSafePassword":
                reply = userId == null ? error("SESSION_INVALID", "session expired") : checkSafePassword(userId, params);
                break;
            case "setSafePassword":
            case "modifySafePassword":
            case "verifySafePassword":
            case "closeSafePassword":
            case "sendSafePasswordVerifyCode":
            case "closeSafePasswordByVerifyCode":
            case "resetSafePassword":
                reply = userId == null ? error("SESSION_INVALID", "session expired") : safePassword(call, userId, params);
                break;
            case "checkIdentifyId":
            case "mobileCheckIdentifyId":
                reply = checkIdentifyId(userId, passportOf(params));
                break;
            case "passportAccountCheck":
            case "mobileAccountCheck":
                reply = passportAccountCheck(passportOf(params));
                break;
            case "emailLogin":
            case "mobileLogin":
                reply = emailLogin(passportOf(params), str(params, "password"));
                break;
            case "emailRegister":
                reply = str(params, "verifyCode").isEmpty() || codeMatches(passportOf(params), str(params, "verifyCode"))
                        ? emailRegister(passportOf(params), str(params, "password"), params)
                        : error("VERIFY_CODE_WRONG", "wrong verify code");
                break;
            case "mobileRegister":
                reply = codeMatches(passportOf(params), str(params, "verifyCode"))
                        ? emailRegister(passportOf(params), str(params, "password"), params)
                        : error("VERIFY_CODE_WRONG", "wrong verify code");
                break;
            case "emailBind":
                reply = userId == null ? error("SESSION_INVALID", "session expired")
                        : emailBind(userId, passportOf(params), str(params, "password"), params);
                break;
            case "mobileBind":
                reply = userId == null ? error("SESSION_INVALID", "session expired")
                        : !codeMatches(passportOf(params), str(params, "verifyCode"))
                        ? error("VERIFY_CODE_WRONG", "wrong verify code")
                        : emailBind(userId, passportOf(params), str(params, "password"), params);
                break;
            case "sendEmailVerifyCode":
            case "sendMobileVerifyCode":
                reply = sendEmailVerifyCode(passportOf(params));
                break;
            case "resetEmailPassword":
            case "resetMobilePassword":
                reply = resetEmailPassword(passportOf(params), str(params, "password"), str(params, "verifyCode"));
                break;
            case "modifyPassword":
                reply = userId == null ? error("SESSION_INVALID", "session expired")
                        : modifyPassword(userId, str(params, "oldPassword"), str(params, "password"));
                break;
            case "verifyEmail":
                reply = userId == null ? error("SESSION_INVALID", "session expired") : verifyEmail(userId, str(params, "email"));
                break;
            case "verifySession":
            case "mobileVerifySession":
                reply = verifySession(str(params, "sessionId"), passportOf(params));
                break;
            case "platformLogin":
            case "platformBind":
                // A platform token is verified with the platform's servers, which can't be reached here.
                reply = error("PLATFORM_UNREACHABLE", "the platform's servers can't be reached to verify the token");
                break;
            case "collectDeviceInfo":
                reply = ok(null);
                break;
            default:
                reply = error("NOT_FOUND", "unknown call " + call);
        }
        reply(exchange, gson.toJson(reply));
    }

    private JsonObject visitorLogin(String device, boolean newAccount) {
        if (device == null || device.isEmpty()) {
            return error("PARAM_ERROR", "no device id");
        }
        String userId = newAccount ? null : visitors.get(device);
        if (userId == null) {
            userId = String.valueOf(100000 + accounts.size() + 1);
            JsonObject account = new JsonObject();
            account.addProperty("userId", userId);
            account.addProperty("isGuest", true);
            accounts.put(userId, account);
            visitors.put(device, userId);
        }
        JsonObject account = accounts.get(userId);
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, userId);
        account.addProperty("sessionId", sessionId);
        return ok(account);
    }

    private JsonObject personalInfo(String userId) {
        return personalInfo.computeIfAbsent(userId, id -> {
            JsonObject info = new JsonObject();
            info.addProperty("userid", id);
            return info;
        });
    }

    private JsonObject setPersonalInfo(String userId, JsonObject params) {
        JsonObject info = personalInfo(userId);
        for (Map.Entry<String, com.google.gson.JsonElement> e : params.entrySet()) {
            if (!e.getKey().isEmpty() && !"userid".equals(e.getKey())) {
                info.add(e.getKey(), e.getValue());
            }
        }
        return ok(info);
    }

    private JsonObject safePasswordStatus(String userId) {
        JsonObject status = new JsonObject();
        status.addProperty("isSet", safePasswords.containsKey(userId));
        return ok(status);
    }

    private JsonObject checkSafePassword(String userId, JsonObject params) {
        String stored = safePasswords.get(userId);
        if (stored == null) {
            return error("SAFE_PASSWORD_NOT_SET", "no safe password set");
        }
        String given = params.has("password") ? params.get("password").getAsString() : "";
        JsonObject result = new JsonObject();
        result.addProperty("isCorrect", stored.equals(given));
        return ok(result);
    }

    private JsonObject safePassword(String call, String userId, JsonObject params) {
        String stored = safePasswords.get(userId);
        String password = str(params, "password");
        switch (call) {
            case "setSafePassword":
                if (stored != null) {
                    return error("SAFE_PASSWORD_ALREADY_SET", "a safe password is set already");
                }
                safePasswords.put(userId, password);
                return ok(null);
            case "sendSafePasswordVerifyCode":
                if (passport(userId) == null) {
                    return error("NO_PASSPORT", "the account has no email to send the code to");
                }
                verifyCodes.put("safe:" + userId, newCode());
                return ok(null);
            case "resetSafePassword":
            case "closeSafePasswordByVerifyCode":
                String code = verifyCodes.get("safe:" + userId);
                if (code == null || !code.equals(str(params, "verifyCode"))
                        || !str(params, "passport").equals(passport(userId))) {
                    return error("VERIFY_CODE_WRONG", "wrong verify code");
                }
                verifyCodes.remove("safe:" + userId);
                if (call.equals("resetSafePassword")) {
                    safePasswords.put(userId, password);
                } else {
                    safePasswords.remove(userId);
                }
                return ok(null);
            default:
                break;
        }
        if (stored == null) {
            return error("SAFE_PASSWORD_NOT_SET", "no safe password set");
        }
        String given = call.equals("modifySafePassword") ? str(params, "oldPassword") : password;
        if (!stored.equals(given)) {
            return error("SAFE_PASSWORD_WRONG", "wrong safe password");
        }
        if (call.equals("modifySafePassword")) {
            safePasswords.put(userId, password);
        } else if (call.equals("closeSafePassword")) {
            safePasswords.remove(userId);
        }
        return ok(null);
    }

    private String passport(String userId) {
        JsonObject account = accounts.get(userId);
        return account != null && account.has("email") ? account.get("email").getAsString() : null;
    }

    private JsonObject checkIdentifyId(String userId, String email) {
        String owner = emails.get(email);
        JsonObject result = new JsonObject();
        result.addProperty("passportCreated", owner != null);
        result.addProperty("projectExisted", owner != null);
        result.addProperty("validFlag", owner != null && verified(owner));
        result.addProperty("bindFlag", owner != null && owner.equals(userId));
        return ok(result);
    }

    private JsonObject passportAccountCheck(String email) {
        String owner = emails.get(email);
        JsonObject result = new JsonObject();
        result.addProperty("passportCreated", owner != null);
        result.addProperty("verifiedFlag", owner != null && verified(owner));
        result.addProperty("validFlag", owner != null && verified(owner));
        return ok(result);
    }

    private boolean verified(String userId) {
        JsonObject account = accounts.get(userId);
        return account != null && account.has("emailVerified") && account.get("emailVerified").getAsBoolean();
    }

    private JsonObject emailLogin(String email, String password) {
        String owner = emails.get(email);
        if (owner == null) {
            return error("ACCOUNT_NOT_FOUND", "no account with this email");
        }
        if (!password.equals(passwords.get(owner))) {
            return error("PASSWORD_WRONG", "wrong password");
        }
        return ok(newSession(owner));
    }

    private JsonObject emailRegister(String email, String password, JsonObject params) {
        if (emails.containsKey(email)) {
            return error("EMAIL_REGISTERED", "the email is registered already");
        }
        String userId = String.valueOf(100000 + accounts.size() + 1);
        JsonObject account = new JsonObject();
        account.addProperty("userId", userId);
        accounts.put(userId, account);
        setPassport(userId, email, password, params);
        return ok(newSession(userId));
    }

    private JsonObject emailBind(String userId, String email, String password, JsonObject params) {
        String owner = emails.get(email);
        if (owner != null) {
            return error("EMAIL_REGISTERED", "the email is registered already");
        }
        if (email.startsWith("+") ? accounts.get(userId).has("mobile") : passport(userId) != null) {
            return error("EMAIL_BOUND", "the account has one already");
        }
        setPassport(userId, email, password, params);
        return ok(accounts.get(userId));
    }

    /** A passport is an email, or "+" + area code + mobile number (given with its encrypted form). */
    private void setPassport(String userId, String passport, String password, JsonObject params) {
        JsonObject account = accounts.get(userId);
        if (passport.startsWith("+")) {
            account.addProperty("mobile", str(params, "mobile"));
            account.addProperty("areaCode", str(params, "areaCode"));
            account.addProperty("regionCode", str(params, "regionCode"));
            account.addProperty("encryptMobile", str(params, "encryptMobile"));
            if (!account.has("name")) {
                account.addProperty("name", str(params, "mobile"));
            }
            if (!str(params, "encryptMobile").isEmpty()) {
                encryptedMobiles.put(str(params, "encryptMobile"), passport);
            }
        } else {
            account.addProperty("name", passport);
            account.addProperty("email", passport);
        }
        account.addProperty("isGuest", false);
        emails.put(passport, userId);
        if (!password.isEmpty()) {
            passwords.put(userId, password);
        }
    }

    /** The call's passport: its email, else its area code and mobile, else its encrypted mobile's. */
    private String passportOf(JsonObject params) {
        if (!str(params, "email").isEmpty()) {
            return str(params, "email");
        }
        if (!str(params, "mobile").isEmpty()) {
            return "+" + str(params, "areaCode") + str(params, "mobile");
        }
        return encryptedMobiles.getOrDefault(str(params, "encryptMobile"), "");
    }

    private boolean codeMatches(String passport, String verifyCode) {
        String code = verifyCodes.get(passport);
        return code != null && code.equals(verifyCode) && verifyCodes.remove(passport) != null;
    }

    private JsonObject sendEmailVerifyCode(String email) {
        if (email.isEmpty()) {
            return error("PARAM_ERROR", "no email or mobile");
        }
        verifyCodes.put(email, newCode());
        return ok(null);
    }

    private JsonObject resetEmailPassword(String email, String password, String verifyCode) {
        if (!emails.containsKey(email)) {
            return error("ACCOUNT_NOT_FOUND", "no account with this email or mobile");
        }
        if (!codeMatches(email, verifyCode)) {
            return error("VERIFY_CODE_WRONG", "wrong verify code");
        }
        passwords.put(emails.get(email), password);
        return ok(null);
    }

    private JsonObject modifyPassword(String userId, String oldPassword, String password) {
        if (!passwords.containsKey(userId)) {
            return error("NO_PASSPORT", "the account has no password");
        }
        if (!oldPassword.equals(passwords.get(userId))) {
            return error("PASSWORD_WRONG", "wrong password");
        }
        passwords.put(userId, password);
        return ok(null);
    }

    /** The confirmation mail can't be sent here: the request is taken and nothing more happens. */
    private JsonObject verifyEmail(String userId, String email) {
        return email.equals(passport(userId)) ? ok(null) : error("EMAIL_NOT_BOUND", "not the account's email");
    }

    private JsonObject verifySession(String sessionId, String email) {
        String owner = sessions.get(sessionId);
        if (owner == null || !owner.equals(emails.get(email))) {
            return error("SESSION_INVALID", "session expired");
        }
        return ok(newSession(owner));
    }

    private JsonObject newSession(String userId) {
        JsonObject account = accounts.get(userId);
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, userId);
        account.addProperty("sessionId", sessionId);
        return account;
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    static String str(JsonObject params, String key) {
        return params.has(key) && !params.get(key).isJsonNull() ? params.get(key).getAsString() : "";
    }

    static JsonObject parseObject(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** Writes a JSON answer. */
    static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("isSuccess", true);
        reply.addProperty("rtnCode", "0");
        reply.addProperty("rtnMsg", "");
        reply.addProperty("rspData", data == null ? "" : URLEncoder.encode(gson.toJson(data), StandardCharsets.UTF_8));
        return reply;
    }

    JsonObject error(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("isSuccess", false);
        reply.addProperty("rtnCode", code);
        reply.addProperty("rtnMsg", msg);
        reply.addProperty("rspData", "");
        return reply;
    }
}

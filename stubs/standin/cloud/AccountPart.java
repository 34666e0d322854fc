package standin.cloud;

// Stand-in for the vendor's account side (gateway, global, OTT, policy, store and OBS servers):
// accounts, SMS codes, logins and tokens, profiles, friends and device privileges, agreements,
// regions, banners (none unless a test adds one), the app store (this app's own version unless a
// test publishes a newer one), uploaded logs, the TV login by QR and WeChat codes. No ad is served
// and billing answers unpaid unless a test's own call sets a device paid (expired once that time passed).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennetra.picamera.BuildConfig;
import com.zennetra.picamera.ServerUrls;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AccountPart implements StandinCloud.Part {
    /**
     * Five minutes in milliseconds; sendSms reports it as the string 300 (seconds), and checkSms
     * rejects a code once the current time passes the stored expiry.
     */
    static final long SMS_VALID_MS = 5 * 60 * 1000L;
    /**
     * Access token lifetime in seconds: sent as expires_in and multiplied by 1000 when the
     * session's expiry is stored; refresh tokens have no expiry.
     */
    static final long TOKEN_VALID_S = 7200;
    /** Wrong passwords after which a login needs the slider, and after which the account locks. */
    static final int SLIDER_AFTER = 2;
    /**
     * Counted in the same failures entry as SLIDER_AFTER: wrong passwords one and two answer 400,
     * every try from the third on needs a fresh security code, and the fifth wrong one clears the
     * count and locks the account.
     */
    static final int LOCK_AFTER = 5;
    /**
     * Lock length in seconds; passwordLogin turns it into milliseconds with a long multiply and
     * reports it as remainTime.
     */
    static final int LOCK_SECONDS = 300;

    /**
     * One pending SMS code per phone; a new send replaces the old one, so only the latest code is
     * accepted.
     */
    private static final class Sms {
        final String code;
        final long expires;

        Sms(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    /**
     * A token's record, stored under both tokens. Under the access token, refresh names the paired
     * refresh token and expires is the real expiry. Under the refresh token, refresh names the
     * paired access token and expires is Long.MAX_VALUE, which user and refreshToken use to tell
     * the two kinds apart.
     */
    private static final class Session {
        final String accountId;
        final String refresh;
        final long expires;

        Session(String accountId, String refresh, long expires) {
            this.accountId = accountId;
            this.refresh = refresh;
            this.expires = expires;
        }
    }

    /** A friend request and, once agreed, the friendship: from asked to. */
    private static final class Friendship {
        final String from;
        final String to;
        /**
         * -1 while the request is pending and 0 once agreed; addFriendConfirm may store any other
         * number the confirmation sends.
         */
        int status = -1;
        /** Asked from the share screen (addFriendType SHARE): the asker may share with it before it agrees. */
        boolean forShare;
        String fromAlias;
        String toAlias;
        final long createTime = System.currentTimeMillis();
        /**
         * Starts equal to createTime and changes only when the request is answered, by
         * confirmation or by the other side asking back.
         */
        long updateTime = createTime;

        Friendship(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }

    /**
     * One QR login request, kept in tvLogins under its request code; accountId and deviceId stay
     * null until a phone scans the code before expires.
     */
    private static final class TvLogin {
        final long expires;
        String accountId;
        String deviceId;
        String deviceName;

        TvLogin(long expires, String deviceName) {
            this.expires = expires;
            this.deviceName = deviceName;
        }
    }

    /**
     * Source of the SMS codes and of every hex token: access, refresh, security, wechat, TV
     * request and authorise codes.
     */
    private final SecureRandom random = new SecureRandom();
    private StandinCloud cloud;
    private CloudState state;
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /**
     * Wrong-password count per account id; cleared on a right password, when the account locks and
     * on a password reset.
     */
    private final Map<String, Integer> failures = new HashMap<>();
    /**
     * Account id to the millisecond time its lock ends; an entry whose time has passed stays in
     * the map and is simply ignored.
     */
    private final Map<String, Long> lockedUntil = new HashMap<>();
    /**
     * Codes issued by getSecurityCode; a login removes the code it uses, so one slide serves one
     * attempt.
     */
    private final Set<String> securityCodes = new HashSet<>();
    /**
     * One-use codes from wechatAuthorize, mapped to the user they stand for; wechatBound then maps
     * that user to the account bound by an SMS login.
     */
    private final Map<String, String> wechatCodes = new HashMap<>();
    private final Map<String, String> wechatBound = new HashMap<>();
    private final Map<String, TvLogin> tvLogins = new HashMap<>();
    private final List<Friendship> friendships = new ArrayList<>();
    /** friend account id + "/" + iotId -> the privileges the owner gave. */
    private final Map<String, JsonArray> privileges = new LinkedHashMap<>();
    private final Map<String, String> agreements = new HashMap<>();
    private final List<String> banners = new ArrayList<>();
    /**
     * Uploaded avatars under img/... and published apks under appstore/apk/..., served by the
     * /obs/ and /appstore/apk/ prefixes.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JsonObject> logs = new ArrayList<>();
    /**
     * iotId to the millisecond time its payment ends; only setPaid writes it.
     */
    private final Map<String, Long> paid = new HashMap<>();
    private final Set<String> tmallCodes = new HashSet<>();
    /**
     * Starts as the running build's version, so the store offers no newer app until publishApp is
     * called.
     */
    private int storeVersionCode = BuildConfig.VERSION_CODE;
    private String storeVersionName = BuildConfig.VERSION_NAME;

    @Override
    public void register(StandinCloud cloud) {
        this.cloud = cloud;
        this.state = cloud.state;
        String gw = "/skyworthNorthbound/v1/";
        cloud.route("GET", gw + "checkToken/checkTokenTime", this::checkTokenTime);
        // No ads are ever served: the reply is an empty list with the current time.
        cloud.route("GET", "/skyworthOperation/advertiser/v1/getAdvertiserConf",
                c -> ok(obj("ads", new JsonArray(), "createTime", System.currentTimeMillis())));
        // The version is the published one, or 1.0, which agreementVersion records on the first
        // read.
        cloud.route("GET", "/agreement/v1/getAgreement", c -> ok(obj("agreementKey", c.param("agreementKey"),
                "version", agreementVersion(c.param("agreementKey")))));
        cloud.route("GET", "/privacypolicy/api/getLastPolicy", this::policyPage);
        cloud.route("POST", gw + "user/captcha", this::sendSms);
        // Only checks the code and does not consume it, so the login or registration that follows
        // can still use it.
        cloud.route("GET", gw + "user/captcha/check", c -> checkSms(c.param("phone"), c.param("captcha"), false)
                ? ok(null) : code(400, "Wrong verification code"));
        cloud.route("POST", gw + "user/login", this::smsLogin);
        cloud.route("POST", gw + "user/v2/account/login", this::passwordLogin);
        cloud.route("POST", gw + "user/account/login", this::passwordLogin);
        cloud.route("GET", "/skyworthNorthbound/imgVerify/v1/getSecurityCode", c -> {
            String code = token(8);
            // Inside these lambdas this is the AccountPart, so synchronized (this) takes the same
            // monitor as the synchronized methods.
            synchronized (this) {
                securityCodes.add(code);
            }
            return ok(obj("securityCode", code));
        });
        cloud.route("POST", gw + "user/refreshToken", this::refreshToken);
        cloud.route("POST", gw + "weChat/login", this::wechatLogin);
        // The app id is derived from the hash of appKey; a missing appKey is hashed as the text
        // null.
        cloud.route("GET", gw + "weChatConfig/get", c -> ok(obj("appKey", c.param("appKey"),
                "weChatAppId", "wx" + Integer.toHexString(String.valueOf(c.param("appKey")).hashCode()))));
        cloud.route("GET", gw + "user/consumerUserDetailId", c -> withUser(c, this::detail));
        cloud.route("POST", "/skyworthSystemMessagePush/phoneReportInfo/reportInfo", c -> withUser(c, a -> ok(null)));
        cloud.route("GET", "/skyworthOperation/v1/appOperation/allBannerConfig", c -> ok(bannerConfig()));
        cloud.route("GET", "/skyworthUser/v1/countryInfoConfig/list", c -> {
            JsonArray list = new JsonArray();
            // A one-element list holding the country config parsed from
            // ServerUrls.countryInfoJson.
            list.add(JsonParser.parseString(ServerUrls.countryInfoJson));
            return ok(list);
        });
        // Note the reversed meaning: 200 says the number is taken, 400 that it is free.
        cloud.route("GET", "/skyworthUser/consumerUser/consumerUserRegMobileCheck", c ->
                state.accountByPhone(String.valueOf(c.param("mobile"))) != null
                        ? code(200, "The number is registered") : code(400, "The number is not registered"));
        cloud.route("POST", "/skyworthUser/consumerUser/consumerUserRegister", this::registerUser);
        cloud.route("POST", "/skyworthUser/consumerUser/passwordFound", this::resetPassword);
        cloud.route("POST", "/skyworthUser/resetPassword/reset", c -> withUser(c, a -> resetDevicePassword(c, a)));
        cloud.route("PUT", "/skyworthUser/consumerUser/v1/setUpPassword", c -> withUser(c, a -> {
            // Stored unchanged, since it is already the digest the app sends for a password it
            // sets (see md5), which passwordLogin matches against.
            a.password = c.param("password");
            return ok(null);
        }));
        cloud.route("GET", "/skyworthUser/consumerUser/v1/passwordNullCheck", c -> withUser(c, a ->
                a.password != null ? code(200, "The account has a password") : code(400, "No password set")));
        cloud.route("PUT", "/skyworthUser/consumerUser/v1/userUpdatePassword", c -> withUser(c, a -> {
            // Both sides are digests here, so they are compared directly, unlike in passwordLogin.
            if (a.password == null || !a.password.equals(c.param("oldPassword"))) {
                return code(400, "Wrong old password");
            }
            a.password = c.param("newPassword");
            // the other phones' sessions end; this one ends with the logout the app makes next
            synchronized (this) {
                String access = bearer(c);
                // withUser has just found this access session; its refresh field names the
                // caller's refresh token, so removeIf keeps the caller's own pair and ends every
                // other access and refresh entry of the account.
                String refresh = sessions.get(access).refresh;
                sessions.entrySet().removeIf(e -> e.getValue().accountId.equals(a.id)
                        && !e.getKey().equals(access) && !e.getKey().equals(refresh));
            }
            return ok(null);
        }));
        cloud.route("POST", gw + "user/unregister", c -> withUser(c, this::unregister));
        cloud.route("PUT", gw + "user/logout", c -> withUser(c, a -> {
            synchronized (this) {
                // Removes the access entry and then, through its refresh field, the paired refresh
                // token.
                Session s = sessions.remove(bearer(c));
                sessions.remove(s.refresh);
            }
            return ok(null);
        }));
        cloud.route("PUT", gw + "user/appUserUpdate", c -> withUser(c, a -> {
            // Only the fields that are sent change; an absent nickName or userEmail keeps its
            // value.
            if (c.param("nickName") != null) {
                a.nickName = c.param("nickName");
            }
            if (c.param("userEmail") != null) {
                a.email = c.param("userEmail");
            }
            return ok(null);
        }));
        cloud.route("PUT", gw + "user/newPhoneUpdate", c -> withUser(c, a -> changePhone(c, a)));
        cloud.route("POST", "/skyworthUser/v1/fileUpload/uploadImg", c -> withUser(c, a -> {
            // Takes the multipart part named file; in the stored name, the 8 hex characters from
            // token(4) keep two uploads with the same filename apart.
            Multipart.Part file = Multipart.find(Multipart.parse(c), "file");
            if (file == null) {
                return code(400, "No file");
            }
            String name = "img/" + a.id + "-" + token(4) + "-" + file.filename;
            synchronized (this) {
                files.put(name, file.data);
            }
            // The avatar URL points back at this cloud's /obs/ prefix, which serves the bytes
            // stored just above.
            a.avatar = cloud.baseUrl() + "/obs/" + name;
            return ok(obj("name", file.filename, "url", a.avatar, "relativePath", "/" + name));
        }));
        cloud.prefix("/obs/", c -> {
            byte[] data;
            synchronized (this) {
                // The key is the path after /obs/, e.g. /obs/img/x-0a1b2c3d-me.png reads
                // img/x-0a1b2c3d-me.png; a key with no stored file gives null.
                data = files.get(c.path.substring("/obs/".length()));
            }
            return data == null ? null : new StandinCloud.Reply(200, "application/octet-stream", data);
        });
        cloud.route("POST", gw + "paiMovie/scanningCodeLogin", c -> withUser(c, a -> scanTvLogin(c, a)));
        cloud.route("POST", gw + "paiMovie/renameDevice", c -> withUser(c, a -> {
            // Only a TV that this account confirmed can be renamed or unbound.
            TvLogin tv = tvOf(a, c.param("deviceId"));
            if (tv == null || c.param("newDeviceName") == null) {
                return code(400, "No such TV on this account");
            }
            tv.deviceName = c.param("newDeviceName");
            return ok(null);
        }));
        cloud.route("POST", gw + "paiMovie/unbindUserToDevice", c -> withUser(c, a -> {
            if (tvOf(a, c.param("deviceId")) == null) {
                return code(400, "No such TV on this account");
            }
            // Removes every TV login with this device id, including requests still pending.
            tvLogout(c.param("deviceId"));
            return ok(null);
        }));
        cloud.route("GET", gw + "paiMovie/scanningCodeLoginCheck", c -> {
            TvLogin tv;
            synchronized (this) {
                // The TV polls with its request code; a scanned request counts as confirmed even
                // after its validity time has passed.
                tv = tvLogins.get(String.valueOf(c.param("requestCode")));
            }
            return tv != null && tv.accountId != null ? ok(null) : code(400, "Not confirmed yet");
        });
        cloud.route("GET", "/appstore/api/queryAppByPkgName", this::storeApp);
        cloud.prefix("/appstore/apk/", c -> {
            byte[] apk;
            synchronized (this) {
                // Drops only the leading slash, because apkPath has none, so /appstore/apk/x.apk
                // looks up appstore/apk/x.apk.
                apk = files.get(c.path.substring(1));
            }
            return apk == null ? null : new StandinCloud.Reply(200, "application/vnd.android.package-archive", apk);
        });
        cloud.route("POST", "/monitor/api/uploadLogManually", this::uploadLog);
        cloud.route("POST", "/monitor/api/uploadFeedback", this::feedback);
        cloud.route("GET", "/skyworthPay/v1/vip/vipExpireInfo4Ali", c -> vip(c.param("iotId")));
        cloud.route("GET", "/skyworthPay/v1/vip/vipExpireInfo", c -> {
            // Looks the device up by deviceName alone; when nothing matches, vip gets null and
            // answers as never paid.
            CloudState.Device d = state.device(null, String.valueOf(c.param("deviceName")));
            return vip(d == null ? null : d.iotId);
        });
        // Every path under these prefixes gets the same page; the web apps route by what follows
        // '#'.
        cloud.prefix("/webapp/", c -> StandinCloud.Reply.html(AccountPages.cloudMarket()));
        cloud.prefix("/ott-webapp/", c -> StandinCloud.Reply.html(AccountPages.ottBox()));
        cloud.route("GET", "/authorize", c -> {
            // Each visit issues a fresh 12-hex-character code, which takeTmallCode accepts once.
            String code = token(6);
            synchronized (this) {
                tmallCodes.add(code);
            }
            return StandinCloud.Reply.html(AccountPages.authorize(c.param("redirect_uri"), code, c.param("state")));
        });
        // The friend and privilege routes are registered last, by the inner class that shares this
        // part's maps and monitor.
        new FriendRoutes().register();
    }

    // ---- the calls a test makes, standing for the phone's inbox, the TV, WeChat and the operator

    /** The SMS code last sent to the phone and still valid, or null. */
    public synchronized String lastSmsCode(String phone) {
        Sms s = sms.get(phone);
        // An expired code is reported as null but stays stored until it is replaced or consumed.
        return s == null || s.expires < System.currentTimeMillis() ? null : s.code;
    }

    /** A TV asks to be logged in: the request code its QR shows, valid for the given time. */
    public synchronized String tvLoginRequest(String deviceId, long validMillis) {
        return tvLoginRequest(deviceId, null, validMillis);
    }

    /** A TV named by itself asks to be logged in (a TV without a name is named by the phone). */
    public synchronized String tvLoginRequest(String deviceId, String deviceName, long validMillis) {
        // The code is the device id, an underscore and 12 hex characters, e.g. tv1_ followed by
        // the hex; the TV's QR shows it and the phone sends it back as requestCode.
        String code = deviceId + "_" + token(6);
        tvLogins.put(code, new TvLogin(System.currentTimeMillis() + validMillis, deviceName));
        return code;
    }

    /** The phone number of the account that confirmed the TV login, or null. */
    public synchronized String tvLoggedInAs(String requestCode) {
        TvLogin tv = tvLogins.get(requestCode);
        // Null when the code is unknown, not yet confirmed, or belongs to an account that was
        // removed.
        CloudState.Account a = tv == null ? null : state.account(tv.accountId);
        return a == null ? null : a.phone;
    }

    /**
     * The TVs logged in to the account by QR, the rows of its account detail that it calls (those a
     * friend viewer gave up through VideoCallPart left out), and, for the account itself, the TV
     * boxes it bound.
     */
    synchronized JsonArray tvsOf(String accountId, String viewerId) {
        JsonArray tvs = new JsonArray();
        VideoCallPart calls = cloud.part(VideoCallPart.class);
        // With viewerId null, this lists the account's own view: all its confirmed QR TVs and then
        // its OTT boxes. With a viewer, it lists only the QR TVs that viewer has not given up and
        // no boxes; when calls is null nothing is left out.
        for (TvLogin tv : tvLogins.values()) {
            if (accountId.equals(tv.accountId) && tv.deviceId != null
                    && (viewerId == null || calls == null || !calls.gaveUp(viewerId, tv.deviceId))) {
                tvs.add(obj("deviceId", tv.deviceId, "deviceName", tv.deviceName, "clientType", "CALLROOM"));
            }
        }
        for (CloudState.Device box : state.devices()) {
            if (viewerId == null && accountId.equals(box.owner) && "OTT".equals(box.str("clientType"))) {
                tvs.add(obj("deviceId", box.str("deviceId"), "deviceName", box.nickName, "clientType", "OTT"));
            }
        }
        return tvs;
    }

    /** The TV logged in to the account by QR with this device id, or null. */
    private synchronized TvLogin tvOf(CloudState.Account a, String deviceId) {
        for (TvLogin tv : tvLogins.values()) {
            // String.valueOf turns a null deviceId into the text null, so the comparison never
            // throws.
            if (a.id.equals(tv.accountId) && String.valueOf(deviceId).equals(tv.deviceId)) {
                return tv;
            }
        }
        return null;
    }

    /** The account a TV is logged in to by QR, or null. */
    synchronized String tvAccount(String deviceId) {
        for (TvLogin tv : tvLogins.values()) {
            if (tv.accountId != null && String.valueOf(deviceId).equals(tv.deviceId)) {
                return tv.accountId;
            }
        }
        return null;
    }

    /** Logs a TV out of its account. */
    synchronized void tvLogout(String deviceId) {
        // Removes confirmed and pending logins of the device alike.
        tvLogins.values().removeIf(tv -> String.valueOf(deviceId).equals(tv.deviceId));
    }

    /** The account of a request's access token, or null. */
    CloudState.Account userOf(StandinCloud.Call c) {
        return user(c);
    }

    /** WeChat authorises the app for one of its users: the code the app gets back. */
    public synchronized String wechatAuthorize(String wechatUser) {
        String code = token(8);
        wechatCodes.put(code, wechatUser);
        return code;
    }

    /** Whether the Tmall authorise page issued this code (used once). */
    public synchronized boolean takeTmallCode(String code) {
        // Set.remove checks the code and uses it up in one step.
        return tmallCodes.remove(code);
    }

    /** A new version of an agreement (privacy policy, service agreement ...) is published. */
    public synchronized void publishAgreement(String key, String version) {
        agreements.put(key, version);
    }

    public synchronized void addBanner(String imageUrl) {
        banners.add(imageUrl);
    }

    /** The store gets a new version of this app, with its apk. */
    public synchronized void publishApp(int versionCode, String versionName, byte[] apk) {
        storeVersionCode = versionCode;
        storeVersionName = versionName;
        // The apk is stored under the new version's path; apks of earlier versions stay stored and
        // downloadable.
        files.put(apkPath(), apk);
    }

    /** A payment for the device's cloud service, valid until the given time. */
    public synchronized void setPaid(String iotId, long expireDate) {
        paid.put(iotId, expireDate);
    }

    /** True while the device's cloud service is paid (the IoT platform's cloud records need it). */
    public synchronized boolean isPaid(String iotId) {
        Long until = paid.get(iotId);
        // A payment ending at exactly the current time already counts as lapsed.
        return until != null && until > System.currentTimeMillis();
    }

    /** The logs uploaded so far: their form fields, the log's size and the feedback given on them. */
    public synchronized List<JsonObject> uploadedLogs() {
        // A copy of the list, but the JsonObjects inside are the stored ones, which later feedback
        // calls still change.
        return new ArrayList<>(logs);
    }

    // ---- tokens

    private synchronized JsonObject issueTokens(CloudState.Account a, boolean withOpenId) {
        String access = token(16);
        String refresh = token(16);
        long expires = System.currentTimeMillis() + TOKEN_VALID_S * 1000;
        // The pair is stored under both tokens (see Session); e.g. access A and refresh R give A
        // -> (account, R, now + 7200000) and R -> (account, A, MAX_VALUE). Older pairs of the
        // account stay valid.
        sessions.put(access, new Session(a.id, refresh, expires));
        sessions.put(refresh, new Session(a.id, access, Long.MAX_VALUE));
        JsonObject data = obj("access_token", access, "refresh_token", refresh, "token_type", "bearer",
                "expires_in", TOKEN_VALID_S);
        if (withOpenId) {
            // openid is left out only when the caller passes false, which the wechat login does.
            data.addProperty("openid", a.openId);
        }
        return data;
    }

    /** Ends every session of the account (logout everywhere, password change, unregister). */
    private synchronized void revoke(String accountId) {
        // Ends both access and refresh entries, since both carry the account id.
        sessions.values().removeIf(s -> s.accountId.equals(accountId));
    }

    private static String bearer(StandinCloud.Call c) {
        String auth = c.header("Blade-Auth");
        // Drops a leading bearer word in any case with the spaces after it, e.g. "Bearer  abc"
        // gives abc; a header without the word is taken as the token itself.
        return auth == null ? null : auth.replaceFirst("(?i)^bearer\\s+", "").trim();
    }

    /** The account of the request's access token, or null when it is missing, unknown or expired. */
    private synchronized CloudState.Account user(StandinCloud.Call c) {
        // String.valueOf makes a missing header look up the key null, which is never a token,
        // because tokens are hex only.
        Session s = sessions.get(String.valueOf(bearer(c)));
        // A refresh entry (MAX_VALUE) is refused here, so a refresh token cannot stand in for an
        // access token.
        if (s == null || s.expires == Long.MAX_VALUE || s.expires < System.currentTimeMillis()) {
            return null;
        }
        return state.account(s.accountId);
    }

    /**
     * Gate for routes that need a login: a missing, unknown or expired token, or an account no
     * longer in state, gets 401 with a JSON body; otherwise the route runs with the account.
     */
    private StandinCloud.Reply withUser(StandinCloud.Call c, AccountRoute route) throws Exception {
        CloudState.Account a = user(c);
        if (a == null) {
            return new StandinCloud.Reply(401, "application/json; charset=utf-8",
                    "{\"code\":401,\"msg\":\"Please log in\"}".getBytes(StandardCharsets.UTF_8));
        }
        return route.handle(a);
    }

    interface AccountRoute {
        StandinCloud.Reply handle(CloudState.Account a) throws Exception;
    }

    private StandinCloud.Reply checkTokenTime(StandinCloud.Call c) throws Exception {
        Session s;
        synchronized (this) {
            s = sessions.get(String.valueOf(bearer(c)));
        }
        // An expired access token answers code 13200 rather than 401; an unknown token or a
        // refresh token falls through to withUser's 401.
        if (s != null && s.expires != Long.MAX_VALUE && s.expires < System.currentTimeMillis()) {
            return code(13200, "The login has expired");
        }
        return withUser(c, a -> ok(null));
    }

    private StandinCloud.Reply refreshToken(StandinCloud.Call c) {
        CloudState.Account a;
        synchronized (this) {
            Session s = sessions.get(String.valueOf(c.param("refresh_token")));
            // Only a refresh entry, marked by MAX_VALUE, is accepted; an access token sent here
            // gets 401.
            if (s == null || s.expires != Long.MAX_VALUE) {
                return new StandinCloud.Reply(401, "application/json; charset=utf-8",
                        "{\"code\":401,\"msg\":\"Please log in\"}".getBytes(StandardCharsets.UTF_8));
            }
            // s.refresh here names the old access token; both old tokens go before new ones are
            // issued, so each refresh token works once.
            sessions.remove(s.refresh);
            sessions.remove(c.param("refresh_token"));
            a = state.account(s.accountId);
        }
        return ok(issueTokens(a, true));
    }

    // ---- SMS codes and logins

    private StandinCloud.Reply sendSms(StandinCloud.Call c) {
        String phone = c.param("phone");
        if (phone == null || phone.isEmpty()) {
            return code(400, "No phone number");
        }
        // Zero-padded six digits, e.g. 42 becomes 000042.
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (this) {
            sms.put(phone, new Sms(code, System.currentTimeMillis() + SMS_VALID_MS));
        }
        String phoneCode = c.param("phoneCode") == null ? "86" : c.param("phoneCode");
        // Printed to standard output in place of a real SMS; the country code defaults to 86.
        System.out.println("[SMS to +" + phoneCode + " " + phone + "] Your verification code is " + code
                + ". It is valid for " + SMS_VALID_MS / 60000 + " minutes.");
        return ok(obj("expireTime", String.valueOf(SMS_VALID_MS / 1000)));
    }

    /** Whether the code is the one last sent to the phone and still valid; used up when consumed. */
    synchronized boolean checkSms(String phone, String code, boolean consume) {
        Sms s = phone == null ? null : sms.get(phone);
        // The code is valid up to and including its expiry millisecond; a null phone never
        // matches.
        boolean good = s != null && s.code.equals(code) && s.expires >= System.currentTimeMillis();
        if (good && consume) {
            sms.remove(phone);
        }
        return good;
    }

    private StandinCloud.Reply smsLogin(StandinCloud.Call c) {
        String phone = c.param("phone");
        // The code is consumed, so it logs in once; an unknown number gets a new account, so this
        // route also registers.
        if (!checkSms(phone, c.param("captcha"), true)) {
            return code(400, "Wrong verification code");
        }
        CloudState.Account a = state.accountByPhone(phone);
        if (a == null) {
            a = state.newAccount(phone);
        }
        if (c.param("phoneCode") != null) {
            a.phoneCode = c.param("phoneCode");
        }
        String wechatUser = c.param("wechatOpenid");
        // A wechat user without a bound account comes back here with wechatOpenid; binding it lets
        // that user's next wechat login receive tokens.
        if (wechatUser != null) {
            synchronized (this) {
                wechatBound.put(wechatUser, a.id);
            }
        }
        return ok(issueTokens(a, true));
    }

    private StandinCloud.Reply passwordLogin(StandinCloud.Call c) {
        CloudState.Account a = state.accountByPhone(String.valueOf(c.param("phone")));
        if (a == null) {
            return code(11106, "The number is not registered");
        }
        long now = System.currentTimeMillis();
        synchronized (this) {
            Long until = lockedUntil.get(a.id);
            if (until != null && until > now) {
                // remainTime is rounded up to whole seconds, e.g. 1500 ms left gives 2.
                return reply(11145, "Too many wrong passwords", obj("remainTime", String.valueOf((until - now + 999) / 1000)));
            }
            int failed = failures.getOrDefault(a.id, 0);
            String securityCode = c.param("securityCode");
            // From SLIDER_AFTER failures on, a try without securityCode is asked to slide, and one
            // whose code was never issued or was already used must slide again; the code is used
            // up even when the password then proves wrong.
            if (failed >= SLIDER_AFTER && securityCode == null) {
                return code(11217, "Slide to verify");
            }
            if (failed >= SLIDER_AFTER && !securityCodes.remove(securityCode)) {
                return code(11219, "The verification has expired, slide again");
            }
            // The stored password is compared with the MD5 hex of the sent text, e.g. a sent abc
            // must match a stored 900150983cd24fb0d6963f7d28e17f72; a null stored password never
            // matches.
            if (a.password == null || !a.password.equals(md5(c.param("password")))) {
                failures.put(a.id, ++failed);
                // The fifth wrong password in a row locks the account: the count restarts at zero
                // and this reply already carries the full 300 seconds.
                if (failed >= LOCK_AFTER) {
                    failures.remove(a.id);
                    lockedUntil.put(a.id, now + LOCK_SECONDS * 1000L);
                    return reply(11145, "Too many wrong passwords", obj("remainTime", String.valueOf(LOCK_SECONDS)));
                }
                return code(400, "Wrong account or password");
            }
            failures.remove(a.id);
        }
        return ok(issueTokens(a, true));
    }

    private StandinCloud.Reply wechatLogin(StandinCloud.Call c) {
        String accountId;
        String wechatUser;
        synchronized (this) {
            // The code is removed even when its user is unbound, so each wechat code works once.
            wechatUser = wechatCodes.remove(String.valueOf(c.param("code")));
            accountId = wechatUser == null ? null : wechatBound.get(wechatUser);
        }
        if (wechatUser == null) {
            return code(400, "Invalid WeChat code");
        }
        CloudState.Account a = state.account(accountId);
        // A bound user gets tokens without openid; an unbound one gets only its openid, which the
        // app then sends with an SMS login to bind it.
        return ok(a != null ? issueTokens(a, false) : obj("openid", wechatUser));
    }

    private StandinCloud.Reply registerUser(StandinCloud.Call c) {
        String phone = c.param("mobile");
        // The number is checked before the code, so a taken number does not consume the SMS code.
        if (state.accountByPhone(String.valueOf(phone)) != null) {
            return code(400, "The number is already registered");
        }
        if (c.param("password") == null || !checkSms(phone, c.param("captchaCode"), true)) {
            return code(400, "Wrong verification code");
        }
        CloudState.Account a = state.newAccount(phone);
        // Stored as sent, being the digest the app makes for a password it sets.
        a.password = c.param("password");
        if (c.param("phoneCode") != null) {
            a.phoneCode = c.param("phoneCode");
        }
        return ok(null);
    }

    private StandinCloud.Reply resetPassword(StandinCloud.Call c) {
        CloudState.Account a = state.accountByPhone(String.valueOf(c.param("phone")));
        if (a == null) {
            return code(11106, "The number is not registered");
        }
        // The code is checked against the account's stored phone; on success it is consumed,
        // failures and the lock are cleared, and every session of the account ends.
        if (c.param("newPassword") == null || !checkSms(a.phone, c.param("captcha"), true)) {
            return code(400, "Wrong verification code");
        }
        a.password = c.param("newPassword");
        synchronized (this) {
            failures.remove(a.id);
            lockedUntil.remove(a.id);
        }
        revoke(a.id);
        return ok(null);
    }

    /** A recorder's password reset: its owner's phone, its serial and the SMS code last sent to that phone. */
    private StandinCloud.Reply resetDevicePassword(StandinCloud.Call c, CloudState.Account a) {
        String serial = String.valueOf(c.param("deviceSerialNumber"));
        CloudState.Device device = null;
        for (CloudState.Device d : state.devices()) {
            // If several owned devices match the serial, the last one the loop sees is kept.
            if (a.id.equals(d.owner) && (serial.equals(d.str("sn")) || serial.equals(d.deviceName))) {
                device = d;
            }
        }
        // The phone sent must be the logged-in account's own; on success the reply carries nothing
        // but success.
        if (device == null || !a.phone.equals(c.param("phone"))) {
            return code(400, "The device is not bound to this account");
        }
        if (!checkSms(a.phone, c.param("captcha"), true)) {
            return code(400, "Wrong verification code");
        }
        return ok(null);
    }

    private StandinCloud.Reply changePhone(StandinCloud.Call c, CloudState.Account a) {
        String newPhone = c.param("newphone");
        if (state.accountByPhone(String.valueOf(newPhone)) != null) {
            return code(400, "The number is already registered");
        }
        // Both codes are first checked without consuming, so a wrong second code leaves the first
        // usable; only when both pass are both consumed.
        if (!checkSms(a.phone, c.param("captcha"), false) || !checkSms(newPhone, c.param("newcaptcha"), false)) {
            return code(400, "Wrong verification code");
        }
        checkSms(a.phone, c.param("captcha"), true);
        checkSms(newPhone, c.param("newcaptcha"), true);
        a.phone = newPhone;
        return ok(null);
    }

    private StandinCloud.Reply unregister(CloudState.Account a) {
        // Sessions end first, so no token still maps to the account once it is removed.
        revoke(a.id);
        synchronized (this) {
            friendships.removeIf(f -> f.from.equals(a.id) || f.to.equals(a.id));
            // The prefix includes the slash, so account ab does not match the keys of account abc.
            privileges.keySet().removeIf(k -> k.startsWith(a.id + "/"));
            wechatBound.values().removeIf(a.id::equals);
        }
        state.removeAccount(a.id);
        return ok(null);
    }

    private StandinCloud.Reply detail(CloudState.Account a) {
        JsonObject d = obj("id", a.id, "openId", a.openId, "mobile", a.phone, "phoneCode", a.phoneCode,
                "nickName", a.nickName, "avatar", a.avatar, "userEmail", a.email,
                "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(a.createTime)));
        d.add("devices", tvsOf(a.id, null));
        JsonArray friends = new JsonArray();
        for (JsonObject f : friendsOf(a, null)) {
            // Only agreed friendships (status 0) are listed as friends, each with that friend's
            // TVs that this account has not given up.
            if (f.get("status").getAsInt() == 0) {
                JsonObject friend = obj("friendId", f.get("friendUserId").getAsString(),
                        "friendName", f.get("friendUserName").getAsString());
                friend.add("devices", tvsOf(f.get("friendUserId").getAsString(), a.id));
                friends.add(friend);
            }
        }
        d.add("friends", friends);
        return ok(d);
    }

    private StandinCloud.Reply scanTvLogin(StandinCloud.Call c, CloudState.Account a) {
        synchronized (this) {
            // An expired request is refused but kept; if a request is scanned again, the later
            // account takes it.
            TvLogin tv = tvLogins.get(String.valueOf(c.param("requestCode")));
            if (tv == null) {
                return code(400, "Unknown QR code");
            }
            if (tv.expires < System.currentTimeMillis()) {
                return code(400, "The QR code has expired, refresh it on the TV");
            }
            tv.accountId = a.id;
            tv.deviceId = c.param("deviceId");
            // The TV's own name wins; the phone's deviceName is used only when the TV sent none.
            if (tv.deviceName == null) {
                tv.deviceName = c.param("deviceName");
            }
        }
        return ok(null);
    }

    // ---- agreements, banners, store, logs, billing

    private synchronized String agreementVersion(String key) {
        // The first read of an unknown key records 1.0, so later reads agree until
        // publishAgreement changes it.
        return agreements.computeIfAbsent(String.valueOf(key), k -> "1.0");
    }

    private StandinCloud.Reply policyPage(StandinCloud.Call c) {
        String type = String.valueOf(c.param("policyType"));
        // Policy types starting with gd_ read the gd_ agreement keys, e.g. gd_cloud_app_private;
        // all others read cloud_app_private.
        String prefix = type.startsWith("gd_") ? "gd_" : "";
        return StandinCloud.Reply.html(AccountPages.policy(type, agreementVersion(prefix + "cloud_app_private"),
                agreementVersion(prefix + "cloud_app_service")));
    }

    private synchronized JsonObject bannerConfig() {
        JsonObject normal = new JsonObject();
        // With no banners, normalBannerConfig is an empty object; otherwise one homePageB1 group
        // lists every image in the order it was added.
        if (!banners.isEmpty()) {
            JsonArray list = new JsonArray();
            for (String url : banners) {
                list.add(obj("imageUrl", url));
            }
            JsonObject group = obj("id", 1, "name", "homePageB1");
            group.add("bannerConfigList", list);
            normal.add("homePageB1", group);
        }
        JsonObject data = new JsonObject();
        data.add("normalBannerConfig", normal);
        return data;
    }

    private String apkPath() {
        // The path follows storeVersionCode, so it changes as soon as publishApp sets a new
        // version.
        return "appstore/apk/" + BuildConfig.APPLICATION_ID + "-" + storeVersionCode + ".apk";
    }

    private synchronized StandinCloud.Reply storeApp(StandinCloud.Call c) throws Exception {
        // Only this app's package is known; any other name gets code 1.
        if (!BuildConfig.APPLICATION_ID.equals(c.param("packageName"))) {
            return StandinCloud.Reply.json(obj("code", 1, "msg", "No such app"));
        }
        // Before any apk is published, the size is 0 and apkMd5 is null, while apkUrl still names
        // a path that serves nothing.
        byte[] apk = files.get(apkPath());
        JsonObject version = obj("versionCode", storeVersionCode, "versionName", storeVersionName,
                "updateDesc", "Version " + storeVersionName, "upgradeType", 0, "minVersion", 0,
                "apkUrl", cloud.baseUrl() + "/" + apkPath(), "useCdnDownloadHost", false,
                "apkName", BuildConfig.APPLICATION_ID + "-" + storeVersionCode + ".apk",
                "apkSize", apk == null ? 0 : apk.length,
                "apkMd5", apk == null ? null : hex(MessageDigest.getInstance("MD5").digest(apk)));
        JsonObject data = new JsonObject();
        data.add("app", obj("id", 1, "appName", "PiCamera", "packageName", BuildConfig.APPLICATION_ID));
        data.add("version", version);
        JsonObject answer = obj("code", 0, "msg", "");
        answer.add("data", data);
        return StandinCloud.Reply.json(answer);
    }

    private StandinCloud.Reply uploadLog(StandinCloud.Call c) {
        List<Multipart.Part> parts = Multipart.parse(c);
        Multipart.Part file = Multipart.find(parts, "logFile");
        // A missing or empty log file is refused before anything is stored.
        if (file == null || file.data.length == 0) {
            return StandinCloud.Reply.json(obj("code", "400", "msg", "No log file"));
        }
        JsonObject log = new JsonObject();
        for (Multipart.Part p : parts) {
            // Each text field (a part without a filename) is copied, so a test sees the form
            // fields as they were sent.
            if (p.filename == null) {
                log.addProperty(p.name, p.text());
            }
        }
        log.addProperty("logFileSize", file.data.length);
        int id;
        synchronized (this) {
            logs.add(log);
            // Ids start at 1 and equal the list size after adding; feedback maps id n back to
            // index n - 1.
            id = logs.size();
        }
        log.addProperty("uploadLogId", id);
        return StandinCloud.Reply.json(obj("code", "", "msg", "", "uploadLogId", id));
    }

    private StandinCloud.Reply feedback(StandinCloud.Call c) {
        List<Multipart.Part> parts = Multipart.parse(c);
        Multipart.Part id = Multipart.find(parts, "uploadLogId");
        synchronized (this) {
            // A missing id reads as 0, and any id outside 1..size is rejected; a non-numeric id
            // throws from parseInt.
            int n = id == null ? 0 : Integer.parseInt(id.text().trim());
            if (n < 1 || n > logs.size()) {
                return StandinCloud.Reply.json(obj("code", "400", "msg", "Unknown log"));
            }
            Multipart.Part description = Multipart.find(parts, "description");
            logs.get(n - 1).addProperty("description", description == null ? "" : description.text());
            // images counts the parts named imageFile[]; the image bytes are not kept.
            logs.get(n - 1).addProperty("images", parts.stream().filter(p -> p.name.equals("imageFile[]")).count());
        }
        return StandinCloud.Reply.json(obj("code", "", "msg", ""));
    }

    private synchronized StandinCloud.Reply vip(String iotId) {
        Long until = iotId == null ? null : paid.get(iotId);
        // never paid 0, paid and valid 1, paid and lapsed 2
        int status = until == null ? 0 : until > System.currentTimeMillis() ? 1 : 2;
        // expireDate is 0 for a device that was never paid.
        return ok(obj("expireDate", until == null ? 0 : until, "vipStatus", status));
    }

    // ---- friends and device privileges

    /** The account's friends and requests as the friend list shows them; privileges on iotId when given. */
    private synchronized List<JsonObject> friendsOf(CloudState.Account a, String iotId) {
        List<JsonObject> list = new ArrayList<>();
        for (Friendship f : friendships) {
            boolean mine = f.from.equals(a.id);
            // This account's own requests are listed in any status; requests from others are
            // listed only once agreed.
            if (!mine && !(f.to.equals(a.id) && f.status == 0)) {
                continue;
            }
            // Entries whose other account no longer exists are skipped.
            CloudState.Account other = state.account(mine ? f.to : f.from);
            if (other == null) {
                continue;
            }
            // The name falls back to the phone, and the alias is the one this side set.
            JsonObject o = obj("friendUserId", other.id, "friendOpenId", other.openId, "friendPhone", other.phone,
                    "friendUserName", other.nickName != null ? other.nickName : other.phone,
                    "friendAvatar", other.avatar, "status", f.status,
                    "userFriendAlias", mine ? f.fromAlias : f.toAlias);
            if (iotId != null) {
                // privilege is what this account gave the friend on iotId, or an empty array when
                // nothing was given.
                JsonArray p = privileges.get(other.id + "/" + iotId);
                o.add("privilege", p == null ? new JsonArray() : p);
            }
            list.add(o);
        }
        return list;
    }

    private boolean owns(CloudState.Account a, String iotId) {
        CloudState.Device d = state.device(iotId);
        return d != null && a.id.equals(d.owner);
    }

    /**
     * Finds the friendship between the two accounts in either direction; addFriend keeps at most
     * one per pair.
     */
    private synchronized Friendship friendship(String a, String b) {
        for (Friendship f : friendships) {
            if ((f.from.equals(a) && f.to.equals(b)) || (f.from.equals(b) && f.to.equals(a))) {
                return f;
            }
        }
        return null;
    }

    private final class FriendRoutes {
        void register() {
            String base = "/skyworthUser/v1/friend/";
            cloud.route("GET", base + "getUserFriendList", c -> withUser(c, a -> ok(array(friendsOf(a, null)))));
            cloud.route("GET", base + "getUserFriendPrivilegeList", c -> withUser(c, a ->
                    ok(array(friendsOf(a, String.valueOf(c.param("iotId")))))));
            cloud.route("POST", base + "automaticAddFriend", c -> withUser(c, a -> addFriend(c, a)));
            cloud.route("POST", base + "addFriend", c -> withUser(c, a -> addFriend(c, a)));
            cloud.route("PUT", base + "updateFriendAlias", c -> withUser(c, a -> {
                CloudState.Account other = state.accountByPhone(String.valueOf(c.param("friendPhone")));
                Friendship f = other == null ? null : friendship(a.id, other.id);
                if (f == null) {
                    return code(400, "Not a friend");
                }
                // Inside this inner class this is FriendRoutes, so the shared monitor has to be
                // named as AccountPart.this.
                synchronized (AccountPart.this) {
                    if (f.from.equals(a.id)) {
                        f.fromAlias = c.param("userFriendAlias");
                    } else {
                        f.toAlias = c.param("userFriendAlias");
                    }
                }
                return ok(null);
            }));
            cloud.route("DELETE", base + "deleteFriend", c -> withUser(c, a -> {
                String other = String.valueOf(c.param("friendUserId"));
                synchronized (AccountPart.this) {
                    if (!friendships.removeIf(f -> (f.from.equals(a.id) && f.to.equals(other))
                            || (f.from.equals(other) && f.to.equals(a.id)))) {
                        return code(400, "Not a friend");
                    }
                    // the privileges each gave the other end with the friendship
                    privileges.keySet().removeIf(k -> {
                        // The iotId is what follows the first slash. A key goes when one side
                        // holds privileges on a device the other owns, e.g. key B/cam1 with cam1
                        // owned by A when A and B part; a device no longer in state has no owner,
                        // so its key stays.
                        CloudState.Device d = state.device(k.substring(k.indexOf('/') + 1));
                        String owner = d == null ? null : d.owner;
                        return (k.startsWith(other + "/") && a.id.equals(owner))
                                || (k.startsWith(a.id + "/") && other.equals(owner));
                    });
                }
                return ok(null);
            }));
            cloud.route("GET", base + "getFriendAddRequestList", c -> withUser(c, a -> {
                JsonArray list = new JsonArray();
                synchronized (AccountPart.this) {
                    for (Friendship f : friendships) {
                        CloudState.Account from = state.account(f.from);
                        CloudState.Account to = state.account(f.to);
                        // Lists requests in both directions, pending or settled, where this
                        // account is either side.
                        if (from == null || to == null || !(a == from || a == to)) {
                            continue;
                        }
                        list.add(obj("userId", from.id, "userName", from.nickName, "phone", from.phone,
                                "avatar", from.avatar, "friendUserId", to.id, "friendPhone", to.phone,
                                "friendUserName", to.nickName, "friendAvatar", to.avatar, "status", f.status,
                                "description", from.phone + " asks to be your friend",
                                "createTime", f.createTime, "updateTime", f.updateTime));
                    }
                }
                return ok(list);
            }));
            cloud.route("PUT", base + "addFriendConfirm", c -> withUser(c, a -> {
                synchronized (AccountPart.this) {
                    for (Friendship f : friendships) {
                        // Only a pending request addressed to this account from the given user can
                        // be answered; the status is parsed from the sent text, so a missing one
                        // throws.
                        if (f.to.equals(a.id) && f.from.equals(c.param("friendUserId")) && f.status == -1) {
                            f.status = Integer.parseInt(String.valueOf(c.param("status")));
                            f.updateTime = System.currentTimeMillis();
                            return ok(null);
                        }
                    }
                }
                return code(400, "No such request");
            }));
            cloud.route("PUT", base + "setFriendPrivilege", c -> withUser(c, a -> {
                CloudState.Account friend = state.account(c.param("friendUserId"));
                Friendship f = friend == null ? null : friendship(a.id, friend.id);
                // Setting privileges needs an agreed friendship, or a pending one that this owner
                // asked for from the share screen.
                if (f == null || (f.status != 0 && !(f.status == -1 && f.forShare && f.from.equals(a.id)))) {
                    return code(400, "Not a friend");
                }
                if (!owns(a, c.param("iotId"))) {
                    return code(400, "Not your device");
                }
                // A privilege that is missing or not an array is stored as an empty array, which
                // still keeps the key.
                JsonElement p = c.json().get("privilege");
                synchronized (AccountPart.this) {
                    privileges.put(friend.id + "/" + c.param("iotId"), p != null && p.isJsonArray() ? p.getAsJsonArray() : new JsonArray());
                }
                // Unlike ok, this reply carries the friend's identityId alongside code 200.
                return StandinCloud.Reply.json(obj("code", 200, "msg", "", "identityId", friend.identityId));
            }));
            cloud.route("PUT", base + "disablePrivileges", c -> withUser(c, a -> {
                if (!owns(a, c.param("iotId"))) {
                    return code(400, "Not your device");
                }
                synchronized (AccountPart.this) {
                    // Removing a key that is not there is no error; the reply is success either
                    // way.
                    privileges.remove(c.param("friendUserId") + "/" + c.param("iotId"));
                }
                return ok(null);
            }));
            cloud.route("PUT", base + "disableDevicePrivileges", c -> withUser(c, a -> {
                String iotId = c.param("iotId");
                if (!owns(a, iotId)) {
                    return code(400, "Not your device");
                }
                synchronized (AccountPart.this) {
                    // Clears the privileges of every friend on the device.
                    privileges.keySet().removeIf(k -> k.endsWith("/" + iotId));
                }
                return ok(null);
            }));
            cloud.route("GET", base + "getUserPrivileges", c -> withUser(c, a -> {
                JsonArray list = new JsonArray();
                synchronized (AccountPart.this) {
                    for (Map.Entry<String, JsonArray> e : privileges.entrySet()) {
                        if (e.getKey().startsWith(a.id + "/")) {
                            // The iotId is the rest of the key after this account's id and the
                            // slash; LinkedHashMap keeps the order in which privileges were first
                            // set.
                            JsonObject o = obj("iotId", e.getKey().substring(a.id.length() + 1));
                            o.add("privilege", e.getValue());
                            list.add(o);
                        }
                    }
                }
                return ok(list);
            }));
        }

        private StandinCloud.Reply addFriend(StandinCloud.Call c, CloudState.Account a) {
            CloudState.Account other = state.accountByPhone(String.valueOf(c.param("friendPhone")));
            if (other == null) {
                return code(11106, "The number is not registered");
            }
            if (other == a) {
                return code(400, "You can't add yourself");
            }
            synchronized (AccountPart.this) {
                Friendship f = friendship(a.id, other.id);
                // Asking again, or asking an existing friend, changes nothing except possibly
                // marking the request as coming from the share screen, and answers 13302.
                if (f != null && (f.status == 0 || f.from.equals(a.id))) {
                    f.forShare |= "SHARE".equals(c.param("addFriendType"));
                    return code(13302, f.status == 0 ? "Already friends" : "Already asked");
                }
                if (f != null) {
                    // the other side asked first: asking back agrees
                    f.status = 0;
                    // The answering side's alias is stored as toAlias, because the request keeps
                    // its first asker as from.
                    f.toAlias = c.param("userFriendAlias");
                    f.updateTime = System.currentTimeMillis();
                    return ok(null);
                }
                f = new Friendship(a.id, other.id);
                f.fromAlias = c.param("userFriendAlias");
                // A request from the share screen lets the asker set privileges before it is
                // agreed (see setFriendPrivilege).
                f.forShare = "SHARE".equals(c.param("addFriendType"));
                friendships.add(f);
            }
            return ok(null);
        }
    }

    // ---- small helpers

    private String token(int bytes) {
        // Each byte gives two hex characters, e.g. token(16) gives 32 characters.
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // %02x prints a byte as unsigned, e.g. -1 gives ff and 10 gives 0a.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The digest the app sends for a password it sets (MD5 of the UTF-8 text, lower-case hex). */
    static String md5(String text) {
        try {
            // A null text is hashed as the four characters null.
            return hex(MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes pairs of key and value: JSON elements are nested, numbers and booleans keep their
     * type, anything else is stored as its text, and null becomes a JSON null.
     */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else {
                o.addProperty((String) kv[i], v == null ? null : v.toString());
            }
        }
        return o;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    static StandinCloud.Reply reply(int code, String message, JsonElement data) {
        // success is true only for code 200, and data is left out when it is null.
        JsonObject o = obj("code", code, "msg", message, "success", code == 200);
        if (data != null) {
            o.add("data", data);
        }
        return StandinCloud.Reply.json(o);
    }

    static StandinCloud.Reply ok(JsonElement data) {
        return reply(200, "success", data);
    }

    static StandinCloud.Reply code(int code, String message) {
        return reply(code, message, null);
    }
}

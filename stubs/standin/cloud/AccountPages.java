package standin.cloud;

// Part of the stand-in cloud: the plain web pages the app opens (policies, the cloud market web
// app, the TV box's web app, the Tmall authorise page). The market page reads the user's own data through the app's
// JsBridge ("android"); nothing it offers is paid for here.

final class AccountPages {
    private AccountPages() {
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A policy page: the privacy policy, the service agreement, or both (the consent pop-ups). */
    static String policy(String type, String privacyVersion, String serviceVersion) {
        String privacy = "<h2>Privacy policy</h2><p>Version " + esc(privacyVersion) + ". We keep your phone number,"
                + " nickname, e-mail and avatar to run your account, and your cameras' recordings only as you choose.</p>";
        String service = "<h2>Service agreement</h2><p>Version " + esc(serviceVersion) + ". The cloud services are"
                + " offered for your own cameras; paid services start only when you buy them.</p>";
        if (type.endsWith("_private")) {
            return page("Privacy policy", privacy);
        }
        if (type.endsWith("_service")) {
            return page("Service agreement", service);
        }
        String intro = type.endsWith("_update") ? "<p>Our agreements have changed. Please read and agree to go on.</p>"
                : "<p>Please read and agree to our agreements before you use the app.</p>";
        return page("Protocol and policy", intro + service + privacy);
    }

    /** The cloud market web app (all its pages are routes after '#'). */
    static String cloudMarket() {
        return page("Cloud services", "<p id=\"user\"></p><ul id=\"devices\"></ul>"
                + "<p>Cloud storage: not purchased.</p><button id=\"buy\">Buy cloud storage</button>"
                + "<script>\n"
                + "var a = window.android;\n"
                + "var user = a ? JSON.parse(a.getUserInfo() || '{}') : {};\n"
                + "document.getElementById('user').textContent = 'Account: ' + (user.phone || user.mobile || '');\n"
                + "var devices = a ? JSON.parse(a.getAllDeviceInfo() || '[]') : [];\n"
                + "(devices.list || devices).forEach(function (d) { var li = document.createElement('li');\n"
                + "  li.textContent = d.nickName || d.deviceName || d.iotId; document.getElementById('devices').appendChild(li); });\n"
                + "document.getElementById('buy').onclick = function () { if (a) a.requestWechatPay('', '', '', '', '', '', '', ''); };\n"
                + "</script>");
    }

    /** The TV box's web app: its remote control or its app list, for the box and address after '#'. */
    static String ottBox() {
        return page("TV box", "<p id=\"box\"></p><script>\n"
                + "var h = location.hash, q = h.indexOf('?') < 0 ? '' : h.substring(h.indexOf('?') + 1), p = {};\n"
                + "q.split('&').forEach(function (kv) { var i = kv.indexOf('='); if (i > 0) p[kv.substring(0, i)] = decodeURIComponent(kv.substring(i + 1)); });\n"
                + "document.getElementById('box').textContent = (h.indexOf('/appApply') >= 0 ? 'Apps for the box ' : 'Remote control of the box ')\n"
                + "  + (p.deviceId || '') + ' at ' + (p.ip || '');\n"
                + "</script>");
    }

    /** The Tmall authorise page: agreeing goes back to the app's redirect address with a code (and its state, if sent). */
    static String authorize(String redirect, String code, String state) {
        String target = redirect + (redirect != null && redirect.contains("?") ? "&" : "?") + "code=" + code
                + (state == null ? "" : "&state=" + java.net.URLEncoder.encode(state, java.nio.charset.StandardCharsets.UTF_8));
        return page("Authorise", "<p>Allow the camera app to use your Tmall account?</p>"
                + "<a href=\"" + esc(target) + "\">Authorise</a>");
    }
}

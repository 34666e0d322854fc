package com.zennetra.picamera;

/**
 * The one server setting: the Java system property {@code picamera.server}, a base URL such as
 * http://127.0.0.1:8090. When it is given, every server address the code names is reached at it,
 * with its path and query kept; when it isn't, the code's own addresses stay.
 */
public final class ServerSetting {
    public static final String PROPERTY = "picamera.server";

    private ServerSetting() {
    }

    /** The setting without a trailing '/', or null when it isn't given. */
    public static String base() {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.trim().isEmpty()) {
            return null;
        }
        base = base.trim();
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /** The address to reach for {@code url}: its scheme, host and port replaced by the setting's. */
    public static String url(String url) {
        String base = base();
        if (base == null || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = scheme + 3;
        while (path < url.length() && "/?#".indexOf(url.charAt(path)) < 0) {
            path++;
        }
        return base + url.substring(path);
    }

    /** A host name without scheme (as "host" or "host:port"): the setting's host and port when it is given. */
    public static String host(String host) {
        String base = base();
        return base == null ? host : base.substring(base.indexOf("://") + 3);
    }
}

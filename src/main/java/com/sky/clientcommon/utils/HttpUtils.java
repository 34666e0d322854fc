package com.sky.clientcommon.utils;

import android.text.TextUtils;
import android.util.Log;

import com.sky.clientcommon.CommonUtils;

public class HttpUtils {

    private static final String TAG = "HttpUtils";

    public static final int HOST_MODE_UNKNOW = 0;
    public static final int HOST_MODE_DEFAULT = 1;
    public static final int HOST_MODE_PROPERTY = 2;
    public static final int HOST_MODE_HTTP_DNS = 3;

    /**
     * Only the synchronized accessors below touch this field, so a value set on one thread is seen
     * by later reads on any other thread.
     */
    private static int sHostMode = HOST_MODE_PROPERTY;

    /**
     * Joins HttpConstants.HOST with an endpoint path such as a Path constant, giving an absolute
     * http URL, or an empty string on empty input.
     */
    public static String fixDataHost(String path) {
        return HttpUtils.fixHttpHost(HttpConstants.HOST, path);
    }

    public static String fixImageHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        } else if (url.startsWith("res://")) {  // 与Fresco中一致
            return url;
        } else if (url.startsWith("file://")) {
            return url;
        } else if (url.startsWith("asset://")) {
            return url;
        } else if (HOST_MODE_DEFAULT == getHostMode()) {
            return url;
        } else if (HOST_MODE_PROPERTY == getHostMode()) {
            return url;
        } else {
            return url;
        }
    }

    public static String fixApkDownloadHost(String url) {
        if (HOST_MODE_DEFAULT == getHostMode()) {
            return url;
        } else if (HOST_MODE_PROPERTY == getHostMode()) {
            return url;
        } else {
            return url;
        }
    }

    public static String replaceHttpHostWithoutPort(String url, String host) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(host)) {
            Log.w(TAG, "fixImageHost. host or url is invalid. url: " + url + ", host: " + host);
            return "";
        }

        url = url.trim();
        // URLs with any other scheme, including https, are returned trimmed but not rewritten.
        if (!url.startsWith("http://")) {
            Log.w(TAG, "fixImageHost. \"http://\" is abcent, url: " + url );
            return url;
        }

        if (url.length() < 8) {
            Log.w(TAG, "fixImageHost. invalid url: " + url);
            return "";
        }

        int urlPathDelimiterIndex = url.indexOf("/", 7);
        String urlPath = (0 <= urlPathDelimiterIndex) ?
                url.substring(urlPathDelimiterIndex, url.length()) : "";

        int urlPortDelimiterIndex = url.indexOf(":", 7);
        String urlPort = "";
        if (0 <= urlPortDelimiterIndex
                && (urlPathDelimiterIndex < 0 || urlPortDelimiterIndex < urlPathDelimiterIndex)) {
            urlPort = (0 <= urlPathDelimiterIndex) ?
                    url.substring(urlPortDelimiterIndex, urlPathDelimiterIndex) : url.substring(urlPortDelimiterIndex);
        }

        int hostPortDelimiterIndex = host.indexOf(":");
        // The test is 0 < index, so a host that starts with a colon is used whole. Otherwise any
        // port given in host is dropped.
        String hostName = (0 < hostPortDelimiterIndex) ? host.substring(0, hostPortDelimiterIndex) : host;
        // Only the host name is swapped; the url's own port and path are kept
        return "http://" + hostName + urlPort + urlPath;
    }

    protected static String fixHttpHost(String host, String path) {
        if (CommonUtils.isEmpty(host) || CommonUtils.isEmpty(path)) {
            Log.w(TAG, "fix request url. invalid input, host: " + host + ", path: " + path);
            return "";
        } else {
            if (!host.startsWith("http")) {
                host = "http://" + host.trim();
            }

            if (!path.startsWith("/")) {
                path = "/" + path.trim();
            }

            return host.trim() + path.trim();
        }
    }

    public static String parseHostFromHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "parseHostFromHttpUrl invalid url: " + url);
            return "";
        }

        String httpUrl = url.trim();
        if (!httpUrl.startsWith("http://")
                && !httpUrl.startsWith("https://")) {
            Log.w(TAG, "parseHostFromHttpUrl url not start with 'http', url: " + url);
            return "";
        }

        int startIndex = httpUrl.startsWith("https://") ? 8 : 7;
        if (startIndex == httpUrl.length()) {
            Log.w(TAG, "parseHostFromHttpUrl invalid http url, url: " + url);
            return "";
        }

        String hostAndPath = httpUrl.substring(startIndex);
        if (!Character.isLetterOrDigit(hostAndPath.charAt(0))) {
            Log.w(TAG, "parseHostFromHttpUrl invalid http url, invalid character, url: " + url);
            return "";
        } else {
            int index = hostAndPath.indexOf('/');
            if (-1 == index) {
                return hostAndPath;
            } else {
                return hostAndPath.substring(0, index);
            }

        }
    }

    public static String parsePathFromHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        url = url.trim();
        if (!url.startsWith("http://")) {
            return "";
        }

        if (url.length() <= 7) {
            return "";
        }

        int index = url.indexOf('/', 7);
        if ( -1 == index) {
            return "/";
        } else {
            return url.substring(index);
        }
    }


    /**
     * Stores the value as given; hostModeText reports anything other than 1, 2 or 3 as
     * HOST_MODE_UNKNOW.
     */
    public synchronized static void setHostMode(int hostMode) {
        sHostMode = hostMode;
    }




    public synchronized static int getHostMode() {
        return sHostMode;
    }

    public static String hostModeText(int hostMode){
        if(HOST_MODE_DEFAULT == hostMode)
            return "HOST_MODE_DEFAULT";
        else if(HOST_MODE_PROPERTY == hostMode )
            return "HOST_MODE_PROPERTY";
        else if(HOST_MODE_HTTP_DNS == hostMode )
            return "HOST_MODE_HTTP_DNS";
        else
            return "HOST_MODE_UNKNOW";
    }
}

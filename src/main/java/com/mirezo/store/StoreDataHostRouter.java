/*
 * Picks which of two hosts the store's data requests should use, by sending a GET to a fixed API
 * path on the main host and then on the alternative host and caching the first one that answers
 * HTTP 200. The cached routedHost, the routeWorker count and the lock are shared by all callers:
 * while one thread probes, others wait on the lock and then reuse its result. Calls made on the
 * main thread or with no connected network skip probing and get mainHost without caching anything.
 * If neither host answers 200, mainHost is returned and the next call probes again.
 */
package com.mirezo.store;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.core.util.Pair;

import com.sky.clientcommon.BaseRequest;
import com.sky.clientcommon.BaseResult;
import com.sky.clientcommon.SimpleResult;

import java.util.concurrent.CopyOnWriteArrayList;

public class StoreDataHostRouter {
    private final static String TAG = StoreDataHostRouter.class.getSimpleName();
    private String mainHost = null;
    private String alternativeHost = null;
    /**
     * Stays null until a probe succeeds; the shown code assigns it only in route, so once set it
     * is kept for the life of this object.
     */
    private String routedHost = null;
    private Object lock = new Object();
    /**
     * Number of threads currently probing, always read and changed under lock; route waits while
     * it is above zero.
     */
    private int routeWorker = 0;

    public StoreDataHostRouter(String mainHost, String alternativeHost) {
        this.mainHost = mainHost;
        this.alternativeHost = alternativeHost;
    }

    /**
     * Returns only the cached result without probing, so this is null before the first successful
     * route.
     */
    public String getRoutedHost() {
        return routedHost;
    }

    private final static String START_PICTURE_INFO = "/appstore/api/obtainStartPicture";

    /**
     * Probing does blocking network requests, so the cache is checked first, then the main thread
     * and missing network each fall back to mainHost.
     */
    public String requestRoutedHost(Context context) {
        // Local copy so the null check and the return see the same value.
        String routedHost = this.routedHost;
        if (routedHost != null) {
            return routedHost;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w(TAG, "getRoutedHost on main thread. return mainHost directly. mainHost: " + mainHost);
            return mainHost;
        }
        if (!isNetworkActived(context)) {
            Log.w(TAG, "getRoutedHost network not active. return mainHost directly. mainHost: " + mainHost);
            return mainHost;
        }

        return route(context);
    }

    private String route(Context context) {
        synchronized (lock) {
            // A while loop rechecks the count after every wakeup; on interrupt the flag is
            // restored and mainHost is returned without probing.
            while (routeWorker > 0) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return mainHost;
                }
            }

            // The thread that was probing may have filled the cache while this one waited.
            if (!TextUtils.isEmpty(routedHost)) {
                return routedHost;
            }
            // Called inside the same synchronized block (the lock is reentrant), so no other
            // thread can pass the wait loop between the check and the increment.
            enterRouteWorker();
        }

        // Main is tried first and the alternative only if main fails; e.g. main answers 503 and
        // the alternative 200, so routedHost becomes the alternative.
        String[] hosts = new String[]{this.mainHost, alternativeHost};
        for (int i = 0; i < hosts.length; i++) {
            if (checkHostRequest(context, hosts[i])) {
                synchronized (this.lock) {
                    routedHost = hosts[i];
                }
                break;
            }
        }
        // Waiting threads wake after the count drops to zero; they return the cached host or, if
        // both hosts failed, probe again themselves.
        exitRouteWorker();
        synchronized (lock) {
            lock.notifyAll();
        }
        return TextUtils.isEmpty(routedHost) ? mainHost : routedHost;
    }

    private void enterRouteWorker() {
        synchronized (lock) {
            routeWorker += 1;
        }
    }

    private void exitRouteWorker() {
        synchronized (lock) {
            routeWorker -= 1;
        }
    }

    private boolean isNetworkActived(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return info != null && info.isConnected();
    }

    /**
     * The request runs synchronously on the calling thread via directSend; any status other than
     * 200, including redirects, counts as a failed host.
     */
    private boolean checkHostRequest(Context context, String host) {
        Log.w(TAG, "checkHostRequest start. host: " + host);
        SimpleResult result = new SimpleResult(context);
        SimpleRequest request = new SimpleRequest(context, result, host);
        request.directSend();
        if (200 != result.getServerCode()) {
            Log.e(TAG, "checkHostRequest failed, http code: " + result.getServerCode() + ", resultText: " + result.getRespondText() + ", host: " + host);
            return false;
        }
        Log.w(TAG, "checkHostRequest finish. host: " + host);
        return true;
    }

    /**
     * GET request with no URL segments and no extra headers, carrying only the common headers
     * built by StoreHttp.
     */
    private class SimpleRequest extends BaseRequest {
        private String host;

        public SimpleRequest(Context context, BaseResult result, String host) {
            super(context, result);
            this.host = host;
        }

        @Override
        protected RequestType getMethod() {
            return RequestType.GET;
        }

        @Override
        protected String getUrl() {
            return "http://" + host + START_PICTURE_INFO;
        }

        @Override
        protected ArrayMap<String, String> appendUrlSegment() {
            return null;
        }

        @Override
        protected ArrayMap<String, String> getHeaders() {
            return null;
        }

        @Override
        protected ArrayMap<String, String> getCommonHeaders() {
            // Copies the header pairs into a map; if a name repeats, the later pair overwrites the
            // earlier one.
            ArrayMap<String, String> headers = new ArrayMap<>();
            CopyOnWriteArrayList<Pair<String, String>> commonHeaders = StoreHttp.getCommonHeaders(this.context);
            for (int i = 0; i < commonHeaders.size(); ++i) {
                Pair<String, String> p = commonHeaders.get(i);
                headers.put(p.first, p.second);
            }
            return headers;
        }
    }
}

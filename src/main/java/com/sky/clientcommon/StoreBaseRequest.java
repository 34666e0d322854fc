/*
 * Base for store HTTP requests that adds a set of common headers from StoreHttp on top of the
 * parent request's headers. The header list is built once and shared by every instance. Subclasses
 * supply only the URL through getRequestUrl, while retry count and the URL per attempt are fixed
 * here. The shared list is filled lazily on construction or on the first header lookup. reset
 * drops it so that the next use rebuilds it.
 */
package com.sky.clientcommon;

import android.content.Context;

import androidx.collection.ArrayMap;
import androidx.core.util.Pair;

import com.sky.clientcommon.utils.StoreHttp;

import java.net.HttpURLConnection;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class StoreBaseRequest extends BaseRequest {

    private static final String TAG = StoreBaseRequest.class.getSimpleName();

    /**
     * Static so that one list serves all requests. It is volatile so that a list assigned under
     * the lock is visible to threads that check it without the lock.
     */
    private static volatile CopyOnWriteArrayList<Pair<String, String>> mCommonParamList = null;

    public StoreBaseRequest(Context context, BaseResult result) {
        super(context, result);

        ensureCommonParamList();
    }

    private void ensureCommonParamList() {
        if (mCommonParamList == null) {
            synchronized (StoreBaseRequest.class) {
                if (mCommonParamList == null) {
                    mCommonParamList = StoreHttp.getCommonHeaders(context);
                }
            }
        }
    }

    /**
     * Clearing under the class lock means the next constructor call or getCommonHeaders call
     * fetches the headers again.
     */
    public static void reset() {
        synchronized (StoreBaseRequest.class) {
            mCommonParamList = null;
        }
    }

    @Override
    protected ArrayMap<String, String> getCommonHeaders() {
        CopyOnWriteArrayList<Pair<String, String>> paramList;
        // Rebuilding and reading happen inside one lock, so a concurrent reset cannot leave
        // paramList null between the two steps.
        synchronized (StoreBaseRequest.class) {
            ensureCommonParamList();
            paramList = mCommonParamList;
        }

        // Store headers are put after the parent's headers, so a key present in both takes the
        // store value.
        ArrayMap<String, String> map = super.getCommonHeaders();
        for (int i = 0; i < paramList.size(); i++) {
            Pair<String, String> next = paramList.get(i);
            map.put(next.first, next.second);
        }
        return map;
    }

    protected abstract String getRequestUrl();


    /**
     * Returns 1 when the last result had HTTP 200, 3 when the result message contains "Exception",
     * and 1 otherwise. For example, a message "SocketTimeoutException: timeout" yields 3.
     */
    @Override
    protected final int getRetryTimes() {
        int retryTimes = 1;

        if (getResult().getServerCode() == HttpURLConnection.HTTP_OK) {
            return retryTimes;
        }

        String msg = getResult().getMessage();
        // 是否需要重试，可根据msg来判断
        if (msg != null && msg.contains("Exception")) {
            retryTimes = 3;
        }

        return retryTimes;
    }

    /**
     * Every attempt uses the request url.
     *
     * @return url
     */
    @Override
    protected final String getUrl() {
        String retryUrl = null;

        String requestUrl = getRequestUrl();

        MLog.d(TAG, "currentHttpTimes: " + getCurrentHttpTimes() + " url: " + requestUrl);

        BaseResult result = getResult();
        if (result instanceof BaseJsonResult) {
            BaseJsonResult jsonResult = (BaseJsonResult) result;
        }

        // The branches for the first try, the first retry and the last retry all choose the same
        // URL. getRequestUrl is therefore called once per attempt, and its value is used as it is.
        if (0 == getCurrentHttpTimes()) {
            // 首次请求
            retryUrl = requestUrl;

        } else if (1 == getCurrentHttpTimes()) {
            // 第一次重试
            retryUrl = requestUrl;
        } else if (2 == getCurrentHttpTimes()) {
            // 最后一次重试
            String msg = getResult().getMessage();
            boolean network = msg != null && !msg.contains("Unable to resolve host");
            if (network) {
            }

            retryUrl = requestUrl;
        } else {
            retryUrl = requestUrl;
        }

        return retryUrl;
    }

}

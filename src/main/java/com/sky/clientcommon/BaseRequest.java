/*
 * Runs one synchronous HTTP request through a shared OkHttp client for a subclass that supplies
 * the URL, method, headers, query parameters and optional POST body. send checks the URL and
 * network, then merges common and subclass headers and query parameters into the instance maps. It
 * calls http up to getRetryTimes times until one attempt succeeds or the request is cancelled, and
 * then runs the result's doExtraJob. http builds the request, records the HTTP status on the
 * BaseResult and, for a 200 response, lets that result parse the body stream. The BaseResult also
 * carries the cancel flag and error messages shared with this class.
 */
package com.sky.clientcommon;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class BaseRequest {

    // 拼址的部分
    protected ArrayMap<String, String> reqUrlSegments = new ArrayMap<String, String>();
    // 请求的header
    protected ArrayMap<String, String> reqHeaders = new ArrayMap<String, String>();

    /**
     * Built from the runtime class, so log lines carry the concrete subclass name.
     */
    protected final String TAG = this.getClass().getSimpleName();
    protected Context context;
    // 结果处理
    protected BaseResult result;

    /**
     * 最终拼成的URl，包含queryInfo
     */
    private String finalUrl;
    /**
     * 第几次尝试
     */
    private int currentHttpTimes;

    /**
     * POST / GET
     *
     */
    public enum RequestType {
        GET, POST
    }

    /**
     * 请求类型：GET / POST
     */
    protected abstract RequestType getMethod();

    /**
     * 组装需要在Header添加的字段
     */
    protected abstract ArrayMap<String, String> getHeaders();

    /**
     * 追加http请求url的附加
     */
    protected abstract ArrayMap<String, String> appendUrlSegment();

    /**
     * POST请求时候,post的body.
     */
    protected RequestBody getPostBody() {
        return null;
    }

    /**
     * every request should has retry times
     * 
     */
    protected int getRetryTimes() {
        // Counts total attempts, not extra ones: the default 1 sends once, and 0 skips sending so
        // send returns false.
        return 1;
    }
    
    /**
     * 设置Http的URL
     *
     */
    protected abstract String getUrl();

    /**
     * Null until the first response arrives. It is set only after a call completes, so it keeps
     * the previous attempt's URL if a later attempt fails before responding.
     */
    public String getFinalUrl() {
        return finalUrl;
    }

    /**
     * The request is alive while the result still wants its response parsed; cancel clears that
     * flag.
     */
    public boolean isAlive() {
        return this.result.isParseNeeded();
    }

    public BaseResult getResult() {
        return this.result;
    }

    /**
     * Does not interrupt a call in progress. The flag is checked before the next retry and right
     * after the response arrives, where the body is then left unparsed.
     */
    public void cancel() {
        this.result.setParseNeeded(false);
    }

    public BaseRequest(Context context, BaseResult result) {
        // Only the application context is kept, so the request holds no reference to the caller's
        // context.
        this.context = context.getApplicationContext();
        if (result == null) {
            // A result is required because it holds the cancel flag, the status and the messages
            // used throughout.
            throw new NullPointerException("BaseResult must not be null !!!");
        } else {
            this.result = result;
        }
    }

    /**
     * 直接发送请求
     * 
     */
    public boolean directSend() {
        return send();
    }

    /**
     * reqHeaders and reqUrlSegments are never cleared. A repeat send() on the same instance sees
     * its earlier keys as conflicts and returns false.
     */
    public boolean send() {
        // 1.检查是否是合法的Http url
        if (!NetworkUtils2.isValidUrl(getUrl())) {
            Log.w(TAG, "send http request failed. invalid http url: " + getUrl());
            return false;
        }

        // 2.1检查网络连接情况
        if (!NetworkUtils2.isNetworkConnected(context)) {
            Log.w(TAG, "send http request failed. NetworkConnected: false, url: " + getUrl());
            return false;
        }

        // 3.合并通用header和指定header
        try {
            if (!fillRequestHeaders(this.reqHeaders)) {
                return false;
            }
            if (!fillRequestUrlSegments(this.reqUrlSegments)) {
                return false;
            }
        } catch (Exception e) {
            MLog.e(TAG, "send. exception: " + e.getClass().getName() + ", message: " + e.getMessage());
            e.printStackTrace();
            result.setMessage("send. " + e.getClass().getName() + " message: " + e.getMessage());
            // 0 marks that no HTTP status was received.
            result.setServerCode(0); // error
            return false;
        }

        // This local flag shadows the result field, which is why the BaseResult is reached through
        // this.result below.
        boolean result = false;

        try {
            // Stops at the first success, on cancel, or after getRetryTimes attempts. With 3
            // retries and a success on the third try, currentHttpTimes ends at 2.
            for (int i = 0; (!result) && isAlive() && i < getRetryTimes(); i++) {
                if (i > 0) {
                    Log.w(TAG, "send http request failed. try again. times: " + i + ", url: " + getUrl()
                            + ", finalUrl: " + finalUrl);
                }
                this.currentHttpTimes = i;
                result = http();
            }

            // doExtraJob runs only after a successful response, and its failure turns the whole
            // send into a failure.
            if ((result) && !this.result.doExtraJob()) {
                Log.e(TAG, "doExtraJob failed. status code: " + this.result.getStatusCode() + ", message: "
                        + this.result.getMessage());
                result = false;
            }

        } catch (Exception e) {
            MLog.e(TAG, "send. exception: " + e.getClass().getName() + ", message: " + e.getMessage());
            e.printStackTrace();
            result = false;
            this.result.setMessage("send. " + e.getClass().getName() + " message: " + e.getMessage());
            this.result.setServerCode(0);
        }
        return result;
    }

    private boolean http() {
        // HttpUrl.parse returns null for a URL OkHttp cannot parse. newBuilder would then throw,
        // and send catches and reports that.
        HttpUrl httpUrl = HttpUrl.parse(getUrl());
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : reqUrlSegments.entrySet()) {
            // Segments were already URL-encoded by joinMap, so they are added as encoded. The
            // plain variant would encode them again, turning "a+b" into "a%2Bb".
            builder.addEncodedQueryParameter(entry.getKey(), entry.getValue());
        }

        httpUrl = builder.build();
        // Header names and values are sent as the subclass gave them, trimmed.
        Request request = generateRequest(httpUrl, Headers.of(reqHeaders));
        // generateRequest gives null for a POST without a body or for an unknown method, and each
        // retry rebuilds the same null request.
        if (request == null) {
            Log.w(TAG, "http request failed. url: " + getUrl() + ", httpUrl: " + httpUrl);
            return false;
        }

        Response response = null;
        boolean result = false;
        try {
            // execute is synchronous and blocks the calling thread until a response or an error.
            response = TaskDispatcher.getInstance().httpClient().newCall(request).execute();

            finalUrl = httpUrl.toString();
            MLog.d(TAG, "finalUrl: " + finalUrl + ", httpServerCode: " + response.code());
            this.result.setServerCode(response.code());

            // A cancel made during the call takes effect here: the response is dropped before any
            // parsing.
            if (!isAlive()) {
                result = false;
                MLog.d(TAG, "isAlive: false, url: " + getUrl() + ", finalUrl: " + finalUrl);
            } else if (HttpURLConnection.HTTP_OK != this.result.getServerCode()) {
                String body = "null";
                if (response.body() != null) {
                    // string() reads the whole body into memory.
                    body = response.body().string();
                }
                this.result.setMessage(body);
                Log.w(TAG, "http request. url: " + getUrl() + ", finalUrl: " + finalUrl
                        + ", server message: " + response.message() + ", body: " + body);
                result = false;
            } else if (this.result.parseResponse(response.body().byteStream())) {
                result = true;
            } else {
                result = false;
                MLog.i(TAG, "parseResponse failed. url: " + getUrl() + ", finalUrl: " + finalUrl
                        + ", status code: " + this.result.getStatusCode() + ", message: "
                        + this.result.getMessage());
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so its catch must come first to be
            // reached; all three handlers record the same message form.
            result = false;
            this.result.setMessage("http request failed. "+ e.getClass().getName() + " message: " + e.getMessage());
            Log.w(TAG, "http request failed. exception: " + e.getClass().getName() + ", message: "+ e.getMessage() + ", url: " + getUrl() + ", finalUrl: " + finalUrl);
            e.printStackTrace();
        } catch (IOException e) {
            result = false;
            this.result.setMessage("http request failed. "+ e.getClass().getName() + " message: " + e.getMessage());
            Log.w(TAG, "http request failed. exception: " + e.getClass().getName() + ", message: "+ e.getMessage() + ", url: " + getUrl() + ", finalUrl: " + finalUrl);
            e.printStackTrace();
        } catch (Exception e) {
            result = false;
            this.result.setMessage("http request failed. "+ e.getClass().getName() + " message: " + e.getMessage());
            Log.w(TAG, "http request failed. exception: " + e.getClass().getName() + ", message: "+ e.getMessage() + ", url: " + getUrl() + ", finalUrl: " + finalUrl);
            e.printStackTrace();
        } finally {
            // Closes the response on every path, releasing the connection even after a failed
            // parse or an exception.
            CommonUtils.closeQuietly(response);
        }
        return result;
    }

    /**
     * Returns null for a POST with no body or for any method other than GET and POST; the caller
     * treats null as a failed attempt.
     */
    private Request generateRequest(HttpUrl url, Headers headers) {
        Request.Builder request = new Request.Builder().url(url).headers(headers);
        if (RequestType.GET == getMethod()) {
            return request.get().build();
        } else if (RequestType.POST == getMethod()) {
            RequestBody body = getPostBody();
            if (body == null) {
                Log.w(TAG, "generate request. post http. but post body is null, url: " + getUrl());
                return null;
            }
            return request.post(body).build();
        } else {
            Log.w(TAG, "generate request. no match http method: " + getMethod());
        }

        return null;
    }

    /**
     * 检查请求的Header
     *
     */
    private boolean fillRequestHeaders(ArrayMap<String, String> targetMap) {

        // Common headers go in first, so a subclass header that repeats one of their names is a
        // conflict that fails the send rather than overriding it.
        if (!joinMap(targetMap, getCommonHeaders(), "fillRequestHeaders common headers.", false)) {
            return false;
        }

        if (!joinMap(targetMap, getHeaders(), "fillRequestHeaders user headers.", false)) {
            return false;
        }

        return true;
    }

    /**
     * 检查用户指定的附加Url参数
     *
     */
    private boolean fillRequestUrlSegments(ArrayMap<String, String> targetMap) {

        // Same order as the headers, but with encoding on, so duplicates are compared after URL
        // encoding.
        if (!joinMap(targetMap, getCommonUrlSegments(), "fillRequestUrlSegments common segments.", true)) {
            return false;
        }

        if (!joinMap(targetMap, appendUrlSegment(), "fillRequestUrlSegments user segments.", true)) {
            return false;
        }

        return true;
    }

    /**
     * A null source map is accepted. Keys and values are trimmed. Entries with an invalid key or
     * value are skipped with a warning, which does not fail the join. With encode (URL segments),
     * keys and values are URL-encoded and the duplicate check uses the encoded form of the trimmed
     * key, which is the form the map stores. For example, "a b" is stored as "a+b", so a second
     * "a b" is caught as a conflict. Headers are stored as trimmed, not encoded.
     */
    private boolean joinMap(ArrayMap<String, String> targetMap, ArrayMap<String, String> sourceMap, String exStr, boolean encode) {
        if (sourceMap == null) {
            Log.w(TAG, exStr + " url: " + getUrl() + ", sourceMap is null and return true.");
            return true;
        } else {
            try {
                Set<Map.Entry<String, String>> entries = sourceMap.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    String key = trim("entry.getKey()", entry.getKey());
                    String value = trim("entry.getValue()", entry.getValue());

                    // Emptiness is tested after trimming, so a null key or value, or one made only
                    // of spaces, is skipped.
                    if (!CommonUtils.isEmpty(key) && !CommonUtils.isEmpty(value)) {
                        if (targetMap.containsKey(encode ? URLEncoder.encode(key, "UTF-8") : key)) {
                            Log.e(TAG, exStr + " url: " + getUrl() + ", conflict key: " + key);
                            // Entries merged before the conflict stay in targetMap.
                            return false;
                        } else {
                            String retKey = encode ? URLEncoder.encode(key, "UTF-8") : key;
                            String retValue = encode ? URLEncoder.encode(value, "UTF-8") : value;
                            MLog.d(TAG, exStr + "  , key: " + key + ", value: " + value
                                    + ", encodeKey: " + retKey + ", encodeValue: " + retValue);
                            targetMap.put(retKey, retValue);
                        }
                    } else {
                        Log.w(TAG, exStr + " url: " + getUrl() + ". user url parameter invalid "
                                + "parameter. key: " + key + ", value: " + value);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java runtime must support, so this branch is not
                // expected to run.
                Log.w(TAG, exStr + " url: " + getUrl() + ", UnsupportedEncodingException.");
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * 判断是否是zip压缩流
     * 
     * @return true: zip stream
     */
    private boolean isZipStream(HttpURLConnection urlConnection) {
        // Content-Encoding is matched by substring, so "x-gzip" counts as well as "gzip"; a
        // missing header means no compression.
        String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
        if (contentEncoding == null) {
            return false;
        } else if (contentEncoding.contains("gzip")) {
            return true;
        }
        return false;
    }

    /**
     * Returns a fresh empty map; subclasses override it to add headers to every request they make.
     */
    protected ArrayMap<String, String> getCommonHeaders() {
        return new ArrayMap<String, String>();
    }

    /** 通用urlSegment */
    protected ArrayMap<String, String> getCommonUrlSegments() {
        return new ArrayMap<String, String>();
    }

    /**
     * Zero-based index of the latest attempt, e.g. 1 while the second attempt runs.
     */
    public int getCurrentHttpTimes() {
        return currentHttpTimes;
    }

    private String trim(String textName, String text) {
        String newText;
        // Null becomes "", which joinMap then skips as empty.
        if (text == null) {
            newText = "";
            Log.w(TAG, "trim() textName: " + textName + ", text: [null], newText[" + newText + "]");
            return newText;
        } else {
            newText = text.trim();
            // Warns only when trimming changed the text, such as " id " becoming "id".
            if (!TextUtils.equals(newText, text)) {
                Log.w(TAG, "trim() textName: " + textName + ", text: [" + text + "]"
                        + ", newText[" + newText + "]");
            }
            return newText;
        }
    }
}

/*
 * Base class for one HTTP exchange over OkHttp. Subclasses supply the URL, the method, headers,
 * query parameters and an optional POST body, and an HttpResult receives the code, message and
 * parsed body. sendRequest checks the URL and connectivity and rebuilds the header and query maps
 * from the common and user sources. It then calls doRequest up to getMaxRetryTimes() times while
 * the result stays alive, and runs the result's doExtraJob on success. doRequest builds the URL
 * and Request, executes the call synchronously, and sends a 200 body to parseStream and any other
 * body to the message.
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

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class HttpRequest
{

    /**
     * Rebuilt by each sendRequest call, common headers first and then user headers, and read by
     * doRequest.
     */
    protected ArrayMap<String, String> headers      = new ArrayMap<String, String>();

    /**
     * Holds the index of the latest attempt rather than a count of retries: 0 after the first try,
     * 1 after the second.
     */
    private int                        retryCount   = 0;                            // 重试次数

    /**
     * Full URL with its query string, set only after a call returns a response. It stays null if
     * no attempt has got that far.
     */
    private String                     finalUrl;

    /**
     * Holds keys and values that fillParams has already URL-encoded. doRequest adds them with
     * addEncodedQueryParameter so they are not encoded twice.
     */
    protected ArrayMap<String, String> queryParams = new ArrayMap<String, String>();

    protected final String             TAG          = HttpRequest.class.getSimpleName();

    protected HttpResult               result;

    protected Context                  context;

    /**
     * Keeps the application context, not the one passed in. A null result throws
     * NullPointerException, and a null context throws even before that check.
     */
    public HttpRequest(Context context, HttpResult result)
    {
        this.context = context.getApplicationContext();

        if (result == null)
        {
            throw new NullPointerException("BaseResult must not be null !!!");
        }
        this.result = result;
    }

    /**
     * Null becomes "" and any whitespace removed by trimming is logged under textName, so bad
     * input is reported but still normalized.
     */
    private String trimText(String textName, String text)
    {
        if (text == null)
        {
            Log.w(TAG, "trim() textName: " + textName + ", text: [" + text + "], newText["
                    + "]");
            return "";
        }
        String newText = text.trim();

        if (!TextUtils.equals(newText, text))
        {
            Log.w(TAG, "trim() textName: " + textName + ", text: [" + text + "], newText["
                    + newText + "]");
        }
        return newText;
    }

    /**
     * Returns null, which doRequest treats as failure, for a POST whose getRequestBody() is null
     * (the default). It also returns null when getHttpMethod() returns null, the only value other
     * than GET and POST.
     */
    private Request buildRequest(HttpUrl httpUrl, Headers headers)
    {
        // build request
        Request.Builder builder = new Request.Builder().url(httpUrl).headers(headers);

        if (HttpMethod.GET == getHttpMethod())
        {
            builder = builder.get();
        }
        else if (HttpMethod.POST == getHttpMethod())
        {
            // build http body
            RequestBody requestBody = getRequestBody();

            if (requestBody != null)
            {
                builder = builder.post(requestBody);
            }
            else
            {
                Log.w(TAG, "generate request. post http. but post body is null, url: "
                        + getUrl());
                return null;
            }
        }
        else
        {
            Log.w(TAG, "generate request. no match http method: " + getHttpMethod());
            return null;
        }

        return builder.build();
    }

    /**
     * Common headers go in first, so a user header with the same trimmed name is a conflict that
     * fails the request instead of overriding it.
     */
    private boolean fillRequestHeaders(ArrayMap<String, String> map)
    {
        if (!fillParams(map, getCommonHeaders(), "fillRequestHeaders common headers.", false))
        {
            return false;
        }
        return fillParams(map, getUserHeaders(), "fillRequestHeaders user headers.", false);
    }

    /**
     * Copies non-blank pairs into fillMap, URL-encoded as UTF-8 with encode (URL segments), e.g.
     * "a b" -> "a+b", else (headers) as trimmed. Blank keys or values are skipped rather than
     * failing, and a null source adds nothing. A duplicate key fails the whole fill, but pairs
     * copied before it stay in fillMap.
     */
    private boolean fillParams(ArrayMap<String, String> fillMap,
            ArrayMap<String, String> sourceMap, String describe, boolean encode)
    {
        String key, value, encodeKey, encodeValue;

        if (sourceMap == null)
        {
            Log.w(TAG, describe + " url: " + getUrl() + ", sourceMap is null and return true.");
            return true;
        }

        try
        {
            for (Map.Entry<String, String> entry : sourceMap.entrySet())
            {
                // Trimming comes before the blank check, so "  " is skipped as blank and a key "
                // a" collides with "a".
                key = trimText("entry.getKey()", entry.getKey());
                value = trimText("entry.getValue()", entry.getValue());

                if (CommonUtils.isEmpty(key) || CommonUtils.isEmpty(value))
                {
                    Log.w(TAG, describe + " url: " + getUrl()
                            + ". user url parameter invalid parameter. key: " + key + ", value: "
                            + value);
                    continue;
                }

                encodeKey = encode ? URLEncoder.encode(key, "UTF-8") : key;
                // The check runs against everything already in fillMap, so on the second call it
                // also catches a user key that repeats a common one.
                if (fillMap.containsKey(encodeKey))
                {
                    Log.e(TAG, describe + " url: " + getUrl() + ", conflict key: " + key);
                    return false;
                }
                encodeValue = encode ? URLEncoder.encode(value, "UTF-8") : value;
                Logger.debug(TAG, describe + "  , key: " + key + ", value: " + value + ", encodeKey: "
                        + encodeKey + ", encodeValue: " + encodeValue);
                fillMap.put(encodeKey, encodeValue);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            Log.w(TAG, describe + " url: " + getUrl() + ", UnsupportedEncodingException.");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean isGzipEncoded(HttpURLConnection conn)
    {
        String encoding = conn.getHeaderField("Content-Encoding");
        if (encoding == null)
        {
            return false;
        }
        else if (encoding.contains("gzip"))
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * Uses the same order as fillRequestHeaders, common segments and then getUrlSegments(), with
     * encoding on to suit addEncodedQueryParameter.
     */
    private boolean fillUrlSegments(ArrayMap<String, String> map)
    {
        if (!fillParams(map, getCommonUrlSegments(), "fillRequestUrlSegments common segments.", true))
        {
            return false;
        }
        return fillParams(map, getUrlSegments(), "fillRequestUrlSegments user segments.", true);
    }

    private boolean doRequest()
    {
        // build http url
        HttpUrl.Builder httpBuilder = HttpUrl.parse(getUrl()).newBuilder();

        // ArrayMap keeps entries ordered by key hash, so the parameters may appear in a different
        // order than subclasses put them in.
        for (Map.Entry<String, String> entry : queryParams.entrySet())
        {
            httpBuilder.addEncodedQueryParameter(entry.getKey(), entry.getValue());
        }

        HttpUrl httpUrl = httpBuilder.build();
        Response response = null;
        Headers headers = Headers.of(this.headers);
        Request request = buildRequest(httpUrl, headers);

        if (request == null)
        {
            Log.w(TAG, "http request failed. url: " + getUrl() + ", httpUrl: " + httpUrl);
            return false;
        }

        try
        {
            // execute() is synchronous and blocks the calling thread, so sendRequest must not run
            // on Android's main thread.
            response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
            finalUrl = httpUrl.toString();

            Logger.debug(TAG, "finalUrl: " + finalUrl + ", httpServerCode: " + response.code());

            // check alive
            result.setHttpCode(response.code());
            // A cancel during the call discards the response, even a 200, and returns false. The
            // loop in sendRequest then stops because isAlive() is false.
            if (!isAlive())
            {
                Logger.debug(TAG, "isAlive: false, url: " + getUrl() + ", finalUrl: " + finalUrl);
                return false;
            }

            // Only 200 counts as success, so 201 or 204 also fail, with the body text saved as the
            // message.
            if (HTTP_OK != result.getHttpCode())
            {
                String body = "null";

                if (response.body() != null)
                {
                    body = response.body().string();
                }
                result.setMessage(body);
                Log.w(TAG, "http request. url: " + getUrl() + ", finalUrl: " + finalUrl
                        + ", server message: " + response.message() + ", body: " + body);
                return false;
            }
            else
            {
                // parseStream must finish reading within this call, because the finally block
                // closes the response and its stream right after.
                if (!result.parseStream(response.body().byteStream()))
                {
                    Logger.warn(TAG, "parseResponse failed. url: " + getUrl() + ", finalUrl: "
                            + finalUrl + ", status code: " + result.getStatusCode() + ", message: "
                            + result.getMessage());
                    return false;
                }
            }
        }
        catch (SocketTimeoutException e)
        {
            // The three handlers behave the same way: any exception, including a timeout, ends
            // this attempt with false and leaves a message, and sendRequest may try again.
            result.setMessage("http request failed. " + e.getClass().getName() + " message: "
                    + e.getMessage());

            Log.w(TAG, "http request failed. exception: " + e.getClass().getName() + ", message: "
                    + e.getMessage() + ", url: " + getUrl() + ", finalUrl: " + finalUrl);
            e.printStackTrace();
            return false;
        }
        catch (IOException e)
        {
            result.setMessage("http request failed. " + e.getClass().getName() + " message: "
                    + e.getMessage());

            Log.w(TAG, "http request failed. exception: " + e.getClass().getName() + ", message: "
                    + e.getMessage() + ", url: " + getUrl() + ", finalUrl: " + finalUrl);
            e.printStackTrace();
            return false;
        }
        catch (Exception e)
        {
            result.setMessage("http request failed. " + e.getClass().getName() + " message: "
                    + e.getMessage());

            Log.w(TAG, "http request failed. exception: " + e.getClass().getName() + ", message: "
                    + e.getMessage() + ", url: " + getUrl() + ", finalUrl: " + finalUrl);
            e.printStackTrace();
            return false;
        }
        finally
        {
            // Runs on every return path above, so the body is released even when parsing fails or
            // the call is cancelled. response is null if execute threw, and closeQuietly ignores
            // null.
            CommonUtils.closeQuietly(response);
        }
        return true;
    }

    protected abstract ArrayMap<String, String> getUrlSegments();

    /**
     * Only clears the alive flag on the result. A call already in flight is not interrupted, but
     * its response is discarded at the next isAlive check and no further attempts start. Nothing
     * in this class sets the flag back to true.
     */
    public void cancel()
    {
        result.setAlive(false);
    }

    public boolean execute2()
    {
        return sendRequest();
    }

    /**
     * Hook that returns an empty map by default. An override is merged before getUserHeaders(),
     * and user headers may not repeat its keys.
     */
    protected ArrayMap<String, String> getCommonHeaders()
    {
        return new ArrayMap<String, String>();
    }

    /**
     * Hook that returns an empty map by default. An override is merged before getUrlSegments(),
     * and the keys of the two must not collide.
     */
    protected ArrayMap<String, String> getCommonUrlSegments()
    {
        return new ArrayMap<String, String>();
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public String getFinalUrl()
    {
        return finalUrl;
    }

    protected abstract ArrayMap<String, String> getUserHeaders();

    protected abstract HttpMethod getHttpMethod();

    /**
     * Null by default, which makes every POST fail in buildRequest, so POST subclasses must
     * override it.
     */
    protected RequestBody getRequestBody()
    {
        return null;
    }

    public HttpResult getResult()
    {
        return result;
    }

    /**
     * Counts total attempts, not extra retries: the default 1 means a single try. 0 or less means
     * doRequest never runs and sendRequest returns false.
     */
    protected int getMaxRetryTimes()
    {
        return 1;
    }

    protected abstract String getUrl();

    public boolean isAlive()
    {
        return result.isAlive();
    }

    public boolean sendRequest()
    {

        boolean ret;
        Exception exception = null;

        // These checks run before anything is filled, so a failure here leaves the result and both
        // maps as they were.
        if (!NetworkUtils2.isValidUrl(getUrl()))
        {
            Log.w(TAG, "send http request failed. invalid http url: " + getUrl());
            return false;
        }

        if (!NetworkUtils2.isNetworkConnected(context))
        {
            Log.w(TAG, "send http request failed. NetworkConnected: false, url: " + getUrl());
            return false;
        }

        // Both maps are cleared first so that sending one instance again does not meet stale
        // entries, which would otherwise count as duplicate keys.
        try
        {
            // fill header and url segments
            headers.clear();
            queryParams.clear();
            if (!fillRequestHeaders(headers))
            {
                return false;
            }

            if (!fillUrlSegments(queryParams))
            {
                return false;
            }

            ret = false;
            int times = 0;

            // With getMaxRetryTimes() = 3, a failed first try sets times to 1, and the second try
            // logs the retry and stores retryCount 1. A success or a cancel ends the loop early,
            // and attempts follow each other with no delay.
            while ((!ret) && (isAlive()) && (times < getMaxRetryTimes()))
            {
                if (times > 0)
                {
                    Log.w(TAG, "send http request failed. try again."
                            + " times: " + times + ", url: " + getUrl() + ", finalUrl: "
                            + finalUrl);
                }

                retryCount = times;
                // do request
                ret = doRequest();
                times++;
            }

            if (ret)
            {
                // doExtraJob runs only after a successful attempt, and its return decides the
                // final result, so a subclass can still reject a parsed response.
                ret = result.doExtraJob();
                if (ret == false)
                {
                    Log.e(TAG, "doExtraJob failed. status code: " + result.getStatusCode()
                            + ", message: " + result.getMessage());
                }
            }
            return ret;
        }
        catch (Exception e)
        {
            // Catches exceptions that doRequest's own handlers do not, e.g. from fillParams,
            // HttpUrl.parse or doExtraJob. httpCode is then overwritten with 0.
            exception = e;
            Logger.error(TAG, "send. exception: " + exception.getClass().getName()
                    + ", message: " + exception.getMessage());
            exception.printStackTrace();
            result.setMessage("send. " + exception.getClass().getName() + " message: "
                    + exception.getMessage());
            result.setHttpCode(0);
            return false;
        }
    }

    /**
     * http method
     * 
     */
    public enum HttpMethod
    {
        GET, POST
    }

    private static final int HTTP_OK = 200;

}

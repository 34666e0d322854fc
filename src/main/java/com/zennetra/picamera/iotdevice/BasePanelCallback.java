/*
 * Turns the IoT SDK's onComplete(success, args) callback into a PanelResponse and hands it to the
 * subclass through deliverResult. The args become JSON text only when they are a String or a
 * fastjson JSONObject. Five handlers then fill in the code, id, message, localizedMsg and data
 * fields from that text. They share one ParseCache, so the text is parsed at most once per
 * callback, and a failed parse is not retried. Subclasses can override the boolean hooks to skip
 * the code or data steps.
 */
package com.zennetra.picamera.iotdevice;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.cmp.core.base.CmpError;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.AError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;

public abstract class BasePanelCallback implements IPanelCallback {

    private static final String LOG_TAG = "BasePanelCallback";

    /**
     * Hook, default true. When it returns false, handleCheckCode200 is skipped and the response's
     * code is never set. Despite the name, the value is only copied into the response and is not
     * compared with 200 here.
     */
    public boolean isCheckJsonCode200() {
        return true;
    }

    /**
     * Hook, default true. When it returns false, handleParseDataElement does nothing and the
     * response carries no data element.
     */
    public boolean shouldParseData() {
        return true;
    }

    /**
     * Default false. It is the root of the isPostToMainThread → isCallbackOnUiThread →
     * isSuccessOnly chain, so overriding only this method changes all three answers.
     */
    public boolean isSuccessOnly() {
        return false;
    }

    /**
     * Whether the device classes post this callback to the main thread. Callbacks ask for it
     * under one of the names below; isSuccessOnly is the name most of them implement.
     */
    public boolean isPostToMainThread() {
        return isCallbackOnUiThread();
    }

    /**
     * Overriding this method cuts isPostToMainThread off from isSuccessOnly, unless
     * isPostToMainThread is overridden as well.
     */
    public boolean isCallbackOnUiThread() {
        return isSuccessOnly();
    }

    /**
     * Final, so every subclass gets the same parsing and only customises the hooks and
     * deliverResult. The two branches differ only in the success flag they set and in the extra
     * logging on failure.
     */
    @Override
    public final void onComplete(boolean isSuccess, Object args) {
        Logger.v(LOG_TAG, "onComplete, isComplete," + isSuccess + ", " + JsonUtil.toJson(args));
        if (isSuccess) {
            handleSuccessIsTrue(args);
        } else {
            handleSuccessIsFalse(args);
        }
    }

    private void handleSuccessIsFalse(Object args) {
        // Fields other than success and rawContent stay at their defaults unless the matching JSON
        // key is found below.
        PanelResponse panelResponse = new PanelResponse();
        panelResponse.setSuccess(false);

        if (args instanceof CmpError) {
            Logger.e(LOG_TAG, "");
        } else if (args instanceof AError) {
            AError error = (AError) args;
        }
        Logger.e(LOG_TAG, "handleSuccessIsFALSE not match type. respObject: " + (args != null ? args.getClass().getName() : "null"));
        // Any type other than String or JSONObject (e.g. an Integer, or null) leaves json null, so
        // the empty-text branch below runs.
        String json = null;
        if (args instanceof String) {
            json = (String) args;
        } else if (args instanceof JSONObject) {
            json = ((JSONObject) args).toJSONString();
        } else {
            Logger.e(LOG_TAG, "handleSuccessIsFALSE failed. not match respObject: " + (args != null ? args.getClass().getName() : "null"));
        }

        // Covers both null and "". In that case rawContent becomes "{}", message is set to a fixed
        // text, and no key extraction is attempted.
        if (TextUtils.isEmpty(json)) {
            panelResponse.setRawContent("{}");
            panelResponse.setMessage("parse json failed. json is empty");
        } else {
            panelResponse.setRawContent(json);

            // The cache is fresh for each callback. Whichever enabled step runs first does the
            // parse, and the later steps reuse its root or its failure.
            ParseCache parseCache = new ParseCache();
            handleCheckCode200(json, parseCache, panelResponse);
            handleId(json, parseCache, panelResponse);
            handleMessage(json, parseCache, panelResponse);
            handleLocalizedMsg(json, parseCache, panelResponse);
            handleParseDataElement(json, parseCache, panelResponse);
        }

        // Reached on every path, so deliverResult runs exactly once per onComplete, whether or not
        // parsing succeeded.
        deliverResult(panelResponse);
    }

    private void handleSuccessIsTrue(Object args) {
        PanelResponse panelResponse = new PanelResponse();
        panelResponse.setSuccess(true);

        String json = null;
        if (args instanceof String) {
            json = (String) args;
        } else if (args instanceof JSONObject) {
            json = ((JSONObject) args).toJSONString();
        } else {
            Logger.e(LOG_TAG, "handleSuccessIsTRUE failed. not match respObject: " + (args != null ? args.getClass().getName() : "null"));
        }

        if (TextUtils.isEmpty(json)) {
            panelResponse.setRawContent("{}");
            panelResponse.setMessage("parse json failed. json is empty");
        } else {
            panelResponse.setRawContent(json);
            // Same extraction sequence as the failure path, so success and error bodies are read
            // by identical rules.
            ParseCache parseCache = new ParseCache();
            handleCheckCode200(json, parseCache, panelResponse);
            handleId(json, parseCache, panelResponse);
            handleMessage(json, parseCache, panelResponse);
            handleLocalizedMsg(json, parseCache, panelResponse);
            handleParseDataElement(json, parseCache, panelResponse);
        }

        deliverResult(panelResponse);
    }

    private void handleParseDataElement(String json, ParseCache parseCache, PanelResponse panelResponse) {
        if (!shouldParseData()) {
            return;
        }

        final String KEY_DATA = "data";

        JsonObject rootElement;

        // Parsed with a null root means an earlier step already failed to parse this text, so the
        // step gives up rather than parse again.
        if (parseCache.isParsed()) {
            if (parseCache.getRoot() == null) {
                Logger.i(LOG_TAG, "handleParseDataElement json already parse failed not need to parse again.");
                return;
            }
            rootElement = parseCache.getRoot();
        } else {
            rootElement = parseRootJson(json);
            // Marked parsed before the null check, so a failure is remembered too and the later
            // steps skip their own attempt.
            parseCache.setParsed(true);
            if (rootElement == null) {
                Logger.i(LOG_TAG, "handleParseDataElement parse json failed.");
                return;
            }
            parseCache.setRoot(rootElement);
        }

        // Any JSON type is stored as-is. An explicit "data": null yields a JsonNull, which is
        // non-null and is stored; only a missing key is logged.
        JsonElement dataElement = rootElement.get(KEY_DATA);
        if (dataElement != null) {
            panelResponse.setDataElement(dataElement);
        } else {
            Logger.e(LOG_TAG, "handleParseDataElement isCheckJsonCode200() is true. But parse json 'data' failed. json 'data' element is not exists. json --> " + json);
        }
    }

    private void handleMessage(String json, ParseCache parseCache, PanelResponse panelResponse) {
        final String KEY_MESSAGE = "message";

        JsonObject rootElement;

        if (parseCache.isParsed()) {
            if (parseCache.getRoot() == null) {
                Logger.i(LOG_TAG, "handleMessage json already parse failed not need to parse again.");
                return;
            }
            rootElement = parseCache.getRoot();
        } else {
            rootElement = parseRootJson(json);
            parseCache.setParsed(true);
            if (rootElement == null) {
                Logger.i(LOG_TAG, "handleMessage parse json failed.");
                return;
            }
            parseCache.setRoot(rootElement);
        }


        JsonElement msgElement = rootElement.get(KEY_MESSAGE);

        if (msgElement == null) {
            Logger.e(LOG_TAG, "handleMessage get json element of 'message' failed. not exits 'message'.");
        } else if (msgElement.isJsonPrimitive() && msgElement.getAsJsonPrimitive().isString()) {
            panelResponse.setMessage(msgElement.getAsString());
        } else {
            Logger.e(LOG_TAG, "handleMessage parse json 'message' failed. messageElement --> " + msgElement.toString());
        }
    }

    private void handleLocalizedMsg(String json, ParseCache parseCache, PanelResponse panelResponse) {
        final String KEY_LOCALIZED_MSG = "localizedMsg";

        JsonObject rootElement;

        if (parseCache.isParsed()) {
            if (parseCache.getRoot() == null) {
                Logger.i(LOG_TAG, "handleLocalizedMsg json already parse failed not need to parse again.");
                return;
            }
            rootElement = parseCache.getRoot();
        } else {
            rootElement = parseRootJson(json);
            parseCache.setParsed(true);
            if (rootElement == null) {
                Logger.i(LOG_TAG, "handleLocalizedMsg parse json failed.");
                return;
            }
            parseCache.setRoot(rootElement);
        }

        JsonElement localizedMsgElement = rootElement.get(KEY_LOCALIZED_MSG);

        if (localizedMsgElement == null) {
            Logger.e(LOG_TAG, "handleLocalizedMsg get json element of 'localizedMsg' failed. not exits 'localizedMsg'.");
        } else if (localizedMsgElement.isJsonPrimitive() && localizedMsgElement.getAsJsonPrimitive().isString()) {
            panelResponse.setLocalizedMsg(localizedMsgElement.getAsString());
        } else {
            Logger.e(LOG_TAG, "handleLocalizedMsg parse json 'localizedMsg' failed. localizedMsgElement --> " + localizedMsgElement.toString());
        }
    }

    private void handleId(String json, ParseCache parseCache, PanelResponse panelResponse) {
        final String KEY_ID = "id";

        JsonObject rootElement;

        if (parseCache.isParsed()) {
            if (parseCache.getRoot() == null) {
                Logger.i(LOG_TAG, "handleId json already parse failed not need to parse again.");
                return;
            }
            rootElement = parseCache.getRoot();
        } else {
            rootElement = parseRootJson(json);
            parseCache.setParsed(true);
            if (rootElement == null) {
                Logger.i(LOG_TAG, "handleId parse json failed.");
                return;
            }
            parseCache.setRoot(rootElement);
        }

        JsonElement idElement = rootElement.get(KEY_ID);
        if (idElement == null) {
            Logger.e(LOG_TAG, "handleId get json element of 'id' failed. not exits 'id'.");
        } else if (idElement.isJsonPrimitive() && idElement.getAsJsonPrimitive().isString()) {
            panelResponse.setId(idElement.getAsString());
        } else {
            Logger.e(LOG_TAG, "handleId parse json 'id' failed. idElement --> " + idElement.toString());
        }
    }

    private void handleCheckCode200(String json, ParseCache parseCache, PanelResponse panelResponse) {
        // Returns before touching the cache, so when this hook is off the parse is done by
        // handleId instead.
        if (!isCheckJsonCode200()) {
            return;
        }

        JsonObject rootElement;

        if (parseCache.isParsed()) {
            if (parseCache.getRoot() == null) {
                Logger.i(LOG_TAG, "handleCheckCode200 json already parse failed not need to parse again.");
                return;
            }
            rootElement = parseCache.getRoot();
        } else {
            rootElement = parseRootJson(json);
            parseCache.setParsed(true);
            if (rootElement == null) {
                Logger.i(LOG_TAG, "handleCheckCode200 parse json failed.");
                return;
            }
            parseCache.setRoot(rootElement);
        }

        final String KEY_CODE = "code";

        JsonElement codeElement = rootElement.get(KEY_CODE);

        if (codeElement == null) {
            Logger.e(LOG_TAG, "handleCheckCode200 isCheckJsonCode200() is true. But parse json 'code' failed. json 'code' not exists.");
        } else if (codeElement.isJsonPrimitive() && codeElement.getAsJsonPrimitive().isNumber()) {
            panelResponse.setCode(codeElement.getAsInt());
        } else {
            Logger.e(LOG_TAG, "handleCheckCode200 isCheckJsonCode200() is true. But parse json 'code' failed. codeElement --> " + codeElement.toString());
        }
    }


    /**
     * Returns null for empty input, for a root that is not an object (e.g. "[1,2]"), or on
     * JsonSyntaxException. Callers treat null as a failed parse.
     */
    private JsonObject parseRootJson(String json) {
        JsonObject rootElement = null;
        JsonParser parser = null;
        JsonElement element;
        if (TextUtils.isEmpty(json)) {
            Logger.e(LOG_TAG, "parseRootJson parse failed. json is empty or null");
        } else {
            try {
                parser = new JsonParser();
                element = parser.parse(json);
                if (element.isJsonObject()) {
                    rootElement = element.getAsJsonObject();
                } else {
                    Logger.e(LOG_TAG, "parseRootJson parse failed. rootElement is not JsonObject. json --> " + json);
                }
            } catch (JsonSyntaxException e) {
                Logger.e(LOG_TAG, "parseRootJson parse failed. JsonSyntaxException message: " + e.getMessage() + ", json --> " + json);
                e.printStackTrace();
            }
        }
        return rootElement;
    }

    /**
     * Receives one response per onComplete, on both success and failure. The argument is never
     * null here.
     */
    public abstract void deliverResult(@NonNull PanelResponse resObject);

    /**
     * Per-callback memo shared by the handlers. The state parsed=false means not yet tried;
     * parsed=true with root=null means the parse failed.
     */
    static class ParseCache {
        boolean parsed;

        public JsonObject getRoot() {
            return root;
        }

        public void setRoot(JsonObject root) {
            this.root = root;
        }

        public void setParsed(boolean parsed) {
            this.parsed = parsed;
        }

        public boolean isParsed() {
            return parsed;
        }

        JsonObject root;
    }
}

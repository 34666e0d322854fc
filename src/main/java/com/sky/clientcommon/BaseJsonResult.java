/*
 * Parses a JSON response envelope of the form code, msg and data, and hands the typed data to the
 * subclass. parseResponse first applies any host mode to HttpUtils and reads code and msg into the
 * inherited statusCode and message. It rejects any non-zero code, then converts the data field
 * with Gson into the type argument the subclass gave when extending this class. That argument is
 * read from the direct generic superclass, so a subclass must extend BaseJsonResult with its type
 * itself; otherwise no conversion branch runs and false is returned.
 */
package com.sky.clientcommon;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sky.clientcommon.utils.HttpUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseJsonResult<T> extends BaseResult
        implements IHostModeResult {
    /**
     * 0 leaves the HttpUtils host mode unchanged; any other value is pushed there at the start of
     * each parse.
     */
    private int hostMode = 0;

    public BaseJsonResult(Context context) {
        super(context);
    }

    @Override
    protected final boolean parseResponse(InputStream is) throws Exception {
        if (hostMode != 0) {
            HttpUtils.setHostMode(hostMode);
        }

        JsonParser parser = new JsonParser();
        try {
            JsonObject object = parser.parse(new InputStreamReader(is, "utf-8")).getAsJsonObject();
            JsonElement codeElement = object.get("code");
            // When "code" is absent, statusCode keeps its earlier value, so the success check
            // below depends on that prior value.
            if (codeElement != null) {
                statusCode = codeElement.getAsInt();
            }
            JsonElement msgElement = object.get("msg");
            if (msgElement != null) {
                message = msgElement.getAsString();
            }
            // Only code 0 counts as success; a response with code 1 logs and returns false without
            // reading the data field.
            if (statusCode != 0) {
                Log.w(TAG, "parse response failed. result statusCode: " + statusCode + ", msg: " + message);
                return false;
            }
            // An empty field name lets subclasses with no payload succeed, passing a null entity.
            if (CommonUtils.isEmpty(getDataFieldName())) {
                return parseJsonResponse(null);
            }
            
            JsonElement element = object.get(getDataFieldName());

            // A missing field fails here, but a JSON null value arrives as a JsonNull element, not
            // null, and passes this check.
            if (element == null) {
                Log.w(TAG, "parse response failed. obtain json field:\"" + getDataFieldName() + "\" failed.");
                return false;
            }
            
            Gson gson = new Gson();
            
            if (getClass().getGenericSuperclass() instanceof ParameterizedType) {
                
                ParameterizedType t = (ParameterizedType) getClass()
                        .getGenericSuperclass();
                
                Type[] types = t.getActualTypeArguments();

                if (types.length == 0) {
                    Log.w(TAG, "parse response failed. generic class array length == 0, please input generic class.");
                    return false;
                }

                Type firstType = types[0];
                // A plain class argument, such as a single model class, is converted from the
                // whole data element in one Gson call.
                if (firstType instanceof Class) { 
                    return parseJsonResponse(gson.fromJson(element, (Class<T>) firstType));
                    
                } else if (firstType instanceof GenericArrayType && element.isJsonArray()) {
                    
                    JsonArray array = element.getAsJsonArray();
                    
                    // The component must itself be a Class. A parameterized component fails this
                    // cast with a ClassCastException, which the catches below do not handle.
                    Class<?> rawType = (Class<?>) ((GenericArrayType)firstType).getGenericComponentType();
                    
                    // Builds a real typed array of the JSON array's length and fills each slot by
                    // converting one element, so the cast to T matches the declared array type.
                    Object container = Array.newInstance(rawType, array.size());
                    for (int i = 0; i < array.size(); i++) {
                        Object reqBody = gson.fromJson(array.get(i), rawType);
                        Array.set(container, i, reqBody);
                    }
                    
                    return parseJsonResponse((T) container);
                } else {
                    // Reached for an array type with non-array data, or for any other type form;
                    // it only logs the reason and falls through to return false.
                    if (!(firstType instanceof GenericArrayType)) {
                        Log.w(TAG, "parse response failed. firstType not instance of GenericArrayType. firstType: " + DebugUtils.dumpObject(firstType));
                    }
                    if (!element.isJsonArray()) {
                        Log.w(TAG, "parse response failed. data element is not an array json.");
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parse response failed. message: " + e.getMessage());
            e.printStackTrace();
        } catch (JsonParseException e) {
            Log.w(TAG, "parse response failed. message: " + e.getMessage());
            e.printStackTrace();
        }
        // Reached after a caught encoding or JSON syntax error, or when no conversion branch
        // applied. Other runtime errors, such as a non-object root or a non-numeric code,
        // propagate to the caller.
        return false;
    }

    @Override
    public void setHostMode(int hostMode) {
        this.hostMode = hostMode;
    }

    /**
     * Subclasses override this to read another field, or return an empty name to skip payload
     * parsing.
     */
    protected String getDataFieldName() {
        return "data";
    }

    /**
     * Receives the converted data, or null when no data field is used; its return value becomes
     * the parse result.
     */
    protected abstract boolean parseJsonResponse(T entity);
}

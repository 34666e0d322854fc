/*
 * Turns an annotated request object into a cloud API request by reflection, and stands in for that
 * request wherever an IoTRequest is expected. The constructor reads the object's class-level Path,
 * ApiVersion and AuthType annotations and walks its declared fields. Each field carrying QueryName
 * goes through fillQueryField, which tries the primitive, boxed and string writers in turn;
 * otherwise it passes a List or Map through unchanged or flattens a nested object with beanToMap.
 * The collected params and annotation values feed IoTRequestBuilder, and every IoTRequest getter
 * then forwards to the built request, answering null when building failed.
 */
package com.zennetra.picamera.iot;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Method;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

public class AnnotatedIoTRequest<T> implements ApiRequest<T>, IoTRequest {

    private static final String LOG_TAG = "AnnotationIOTRequest";

    /**
     * Null when any class annotation is missing or blank, or when a query field fails; the
     * IoTRequest getters below then all return null.
     */
    private IoTRequest request = null;
    private final String className;

    @Override
    public T getRequest() {
        return requestInfo;
    }

    private T requestInfo = null;


    /**
     * Callers check this before sending; false means the request object's annotations or fields
     * were rejected and nothing was built.
     */
    public boolean hasRequest() {
        return request != null;
    }

    /**
     * className must be set before buildRequest, whose warnings print it; a null requestInfo
     * throws NullPointerException at getClass.
     */
    public AnnotatedIoTRequest(T requestInfo) {
        className = requestInfo.getClass().getSimpleName();
        this.requestInfo = requestInfo;
        request = buildRequest(this.requestInfo);
    }

    /**
     * Flattens one object's own declared fields into name/value pairs, keyed by the QueryName name
     * when present and by the field name otherwise. Values whose class has a primitive TYPE
     * (including primitive fields, which field.get returns boxed) stay as objects, and any other
     * value becomes its toString, so nesting goes one level only. For fields int count = 3 and
     * Date when, the map holds count → 3 and when → the Date's string. A null bean gives an empty
     * map.
     */
    public static <T> Map<String, Object> beanToMap(T bean) throws IllegalAccessException {
        Map<String, Object> map = new ArrayMap<>();
        if (bean != null) {
            Field[] fields = bean.getClass().getDeclaredFields();
            for (Field field : fields) {
                // Lets field.get read private fields.
                field.setAccessible(true);
                QueryName queryName = field.getAnnotation(QueryName.class);
                String name;
                if (queryName != null) {
                    name = queryName.name();
                } else {
                    name = field.getName();
                }
                int modifiers = field.getModifiers();
                // Static and transient fields are left out of the map entirely, even when they
                // carry QueryName.
                if (Modifier.isStatic(modifiers) ||
                        Modifier.isTransient(modifiers)) {
                    continue;
                }
                Object object = field.get(bean);
                if (object != null) {
                    try {
                        // boxed primitives expose their primitive class through the static TYPE field
                        Class<?> primitiveType = (Class<?>) object.getClass().getField("TYPE").get(null);
                        if (primitiveType.isPrimitive()) {
                            map.put(name, object);
                        } else {
                            map.put(name, object.toString());
                        }
                    } catch (NoSuchFieldException e) {
                        map.put(name, object.toString());
                    }
                } else {
                    // A null value still gets a key, mapped to null.
                    map.put(name, null);
                }
            }
        }
        Logger.info(LOG_TAG, "beanToMap: "+map.toString());
        return map;
    }

    /**
     * Writes a primitive-typed field as its text form, so int 7 becomes "7" and boolean true
     * becomes "true". It returns false for any other type so the caller tries the next writer;
     * byte and char are covered here, unlike in the boxed writer.
     */
    private boolean fillPrimitiveField(
            T requestInfo,
            Field field,
            QueryName queryName,
            final Map<String, Object> params)
            throws IllegalAccessException, IllegalArgumentException {
        Class<?> classType = field.getType();
        if (classType == short.class) {
            params.put(queryName.name(), String.valueOf(field.getShort(requestInfo)));
        } else
        if (classType == int.class) {
            params.put(queryName.name(), String.valueOf(field.getInt(requestInfo)));
        } else
        if (classType == long.class) {
            params.put(queryName.name(), String.valueOf(field.getLong(requestInfo)));
        } else
        if (classType == float.class) {
            params.put(queryName.name(), String.valueOf(field.getFloat(requestInfo)));
        } else
        if (classType == double.class) {
            params.put(queryName.name(), String.valueOf(field.getDouble(requestInfo)));
        } else
        if (classType == boolean.class) {
            params.put(queryName.name(), String.valueOf(field.getBoolean(requestInfo)));
        } else
        if (classType == char.class) {
            params.put(queryName.name(), String.valueOf(field.getChar(requestInfo)));
        } else
        if (classType == byte.class) {
            params.put(queryName.name(), String.valueOf(field.getByte(requestInfo)));
        } else
            return false;
        return true;
    }

    /**
     * Writes one QueryName field into params and returns false only when the annotation's name is
     * empty, which stops the whole request from being built. The field must carry QueryName, since
     * the annotation is read without a null check. Writers run from most to least specific:
     * primitives as strings, then wrapper types and String as objects, then List or Map unchanged,
     * then any other object through beanToMap.
     */
    private boolean fillQueryField(
            T requestInfo,
            Field field,
            final Map<String, Object> params)
            throws IllegalAccessException, IllegalArgumentException {
        QueryName queryName = field.getAnnotation(QueryName.class);
        if (TextUtils.isEmpty(queryName.name())) {
            Log.w(LOG_TAG, "<"+className+"> fillQuery QueryName's name is empty. must be set QueryName of field: " + field.getName());
            return false;
        }
        if (fillPrimitiveField(requestInfo, field, queryName, params)) {
            return true;
        }
        if (fillBoxedField(requestInfo, field, queryName, params)) {
            return true;
        }
        // Only a field declared exactly as List or Map matches here; a field declared as ArrayList
        // or HashMap goes to beanToMap instead.
        if (field.getType() == List.class ||
                field.getType() == Map.class) {
            params.put(queryName.name(), field.get(requestInfo));
        } else {
            if (field.get(requestInfo) != null) {
                Object map = beanToMap(field.get(requestInfo));
                params.put(queryName.name(), map);
            } else {
                // A null object field is left out of params but still counts as success; required
                // only changes the log level.
                if (queryName.required()) {
                    Logger.error(LOG_TAG, "<"+className+"> putNumberObjectType field is null, but QueryName's required is true. type: " + field.getType().getName() + ", field: " + field.getName());
                } else {
                    Logger.debug(LOG_TAG, "<"+className+"> putNumberObjectType field is null and QueryName's required is false. type: " + field.getType().getName() + ", field: " + field.getName());
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Checks the three class annotations in the order Path, ApiVersion, AuthType, returning null
     * with a warning at the first one that is missing or blank. It then fills params from the
     * QueryName fields and hands everything to IoTRequestBuilder.
     */
    private IoTRequest buildRequest(T requestInfo) {
        // getDeclaredFields gives only the class's own fields, so QueryName fields inherited from
        // a superclass are not sent.
        Field fields[] = requestInfo.getClass().getDeclaredFields();
        if (fields == null) {
            Log.w(LOG_TAG, "<"+className+"> generateIoTRequest requestInfo's fields is null");
            return null;
        }
        Path path = requestInfo.getClass().getAnnotation(Path.class);
        if (path == null) {
            Log.w(LOG_TAG, "<"+className+"> generateIoTRequest. path is empty. Must be define Path Annotation in requestInfo");
            return null;
        }
        if (TextUtils.isEmpty(path.value())) {
            Log.w(LOG_TAG, "<"+className+"> generateIoTRequest. path is empty. value of Path Annotation is empty string");
            return null;
        }
        ApiVersion apiVersion = requestInfo.getClass().getAnnotation(ApiVersion.class);
        if (apiVersion == null) {
            Log.w(LOG_TAG, "<"+className+"> generateIoTRequest. apiVersion is empty. Must be define ApiVersion Annotation in requestInfo");
            return null;
        }
        if (TextUtils.isEmpty(apiVersion.value())) {
            Log.w(LOG_TAG, "<"+className+"> generateIoTRequest. apiVersion is empty. value of ApiVersion Annotation is empty string");
            return null;
        }
        AuthType authType = requestInfo.getClass().getAnnotation(AuthType.class);
        if (authType == null) {
            Log.w(LOG_TAG, "<"+className+"> generateIoTRequest. authType is empty. Must be define AuthType Annotation in requestInfo");
            return null;
        }
        if (TextUtils.isEmpty(authType.value())) {
            Log.w(LOG_TAG, "<"+className+"> generateIoTRequest. authType is empty. value of AuthType Annotation is empty string");
            return null;
        }
        Map<String, Object> params = new ArrayMap<>();
        boolean fillParamSucceed = true;
        try {
            for (Field field : fields) {
                field.setAccessible(true);
                if (field.isAnnotationPresent(QueryName.class)) {
                    // The && short-circuits: after one field fails, later fields are not filled,
                    // and the request ends up null.
                    fillParamSucceed = fillParamSucceed && fillQueryField(requestInfo, field, params);
                } else {
                    Log.w(LOG_TAG, "<"+className+"> generateIoTRequest field's Annotation not match. fieldName: " + field.getName());
                }
            }
        } catch (IllegalAccessException e) {
            // The catches sit outside the loop, so a reflection error stops filling at that field
            // while fillParamSucceed keeps its value, and a request is still built from the params
            // gathered so far.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (fillParamSucceed) {
            IoTRequest request = new IoTRequestBuilder()
                    .setPath(path.value())
                    .setApiVersion(apiVersion.value())
                    .setAuthType(authType.value())
                    .setParams(params)
                    .build();

            return request;
        } else {
            Log.w(LOG_TAG, "<"+className+"> generateIoTRequest. fill query failed.");
        }
        return null;
    }

    /**
     * Handles the wrapper types and String, each through a writer that skips null values (and
     * empty ones for String). Byte and Character are not matched here and fall through to the
     * List/Map and beanToMap branches of fillQueryField.
     */
    private boolean fillBoxedField(
            T requestInfo,
            Field field,
            QueryName queryName,
            final Map<String, Object> params)
            throws IllegalAccessException, IllegalArgumentException {
        Class<?> objectType = field.getType();
        if (objectType == Short.class ||
                objectType == Integer.class ||
                objectType == Long.class ||
                objectType == Float.class ||
                objectType == Double.class) {
            fillNumberField(requestInfo, field, queryName, params);
            return true;
        } else
        if (objectType == Boolean.class) {
            fillBooleanField(requestInfo, field, queryName, params);
            return true;
        } else
        if (objectType == String.class) {
            fillStringField(requestInfo, field, queryName, params);
            return true;
        }
        return false;
    }

    /**
     * Keeps the boxed number itself, unlike fillPrimitiveField's strings, so Integer 5 is sent as
     * 5 while int 5 is sent as "5".
     */
    private void fillNumberField(
            T requestInfo,
            Field field,
            QueryName queryName,
            final Map<String, Object> params)
            throws IllegalAccessException, IllegalArgumentException {

        Object numObject = field.get(requestInfo);
        if (numObject == null) {
            if (queryName.required()) {
                Logger.error(LOG_TAG, "<"+className+"> putNumberObjectType field is null, but QueryName's required is true. type: " + field.getType().getName() + ", field: " + field.getName());
            } else {
                Logger.debug(LOG_TAG, "<"+className+"> putNumberObjectType field is null and QueryName's required is false. type: " + field.getType().getName() + ", field: " + field.getName());
            }
        } else {
            params.put(queryName.name(), numObject);
        }
    }

    private void fillBooleanField(
            T requestInfo,
            Field field,
            QueryName queryName,
            final Map<String, Object> params)
            throws IllegalAccessException, IllegalArgumentException {

        Boolean bool = (Boolean) field.get(requestInfo);
        if (bool == null) {
            if (queryName.required()) {
                Logger.error(LOG_TAG, "<"+className+"> putNumberObjectType field is null, but QueryName's required is true. type: " + field.getType().getName() + ", field: " + field.getName());
            } else {
                Logger.debug(LOG_TAG, "<"+className+"> putNumberObjectType field is null and QueryName's required is false. type: " + field.getType().getName() + ", field: " + field.getName());
            }
        } else {
            params.put(queryName.name(), bool);
        }
    }

    /**
     * TextUtils.isEmpty treats "" like null, so an empty string is never sent; only the log level
     * depends on required.
     */
    private void fillStringField(
            T requestInfo,
            Field field,
            QueryName queryName,
            final Map<String, Object> params)
            throws IllegalAccessException, IllegalArgumentException {

        String string = (String) field.get(requestInfo);
        if (TextUtils.isEmpty(string)) {
            if (queryName.required()) {
                Logger.error(LOG_TAG, "<"+className+"> putStringObjectType field is null, but QueryName's required is true. type: " + field.getType().getName() + ", field: " + field.getName());
            } else {
                Logger.debug(LOG_TAG, "<"+className+"> putStringObjectType field is null and QueryName's required is false. type: " + field.getType().getName() + ", field: " + field.getName());
            }
        } else {
            params.put(queryName.name(), string);
        }
    }

    /**
     * Each IoTRequest getter forwards to the built request and answers null when hasRequest() is
     * false.
     */
    @Override
    public String getAPIVersion() {
        if (request == null)
            return null;
        return request.getAPIVersion();
    }

    @Override
    public String getAuthType() {
        if (request == null)
            return null;
        return request.getAuthType();
    }

    @Override
    public String getHost() {
        if (request == null)
            return null;
        return request.getHost();
    }

    @Override
    public String getId() {
        if (request == null)
            return null;
        return request.getId();
    }

    @Override
    public Method getMethod() {
        if (request == null)
            return null;
        return request.getMethod();
    }

    @Override
    public String getMockType() {
        if (request == null)
            return null;
        return request.getMockType();
    }

    @Override
    public Map<String, Object> getParams() {
        if (request == null)
            return null;
        return request.getParams();
    }

    @Override
    public String getPath() {
        if (request == null)
            return null;
        return request.getPath();
    }

    @Override
    public Scheme getScheme() {
        if (request == null)
            return null;
        return request.getScheme();
    }
}

/*
 * Turns an annotated plain object into an SDK request by reflection. The class's Path, ApiVersion
 * and AuthType annotations supply the path, API version and auth type, and each declared field
 * marked QueryName becomes a params entry under that annotation's name. The constructor builds the
 * SDK request once, and the SDK getters delegate to it. A missing or empty class annotation, or an
 * empty QueryName name, leaves it null, so isValid is false and those getters return null.
 * fillQuery routes fields by type: primitives become text, boxed values and String stay objects,
 * List and Map go in unconverted, and other objects are flattened by beanToMap.
 */
package com.zennetra.picamera.iotclient;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Method;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.sky.clientcommon.MLog;
import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

public class AnnotationIOTRequest<T> implements IOTRequest, IoTRequest {
    private static final String TAG = "AnnotationIOTRequest";
    /**
     * Simple name of the request info's class, used only to prefix log lines so a failure shows
     * which request type was being built.
     */
    private final String PREFIX;
    /**
     * Null whenever generateIoTRequest rejected the request info; isValid and every delegating
     * getter test this field.
     */
    private IoTRequest aliRequest = null;
    private T requestInfo = null;

    /**
     * A null requestInfo throws NullPointerException on the first line, before anything is built.
     */
    public AnnotationIOTRequest(T requestInfo) {
        PREFIX = requestInfo.getClass().getSimpleName();
        this.requestInfo = requestInfo;
        // Built once here, so reassigning fields of requestInfo afterwards does not change the
        // params.
        aliRequest = generateIoTRequest(requestInfo);
    }

    private IoTRequest generateIoTRequest(T requestInfo) {
        // Only fields declared on the request info's own class are seen; fields inherited from a
        // superclass never reach params.
        Field[] fields = requestInfo.getClass().getDeclaredFields();
        if (fields == null) {
            Log.w(TAG, "<" + PREFIX + "> generateIoTRequest requestInfo's fields is null");
            return null;
        }

        String path;
        String apiVersion;
        String authType;
        Map<String, Object> params;

        // >>>>>>> path
        Path pathAnnotation;
        // The three class annotations are checked in this order, and the first missing or empty
        // one ends the build with null.
        pathAnnotation = requestInfo.getClass().getAnnotation(Path.class);
        if (pathAnnotation == null) {
            Log.w(TAG, "<" + PREFIX + "> generateIoTRequest. path is empty. Must be define Path Annotation in requestInfo");
            return null;
        }
        if (TextUtils.isEmpty(pathAnnotation.value())) {
            Log.w(TAG, "<" + PREFIX + "> generateIoTRequest. path is empty. value of Path Annotation is empty string");
            return null;
        }

        // >>>>>>> apiVersion
        ApiVersion apiVersionAnnotation;
        apiVersionAnnotation = requestInfo.getClass().getAnnotation(ApiVersion.class);
        if (apiVersionAnnotation == null) {
            Log.w(TAG, "<" + PREFIX + "> generateIoTRequest. apiVersion is empty. Must be define ApiVersion Annotation in requestInfo");
            return null;
        }
        if (TextUtils.isEmpty(apiVersionAnnotation.value())) {
            Log.w(TAG, "<" + PREFIX + "> generateIoTRequest. apiVersion is empty. value of ApiVersion Annotation is empty string");
            return null;
        }

        // >>>>>>> authType
        AuthType authTypeAnnotation;
        authTypeAnnotation = requestInfo.getClass().getAnnotation(AuthType.class);
        if (authTypeAnnotation == null) {
            Log.w(TAG, "<" + PREFIX + "> generateIoTRequest. authType is empty. Must be define AuthType Annotation in requestInfo");
            return null;
        }
        if (TextUtils.isEmpty(authTypeAnnotation.value())) {
            Log.w(TAG, "<" + PREFIX + "> generateIoTRequest. authType is empty. value of AuthType Annotation is empty string");
            return null;
        }

        Map<String, Object> tempParams = new ArrayMap<>();
        // Once false, the short-circuit test below skips fillQuery for every later QueryName
        // field, so only the first failure is logged. For example, a field a with an empty name
        // followed by a field b leaves b unfilled, and the build returns null.
        boolean isCompleted = true;
        try {
            for (Field field : fields) {
                // Needed so private fields can be read; it is applied before the annotation check,
                // so skipped fields get it too.
                field.setAccessible(true);
                if (field.isAnnotationPresent(QueryName.class)) {
                    if (isCompleted && fillQuery(requestInfo, field, tempParams)) {
                        isCompleted = true;
                    } else {
                        isCompleted = false;
                    }

                } else {
                    // Any declared field without QueryName, static ones included, is only logged
                    // and left out of params.
                    Log.w(TAG, "<" + PREFIX + "> generateIoTRequest field's Annotation not match. fieldName: " + field.getName());
                }

            }
        } catch (IllegalAccessException e) {
            // A reflection exception ends the loop early. It is printed, isCompleted keeps the
            // value it had, and the method goes on to build with the params gathered so far.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        path = pathAnnotation.value();
        apiVersion = apiVersionAnnotation.value();
        authType = authTypeAnnotation.value();
        params = tempParams;
        if (!isCompleted) {
            Log.w(TAG, "<" + PREFIX + "> generateIoTRequest. fill query failed.");
            return null;
        }

        // Only path, API version, auth type and params are set here; every other request property
        // is left to the SDK builder.
        return new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion(apiVersion)
                .setAuthType(authType)
                .setParams(params)
                .build();
    }

    /**
     * @return true if success
     */
    private boolean fillQuery(T info, Field field, Map<String, Object> params) throws IllegalAccessException, IllegalArgumentException {

        // Returns false only when the QueryName name is empty. A null value never fails the build:
        // for the scalar and bean branches, required only chooses error over info logging.
        QueryName queryName = field.getAnnotation(QueryName.class);
        if (TextUtils.isEmpty(queryName.name())) {
            Log.w(TAG, "<" + PREFIX + "> fillQuery QueryName's name is empty. must be set QueryName of field: " + field.getName());
            return false;
        }

        // Handlers are tried in order, and each returns false when the field's type is not one it
        // handles, so the first match wins.
        if (processPrimitiveDataType(info, field, queryName, params)) {
            return true;
        }

        if (processPrimitiveObjectType(info, field, queryName, params)) {
            return true;
        }

        Class<?> type = field.getType();
        // Any List or Map type, including a field declared as ArrayList or HashMap, takes the
        // matching branch below.
        if (List.class.isAssignableFrom(type)) {
            // The field's List or Map object goes into params without per-element conversion, and
            // a null value is stored under the key rather than omitted.
            Object value = field.get(info);
            params.put(queryName.name(), value);
        } else if(Map.class.isAssignableFrom(type)) {
            Object value = field.get(info);
            params.put(queryName.name(), value);
        } else {
            Object value = field.get(info);
            // Any other non-null object is flattened into a nested map of its own fields by
            // beanToMap; null leaves the key out.
            if (value != null) {// 自定义对象
                Map<String, Object> map = beanToMap(value);
                params.put(queryName.name(), map);
            } else {
                if (queryName.required()) {
                    MLog.e(TAG, "<" + PREFIX + "> putNumberObjectType field is null, but QueryName's required is true. type: " + field.getType().getName() + ", field: " + field.getName());
                } else {
                    MLog.i(TAG, "<" + PREFIX + "> putNumberObjectType field is null and QueryName's required is false. type: " + field.getType().getName() + ", field: " + field.getName());
                }
            }
        }
        return true;
    }

    /**
     * Stores each primitive as its String.valueOf text. For example, an int 5 under name page
     * gives page to "5", and boolean true gives "true". Any other type returns false, so fillQuery
     * tries the next handler.
     */
    private boolean processPrimitiveDataType(T info, Field field, QueryName queryName, Map<String, Object> params) throws IllegalAccessException, IllegalArgumentException {
        Class<?> type = field.getType();
        if (type == short.class) {
            params.put(queryName.name(), String.valueOf(field.getShort(info)));
        } else if (type == int.class) {
            params.put(queryName.name(), String.valueOf(field.getInt(info)));
        } else if (type == long.class) {
            params.put(queryName.name(), String.valueOf(field.getLong(info)));
        } else if (type == float.class) {
            params.put(queryName.name(), String.valueOf(field.getFloat(info)));
        } else if (type == double.class) {
            params.put(queryName.name(), String.valueOf(field.getDouble(info)));
        } else if (type == boolean.class) {
            params.put(queryName.name(), String.valueOf(field.getBoolean(info)));
        } else if (type == char.class) {
            params.put(queryName.name(), String.valueOf(field.getChar(info)));
        } else if (type == byte.class) {
            params.put(queryName.name(), String.valueOf(field.getByte(info)));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Matches exact boxed types only, so a field declared as Number or Object falls through to the
     * later branches. Boxed numbers and Boolean are stored as objects, not text: an Integer 5
     * stays 5, while an int 5 becomes "5".
     */
    private boolean processPrimitiveObjectType(T info, Field field, QueryName queryName, Map<String, Object> params) throws IllegalAccessException, IllegalArgumentException {
        Class<?> type = field.getType();
        if (type == Short.class) {
            putNumberObjectType(info, field, queryName, params);
        } else if (type == Integer.class) {
            putNumberObjectType(info, field, queryName, params);
        } else if (type == Long.class) {
            putNumberObjectType(info, field, queryName, params);
        } else if (type == Float.class) {
            putNumberObjectType(info, field, queryName, params);
        } else if (type == Double.class) {
            putNumberObjectType(info, field, queryName, params);
        } else if (type == Boolean.class) {
            putBooleanObjectType(info, field, queryName, params);
        } else if (type == String.class) {
            putStringObjectType(info, field, queryName, params);
        } else {
            return false;
        }
        return true;
    }

    private void putNumberObjectType(T info, Field field, QueryName queryName, Map<String, Object> params) throws IllegalAccessException, IllegalArgumentException {
        // A non-null number goes in unchanged; null leaves the key absent, and required only
        // switches the log between error and info.
        Object value = field.get(info);
        if (value != null) {
            params.put(queryName.name(), value);
        } else {
            if (queryName.required()) {
                MLog.e(TAG, "<" + PREFIX + "> putNumberObjectType field is null, but QueryName's required is true. type: " + field.getType().getName() + ", field: " + field.getName());
            } else {
                MLog.i(TAG, "<" + PREFIX + "> putNumberObjectType field is null and QueryName's required is false. type: " + field.getType().getName() + ", field: " + field.getName());
            }
        }
    }
    private void putBooleanObjectType(T info, Field field, QueryName queryName, Map<String, Object> params) throws IllegalAccessException, IllegalArgumentException {
        Boolean value = (Boolean) field.get(info);
        if (value != null) {
            params.put(queryName.name(), value);
        } else {
            if (queryName.required()) {
                MLog.e(TAG, "<" + PREFIX + "> putNumberObjectType field is null, but QueryName's required is true. type: " + field.getType().getName() + ", field: " + field.getName());
            } else {
                MLog.i(TAG, "<" + PREFIX + "> putNumberObjectType field is null and QueryName's required is false. type: " + field.getType().getName() + ", field: " + field.getName());
            }
        }
    }
    private void putStringObjectType(T info, Field field, QueryName queryName, Map<String, Object> params) throws IllegalAccessException, IllegalArgumentException {
        String value = (String) field.get(info);
        // TextUtils.isEmpty treats an empty string like null, so "" is omitted instead of being
        // sent as an empty value.
        if (!TextUtils.isEmpty(value)) {
            params.put(queryName.name(), value);
        } else {
            if (queryName.required()) {
                MLog.e(TAG, "<" + PREFIX + "> putStringObjectType field is null, but QueryName's required is true. type: " + field.getType().getName() + ", field: " + field.getName());
            } else {
                MLog.i(TAG, "<" + PREFIX + "> putStringObjectType field is null and QueryName's required is false. type: " + field.getType().getName() + ", field: " + field.getName());
            }
        }
    }

    /**
     * Flattens an object's own declared fields into a map, keyed by the QueryName name when
     * present and by the field name otherwise. It does not recurse into nested objects, and
     * IllegalAccessException propagates to fillQuery.
     */
    public static<T> Map<String, Object> beanToMap(T bean) throws IllegalAccessException {
        Map<String, Object> ret = new ArrayMap<>();
        if (bean != null) {
            Field[] fields = bean.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                QueryName annotation = field.getAnnotation(QueryName.class);
                String fieldName = null;
                if (annotation != null) {
                    fieldName = annotation.name();
                } else {
                    fieldName = field.getName();
                }
                int modifiers = field.getModifiers();
                // Checked after the key is chosen, so static and transient fields are dropped
                // whatever their annotation.
                if ((Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers))) {
                    continue;
                }
                Object value = field.get(bean);
                if ( value!= null) {
                    try {
                        Class<?> clazz = value.getClass();
                        // Wrapper classes such as Integer expose a public static TYPE holding
                        // their primitive class, so boxed primitives are stored as objects, for
                        // example Integer 3 stays 3. A class without a public TYPE field, such as
                        // String or a nested bean, throws NoSuchFieldException and is stored as
                        // its toString text.
                        Field typeField = clazz.getField("TYPE");
                        Object typeValue = typeField.get(null);
                        if (typeValue instanceof Class && ((Class) typeValue).isPrimitive()) {
                            ret.put(fieldName, value);
                        } else {
                            ret.put(fieldName, value.toString());
                        }
                    } catch (NoSuchFieldException e) {
                        ret.put(fieldName, value.toString());
                    }
                } else {
                    // Unlike fillQuery, a null field value is kept as an explicit null entry.
                    ret.put(fieldName, null);
                }
            }
        }
        MLog.d(TAG, "beanToMap: " + ret.toString());
        return ret;
    }

    /**
     * False when a class annotation was missing or empty or a QueryName name was empty; send
     * checks this before handing the request to the client.
     */
    public boolean isValid() {
        return aliRequest != null;
    }

    @Override
    public Scheme getScheme() {
        // The getters return null for an invalid request instead of throwing.
        if (aliRequest == null) {
            return null;
        }
        return aliRequest.getScheme();
    }

    @Override
    public Method getMethod() {
        if (aliRequest == null) {
            return null;
        }
        return aliRequest.getMethod();
    }

    @Override
    public String getHost() {
        if (aliRequest == null) {
            return null;
        }
        return aliRequest.getHost();
    }

    @Override
    public String getPath() {
        if (aliRequest == null) {
            return null;
        }
        return aliRequest.getPath();
    }

    @Override
    public String getAPIVersion() {
        if (aliRequest == null) {
            return null;
        }
        return aliRequest.getAPIVersion();
    }

    @Override
    public String getAuthType() {
        if (aliRequest == null) {
            return null;
        }
        return aliRequest.getAuthType();
    }

    @Override
    public String getMockType() {
        if (aliRequest == null) {
            return null;
        }
        return aliRequest.getMockType();
    }

    @Override
    public Map<String, Object> getParams() {
        if (aliRequest == null) {
            return null;
        }
        return aliRequest.getParams();
    }

    @Override
    public String getId() {
        if (aliRequest == null) {
            return null;
        }
        return aliRequest.getId();
    }

    @Override
    public T getRequestInfo() {
        // Returns the original request info even when the request is invalid.
        return this.requestInfo;
    }
}

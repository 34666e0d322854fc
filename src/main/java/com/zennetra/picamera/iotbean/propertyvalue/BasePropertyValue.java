/*
 * Holds a device's property values as item objects, each with a time and a value, and fills them
 * from JSON by reflection. Each JSON name is registered through appendFieldInfoList as a
 * descriptor of the name, the item class and the value class. Every parse entry point first calls
 * ensureFieldInfoList, which subclasses override. parse, update and updateFieldValue then walk the
 * descriptors. For each one they find the field carrying a matching @SerializedName or @FieldName,
 * searching up the class hierarchy, and build the item by hand or with Gson depending on the value
 * class. fillPredictValue fills still-null fields from another instance, and checkingPrediction
 * logs the fields that are still null.
 */
package com.zennetra.picamera.iotbean.propertyvalue;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sky.clientcommon.MLog;
import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.annotation.FieldName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.copyaction.CopyActionHelper;
import com.zennetra.picamera.iotbean.property.BaseValueItem;
import com.zennetra.picamera.iotbean.property.DoubleValueItem;
import com.zennetra.picamera.iotbean.property.FloatValueItem;
import com.zennetra.picamera.iotbean.property.IntValueItem;
import com.zennetra.picamera.iotbean.property.LongValueItem;
import com.zennetra.picamera.iotbean.property.ObjectValueItem;
import com.zennetra.picamera.utils.SkyGsonExclusionStrategy;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class BasePropertyValue {
    private static final String TAG = "BasePropertyValue";

    /**
     * 是否需要copyAction
     */
    @AutoCopyAction
    private long propertyUpdateTime;//属性有更新的时间

    /**
     * Created on the first copyFrom call from the runtime class and reused for every later copy.
     */
    @IgnoreJsonORM
    private CopyActionHelper copyActionHelper = null;

    /**
     * Copy-on-write, so parse can iterate it without holding a lock while another thread appends.
     * It is also the lock object that ensureFieldInfoList uses.
     */
    @IgnoreJsonORM
    protected final List<JsonFieldInfo> mFieldInfoList = new CopyOnWriteArrayList<>();

    /**
     * Set true by the base ensureFieldInfoList; a subclass override reads it under the same lock
     * so its setup runs only once.
     */
    @IgnoreJsonORM
    protected boolean isInitFieldInfoList = false;

    /**
     * Skips final and static fields and applies the exclusion strategy; the setItemValueOf*
     * methods use it to turn an item's JSON object into an item instance.
     */
    @IgnoreJsonORM
    private Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC).setExclusionStrategies(new SkyGsonExclusionStrategy("SkyIPCPropertyValue::setValueItem()")).create();

    /*
     * 初始化字段信息表
     */
    protected void ensureFieldInfoList() {
        // The base version only raises the flag, so with no override nothing gets registered and
        // parse walks an empty list.
        synchronized (mFieldInfoList) {
            isInitFieldInfoList = true;
        }
    }

    /**
     * The first registration of a name wins: a later call with the same name logs the old and new
     * classes and returns, so whichever call runs first fixes both classes for that name.
     */
    protected final synchronized void appendFieldInfoList(String fieldName, Class<?> itemClass, Class<?> valueClass) {
        boolean isContains = false;
        JsonFieldInfo oldFieldInfo = null;
        for (JsonFieldInfo fieldInfo : mFieldInfoList) {
            if (TextUtils.equals(fieldInfo.getFieldName(), fieldName)) {
                isContains = true;
                oldFieldInfo = fieldInfo;
                break;
            }
        }

        if (isContains) {
            // oldFieldInfo is set in the same branch as isContains, so it is non-null here; a null
            // itemClass or valueClass would still throw on getName().
            MLog.w(TAG, "appFieldInfoList() fieldName: " + fieldName + " already exits in subclass, we don't need to add it again." + " old itemClass: " + oldFieldInfo.getItemType().getName() + ", old valueClass: " + oldFieldInfo.getValueType().getName() + ", input itemClass: " + itemClass.getName() + ", input valueClass: " + valueClass.getName());
            return;
        }

        // create() throws an Error if any of the three parts is null.
        JsonFieldInfo fieldInfo = new JsonFieldInfo.Builder().setFieldName(fieldName).setItemType(itemClass).setValueType(valueClass).create();
        mFieldInfoList.add(fieldInfo);
    }

    /**
     * What is copied is decided by the helper built from this object's runtime class.
     */
    public synchronized void copyFrom(BasePropertyValue other) {
        if (copyActionHelper == null) {
            copyActionHelper = new CopyActionHelper(getClass());
        }
        copyActionHelper.copy(this, other);
    }

    /**
     * Applies every registered descriptor to json and keeps going after a failure, so one bad
     * field yields false while the others are still set. A name absent from json counts as
     * success, because setValueItem returns true for it.
     */
    public boolean parse(JsonObject json) {
        this.ensureFieldInfoList();

        boolean isOk = true;
        for (JsonFieldInfo fieldInfo : mFieldInfoList) {
            if (!setValueItem(json, fieldInfo)) {
                MLog.w(TAG, "parse field failed. fieldInfo --> " + fieldInfo.toString());
                isOk = false;
            }
        }
        return isOk;
    }

    /*
     * 更新参数值
     */
    public synchronized boolean update(JsonObject json) {
        // Unlike parse, this walks the keys of json, so only fields present in the payload are
        // touched. For example, with "a" registered as an int, {"a":{"time":1,"value":2},"b":5}
        // sets a and returns false because b is unknown.
        this.ensureFieldInfoList();

        boolean isOk = true;
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonFieldInfo fieldInfo = this.findJsonFieldInfo(e.getKey());
            if (fieldInfo != null) {
                if (e.getValue().isJsonObject()) {
                    // The whole json is passed because setValueItem looks the key up again by the
                    // descriptor's name.
                    if (!this.setValueItem(json, fieldInfo)) {
                        isOk = false;
                    }
                } else {
                    isOk = false;
                    Log.w("BasePropertyValue", "update failed. e.getValue is not json object field: " + e.getKey() + ", value: " + e.getValue().toString());
                }
            } else {
                isOk = false;
                Log.w("BasePropertyValue", "update faield. find JsonFieldInfo of " + e.getKey() + " failed.");
            }
        }

        return isOk;
    }

    /*
     * 更新参数值, 指定更新某一个字段
     */
    public synchronized boolean updateFieldValue(String fieldName, JsonObject json) {
        // The field's item must sit under fieldName at the top level of json. An unregistered name
        // gives false, and a registered name missing from json gives true.
        this.ensureFieldInfoList();

        JsonFieldInfo fieldInfo = this.findJsonFieldInfo(fieldName);
        if (fieldInfo != null) {
            return setValueItem(json, fieldInfo);
        }

        return false;
    }

    /**
     * Linear scan returning the first match, or null. appendFieldInfoList refuses duplicates, so
     * there is at most one match.
     */
    protected synchronized JsonFieldInfo findJsonFieldInfo(String fieldName) {
        for (JsonFieldInfo fieldInfo : mFieldInfoList) {
            if (TextUtils.equals(fieldName, fieldInfo.getFieldName())) {
                return fieldInfo;
            }
        }

        return null;
    }

    protected boolean setValueItem(JsonObject dataObject, JsonFieldInfo fieldInfo) {
        return setValueItem(dataObject, fieldInfo.getFieldName(), fieldInfo.getItemType(), fieldInfo.getValueType());
    }

    /*
     * 设置被注解@SerializedName("fieldName")包含的字段内容
     */
    private boolean setValueItem(JsonObject dataObject, String fieldName, Class<?> fieldClass, Class<?> valueClass) {
        // The item must be a JSON object with a numeric "time" and a "value" key, for example
        // {"time":1000,"value":3}.
        JsonElement itemElement = dataObject.get(fieldName);
        if (itemElement == null) {
            MLog.e(TAG, "setValueItem failed. Not found json element of '" + fieldName + "' from dataObject");
            // A missing key is treated as nothing to update, so parse does not fail on fields the
            // payload omits.
            return true;
        }

        if (!itemElement.isJsonObject()) {
            MLog.e(TAG, "setValueItem failed. json element of '" + fieldName + "' is not an json object. itemElement: " + itemElement.toString());
            return false;
        }

        JsonObject itemObject = itemElement.getAsJsonObject();
        JsonElement timeElement = itemObject.get("time");
        // A time sent as a JSON string such as "1000" is rejected; only a JSON number passes.
        if (timeElement == null || !timeElement.isJsonPrimitive() || !timeElement.getAsJsonPrimitive().isNumber()) {
            MLog.e(TAG, "setValueItem failed. json element of '" + fieldName + "' has not sub item of 'value' or is not number. itemElement: " + itemElement.toString());
            return false;
        }

        // Only the String branch uses this directly; the other branches get the time through Gson
        // from itemObject.
        long time = timeElement.getAsLong();
        JsonElement valueElement = itemObject.get("value");
        // A JSON null value is a JsonNull element, not Java null, so {"value":null} passes here;
        // only a missing key fails.
        if (valueElement == null) {
            MLog.e(TAG, "setValueItem failed. not found json field of 'value' itemObject: " + itemObject.toString());
            return false;
        }

        // The field's declared type must equal fieldClass exactly; a subtype or supertype does not
        // match.
        Field itemField = getField(this, fieldName, fieldClass);
        if (itemField == null) {
            MLog.e(TAG, "setValueItem failed. find field of '" + fieldName + "' failed. fieldClass: " + fieldClass.getName());
            return false;
        }
        itemField.setAccessible(true);

        // Comparison is by identity against the primitive classes, so a boxed Integer.class value
        // type does not match int.class and falls through to the object branch.
        if (int.class == valueClass) {
            return setItemValueOfInt(itemField, itemObject, valueElement);
        } else if (long.class == valueClass) {
            return setItemValueOfLong(itemField, itemObject, valueElement);
        } else if (float.class == valueClass) {
            return setItemValueOfFloat(itemField, itemObject, valueElement);
        } else if (double.class == valueClass) {
            return setItemValueOfDouble(itemField, itemObject, valueElement);
        } else if (String.class == valueClass) {
            return setItemValueOfString(itemField, itemObject, valueElement, time);
        } else {
            /* 自定义的ValueItem */
            return setItemValueOfObject(gson, itemField, fieldClass, valueClass, itemObject, valueElement);
        }
    }

    /**
     * Looks up by annotation name only, with no type check. Returns null when no field matches,
     * when the field holds null, or when its value is not a BaseValueItem.
     */
    public BaseValueItem getValueItem(String fieldName) {
        Field field = getField(this, fieldName);
        if (field == null) {
            return null;
        }

        try {
            Object object = field.get(this);
            if (object instanceof BaseValueItem) {
                return (BaseValueItem) object;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /*
     * 通过注解获取类字段
     */
    protected static Field getField(Object obj, String fieldName) {
        // The search runs from the runtime class up to, but not including, Object. A subclass
        // field therefore shadows a superclass field with the same name, and null means no class
        // declares it.
        Class<?> clazz = obj.getClass();
        Field field = null;

        while (clazz != Object.class) {
            field = findFieldSerializedNameAnnotation(clazz, fieldName);
            if (field != null) {
                break;
            }
            clazz = clazz.getSuperclass();
        }

        return field;
    }

    protected static Field getField(Object obj, String fieldName, Class<?> fieldTypeClazz) {
        Class<?> clazz = obj.getClass();
        Field field = null;

        // A name match with the wrong type is logged and the search goes on upward. For example,
        // if a subclass declares "x" as IntValueItem and its parent declares "x" as LongValueItem,
        // a request for LongValueItem returns the parent's field.
        while (clazz != Object.class) {
            field = findFieldSerializedNameAnnotation(clazz, fieldName);
            if (field != null && checkFieldType(field, fieldTypeClazz)) {
                break;
            }

            // Cleared so that a mismatch on the last class checked still ends the loop with null.
            field = null;

            clazz = clazz.getSuperclass();
        }

        return field;
    }

    private static boolean checkFieldType(Field field, Class<?> fieldClass) {
        // Exact class equality, not isAssignableFrom. The serialized name in the log falls back to
        // an empty string when the field lacks @SerializedName.
        if (field.getType() != fieldClass) {
            String serializedName;
            SerializedName s = field.getAnnotation(SerializedName.class);
            if (s != null) {
                serializedName = s.value();
            } else {
                serializedName = "";
            }
            MLog.e(TAG, "checkFieldType() failed. field of '" + field.getName() + "' class not match. " + ", field serializedName: " + serializedName + ", field.getType: " + field.getType().getName() + ", fieldClass: " + fieldClass.getName());
            return false;
        }

        return true;
    }

    protected static Field findFieldSerializedNameAnnotation(Class<?> clazz, String fieldName) {
        // Only fields declared on this class are searched; inherited ones are not. The first match
        // in getDeclaredFields order is returned, and that order has no guarantee.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            if (isMatchSerializedNameAnnotation(field, fieldName)) {
                field.setAccessible(true);
                return field;
            }
        }

        return null;
    }

    protected static boolean isMatchSerializedNameAnnotation(Field field, String fieldName) {
        // Any one matching annotation is enough. A field whose @SerializedName differs but whose
        // @FieldName matches still matches, because the loop keeps checking annotations.
        for (Annotation annotation : field.getAnnotations()) {
            if (annotation instanceof SerializedName) {
                if (TextUtils.equals(((SerializedName) annotation).value(), fieldName)) {
                    return true;
                }
            } else if (annotation instanceof FieldName) {
                if (TextUtils.equals(((FieldName) annotation).value(), fieldName)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean setItemValueOfInt(Field itemField, JsonObject itemObject, JsonElement valueElement) {
        // Only the type of "value" is checked here; the item itself, time included, is built by
        // Gson from the whole itemObject.
        if (!valueElement.isJsonPrimitive() || !valueElement.getAsJsonPrimitive().isNumber()) {
            MLog.e(TAG, "setValueItemOfInt failed. json field of 'value' is not number. itemObject: " + itemObject.toString());
            return false;
        }

        IntValueItem itemValue = gson.fromJson(itemObject, IntValueItem.class);

        try {
            itemField.set(this, itemValue);
            return true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean setItemValueOfLong(Field itemField, JsonObject itemObject, JsonElement valueElement) {
        // Same checks and Gson construction as the int case, building a LongValueItem.
        if (!valueElement.isJsonPrimitive() || !valueElement.getAsJsonPrimitive().isNumber()) {
            MLog.e(TAG, "setValueItemOfLong failed. json field of 'value' is not number. itemObject: " + itemObject.toString());
            return false;
        }

        LongValueItem itemValue = gson.fromJson(itemObject, LongValueItem.class);

        try {
            itemField.set(this, itemValue);
            return true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean setItemValueOfFloat(Field itemField, JsonObject itemObject, JsonElement valueElement) {
        // Same pattern as the int case, building a FloatValueItem.
        if (!valueElement.isJsonPrimitive() || !valueElement.getAsJsonPrimitive().isNumber()) {
            MLog.e(TAG, "setValueItemOfFloat failed. json field of 'value' is not number. itemObject: " + itemObject.toString());
            return false;
        }

        FloatValueItem itemValue = gson.fromJson(itemObject, FloatValueItem.class);

        try {
            itemField.set(this, itemValue);
            return true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean setItemValueOfDouble(Field itemField, JsonObject itemObject, JsonElement valueElement) {
        // Same pattern as the int case, building a DoubleValueItem.
        if (!valueElement.isJsonPrimitive() || !valueElement.getAsJsonPrimitive().isNumber()) {
            MLog.e(TAG, "setValueItemOfDouble failed. json field of 'value' is not number. itemObject: " + itemObject.toString());
            return false;
        }

        DoubleValueItem itemValue = gson.fromJson(itemObject, DoubleValueItem.class);
        try {
            itemField.set(this, itemValue);
            return true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean setItemValueOfString(Field itemField, JsonObject itemObject, JsonElement valueElement, long time) {
        //如果是JSON null，则创建一个值为null的ObjectValueItem
        if (valueElement.isJsonNull()) {
            ObjectValueItem<String> itemValue = new ObjectValueItem();
            itemValue.setTime(time);
            itemValue.setValue(null);

            try {
                itemField.set(this, itemValue);
                return true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            return false;
        } else if (valueElement.isJsonPrimitive() && valueElement.getAsJsonPrimitive().isString()) {
            ObjectValueItem<String> itemValue = new ObjectValueItem();
            itemValue.setTime(time);
            itemValue.setValue(valueElement.getAsString());
            try {
                itemField.set(this, itemValue);
                return true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return false;
            }
        }

        MLog.e(TAG, "setValueItemOfString failed. json field of 'value' is not number. itemObject: " + itemObject.toString());
        return false;
    }

    private boolean setItemValueOfObject(Gson gson, Field itemField, Class<?> fieldClass, Class<?> valueClass, JsonObject itemObject, JsonElement valueElement) {
        // Gson first builds the whole item of fieldClass from itemObject and stores it in the
        // field before the value is checked. A later failure therefore returns false while the
        // field already holds this item.
        Object objectItem = gson.fromJson(itemObject, fieldClass);
        if (objectItem == null) {
            MLog.e(TAG, "setItemValueOfObject failed. new instance of " + fieldClass.getName() + " failed. itemObject: " + itemObject.toString());
            return false;
        }
        try {
            itemField.set(this, objectItem);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }

        if (valueElement.isJsonNull()) {
            MLog.e(TAG, "setItemValueOfObject failed. valueElement is JsonNull " + fieldClass.getName() + " failed. itemObject: " + itemObject.toString());
            return false;
        }

        // The value is deserialized on its own as valueClass and then written into the item,
        // replacing what Gson put there in the first step.
        Object valueItem = gson.fromJson(valueElement, valueClass);
        if (valueItem == null) {
            MLog.e(TAG, "setItemValueOfObject failed. new value object failed. itemObject: " + itemObject.toString());
            return false;
        }

        // Only fields declared on fieldClass itself are searched, so the "value" field must be
        // declared there and not inherited.
        Field valueField = findFieldSerializedNameAnnotation(fieldClass, "value");
        if (valueField == null) {
            MLog.e(TAG, "setItemValueOfObject failed. find field of 'value' failed., itemFieldClass: " + fieldClass.getName() + ", valueClass: " + valueClass.getName() + ", itemObject: " + itemObject.toString());
            return false;
        }

        try {
            valueField.set(objectItem, valueItem);
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return false;
    }

    /*
     * 获取并填补缺失的参数
     */
    public boolean fillPredictValue(BasePropertyValue predictValue) {
        // predictValue must be an instance of this object's class or of a subclass, so every field
        // found on this class can be read from it.
        if (predictValue == null) {
            MLog.e(TAG, "fillPredictValue invalid argument predictValue: null");
            return false;
        } else if (!this.getClass().isInstance(predictValue)) {
            MLog.e(TAG, "fillPredictValue predictValue is not match current class. current class: " + this.getClass().getName() + ", predictValue class: " + predictValue.getClass().getName());
            return false;
        }

        this.ensureFieldInfoList();

        // Failures are only logged at info level, and after the argument checks the method always
        // returns true.
        for (JsonFieldInfo fieldInfo : mFieldInfoList) {
            if (!setJsonFieldItem(predictValue, fieldInfo)) {
                MLog.i(TAG, "fillPredictValue setJsonFieldItem failed. field name: " + fieldInfo.getFieldName());
            }
        }
        return true;
    }

    private boolean setJsonFieldItem(BasePropertyValue predictValue, JsonFieldInfo fieldInfo) {
        String fieldName = fieldInfo.getFieldName();
        Class<?> fieldClass = fieldInfo.getItemType();

        // The field is resolved on this object's class and then read from predictValue as well,
        // which the class check in fillPredictValue makes valid.
        Field field = getField(this, fieldName, fieldClass);
        if (field == null) {
            MLog.e(TAG, "setJsonFieldItem failed. find field of '" + fieldName + "' failed. fieldClass: " + fieldClass.getName());
            return false;
        }

        try {
            Object thisItem = field.get(this);
            // An item already present is kept; only null fields are filled.
            if (thisItem != null) {
                return true;
            }

            Object predictItem = field.get(predictValue);
            if (predictItem == null) {
                MLog.e(TAG, "setJsonFieldItem failed. predictItemValue: null. field name:" + fieldName);
                return false;
            }

            // The reference is assigned, not copied, so both instances share the same item object
            // after this.
            field.set(this, predictItem);
        } catch (IllegalAccessException e) {
            MLog.e(TAG, "setJsonFieldItem failed. IllegalAccessException. field name: " + fieldName + ", exception message: " + e.getMessage());
            e.printStackTrace();
            return false;
        }

        MLog.i(TAG, "setJsonFieldItem field name: " + fieldName + " is null. So we set it from predictPropertyValue.");
        return true;
    }

    /*
     * 检查是否有未进行初始化的属性
     */
    public void checkingPrediction(String strJsonFilePath) throws PredictionValueException {
        // An empty path skips the check. Otherwise the path only appears in the warning text.
        if (TextUtils.isEmpty(strJsonFilePath)) {
            MLog.w(TAG, "checkingPrediction failed. assetPath is empty");
            return;
        }

        Set<String> containsField = new TreeSet();
        List<String> uninitializedFields = new ArrayList();
        List<String> warningLines = new ArrayList();

        try {
            Class<?> clazz = this.getClass();
            // Walks from the runtime class upward and records each name once in the TreeSet, so a
            // subclass field shadows a same-named superclass field. Only @SerializedName counts
            // here; @FieldName-only fields are not checked.
            while (Object.class != clazz) {
                for (Field field : clazz.getDeclaredFields()) {
                    SerializedName serializedName = field.getAnnotation(SerializedName.class);
                    if (serializedName != null) {
                        if (!containsField.contains(serializedName.value())) {
                            containsField.add(serializedName.value());

                            field.setAccessible(true);
                            Object itemField = field.get(this);
                            if (itemField == null) {
                                warningLines.add("checkingPrediction. undefine value of field: '" + serializedName.value() + "' in class: '" + clazz.getName() + "' is not initialized. Please define the default device iot property in asset file of '" + strJsonFilePath + "'" + " or you maybe forget register json parse in BasePropertyValue#ensureFieldInfoList()");
                                uninitializedFields.add(serializedName.value());
                            }
                        }
                    }
                }

                clazz = clazz.getSuperclass();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            // In finally, so warnings collected before an IllegalAccessException are still logged.
            for (String warningLine : warningLines) {
                MLog.w(TAG, warningLine);
            }
        }
    }

    @IgnoreJsonORM
    protected static class JsonFieldInfo {
        private String fieldName;
        private Class<?> itemType;
        private Class<?> valueType;

        public String getFieldName() {
            return fieldName;
        }

        public Class<?> getItemType() {
            return itemType;
        }

        public Class<?> getValueType() {
            return valueType;
        }

        @Override
        public String toString() {
            return "fieldName: " + fieldName + ", itemType: " + itemType + ", valueType: " + valueType;
        }

        @IgnoreJsonORM
        public static class Builder {
            /**
             * Each Builder holds one instance, and create returns that same instance, so setters
             * called after create change the info already handed out.
             */
            private JsonFieldInfo fieldInfo = new JsonFieldInfo();

            public JsonFieldInfo create() {
                // Missing parts raise an Error rather than an exception, so a registration mistake
                // is meant to surface at once.
                if (fieldInfo.fieldName == null) {
                    throw new Error("JsonFieldInfo.Builder must be setFieldName");
                } else if (fieldInfo.itemType == null) {
                    throw new Error("JsonFieldInfo.Builder must be setItemType");
                } else if (fieldInfo.valueType == null) {
                    throw new Error("JsonFieldInfo.Builder must be setValueType");
                }

                return fieldInfo;
            }

            public Builder setFieldName(String fieldName) {
                fieldInfo.fieldName = fieldName;
                return this;
            }

            public Builder setItemType(Class<?> itemType) {
                fieldInfo.itemType = itemType;
                return this;
            }

            public Builder setValueType(Class<?> valueType) {
                fieldInfo.valueType = valueType;
                return this;
            }
        }
    }

    /**
     * Neither parse nor update in this class sets this time.
     */
    public long getPropertyUpdateTime() {
        return propertyUpdateTime;
    }

    public void setPropertyUpdateTime(long propertyUpdateTime) {
        this.propertyUpdateTime = propertyUpdateTime;
    }
}

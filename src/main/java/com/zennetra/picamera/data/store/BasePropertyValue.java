/*
 * Holds device properties as reflective fields of subclasses and fills them from JSON items shaped
 * as {"time": number, "value": ...}. Subclasses first register each property through addFieldInfo,
 * giving its annotation name, the exact declared holder type and the value type; parseJson,
 * parseField and update only act on registered names. Each item is matched to a field by its
 * SerializedName or FieldName value, searched from the runtime class upward, then stored as a
 * holder built by Gson or, for strings, built directly. fillPredictValue copies holders from
 * another instance into fields still null, and checkPrediction logs SerializedName fields left
 * null.
 */
package com.zennetra.picamera.data.store;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.annotation.FieldName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.copy.CopyActionHelper;
import com.zennetra.picamera.settingmodel.DoubleValue;
import com.zennetra.picamera.settingmodel.FloatValue;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.settingmodel.LongValue;
import com.zennetra.picamera.settingmodel.TimedValue;
import com.zennetra.picamera.utils.ExposeExclusionStrategy;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * With nothing registered, parseJson returns true, and update returns false for any non-empty
 * object, because each key fails the registration lookup.
 */
public class BasePropertyValue {

    private static final String TAG = "BasePropertyValue";

    /**
     * Built on the first copyFrom call for this object's runtime class and reused by every later
     * call.
     */
    @IgnoreJsonORM
    private CopyActionHelper autoCopier = null;

    /**
     * Registration table read by every parse and fill path; the first entry with a given name
     * wins, and copy-on-write iteration lets unsynchronized loops run while addFieldInfo appends.
     * The list object also serves as the lock for markParsed.
     */
    @IgnoreJsonORM
    protected final List<JsonFieldInfo> fieldInfoList = new CopyOnWriteArrayList<>();
    /**
     * Set by markParsed before any parse, update or fill; nothing in this class resets it.
     */
    @IgnoreJsonORM
    protected boolean initialized = false;
    /**
     * Shared converter for holder and value objects; final and static fields are left out of the
     * JSON mapping.
     */
    @IgnoreJsonORM
    private Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC)
            .setExclusionStrategies(new ExposeExclusionStrategy("SkyIPCPropertyValue::setValueItem()")).create();

    /**
     * Changed only through setUpdateTime; none of the parsing paths here touch it.
     */
    @AutoCopyAction
    private long updateTime;

    /**
     * Scans only the fields declared by this one class, not its superclasses, and matches on
     * annotation values rather than Java names; the first match is made accessible and returned,
     * otherwise null.
     */
    protected static Field findField(Class<?> clazz, String name) {
        Field[] fields = clazz.getDeclaredFields();
        for (Field m : fields) {
            if (matchesFieldName(m, name)) {
                m.setAccessible(true);
                return m;
            }
        }
        return null;
    }

    /**
     * Walks from the runtime class up to, but not including, Object, so a subclass field hides a
     * superclass field with the same annotation name.
     */
    protected static Field findField(Object obj, String name) {
        Class clazz = obj.getClass();
        while (clazz != Object.class) {
            Field result = findField(clazz, name);
            if (result != null) {
                return result;
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    /**
     * A name match whose declared type is not exactly fieldClass is logged by checkFieldType and
     * skipped, and the search keeps climbing.
     */
    protected static Field findFieldOfType(Object obj, String name, Class<?> fieldClass) {
        // Only the first name match in each class is type-checked, so a second field with the same
        // name and the right type in that class is never reached.
        Class clazz = obj.getClass();
        while (clazz != Object.class) {
            Field result = findField(clazz, name);
            if (result != null && checkFieldType(result, fieldClass)) {
                return result;
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    /**
     * Locks on fieldInfoList so an override can test and set initialized as one step, as
     * JcoIpcPropertyValue does.
     */
    protected void markParsed() {
        synchronized (fieldInfoList) {
            initialized = true;
        }
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Locks this object; every call goes through the same helper, built from this object's runtime
     * class.
     */
    @Deprecated
    public synchronized void copyFrom(@NonNull BasePropertyValue src) {
        if (autoCopier == null) {
            autoCopier = new CopyActionHelper(getClass());
        }
        autoCopier.copyFields(this, src);
    }

    /**
     * 检查所有属性是否均初始化
     *
     * @param filePath 用于构造提醒信息
     */
    public void checkPrediction(@NonNull String filePath) throws PropertyValueException {
        // TextUtils.isEmpty also treats null as empty, so a null path skips the whole check,
        // logging only this line.
        if (TextUtils.isEmpty(filePath)) {
            Logger.d(TAG, "checkingPrediction failed. assetPath is empty");
            return;
        }
        Class clazz = getClass();
        // Names already seen in a subclass are skipped in its superclasses, so each SerializedName
        // value is checked once, on its most derived field.
        Set<String> filed = new TreeSet<>();
        List<String> message = new ArrayList<>();
        List<String> error = new ArrayList<>();
        try {
            while (Object.class != clazz) {
                Field[] fields = clazz.getDeclaredFields();
                for (Field m : fields) {
                    SerializedName annotation = m.getAnnotation(SerializedName.class);
                    if (annotation != null) {
                        TextUtils.isEmpty(annotation.value());
                        if (!filed.contains(annotation.value())) {
                            filed.add(annotation.value());
                            m.setAccessible(true);
                            // Reflection boxes primitive fields, so they are never null and are
                            // never reported here.
                            if (m.get(this) == null) {
                                error.add(annotation.value());
                                message.add("checkingPrediction. undefine value of field: '" + annotation.value() + "' in class: '" + clazz.getName() + "' is not initialized." +
                                        " Please define the default device iot property in asset file of '" + filePath + "' or you maybe forget register json parse in BasePropertyValue#ensureFieldInfoList()");
                            }
                        }
                    }
                }
                clazz = clazz.getSuperclass();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            for (String tip : message) {
                Logger.d(TAG, tip);
            }
        }
    }

    /**
     * Locks this object; whichever registration of a name runs first keeps it. For example,
     * registering "brightness" as IntValue/int and then as FloatValue/float keeps IntValue/int and
     * only logs the second call.
     */
    protected final synchronized void addFieldInfo(@NonNull String fieldName, @NonNull Class<?> fieldClass, @NonNull Class<?> valueClass) {
        JsonFieldInfo find = null;
        for (JsonFieldInfo fieldInfo : fieldInfoList) {
            if (TextUtils.equals(fieldInfo.getFieldName(), fieldName)) {
                find = fieldInfo;
                break;
            }
        }

        if (find != null) {
            Logger.d(TAG, "appFieldInfoList() fieldName: " + fieldName + " already exits in subclass, we don't need to add it again. " +
                    "old itemClass: " + find.getItemType().getName() + ", old valueClass: " + find.getValueType().getName() +
                    ", input itemClass: " + fieldClass.getName() + ", input valueClass: " + valueClass.getName());
            return;
        }

        // build throws an Error if any of the three parts is null; itemType must equal the field's
        // declared type exactly, and valueType selects the parse branch in setValueItem.
        JsonFieldInfo newInfo = new JsonFieldInfo.Builder()
                .setFieldName(fieldName)
                .setItemType(fieldClass)
                .setValueType(valueClass)
                .build();
        fieldInfoList.add(newInfo);

    }

    /**
     * 解析设备端返回的json iot property. 依赖addFieldInfo()注册的json信息.
     *
     * @return 解析是否成功.
     */
    public boolean parseJson(JsonObject jsonObject) {
        // Every registered entry is tried even after a failure, so one bad item cannot stop the
        // others being stored; keys absent from the JSON count as success.
        markParsed();
        boolean result = true;
        for (JsonFieldInfo fieldInfo : fieldInfoList) {
            if (!parseFieldInfo(jsonObject, fieldInfo)) {
                Logger.d(TAG, "parse field failed. fieldInfo --> " + fieldInfo.toString());
                result = false;
                continue;
            }
        }
        return result;
    }

    /**
     * @see #parseJson(JsonObject)
     */
    protected boolean parseFieldInfo(@NonNull JsonObject jsonObject, @NonNull JsonFieldInfo fieldInfo) {
        // All three parse paths go through this hook, so an override changes parseJson, parseField
        // and update together.
        return setValueItem(jsonObject, fieldInfo.getFieldName(), fieldInfo.getItemType(), fieldInfo.getValueType());
    }

    /**
     * 数据格式必须是注册表中注册的对象的格式
     */
    public synchronized boolean parseField(String propertyName, JsonObject jsonObject) {
        markParsed();
        // An unregistered name returns false; a registered name whose key is absent from
        // jsonObject returns true, and nothing is stored.
        JsonFieldInfo fieldInfo = findFieldInfo(propertyName);
        if (fieldInfo != null)
            return parseFieldInfo(jsonObject, fieldInfo);
        return false;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Registration record: the annotation name, the exact declared class of the holder field, and
     * the value class that picks how the "value" item is read.
     */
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

        /**
         * All three setters must be called before build, which returns the builder's own instance.
         */
        @IgnoreJsonORM
        public static class Builder {
            private JsonFieldInfo info = new JsonFieldInfo();

            public Builder setItemType(Class<?> itemType) {
                info.itemType = itemType;
                return this;
            }

            public Builder setFieldName(String fieldName) {
                info.fieldName = fieldName;
                return this;
            }

            public JsonFieldInfo build() {
                if (info.fieldName == null) {
                    throw new Error("JsonFieldInfo.Builder must be setFieldName");
                }
                if (info.itemType == null) {
                    throw new Error("JsonFieldInfo.Builder must be setItemType");
                }
                if (info.valueType == null) {
                    throw new Error("JsonFieldInfo.Builder must be setValueType");
                }
                return info;
            }

            public Builder setValueType(Class<?> valueType) {
                info.valueType = valueType;
                return this;
            }
        }
    }

    /**
     * Either a SerializedName or a FieldName value may match; the Java field name is never
     * compared, so a field with neither annotation cannot be found.
     */
    protected static boolean matchesFieldName(Field f, String name) {
        for (Annotation a : f.getAnnotations()) {
            if (a instanceof SerializedName) {
                if (TextUtils.equals(((SerializedName) a).value(), name)) {
                    return true;
                }
            } else if (a instanceof FieldName) {
                if (TextUtils.equals(((FieldName) a).value(), name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Generic path: Gson maps the whole item object into the holder class, the holder is stored in
     * the field, and "value" is then converted separately to valueClass and written into the
     * holder's field annotated "value".
     */
    private boolean setValueItemOfObject(Gson gson, @NonNull Field itemObject, @NonNull Class<?> itemFieldClass, @NonNull Class<?> valueClass, @NonNull JsonObject dataObject, @NonNull JsonElement valueElement) {
        Object itemObjectValue = gson.fromJson(dataObject, itemFieldClass);
        if (itemObjectValue == null) {
            Logger.w(TAG, "setItemValueOfObject failed. new instance of " + itemFieldClass.getName() + " failed. itemObject: " + dataObject.toString());
            return false;
        }
        try {
            // The holder is stored before the checks below, so a later false return still leaves
            // this new holder in the field.
            itemObject.set(this, itemObjectValue);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }

        // A JSON null value returns false here, although the field already holds the Gson-built
        // holder.
        if (valueElement.isJsonNull()) {
            Logger.w(TAG, "setItemValueOfObject failed. valueElement is JsonNull " + itemFieldClass.getName() + " failed. itemObject: " + dataObject.toString());
            return false;
        }

        Object value = gson.fromJson(valueElement, valueClass);
        if (value == null) {
            Logger.w(TAG, "setItemValueOfObject failed. new value object failed. itemObject: " + dataObject.toString());
            return false;
        }
        // Looks only at fields declared by the holder class itself, by annotation, so a holder
        // that inherits its "value" field fails here.
        Field item = findField(itemFieldClass, "value");
        if (item != null) {
            try {
                item.set(itemObjectValue, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        } else {
            Logger.w(TAG, "setItemValueOfObject failed. find field of 'value' failed., itemFieldClass: " + itemFieldClass.getName()
                    + ", valueClass: " + valueClass.getName()
                    + ", itemObject: " + dataObject.toString());
            return false;
        }
    }

    /**
     * Example: with ("brightness", IntValue.class, int.class) registered, {"brightness": {"time":
     * 1000, "value": 5}} passes each check, finds the IntValue field annotated "brightness", and
     * goes to setValueItemOfInt. A missing key returns true; a key present but not an object
     * returns false.
     */
    private boolean setValueItem(@NonNull JsonObject jsonObject, @NonNull String fieldName, @NonNull Class<?> itemFieldClass, @NonNull final Class<?> valueClass) {
        JsonElement itemElement = jsonObject.get(fieldName);
        if (itemElement == null) {
            Logger.w(TAG, "setValueItem failed. Not found json element of '" + fieldName + "' from dataObject");
            return true;
        }

        if (!itemElement.isJsonObject()) {
            Logger.w(TAG, "setValueItem failed. json element of '" + fieldName + "' is not an json object. itemElement: " + itemElement.toString());
            return false;
        }

        JsonObject itemObject = itemElement.getAsJsonObject();
        JsonElement timeElement = itemObject.get("time");
        // The time must be a JSON number; a quoted "1000" is rejected.
        if (timeElement == null || !timeElement.isJsonPrimitive() || !timeElement.getAsJsonPrimitive().isNumber()) {
            Logger.w(TAG, "setValueItem failed. json element of '" + fieldName + "' has not sub item of 'value' or is not number. itemElement: " + itemElement.toString());
            return false;
        }
        // Only the String branch reads this time directly; the other branches get it from Gson
        // mapping the whole item object.
        long time = timeElement.getAsLong();

        JsonElement valueElement = itemObject.get("value");
        if (valueElement == null) {
            Logger.w(TAG, "setValueItem failed. not found json field of 'value' itemObject: " + itemObject.toString());
            return false;
        }

        Field itemField = findFieldOfType(this, fieldName, itemFieldClass);
        if (itemField == null) {
            Logger.w(TAG, "setValueItem failed. find field of '" + fieldName + "' failed. fieldClass: " + itemFieldClass.getName());
            return false;
        }
        itemField.setAccessible(true);

        // Comparison is on exact primitive classes, so a boxed Integer.class value type falls
        // through to the generic object path.
        if (int.class == valueClass) {
            return setValueItemOfInt(itemField, itemObject, valueElement);
        } else if (long.class == valueClass) {
            return setValueItemOfLong(itemField, itemObject, valueElement);
        } else if (float.class == valueClass) {
            return setValueItemOfFloat(itemField, itemObject, valueElement);
        } else if (double.class == valueClass) {
            return setValueItemOfDouble(itemField, itemObject, valueElement);
        } else if (String.class == valueClass) {
            return setValueItemOfString(itemField, itemObject, valueElement, time);
        } else {
            return setValueItemOfObject(gson, itemField, itemFieldClass, valueClass, itemObject, valueElement);
        }
    }

    /**
     * 按照class信息和属性名称，通过反射给当前BasePropertyValue对象注入值数据信息。
     * 注入可能失败。失败需要自行创建容错动作。
     */
    private boolean setJsonFieldItem(BasePropertyValue predictValue, JsonFieldInfo fieldInfo) {
        // Fills one gap: a field already non-null in this object is kept, otherwise the same
        // holder reference from predictValue is assigned, not a copy.
        Field field;
        Class<?> fieldClass = fieldInfo.getItemType();
        String fieldName = fieldInfo.getFieldName();

        if ((field = findFieldOfType(this, fieldName, fieldClass)) == null) {
            Logger.w(TAG, "setJsonFieldItem failed. find field of '" + fieldName + "' failed. fieldClass: " + fieldClass.getName());
            return false;
        }
        try {
            if (field.get(this) != null) {
                return true;
            }
            // The field was found in this object's class hierarchy, and fillPredictValue has
            // checked that predictValue is an instance of that class, so the read applies to it.
            Object predictedItem = field.get(predictValue);
            if (predictedItem == null) {
                Logger.w(TAG, "setJsonFieldItem failed. predictItemValue: null. field name:" + fieldName);
                return false;
            }
            field.set(this, predictedItem);
            Logger.i(TAG, "setJsonFieldItem field name: " + fieldName + " is null. So we set it from predictPropertyValue.");
        } catch (IllegalAccessException e) {
            Logger.w(TAG, "setJsonFieldItem failed. IllegalAccessException. field name: " + fieldName + ", exception message: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 设置DoubleValue对象
     */
    private boolean setValueItemOfDouble(Field itemField, JsonObject itemObject, JsonElement valueElement) {
        // The value must be a JSON number; the whole item object, time included, is then mapped by
        // Gson into a DoubleValue, and the float, int and long branches below follow the same
        // pattern.
        if (!valueElement.isJsonPrimitive() || !(valueElement.getAsJsonPrimitive().isNumber())) {
            Logger.w(TAG, "setValueItemOfDouble failed. json field of 'value' is not number. itemObject: " + itemObject.toString());
            return false;
        }
        DoubleValue itemFieldObject = gson.fromJson(itemObject, DoubleValue.class);

        try {
            itemField.set(this, itemFieldObject);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds the holder directly from the time read in setValueItem; a JSON null value gives a
     * holder with a null value and returns true, while numbers, booleans, objects and arrays are
     * rejected.
     */
    private boolean setValueItemOfString(Field itemField, JsonObject itemObject, JsonElement valueElement, long time) {

        Object itemFieldObject;
        if (valueElement.isJsonNull()) {
            itemFieldObject = new GenericValue<String>();
            ((GenericValue<String>) itemFieldObject).setTime(time);
            ((GenericValue<String>) itemFieldObject).setValue(null);
            try {
                itemField.set(this, itemFieldObject);
                return true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return false;
        } else if (!valueElement.isJsonPrimitive() || !(valueElement.getAsJsonPrimitive().isString())) {
            Logger.w(TAG, "setValueItemOfString failed. json field of 'value' is not number. itemObject: " + itemObject.toString());
            return false;
        }
        itemFieldObject = new GenericValue<String>();
        ((GenericValue<String>) itemFieldObject).setTime(time);
        ((GenericValue<String>) itemFieldObject).setValue(valueElement.getAsString());
        try {
            itemField.set(this, itemFieldObject);
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Requires exact class equality, so a field declared as a supertype or subtype of the
     * registered class fails and is logged with its SerializedName value, or an empty string if
     * there is none.
     */
    private static boolean checkFieldType(Field f, Class<?> fieldClass) {
        SerializedName annotation = f.getAnnotation(SerializedName.class);
        String serializedName = "";
        if (annotation != null) {
            serializedName = annotation.value();
        }

        if (f.getType() != fieldClass) {
            Logger.w(TAG, "checkFieldType() failed. field of '" + f.getName() + "' class not match. , field serializedName: " + serializedName + ", field.getType: " + f.getType().getName() + ", fieldClass: " + fieldClass.getName());
            return false;
        }
        return true;
    }

    /**
     * Same pattern as the double branch, mapping the item object into a FloatValue.
     */
    private boolean setValueItemOfFloat(Field itemField, JsonObject itemObject, JsonElement valueElement) {
        if (!valueElement.isJsonPrimitive() || !(valueElement.getAsJsonPrimitive().isNumber())) {
            Logger.w(TAG, "setValueItemOfFloat failed. json field of 'value' is not number. itemObject: " + itemObject.toString());
            return false;
        }
        FloatValue itemFieldObject = gson.fromJson(itemObject, FloatValue.class);

        try {
            itemField.set(this, itemFieldObject);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same pattern as the double branch, mapping the item object into an IntValue.
     */
    private boolean setValueItemOfInt(Field itemField, JsonObject itemObject, JsonElement valueElement) {
        if (!valueElement.isJsonPrimitive() || !(valueElement.getAsJsonPrimitive().isNumber())) {
            Logger.w(TAG, "setValueItemOfInt failed. json field of 'value' is not number. itemObject: " + itemObject.toString());
            return false;
        }
        IntValue itemFieldObject = gson.fromJson(itemObject, IntValue.class);

        try {
            itemField.set(this, itemFieldObject);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same pattern as the double branch, mapping the item object into a LongValue.
     */
    private boolean setValueItemOfLong(Field itemField, JsonObject itemObject, JsonElement valueElement) {
        if (!valueElement.isJsonPrimitive() || !(valueElement.getAsJsonPrimitive().isNumber())) {
            Logger.w(TAG, "setValueItemOfLong failed. json field of 'value' is not number. itemObject: " + itemObject.toString());
            return false;
        }
        LongValue itemFieldObject = gson.fromJson(itemObject, LongValue.class);

        try {
            itemField.set(this, itemFieldObject);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Every top-level key must be registered and hold an object; a bad key makes the result false
     * but the loop continues. For example, {"a": {...}, "x": 3} with only "a" registered stores
     * "a" and returns false.
     */
    public synchronized boolean update(JsonObject formJson) {
        markParsed();
        boolean result = true;
        for (Map.Entry<String, JsonElement> e : formJson.entrySet()) {
            JsonFieldInfo info = findFieldInfo(e.getKey());
            if (info != null) {
                // 如果数据是object对象，则可以进行属性映射
                if (!e.getValue().isJsonObject()) {
                    Log.w(TAG, "update failed. e.getValue is not json object field: " + e.getKey()+ ", value: " + e.getValue().toString());
                    result = false;
                } else {
                    // The whole formJson is passed, and setValueItem picks this key out of it
                    // again.
                    if (!parseFieldInfo(formJson, info)) {
                        Log.w(TAG, "update failed. parse field failed. fieldInfo --> " + info.toString());
                        result = false;
                    }
                }
            } else {
                Log.w(TAG, "update faield. find JsonFieldInfo of " + e.getKey() + " failed.");
                result = false;
            }
        }
        return result;
    }

    /**
     * Linear search under this object's lock; an unknown or null name returns null, since build
     * never accepts a null field name.
     */
    protected synchronized JsonFieldInfo findFieldInfo(String name) {
        JsonFieldInfo info = null;
        for (JsonFieldInfo fieldInfo : fieldInfoList) {
            if (TextUtils.equals(name, fieldInfo.getFieldName())) {
                info = fieldInfo;
                break;
            }
        }
        return info;
    }

    public boolean fillPredictValue(@NonNull BasePropertyValue predictPropertyValue) {
        if (predictPropertyValue == null) {
            Logger.w(TAG, "fillPredictValue invalid argument predictValue: null");
            return false;
        }

        // isInstance accepts the same class or any subclass of it, which lets setJsonFieldItem
        // read this object's fields from predictPropertyValue.
        if (!getClass().isInstance(predictPropertyValue)) {
            Logger.w(TAG, "fillPredictValue predictValue is not match current class. current class: " + getClass().getName() + ", predictValue class: " + predictPropertyValue.getClass().getName());
            return false;
        }

        markParsed();
        // Per-field failures are only logged, so the method returns true once the argument checks
        // pass.
        for (JsonFieldInfo item : fieldInfoList) {
            if (!setJsonFieldItem(predictPropertyValue, item)) {
                Logger.i(TAG, "fillPredictValue setJsonFieldItem failed. field name: " + item.getFieldName());
            }
        }

        return true;
    }

    public TimedValue getValueObject(String propertyName) {
        // Looks the name up by annotation across the whole hierarchy, registered or not; it
        // returns null when the field is missing, is null, or does not hold a TimedValue.
        Field field = findField(this, propertyName);
        if (field == null) {
            return null;
        }
        try {
            Object obj = field.get(this);
            if (obj instanceof TimedValue) {
                return (TimedValue) obj;
            }
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }
}

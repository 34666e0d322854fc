/*
 * Turns a JSON description of a data type into a DataType object. Gson reads only the "type"
 * string at first. The static parse method then reads "specs" by hand and builds the one nested
 * *Specific object that matches that type. The int, float and double variants first read their
 * bounds as strings through NumberSpecific and then convert them. An array describes its element
 * type with another DataType, parsed recursively. A struct holds a list of FieldIdentifier
 * entries.
 */
package com.zennetra.picamera.tsl;

import android.util.Log;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 *      data type.
 *      struct etc.
 * </p>
 */
@TargetJsonORM
public class DataType {
    private static final String TAG = "DataType";

    /**
     * Convenience form for a top-level type, where a missing "specs" element is logged as a
     * warning.
     */
    public static DataType parse(Gson gson, JsonObject dataTypeJsonObject) {
        return parse(gson, dataTypeJsonObject, false);
    }

    /**
     * At most one specific field is set per call, chosen by the type string; the others stay null,
     * so callers must check getType() before picking a getter. isArrayChild only silences the
     * missing-"specs" warning, because an array's item entry may carry a type with no specs.
     */
    public static DataType parse(Gson gson, JsonObject dataTypeJsonObject, boolean isArrayChild) {
        DataType dataType = gson.fromJson(dataTypeJsonObject, DataType.class);
        // Without a type there is nothing to dispatch on, so the bare Gson result is returned with
        // every specific left null.
        if (null == dataType.getType()) {
            Log.w(TAG, "parse failed. dataType.type is null.");
            return dataType;
        }

        // Missing, JSON-null and unknown-type cases all still return the DataType with its type
        // set, so callers get a usable object with no specifics rather than null.
        JsonElement specsElement = dataTypeJsonObject.get("specs");
        if (null == specsElement) {
            if (!isArrayChild) {
                Log.w(TAG, "parse failed. json element of 'specs' is null. dataTypeObject --> " + dataTypeJsonObject.toString());
            }
            return dataType;
        }

        if (specsElement.isJsonNull()) {
            Log.w(TAG, "parse failed. json element of 'specs' is json null.");
            return dataType;
        }

        // The comparisons are exact and case-sensitive, so "Int" or "INT" falls through to the
        // unhandled-type warning. getAsJsonObject throws IllegalStateException if "specs" is not
        // an object for these types.
        if ("int".equals(dataType.getType())) {
            dataType.setIntSpecific(IntSpecific.parse(gson, specsElement.getAsJsonObject()));
        } else if ("float".equals(dataType.getType())){
            dataType.setFloatSpecific(FloatSpecific.parse(gson, specsElement.getAsJsonObject()));
        } else if ("double".equals(dataType.getType())) {
            dataType.setDoubleSpecific(DoubleSpecific.parse(gson, specsElement.getAsJsonObject()));
        } else if ("text".equals(dataType.getType())) {
            dataType.setTextSpecific(TextSpecific.parse(gson, specsElement.getAsJsonObject()));
        } else if ("bool".equals(dataType.getType())) {
            dataType.setBoolSpecific(BoolSpecific.parse(gson, specsElement.getAsJsonObject()));
        } else if ("enum".equals(dataType.getType())) {
            dataType.setEnumSpecific(EnumSpecific.parse(gson, specsElement.getAsJsonObject()));
        } else if ("array".equals(dataType.getType())) {
            dataType.setArraySpecific(ArraySpecific.parse(gson, specsElement.getAsJsonObject()));
        } else if ("struct".equals(dataType.getType())) {
            // Struct is the only type whose "specs" must be a JSON array, because each element
            // describes one member field; an object here would make getAsJsonArray throw.
            dataType.setStructSpecific(StructSpecific.parse(gson, specsElement.getAsJsonArray()));
        } else if ("date".equals(dataType.getType())) {
            dataType.setDateSpecific(DateSpecific.parse(gson, specsElement.getAsJsonObject()));
        } else {
            Log.w(TAG, "parse failed. not handle data type: " + dataType.getType());
        }

        return dataType;
    }

    /**
     * <p>
     *      type of attribute.
     *      Single choice
     *
     *      Parameter description:
     *
     *      [int | float | double | text | bool | enum | array | struct | date]
     *      <br/>
     *      data type.
     * </p>
     */
    @SerializedName("type")
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * <p>
     *      可空
     *
     *      parse for array.
     * </p>
     */
    @IgnoreJsonORM
    private ArraySpecific arraySpecific;

    public ArraySpecific getArraySpecific() {
        return arraySpecific;
    }

    public void setArraySpecific(ArraySpecific arraySpecific) {
        this.arraySpecific = arraySpecific;
    }

    /**
     * <p>
     *      可空
     *
     *      parse for bool.
     * </p>
     */
    @IgnoreJsonORM
    private BoolSpecific boolSpecific;

    public BoolSpecific getBoolSpecific() {
        return boolSpecific;
    }

    public void setBoolSpecific(BoolSpecific boolSpecific) {
        this.boolSpecific = boolSpecific;
    }

    /**
     * <p>
     *      可空
     *
     *      parse for enum.
     * </p>
     */
    @IgnoreJsonORM
    private EnumSpecific enumSpecific;

    public EnumSpecific getEnumSpecific() {
        return enumSpecific;
    }

    public void setEnumSpecific(EnumSpecific enumSpecific) {
        this.enumSpecific = enumSpecific;
    }

    /**
     * <p>
     *      可空
     *
     *      parse for struct.
     * </p>
     */
    @IgnoreJsonORM
    private StructSpecific structSpecific;

    public StructSpecific getStructSpecific() {
        return structSpecific;
    }

    public void setStructSpecific(StructSpecific structSpecific) {
        this.structSpecific = structSpecific;
    }

    /**
     * <p>
     *      可空
     *
     *      parse for int.
     * </p>
     */
    @IgnoreJsonORM
    private IntSpecific intSpecific;

    public IntSpecific getIntSpecific() {
        return intSpecific;
    }

    public void setIntSpecific(IntSpecific intSpecific) {
        this.intSpecific = intSpecific;
    }

    /**
     * <p>
     *      可空
     *
     *      parse for float.
     * </p>
     */
    @IgnoreJsonORM
    private FloatSpecific floatSpecific;

    public FloatSpecific getFloatSpecific() {
        return floatSpecific;
    }

    public void setFloatSpecific(FloatSpecific floatSpecific) {
        this.floatSpecific = floatSpecific;
    }

    /**
     * <p>
     *      可空
     *
     *      parse for double.
     * </p>
     */
    @IgnoreJsonORM
    private DoubleSpecific doubleSpecific;

    public DoubleSpecific getDoubleSpecific() {
        return doubleSpecific;
    }

    public void setDoubleSpecific(DoubleSpecific doubleSpecific) {
        this.doubleSpecific = doubleSpecific;
    }

    /**
     * <p>
     *      可空
     *
     *      parse for date.
     * </p>
     */
    @IgnoreJsonORM
    private DateSpecific dateSpecific;

    public DateSpecific getDateSpecific() {
        return dateSpecific;
    }

    public void setDateSpecific(DateSpecific dateSpecific) {
        this.dateSpecific = dateSpecific;
    }

    /**
     * <p>
     *      可空
     *
     *      parse for text.
     * </p>
     */
    @IgnoreJsonORM
    private TextSpecific textSpecific;

    public TextSpecific getTextSpecific() {
        return textSpecific;
    }

    public void setTextSpecific(TextSpecific textSpecific) {
        this.textSpecific = textSpecific;
    }

    /**
     * <p>
     *      text.
     *
     *      Parameter description:
     *
     *      length: [integer String]
     *      <br/>
     *      text length.
     * </p>
     */
    @TargetJsonORM
    public static class TextSpecific {

        /**
         * Gson copies "length" as a string; it is not checked or converted to a number here.
         */
        public static TextSpecific parse(Gson gson, JsonObject jsonObject) {
            return gson.fromJson(jsonObject, TextSpecific.class);
        }

        @SerializedName("length")
        private String length;

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

    }

    @TargetJsonORM
    public static class DateSpecific {

        /**
         * Both arguments are ignored: a date carries no specs, and an empty instance is returned
         * only so the date case still gets a non-null specific.
         */
        public static DateSpecific parse(Gson gson, JsonObject jsonObject) {
            return new DateSpecific();
        }

    }

    /**
     * <p>
     *      double-precision floating point number
     *
     *      Parameter description:
     *
     * </p>
     *
     *      min: [double String]
     *      max: [double String]
     *      step: [double String]
     *      unit: [String]
     *      unitName: [String]
     */
    @TargetJsonORM
    public static class DoubleSpecific {

        /**
         * Works in two steps: Gson reads the bounds into NumberSpecific as strings, then each
         * non-null string is converted with Double.valueOf. For example
         * {"min":"-1.5","max":"2","step":"0.5"} yields min -1.5, max 2.0 and step 0.5. A string
         * that is not a number throws NumberFormatException out of parse.
         */
        public static DoubleSpecific parse(Gson gson, JsonObject jsonObject) {
            NumberSpecific numberSpecific = gson.fromJson(jsonObject, NumberSpecific.class);
            DoubleSpecific doubleSpecific = new DoubleSpecific();
            doubleSpecific.setUnit(numberSpecific.getUnit());
            doubleSpecific.setUnitName(numberSpecific.getUnitName());
            // A bound that is absent from the JSON is skipped and keeps the primitive default 0.0,
            // so a missing bound cannot be told apart from an explicit "0".
            if (null != numberSpecific.getStep()) {
                doubleSpecific.setStep(Double.valueOf(numberSpecific.getStep()));
            }
            if (null != numberSpecific.getMin()) {
                doubleSpecific.setMin(Double.valueOf(numberSpecific.getMin()));
            }
            if (null != numberSpecific.getMax()) {
                doubleSpecific.setMax(Double.valueOf(numberSpecific.getMax()));
            }
            return doubleSpecific;
        }

        /**
         * Filled only by parse from the converted strings, never by Gson directly.
         */
        @IgnoreJsonORM
        private double min;
        @IgnoreJsonORM
        private double max;
        @IgnoreJsonORM
        private double step;
        @SerializedName("unit")
        private String unit;
        @SerializedName("unitName")
        private String unitName;

        public double getMin() {
            return min;
        }

        public void setMin(double min) {
            this.min = min;
        }

        public double getMax() {
            return max;
        }

        public void setMax(double max) {
            this.max = max;
        }

        public double getStep() {
            return step;
        }

        public void setStep(double step) {
            this.step = step;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

    }



    /**
     * <p>
     *      single-precision floating point number
     *
     *      Parameter description:
     *
     * </p>
     *
     *      min: [float String]
     *      max: [float String]
     *      step: [float String]
     *      unit: [String]
     *      unitName: [String]
     */
    @TargetJsonORM
    public static class FloatSpecific {

        /**
         * Same two-step conversion as DoubleSpecific but through Float.valueOf, so a value such as
         * "0.1" is stored rounded to single precision.
         */
        public static FloatSpecific parse(Gson gson, JsonObject jsonObject) {
            NumberSpecific numberSpecific = gson.fromJson(jsonObject, NumberSpecific.class);
            FloatSpecific floatSpecific = new FloatSpecific();
            floatSpecific.setUnit(numberSpecific.getUnit());
            floatSpecific.setUnitName(numberSpecific.getUnitName());
            // An absent step, min or max stays 0.0f.
            if (null != numberSpecific.getStep()) {
                floatSpecific.setStep(Float.valueOf(numberSpecific.getStep()));
            }
            if (null != numberSpecific.getMin()) {
                floatSpecific.setMin(Float.valueOf(numberSpecific.getMin()));
            }
            if (null != numberSpecific.getMax()) {
                floatSpecific.setMax(Float.valueOf(numberSpecific.getMax()));
            }
            return floatSpecific;
        }

        @IgnoreJsonORM
        private float min;
        @IgnoreJsonORM
        private float max;
        @IgnoreJsonORM
        private float step;
        @SerializedName("unit")
        private String unit;
        @SerializedName("unitName")
        private String unitName;

        public float getMin() {
            return min;
        }

        public void setMin(float min) {
            this.min = min;
        }

        public float getMax() {
            return max;
        }

        public void setMax(float max) {
            this.max = max;
        }

        public float getStep() {
            return step;
        }

        public void setStep(float step) {
            this.step = step;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

    }

    /**
     * <p>
     *      number specific define for int and float or double.
     * </p>
     */
    @TargetJsonORM
    public static class NumberSpecific {

        /**
         * A shared staging shape: each bound is kept as the raw string so that the int, float and
         * double parsers can each convert it with their own valueOf.
         */
        @SerializedName("min")
        private String min;
        @SerializedName("max")
        private String max;
        @SerializedName("step")
        private String step;
        @SerializedName("unit")
        private String unit;
        @SerializedName("unitName")
        private String unitName;

        public String getMin() {
            return min;
        }

        public void setMin(String min) {
            this.min = min;
        }

        public String getMax() {
            return max;
        }

        public void setMax(String max) {
            this.max = max;
        }

        public String getStep() {
            return step;
        }

        public void setStep(String step) {
            this.step = step;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

    }

    /**
     * <p>
     *      32-bit integer
     *
     *      Parameter description:
     * </p>
     *
     *      min: [int String]
     *      max: [int String]
     *      step: [int String]
     *      unit: [String]
     *      unitName: [String]
     */
    @IgnoreJsonORM
    public static class IntSpecific{

        /**
         * Integer.valueOf accepts only whole numbers in int range.
         * {"min":"0","max":"100","step":"1"} gives 0, 100 and 1, but "1.5" or "3000000000" throws
         * NumberFormatException. Unit and unitName are copied over unchanged.
         */
        public static IntSpecific parse(Gson gson, JsonObject jsonObject) {
            NumberSpecific numberSpecific = gson.fromJson(jsonObject, NumberSpecific.class);
            IntSpecific intSpecific = new IntSpecific();
            intSpecific.setUnit(numberSpecific.getUnit());
            intSpecific.setUnitName(numberSpecific.getUnitName());
            // Absent keys leave the int fields at 0.
            if (null != numberSpecific.getStep()) {
                intSpecific.setStep(Integer.valueOf(numberSpecific.getStep()));
            }

            if (null != numberSpecific.getMin()) {
                intSpecific.setMin(Integer.valueOf(numberSpecific.getMin()));
            }

            if (null != numberSpecific.getMax()) {
                intSpecific.setMax(Integer.valueOf(numberSpecific.getMax()));
            }
            return intSpecific;
        }

        @IgnoreJsonORM
        private int min;
        @IgnoreJsonORM
        private int max;
        @IgnoreJsonORM
        private int step;
        @IgnoreJsonORM
        private String unit;
        @IgnoreJsonORM
        private String unitName;

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

    }

    /**
     * <p>
     *      concept.
     *      only like python dict.
     * </p>
     *
     *
     */
    @IgnoreJsonORM
    public static class EnumSpecific {

        /**
         * Copies every key of "specs" into specMap with its value as a string. For example
         * {"0":"off","1":"on"} maps "0" to "off" and "1" to "on". Each value must be a JSON
         * primitive for getAsString to succeed; a number value is stored in its string form.
         */
        public static EnumSpecific parse(Gson gson, JsonObject jsonObject) {
            EnumSpecific enumSpecific = new EnumSpecific();
            Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                // A repeated key in the source object keeps only the last value the entry set
                // reports.
                enumSpecific.getSpecMap().put(entry.getKey(),
                        entry.getValue().getAsString());
            }
            return enumSpecific;
        }

        /**
         * Starts empty and is filled in place through the getter; there is no setter.
         */
        @IgnoreJsonORM
        private Map<String, String> specMap = new ArrayMap<>();
        public Map<String, String> getSpecMap() {
            return specMap;
        }

    }

    /**
     * <p>
     *      concept.
     *      only like python dict.
     * </p>
     */
    @IgnoreJsonORM
    public static class BoolSpecific {

        /**
         * Same key-to-string copy as EnumSpecific, applied to the labels of a bool type.
         */
        public static BoolSpecific parse(Gson gson, JsonObject jsonObject) {
            BoolSpecific boolSpecific = new BoolSpecific();
            Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                boolSpecific.getSpecMap().put(entry.getKey(),
                        entry.getValue().getAsString());
            }
            return boolSpecific;
        }

        @IgnoreJsonORM
        private Map<String, String> specMap = new ArrayMap<>();
        public Map<String, String> getSpecMap() {
            return specMap;
        }

    }

    /**
     * <p>
     *      concept.
     *      struct contains a number of attribute.
     * </p>
     */
    @IgnoreJsonORM
    public static class StructSpecific {
        private static final String TAG = "StructSpecific";

        /**
         * Visits the array in order and adds one FieldIdentifier for each object element. An empty
         * array gives an empty fieldList.
         */
        public static StructSpecific parse(Gson gson, JsonArray specsArray) {
            StructSpecific structSpecific = new StructSpecific();

            int specsCount = specsArray.size();
            for (int index = 0; index < specsCount; index++) {
                JsonElement child = specsArray.get(index);
                // An element that is not an object, such as a bare string or a number, is logged
                // with its index and skipped, so later fields keep their relative order.
                if (child.isJsonObject()) {
                    structSpecific.getFieldList().add(FieldIdentifier.parse(gson, child.getAsJsonObject()));
                } else {
                    Log.w(TAG, "parse specsArray child[" + index + "] is not an json object");
                }
            }

            return structSpecific;
        }

        /**
         * Starts empty; parse appends to it through the getter.
         */
        @IgnoreJsonORM
        private List<FieldIdentifier> fieldList = new ArrayList<FieldIdentifier>();

        public List<FieldIdentifier> getFieldList() {
            return fieldList;
        }

        public void setFieldList(List<FieldIdentifier> fieldList) {
            this.fieldList = fieldList;
        }

    }

    /**
     * <p>
     *      array of type T.
     * </p>
     */
    @TargetJsonORM
    public static class ArraySpecific {
        private static final String TAG = "ArraySpecific";

        /**
         * Gson binds "size" first. "item" is then parsed by hand because it is itself a full data
         * type description.
         */
        public static ArraySpecific parse(Gson gson, JsonObject jsonObject) {
            ArraySpecific arraySpecific = gson.fromJson(jsonObject, ArraySpecific.class);

            // A missing or non-object item, JSON null included, leaves item null while size keeps
            // whatever Gson read.
            JsonElement itemElement = jsonObject.get("item");
            if (null == itemElement || !itemElement.isJsonObject()) {
                Log.w(TAG, "parse failed. json element of 'item' is null or json null");
                return arraySpecific;
            }

            // Recursion through DataType.parse lets the element be any type, nested arrays
            // included, e.g. {"size":4,"item":{"type":"array","specs":{...}}}. Passing true
            // suppresses the missing-specs warning for elements such as {"type":"int"}.
            arraySpecific.setItem(DataType.parse(gson, itemElement.getAsJsonObject(), true));

            return arraySpecific;
        }

        /**
         * <p>
         *      array size.
         *
         *      [size: integer(int32)]
         * </p>
         */
        @SerializedName("size")
        private int size;

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        /**
         * Null when "item" was missing or not an object.
         */
        @IgnoreJsonORM
        private DataType item;
        public DataType getItem() {
            return item;
        }

        public void setItem(DataType item) {
            this.item = item;
        }

    }

}

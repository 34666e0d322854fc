/*
 * Builds a ServiceIdentifier from a service's JSON description. Gson fills in the simple fields:
 * identifier, method, name, callType, required and desc. The static parse method then walks the
 * "inputData" and "outputData" arrays by hand and appends a FieldIdentifier for each usable
 * element. For the property-get method, input entries may be bare names instead of objects.
 */
package com.zennetra.picamera.tsl;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

import java.util.ArrayList;
import java.util.List;

@TargetJsonORM
public class ServiceIdentifier {

    private static final String TAG = "ServiceIdentifier";

    /**
     * <p>
     *     parse service identifier object.
     * </p>
     * @param gson use for json part parse.
     * @param serviceJsonObject service json object.
     * @return ServiceIdentifier instance that inflate from specific json object.
     */
    public static ServiceIdentifier parse(Gson gson, JsonObject serviceJsonObject) {
        // This Gson step must come first: the inputData loop below reads getMethod() to decide
        // whether bare strings are allowed.
        ServiceIdentifier serviceIdentifier = gson.fromJson(serviceJsonObject,
                ServiceIdentifier.class);

        // A missing or non-array "inputData" is only logged; the input list is left as it is and
        // parsing goes on to outputData.
        JsonElement inputDataArrayElement = serviceJsonObject.get("inputData");
        if (null == inputDataArrayElement || !inputDataArrayElement.isJsonArray()) {
            Log.w(TAG, "parse failed. json element of 'inputData' is not exits or not json array.");
        } else {
            JsonArray inputDataArray = inputDataArrayElement.getAsJsonArray();
            int childCount = inputDataArray.size();
            // 对于属性获取服务，数组成员可能是简单的json字符串而不是json对象，此时只取名称。
            for (int index = 0; index < childCount; index++) {
                // Object entries are parsed in full. Primitive entries are accepted only when
                // method equals "thing.service.property.get". There each string becomes a
                // FieldIdentifier carrying just a name, so ["temperature","humidity"] yields two
                // entries named by those strings.
                if (inputDataArray.get(index).isJsonObject()) {
                    serviceIdentifier.getInputData().add(FieldIdentifier.parse(gson,
                            inputDataArray.get(index).getAsJsonObject()));
                } else if("thing.service.property.get".equals(serviceIdentifier.getMethod())
                        && inputDataArray.get(index).isJsonPrimitive()) {
                    // Only the name is set; every other FieldIdentifier property keeps its
                    // default.
                    FieldIdentifier fieldIdentifier = new FieldIdentifier();
                    fieldIdentifier.setName(inputDataArray.get(index).getAsString());
                    serviceIdentifier.getInputData().add(fieldIdentifier);
                }else {
                    // Reached for arrays, JSON nulls, and primitives under any other method; the
                    // element is dropped.
                    Log.w(TAG, "parse inputDataArray child[" + index + "] is not an json object.");
                }
            }
        }

        // Output entries get no primitive shortcut: anything that is not an object is logged with
        // its index and skipped.
        JsonElement outputDataArrayElement = serviceJsonObject.get("outputData");
        if (null == outputDataArrayElement || !outputDataArrayElement.isJsonArray()) {
            Log.w(TAG, "parse failed. json element of 'outputData' is not exits or not json array.");
        } else {
            JsonArray outputDataArray = outputDataArrayElement.getAsJsonArray();
            int childCount = outputDataArray.size();
            for (int index = 0; index < childCount; index++) {
                if (!outputDataArray.get(index).isJsonObject()) {
                    Log.w(TAG, "parse outputDataArray child[" + index + "] is not an json object");
                    continue;
                }
                serviceIdentifier.getOutputData().add(FieldIdentifier.parse(gson,
                        outputDataArray.get(index).getAsJsonObject()));
            }
        }

        return serviceIdentifier;
    }

    @SerializedName("identifier")
    private String identifier;
    /**
     * 服务方法
     */
    @SerializedName("method")
    private String method;
    /**
     * 服务名称
     */
    @SerializedName("name")
    private String name;

    /**
     * <p>
     *      输出参数
     *      application layer may use this.
     * </p>
     * <p>
     *      because this field is json array, need special parse. so mark as IgnoreJsonORM.
     * </p>
     */
    @IgnoreJsonORM
    private List<FieldIdentifier> outputData = new ArrayList<FieldIdentifier>();

    /**
     * Returns the live list that parse appends to, so changes made through it are seen by later
     * readers.
     */
    public List<FieldIdentifier> getOutputData() {
        return outputData;
    }

    public void setOutputData(List<FieldIdentifier> outputData) {
        this.outputData = outputData;
    }

    /**
     * <p>
     *      输入参数
     *      application layer may use this.
     * </p>
     * <p>
     *      because this field is json array, need special parse. so mark as IgnoreJsonORM.
     * </p>
     */
    @IgnoreJsonORM
    private List<FieldIdentifier> inputData = new ArrayList<FieldIdentifier>();

    /**
     * Same live-list behaviour as getOutputData.
     */
    public List<FieldIdentifier> getInputData() {
        return inputData;
    }

    public void setInputData(List<FieldIdentifier> inputData) {
        this.inputData = inputData;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    /**
     * False when the JSON had no "required" key.
     */
    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 调用类型
     */
    @SerializedName("callType")
    private String callType;
    /**
     * 是否必选
     */
    @SerializedName("required")
    private boolean required;
    /**
     * 详细描述，可对功能的详细说明。
     */
    @SerializedName("desc")
    private String desc;

}

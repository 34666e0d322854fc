/*
 * Gson target for a product lookup response: a code, "msg" text, a success flag and a ProductInfo
 * payload. ProductInfoDeserializer parses the payload instead of default field reflection.
 * toString flattens all four onto one line for logs.
 */
package com.zennetra.picamera.newcamera.device;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.ProductInfo;
import com.zennetra.picamera.bean.ProductInfoDeserializer;

public class ProductInfoResp {
    @SerializedName("code")
    private int code;
    /**
     * The JSON key is "msg", while the field and its accessors use the name message.
     */
    @SerializedName("msg")
    private String message;
    @SerializedName("success")
    private boolean success;
    /**
     * JsonAdapter makes Gson hand the raw "data" element to ProductInfoDeserializer, so any change
     * to the payload's shape is handled there and not here.
     */
    @SerializedName("data")
    @JsonAdapter(ProductInfoDeserializer.class)
    private ProductInfo productInfo;


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public boolean isSuccess() {
        return success;
    }


    @Override
    public String toString() {
        return "success:" + success + ", code:" + code + ", message:" + message + ", productInfo: {" + productInfo + "}";
    }
}

/*
 * Test screen that sends one device-list request through IoTRequestHelper and logs the outcome.
 * The button handler passes a ListBindingRequest to the helper. That class's annotations give the
 * API path, version and auth type, and its annotated fields give the query parameters. The
 * callback names ListBindingResponse as the type of the response data. Success, timeout and
 * failure are each only written to the log.
 */
package com.zennetra.picamera.aliiot.activity;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;

public class IOTRequestUtilsTestActivity extends BaseActivity {
    private static final String TAG = IOTRequestUtilsTestActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iot_request_utils_test);
    }

    @Override
    protected void initUI() {
    }

    /**
     * Each press builds a new helper and a new request object, so repeated presses send separate
     * requests, each asking for page 1 with size 20.
     */
    public void requestDeviceListOnClick(View view) {
        IoTRequestHelper<ListBindingRequest> helper = new IoTRequestHelper<>();
        helper.setRequestInfo(new ListBindingRequest()).setTimeout(-1L)
                .send(new ResponseCallback<ListBindingRequest, ListBindingResponse>() {

                    @Override
                    public boolean isPostToMainThread() {
                        return false;
                    }

                    @Override
                    public Class<ListBindingResponse> getDataType() {
                        return ListBindingResponse.class;
                    }

                    @Override
                    public void onTimeout(ApiRequest<ListBindingRequest> request) {
                        Logger.d(TAG, "onTimeout");
                    }

                    @Override
                    public void onSuccess3(ApiRequest<ListBindingRequest> request, IoTResponse2<ListBindingResponse> response) {
                        Logger.d(TAG, "onResponse code: " + response.getCode() + ", data: " + JsonUtil.toJson(response.getData()));
                    }

                    @Override
                    public void onFailure2(ApiRequest<ListBindingRequest> request, Exception e) {
                        Logger.d(TAG, "onFailed e.getMessage: " + e.getMessage());
                    }
                });
    }

    @ApiVersion("1.0.7")
    @AuthType("iotAuth")
    @Path("/uc/listBindingByAccount")
    static class ListBindingRequest {
        /**
         * Default query values: the first page, with twenty entries per page.
         */
        @QueryName(name = "pageNo")
        int pageNo = 1;

        @QueryName(name = "pageSize")
        int pageSize = 20;
    }

    static class ListBindingResponse {
        @SerializedName("total")
        int total;

        @SerializedName("pageNo")
        int pageNo;

        @SerializedName("pageSize")
        int pageSize;

        @SerializedName("data")
        BindingDevice[] data;

        @Override
        public String toString() {
            // serializeNulls keeps null fields, such as a missing data array, in the output as
            // null instead of dropping them.
            Gson gson = new GsonBuilder().serializeNulls().create();
            return gson.toJson(this, ListBindingResponse.class);
        }
    }

    static class BindingDevice {
        @SerializedName("iotId")
        String iotId;

        @SerializedName("productName")
        String productName;

        @SerializedName("productKey")
        String productKey;

        @SerializedName("deviceName")
        String deviceName;

        int status;

        @Override
        public String toString() {
            Gson gson = new GsonBuilder().serializeNulls().create();
            return gson.toJson(this, BindingDevice.class);
        }
    }
}

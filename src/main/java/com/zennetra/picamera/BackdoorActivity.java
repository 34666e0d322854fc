package com.zennetra.picamera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.sky.clientcommon.Logger;

/**
 * Debug screen, opened through start(). It lists the bindings of the device whose iotId is typed
 * in, can unbind the account from that device, and shows the identity behind the current IoT
 * token.
 */
public class BackdoorActivity extends BaseActivity {
    private static final String LOG_TAG = "BackdoorActivity";

    private EditText iotIdInput;
    private TextView resultText;
    private TextView identifyIdText;

    public static void start(Context context) {
        Intent intent = new Intent(context, BackdoorActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initUI() {
        iotIdInput = findViewById(R.id.view_iot_id);
        resultText = findViewById(R.id.view_text);
        identifyIdText = findViewById(R.id.view_identify_id);
        findViewById(R.id.btn_find_owner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text is sent as is, even when empty. Only page 1 with up to 100
                // bindings is asked for, so any binding beyond the first 100 is not shown.
                IoTRequest request = new IoTRequestBuilder()
                        .setPath("/uc/listBindingByDev")
                        .setApiVersion("1.0.2")
                        .setAuthType("iotAuth")
                        .addParam("iotId", iotIdInput.getText().toString())
                        .addParam("pageNo", 1)
                        .addParam("pageSize", 100)
                        .build();
                IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
                ioTAPIClient.send(request, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        Logger.verbose(LOG_TAG, "onFailure: " + e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resultText.setText(String.valueOf(e));
                            }
                        });
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        // The IoT callbacks are not assumed to run on the main thread, so each UI
                        // update is posted through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // When the response has no parsed data, the raw response bytes are
                                // shown as text instead.
                                if (ioTResponse.getData() != null) {
                                    Logger.verbose(LOG_TAG, "onResponse: " + ioTResponse.getData().getClass());
                                    resultText.setText(ioTResponse.getData().toString());
                                } else {
                                    resultText.setText(new String(ioTResponse.getRawData()));
                                }
                            }
                        });
                    }
                });
            }
        });
        findViewById(R.id.btn_relieve_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The unbind request only needs the iotId. Its result replaces the text of the
                // find-owner result.
                IoTRequest request = new IoTRequestBuilder()
                        .setPath("/uc/unbindAccountAndDev")
                        .setApiVersion("1.0.2")
                        .setAuthType("iotAuth")
                        .addParam("iotId", iotIdInput.getText().toString())
                        .build();
                IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
                ioTAPIClient.send(request, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        Logger.verbose(LOG_TAG, "onFailure: " + e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resultText.setText(String.valueOf(e));
                            }
                        });
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ioTResponse.getData() != null) {
                                    Logger.verbose(LOG_TAG, "onResponse: " + ioTResponse.getData().getClass());
                                    resultText.setText(ioTResponse.getData().toString());
                                } else {
                                    resultText.setText(new String(ioTResponse.getRawData()));
                                }
                            }
                        });
                    }
                });
            }
        });
        // identify user id
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/user/account/session/authidentity")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotToken", IoTCredentialManageImpl.getInstance(App.getInstance()).getIoTToken())
                .build();
        // This request runs each time initUI runs, which is every time setContentView is called.
        // It uses the IoT token held by the credential manager at that moment.
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Logger.verbose(LOG_TAG, "onFailure: " + e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        identifyIdText.setText(String.valueOf(e));
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ioTResponse.getData() != null) {
                            Logger.verbose(LOG_TAG, "onResponse: " + ioTResponse.getData().getClass());
                            identifyIdText.setText(ioTResponse.getData().toString());
                        } else {
                            identifyIdText.setText(new String(ioTResponse.getRawData()));
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity's setContentView calls initUI, so the views and listeners are ready once
        // this line returns.
        setContentView(R.layout.activity_backdoor);
    }
}

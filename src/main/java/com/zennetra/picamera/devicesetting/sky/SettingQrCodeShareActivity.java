/*
 * Shows a QR code for sharing one camera. getData loads the device from the app's device store by
 * its IoT id and requests a share key from the IoT backend for that single id. The reply arrives
 * on the main thread as a map. Its "qrKey" string is drawn as a QR image into a byte stream,
 * decoded into a bitmap and shown in the image view, which is revealed only then. A timeout, an
 * error or a code other than 200 shows the same error toast instead.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.request.QrCodeRequestBody;
import com.zennetra.picamera.utils.PicameraUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingQrCodeShareActivity extends BaseActivity {

    private static final String logTag = SettingQrCodeShareActivity.class.getSimpleName();

    private CameraInfo device;
    private ImageView qrCodeView;

    /**
     * Only the IoT id travels in the intent; getData resolves it back to a CameraInfo.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingQrCodeShareActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_qrcode_share);
        getData();
    }

    @Override
    protected void getData() {
        // Without an intent neither the device lookup nor the QR request happens, and the image
        // view stays as laid out.
        if (getIntent() != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            Logger.debug(logTag, "deviceId: " + deviceId);
            device = App.getInstance().getDeviceStore().getCameraInfo(deviceId);
            requestQrCode();
        }
    }

    @Override
    protected void initUI() {
        qrCodeView = findViewById(R.id.view_qr_code);
    }


    private void requestQrCode() {
        IoTRequestHelper<QrCodeRequestBody> requestHelper = new IoTRequestHelper<>();
        QrCodeRequestBody requestBody = new QrCodeRequestBody();
        // The request body takes a list of ids; only this camera's id is sent.
        List<String> ids = new ArrayList<>();
        ids.add(device.getDeviceIotId());
        requestBody.setIds(ids);

        requestHelper.setRequestInfo(requestBody)
                .send(new ResponseCallback<QrCodeRequestBody, Map>() {
                    @Override
                    public boolean isPostToMainThread() {
                        return true;
                    }

                    @Override
                    public Class<Map> getDataType() {
                        return Map.class;
                    }

                    @Override
                    public void onTimeout(ApiRequest<QrCodeRequestBody> request) {
                        Logger.debug(logTag, "onTimeout: ");
                        Toast.makeText(SettingQrCodeShareActivity.this, R.string.error_create_qr_code, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure2(ApiRequest<QrCodeRequestBody> request, Exception e) {
                        Logger.debug(logTag, "onFailed: " + e);
                        Toast.makeText(SettingQrCodeShareActivity.this, R.string.error_create_qr_code, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess3(ApiRequest<QrCodeRequestBody> request, IoTResponse2<Map> iotResponse) {
                        if (iotResponse.getCode() == 200) {
                            // Read from an untyped map, so a reply without "qrKey" yields null
                            // here.
                            String qrKey = (String)iotResponse.getData().get("qrKey");
                            Logger.debug(logTag, "onResponse: " + qrKey);
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            // The QR image is drawn at the pixel size of the lazydimen_610
                            // dimension, so its resolution follows the screen density.
                            int qrSize = getResources().getDimensionPixelOffset(R.dimen.lazydimen_610);
                            Logger.debug(logTag, "onResponse: " + qrSize);
                            // The QR image is written as encoded image bytes and decoded back, so
                            // the bitmap is only as valid as what writeQrCode produced.
                            PicameraUtils.writeQrCode(qrKey,
                                    qrSize, outputStream);
                            ByteArrayInputStream inputStream = new ByteArrayInputStream(
                                    outputStream.toByteArray());
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                            qrCodeView.setImageBitmap(bitmap);
                            // The view is made visible only after a bitmap has been set.
                            qrCodeView.setVisibility(View.VISIBLE);
                            try {
                                // Closing byte-array streams frees no system resources; the catch
                                // exists because close declares IOException.
                                inputStream.close();
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Logger.error(logTag, "onResponse: code = " + iotResponse.getCode());
                            Toast.makeText(SettingQrCodeShareActivity.this, R.string.error_create_qr_code, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}

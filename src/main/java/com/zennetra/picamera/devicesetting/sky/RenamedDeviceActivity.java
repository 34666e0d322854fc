/*
 * Lets the user rename one device, or several under one name, and sends the rename to the cloud.
 * The ids and the current name come in through the intent, are read in getData and are shown by
 * initUI. Tapping Complete checks the typed name. A valid new name starts one request per device,
 * and pending counts the answers still due. Each answer goes through onRenamed, which updates the
 * in-memory camera record on success, and the last answer decides whether the screen closes or
 * shows the failure hint.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.request.RenameRequest;
import com.zennetra.picamera.view.LoadingView;

import java.util.ArrayList;

/**
 * Renames one device, or several at once (devices shared together), with the name typed here.
 * The screen closes once every device took the new name; otherwise it stays with a hint.
 */
public class RenamedDeviceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent keys written by start and read back in getData.
     */
    private static final String EXTRA_IOT_IDS = "extra_iot_ids";
    private static final String EXTRA_DEVICE_NAME = "extra_device_name";

    private ArrayList<String> iotIds;
    private String currentName;
    private EditText nameInput;
    private TextView hintView;
    private LoadingView loadingView;
    /**
     * Number of rename requests not yet answered; rename sets it to the device count and each call
     * of onRenamed lowers it by one.
     */
    private int pending;
    /**
     * Set by any single failed answer and kept until the whole batch has answered, so one failure
     * among many still shows the hint.
     */
    private boolean renameFailed;

    /**
     * Wraps the single id in a list so both entry points share one intent format.
     */
    public static void start(Context context, String iotId, String name) {
        ArrayList<String> iotIds = new ArrayList<>();
        iotIds.add(iotId);
        start(context, iotIds, name);
    }

    public static void start(Context context, ArrayList<String> iotIds, String name) {
        Intent intent = new Intent(context, RenamedDeviceActivity.class);
        intent.putStringArrayListExtra(EXTRA_IOT_IDS, iotIds);
        intent.putExtra(EXTRA_DEVICE_NAME, name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_renamed_device);
        // Must run before initUI, which reads currentName to prefill the input.
        getData();
        initUI();
    }

    @Override
    protected void getData() {
        iotIds = getIntent().getStringArrayListExtra(EXTRA_IOT_IDS);
        // A missing list becomes empty, so Complete with a new name just closes the screen and
        // sends nothing.
        if (iotIds == null) {
            iotIds = new ArrayList<>();
        }
        currentName = getIntent().getStringExtra(EXTRA_DEVICE_NAME);
    }

    @Override
    protected void initUI() {
        nameInput = findViewById(R.id.view_device_name);
        hintView = findViewById(R.id.view_empty_hint);
        loadingView = findViewById(R.id.view_loading);
        findViewById(R.id.view_complete).setOnClickListener(this);
        findViewById(R.id.view_clear_device_name).setOnClickListener(this);
        if (!TextUtils.isEmpty(currentName)) {
            nameInput.setText(currentName);
            // Puts the cursor after the prefilled name.
            nameInput.setSelection(nameInput.getText().length());
        }
        hintView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_clear_device_name) {
            nameInput.setText("");
        } else if (id == R.id.view_complete) {
            // Trimmed first, so "  Cam 1 " is checked and sent as "Cam 1"; spaces inside the name
            // stay.
            String name = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                hintView.setText(R.string.input_not_allow_empty);
                hintView.setVisibility(View.VISIBLE);
            } else if (!name.matches("[A-Za-z0-9@\\-()\\s\\u4e00-\\u9fa5]{1,16}")) {
                hintView.setText(R.string.please_input_legal);
                hintView.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(name, currentName) || iotIds.isEmpty()) {
                finish();
            } else {
                rename(name);
            }
        }
    }

    /**
     * Sends one request per device; the result is shown when the last one answers.
     */
    private void rename(final String name) {
        hintView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        // Set before the first send; the callbacks ask for the main thread, which is busy in this
        // loop until every request has been sent.
        pending = iotIds.size();
        // Clears the result of an earlier batch, so a retry is judged only on its own answers.
        renameFailed = false;
        for (final String iotId : iotIds) {
            RenameRequest request = new RenameRequest();
            request.setIotId(iotId);
            request.setNickName(name);
            new IoTRequestHelper<RenameRequest>().setRequestInfo(request).send(new ResponseCallback<RenameRequest, Object>() {
                @Override
                public boolean isPostToMainThread() {
                    return true;
                }

                @Override
                public Class<Object> getDataType() {
                    return Object.class;
                }

                @Override
                public void onTimeout(ApiRequest<RenameRequest> request) {
                    // A timeout counts as a failed answer, and it still lowers pending so the
                    // batch can finish.
                    onRenamed(iotId, name, false);
                }

                @Override
                public void onFailure2(ApiRequest<RenameRequest> request, Exception e) {
                    onRenamed(iotId, name, false);
                }

                @Override
                public void onSuccess3(ApiRequest<RenameRequest> request, IoTResponse2<Object> response) {
                    // Only a response code of 200 counts as renamed; any other code counts as a
                    // failure.
                    onRenamed(iotId, name, response.getCode() == 200);
                }
            });
        }
    }

    private void onRenamed(String iotId, String name, boolean success) {
        Logger.info(TAG, "rename " + iotId + ": " + success);
        if (success) {
            // Only the in-memory record is changed; a device the store does not hold, or one
            // without its device info, is skipped.
            CameraInfo cameraInfo = App.getInstance().getDeviceStore().findCamera(iotId);
            if (cameraInfo != null && cameraInfo.getAliDeviceInfo() != null) {
                cameraInfo.getAliDeviceInfo().setNickName(name);
            }
        } else {
            renameFailed = true;
        }
        // With three ids, pending goes 3 to 2 to 1 to 0, so only the third answer gets past this
        // check.
        if (--pending > 0) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        // Devices that succeeded keep the new name in their records even when another failed;
        // currentName stays old, so tapping Complete again sends to every id once more.
        if (renameFailed) {
            hintView.setText(R.string.rename_failed);
            hintView.setVisibility(View.VISIBLE);
        } else {
            // Recorded so that a later Complete with this same name closes without sending.
            currentName = name;
            // When isStartedState() is false, the screen stays open with the loading view hidden.
            if (isStartedState()) {
                finish();
            }
        }
    }
}

/*
 * Collects a feedback report, with question type, description, contact number, up to six pictures
 * and a selected device, and sends it with collected logs. On submit, uploadLog works on an IO
 * thread: it gathers a log file, uploads it with signed parameters, then posts the feedback form
 * using the returned log id, and the main thread shows the result in an overlay whose confirm text
 * retries or closes the screen. Alongside, invokeUploadLog asks the chosen device to upload its
 * own log, retried by RetryCallback. Picked pictures return through onActivityResult, where the
 * request code chooses adding or replacing.
 */
package com.zennetra.picamera.uploadlog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.GridItemDecoration;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.uploadlog.model.FeedbackResult;
import com.zennetra.picamera.uploadlog.bean.UploadImage;
import com.zennetra.picamera.uploadlog.model.UploadResult;
import com.zennetra.picamera.uploadlog.collect.LogCollector;
import com.zennetra.picamera.uploadlog.util.FileSaver;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class UploadLogActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UploadLogActivity.class.getSimpleName();
    /**
     * Cap on the entries given to the grid adapter; the add tile counts toward it, so it drops out
     * of view once six pictures are present.
     */
    private static final int MAX_PICTURE_COUNT = 6;
    private Button submitButton;
    private RecyclerView pictureRecycler;
    private ImageAdapter imageAdapter = null;
    /**
     * Backing list for the grid; setupImageGrid puts the add tile in it first, and new pictures
     * are inserted in front of it.
     */
    private List<UploadImage> imageList = new ArrayList<>();
    private Spinner questionSpinner;
    private Spinner deviceSpinner;
    private TextView deviceNameText;
    private RelativeLayout uploadResultLayout;
    private TextView uploadStateText;
    private View dividerView;
    private TextView confirmText;
    private EditText contactInput;
    private EditText descriptionInput;

    /**
     * Request code for picks started from the add tile; a result with this code is added as a new
     * picture.
     */
    private int logPickRequestCode = genRequestCode();
    /**
     * Request code for picks started by tapping a picture; a result with this code replaces the
     * picture at pendingPictureIndex.
     */
    private int picturePickRequestCode = genRequestCode();
    /**
     * Grid position of the picture being replaced; -1 until a picture has been tapped.
     */
    private int pendingPictureIndex = -1;

    /**
     * Runs the log upload and the feedback upload off the main thread and reports a single outcome
     * on the main thread; the overlay is shown before subscribing so it covers the whole wait.
     */
    private void uploadLog() {
        showUploading(true);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                boolean success = false;
                LogCollector logCollector = new LogCollector();
                String filePath = logCollector.collect();
                UploadResult uploadResult = uploadLogFile(filePath);
                // The log upload counts as accepted only when its code matches the expected value;
                // any other result ends the stream through onError.
                if (uploadResult == null || !TextUtils.equals("", uploadResult.getCode())) {
                    emitter.onError(new Throwable(uploadResult.toString()));
                } else if (uploadResult.getUploadLogId() <= 0) {
                    emitter.onError(new Throwable(uploadResult.toString()));
                    return;
                } else {
                    // Feedback is sent only once a usable id exists, and its own result decides
                    // whether onNext carries true or false.
                    FeedbackResult feedbackResult = uploadFeedback(uploadResult.getUploadLogId());
                    if (feedbackResult != null && TextUtils.equals("", feedbackResult.getCode())) {
                        success = true;
                    }
                }
                emitter.onNext(success);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        Logger.info(TAG, "uploadLog:" + isSuccess);
                        // The uploading overlay is hidden first; the success or error helper then
                        // shows it again with the result message and the matching confirm action.
                        showUploading(false);
                        if (isSuccess == true) {
                            showUploadSuccess();
                        } else {
                            showUploadError();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showUploading(false);
                        showUploadError();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Reads this package's versionName from PackageManager; if the lookup fails, the initial empty
     * name is returned and buildParams sends only the version prefix.
     */
    private String getAppVersion(Context context) {
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Resolves a picked content Uri to a file path through the MediaStore DATA column. Returns
     * null when the query gives no cursor, the column is missing or there is no row, and
     * onActivityResult then ignores the pick.
     */
    private String getImagePath(Intent data) {
        Uri selectedImage = data.getData();
        Logger.debug(TAG, "selectedImage:" + selectedImage);
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        String picturePath = null;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndex >= 0 && cursor.moveToFirst()) {
                picturePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return picturePath;

    }

    /**
     * Asks the device selected in the spinner to upload its log, passing the contact number.
     * Nothing happens when no device is selected or the factory returns none. RetryCallback calls
     * this again, so each retry reads the current spinner selection.
     */
    private void invokeUploadLog(RetryCallback retryCallback) {
        CameraInfo deviceInfo = (CameraInfo) deviceSpinner.getSelectedItem();
        com.zennetra.picamera.iotdevice.IotDevice iotDevice = null;
        if (deviceInfo != null) {
            iotDevice = IotDeviceFactory.createDevice(deviceInfo);
        }
        if (iotDevice != null) {
            iotDevice.invokeUploadLog(getContactNo(), retryCallback);
        }
    }

    /**
     * Swaps the picture at the given grid position for a newly picked one through the adapter, so
     * the grid order is kept.
     */
    private void updateImageAt(String imagePath, int position) {
        UploadImage imageItem = createImageItem(imagePath);
        imageAdapter.replaceItem(position, imageItem);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UploadLogActivity.class);
        context.startActivity(intent);
    }

    /**
     * Resends the device log request while retries remain. With new RetryCallback(3), the first
     * and second non-200 responses lower the count to 2 and 1 and resend; the third lowers it to 0
     * and stops, so at most three requests are made. A 5094 response ends retrying without
     * changing the count, and a 200 response also stops it.
     */
    private class RetryCallback extends BasePanelCallback {

        private int retryCount = 0;

        public RetryCallback(int retryCount) {
            this.retryCount = retryCount;
        }

        @Override
        public void deliverResult(@NonNull PanelResponse response) {
            Logger.debug(TAG, "retryCount:" + retryCount + ",invokeUploadLog, response:" + response);
            if (response.getCode() == 5094) {
                return;
            }
            if (response.getCode() != 200) {
                retryCount -= 1;
                if (retryCount > 0)
                    invokeUploadLog(this);
            }
        }

        @Override
        public boolean isSuccessOnly() {
            return false;
        }
    }

    /**
     * Posts the feedback form synchronously on the calling thread, which is the IO thread from
     * uploadLog; an IOException leaves the result null. The elapsed time is logged in whole
     * seconds, so 2500 ms shows as 2.
     */
    private FeedbackResult uploadFeedback(int uploadLogId) {
        long startTime = System.currentTimeMillis();
        RequestBody body = buildFeedbackBody(uploadLogId);
        Call<FeedbackResult> call = RetrofitProvider.getOttApi().feedback(body);
        FeedbackResult result = null;
        try {
            result = call.execute().body();
            Logger.debug(TAG, "feedback result:" + result.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        long spentTime = System.currentTimeMillis() - startTime;
        Logger.info(TAG, "feedback spent:" + spentTime / 1000 + "");
        return result;
    }

    /**
     * While uploading, the overlay shows only the state text; the divider and confirm action stay
     * hidden until a result arrives.
     */
    private void showUploading(boolean isUploading) {
        if (isUploading) {
            uploadResultLayout.setVisibility(View.VISIBLE);
            uploadStateText.setText(R.string.uploading);
            dividerView.setVisibility(View.GONE);
            confirmText.setVisibility(View.GONE);
        } else {
            uploadResultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the multipart feedback form. The description joins the shown device name, the
     * question type and the user's text, for example "Cam1;\ntype:Other;\nscreen freezes". The
     * contact number is sent as both phoneNumber and qqNumber, and each encoded picture becomes an
     * imageFile[] part with no file name.
     */
    private RequestBody buildFeedbackBody(int uploadLogId) {
        String phoneNumber = getContactNo();
        String description = "";
        description += deviceNameText.getText().toString();
        description += ";" + "\n";
        description += "type:" + questionSpinner.getSelectedItem().toString() + ";" + "\n";
        description += descriptionInput.getText().toString();
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .addFormDataPart("uploadLogId", uploadLogId + "")
                .addFormDataPart("description", description)
                .addFormDataPart("phoneNumber", phoneNumber)
                .addFormDataPart("qqNumber", phoneNumber);

        String[] base64Images = getEncodedImages();
        if (base64Images != null && base64Images.length > 0) {
            for (int i = 0; i < base64Images.length; i++) {

                String fileContent = base64Images[i];
                // Slots that getEncodedImages left null, for items without a path, are skipped.
                if (fileContent != null) {
                    builder.addFormDataPart("imageFile[]",
                            null,
                            RequestBody.create(MediaType.parse("image/jpeg; charset=utf-8"), fileContent));
                }
            }
        }
        return builder.setType(MultipartBody.FORM).build();
    }

    /**
     * Opens the gallery picker only when permission to read storage is already granted; otherwise
     * this method only writes a log line and no pick result follows.
     */
    private void pickImage(int requestCode) {
        int permission = PermissionUtils.checkPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, requestCode);
        } else {
            Logger.debug(TAG, "PERMISSION_DENIED:" + Manifest.permission.READ_EXTERNAL_STORAGE);
        }

    }

    /**
     * New pictures go in front, so the add tile stays last. Once the list reaches
     * MAX_PICTURE_COUNT, the adapter gets only the first six entries: five pictures plus the tile
     * all show, but after a sixth picture the tile falls outside and no further add tap is
     * possible. The list passed in that case is a subList view of imageList.
     */
    private void addPictureToList(String imagePath) {
        UploadImage imageItem = createImageItem(imagePath);
        imageList.add(0, imageItem);
        if (imageList.size() >= MAX_PICTURE_COUNT) {
            List<UploadImage> list = imageList.subList(0, MAX_PICTURE_COUNT);
            imageAdapter.setItems(list);
        } else {
            imageAdapter.setItems(imageList);
        }
    }

    /**
     * Wraps a file path as a picture item with a file Uri and view type 0, the type used for
     * pictures here as opposed to the add tile's 1.
     */
    private UploadImage createImageItem(String path) {
        Logger.debug(TAG, "picturePath:" + path);
        File imageFile = new File(path);
        Uri imageUri = Uri.fromFile(imageFile);
        Logger.debug(TAG, "uri:" + imageUri.toString());
        UploadImage imageItem = new UploadImage();
        imageItem.setUri(imageUri);
        imageItem.setPath(path);
        imageItem.setViewType(0);
        return imageItem;
    }

    /**
     * commit writes synchronously, so the number is stored before getDeviceNo returns it.
     */
    private void saveDeviceNo(String deviceNo) {
        getSharedPreferences("uploadLog", MODE_PRIVATE).edit()
                .putString("deviceNo", deviceNo)
                .commit();
    }

    /**
     * Shows a result in the overlay with the divider and confirm text visible; callers set the
     * confirm label and its click action afterwards.
     */
    private void showResultMessage(String message) {
        uploadResultLayout.setVisibility(View.VISIBLE);
        uploadStateText.setText(message);
        dividerView.setVisibility(View.VISIBLE);
        confirmText.setVisibility(View.VISIBLE);
    }

    /**
     * Uploads the log file as a multipart request on the calling thread and returns null on
     * IOException. The sign is computed from buildParams before phoneNumber is added, so the
     * contact number goes in the body but is not part of the signed values.
     */
    private UploadResult uploadLogFile(String filePath) {
        long startTime = System.currentTimeMillis();
        Map<String, String> paramsMap = buildParams(filePath);
        String sign = FileSaver.createSign("", paramsMap);
        paramsMap.put("phoneNumber", getContactNo());
        RequestBody body = RequestBodyFactory.createMultipart(paramsMap, filePath, "logFile");
        Call<UploadResult> call = RetrofitProvider.getOttApi().uploadLog(sign, body);
        UploadResult result = null;
        try {
            result = call.execute().body();
            Logger.debug(TAG, "upload result:" + result.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        long spentTime = System.currentTimeMillis() - startTime;
        Logger.info(TAG, "upload log spent:" + spentTime / 1000 + "");
        return result;
    }

    /**
     * Requires a non-empty description, then a non-empty question type; each failure shows its own
     * toast and stops the submission.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(descriptionInput.getText().toString())) {
            ToastUtils.show(getString(R.string.input_question_describe));
            return false;
        } else {
            String questionTitle = questionSpinner.getSelectedItem().toString();
            Logger.debug(TAG, "question:" + questionTitle);
            if (TextUtils.isEmpty(questionTitle)) {
                ToastUtils.show(getString(R.string.select_question_type));
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the millisecond clock with an eight-digit random number; because Math.random stays
     * below 1, the random part runs from 10000000 to 99999999.
     */
    private String generateDeviceNo() {
        long time = System.currentTimeMillis();
        long random = (long) (10000000 + Math.random() * 90000000);
        Logger.debug(TAG, "time:" + time + ", random:" + random);
        return String.valueOf(time) + String.valueOf(random);
    }

    /**
     * Returns the stored device number, or creates and saves one on first use so later uploads
     * reuse the same value.
     */
    private String getDeviceNo() {
        String deviceNo = getSharedPreferences("uploadLog", MODE_PRIVATE)
                .getString("deviceNo", "");
        if (TextUtils.isEmpty(deviceNo)) {
            deviceNo = generateDeviceNo();
            saveDeviceNo(deviceNo);
        }
        return deviceNo;
    }

    /**
     * Reads each adapter item's file and Base64-encodes it into an array that keeps the adapter's
     * positions, so an item with no path leaves a null slot. Returns null when the item list is
     * null or empty.
     */
    private String[] getEncodedImages() {
        String[] base64Images = null;
        List<UploadImage> imageItems = imageAdapter.getItems();
        if (imageItems != null && !imageItems.isEmpty()) {
            base64Images = new String[imageItems.size()];
            for (int i = 0; i < imageItems.size(); i++) {
                String path = imageItems.get(i).getPath();
                Logger.debug(TAG, "path:" + path);
                if (path != null) {
                    byte[] imageData = FileSaver.readFile(imageItems.get(i).getPath());
                    byte[] encodedBytes = Base64.encode(imageData, Base64.DEFAULT);
                    base64Images[i] = new String(encodedBytes);
                }
            }
        }
        return base64Images;
    }

    /**
     * Falls back to the hint when nothing was typed; initUI sets that hint to the session's phone
     * number.
     */
    private String getContactNo() {
        String phoneNumber = contactInput.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = contactInput.getHint().toString();
        }
        return phoneNumber;
    }

    /**
     * Lists only the devices in the app's device store that are not marked hidden; a null or empty
     * store gives an empty spinner.
     */
    private void setupDeviceSpinner() {
        List<CameraInfo> storeDatas = App.getInstance().getDeviceStore().getDevices();
        List<CameraInfo> listData = new ArrayList<>();
        if (storeDatas != null && !storeDatas.isEmpty()) {
            for (CameraInfo cameraInfo : storeDatas) {
                if (!cameraInfo.isHidden()) {
                    listData.add(cameraInfo);
                }
            }
        }
        DeviceSpinnerAdapter adapter = new DeviceSpinnerAdapter(this, listData);
        deviceSpinner.setAdapter(adapter);
    }

    /**
     * Seeds the grid with a single add tile of view type 1 and wires the taps: the tile starts an
     * add pick, and a picture records its position and then starts a replace pick. pictureRecycler
     * is assigned only in initUI, so initUI has to run first.
     */
    private void setupImageGrid() {
        UploadImage imageItem = new UploadImage();
        imageItem.setViewType(1);
        imageItem.setUri(Uri.parse("android.resource://" + getPackageName() + ""));
        imageList.add(imageItem);
        imageAdapter = new ImageAdapter(this, imageList);
        pictureRecycler.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
            @Override
            public void onAddClick(View view, int position) {
                pickImage(logPickRequestCode);
            }

            @Override
            public void onImageClick(View view, int position) {
                pendingPictureIndex = position;
                pickImage(picturePickRequestCode);
            }
        });
        pictureRecycler.addItemDecoration(new GridItemDecoration(getResources()
                .getDimensionPixelOffset(R.dimen.lazydimen_30),
                getResources().getDimensionPixelOffset(R.dimen.lazydimen_17)));
    }

    /**
     * After validation, the server upload and the device request start side by side; neither waits
     * for the other, and only the server upload drives the result overlay.
     */
    private void submit() {
        if (validateInput()) {
            uploadLog();
            invokeUploadLog(new RetryCallback(3));
        }
    }

    /**
     * The retry action reruns only the server upload, not the device request.
     */
    private void showUploadError() {
        showResultMessage(getString(R.string.log_upload_error));
        confirmText.setText(R.string.re_uploading);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadLog();
            }
        });
    }

    /**
     * Confirming a successful upload closes the screen.
     */
    private void showUploadSuccess() {
        showResultMessage(getString(R.string.log_upload_success));
        confirmText.setText(R.string.confirm);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initUI() {
        questionSpinner = findViewById(R.id.view_question_spinner);
        deviceSpinner = findViewById(R.id.view_device_spinner);
        deviceNameText = findViewById(R.id.view_device_name);
        descriptionInput = findViewById(R.id.view_input_description);
        pictureRecycler = findViewById(R.id.recyclerview_picture);
        contactInput = findViewById(R.id.view_input_contact);
        submitButton = findViewById(R.id.view_submit);
        uploadResultLayout = findViewById(R.id.layout_upload_result);
        uploadStateText = findViewById(R.id.view_upload_state);
        dividerView = findViewById(R.id.view_divider);
        confirmText = findViewById(R.id.view_confirm);
        submitButton.setOnClickListener(this);
        String defaultPhoneNumber = SessionManager.getInstance().getPhoneNumber();
        contactInput.setHint(defaultPhoneNumber);
        // Pictures are laid out three to a row.
        pictureRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CameraInfo device = (CameraInfo) parent.getAdapter().getItem(position);
                deviceNameText.setText(device.getDeviceName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        String[] questionArray = getResources().getStringArray(R.array.feedback_question_type);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                R.layout.item_feedback_spinner_text, questionArray);
        questionSpinner.setAdapter(spinnerAdapter);
    }

    /**
     * Collects the parameters that are signed and sent with the log upload, among them the stored
     * device number, the app name and version, a timestamp and a hash of the log file.
     */
    public Map<String, String> buildParams(String filePath) {
        Map<String, String> paramsMap = new HashMap<>();
        String deviceName = "none";
        CameraInfo selectDeviceInfo = (CameraInfo) deviceSpinner.getSelectedItem();
        if (selectDeviceInfo != null) {
            deviceName = selectDeviceInfo.getDeviceName();
        }
        paramsMap.put("appKey", "");
        paramsMap.put("deviceNo", getDeviceNo());
        paramsMap.put("deviceTypeId", "1111");
        paramsMap.put("deviceTypeName", getResources().getString(R.string.app_name));
        paramsMap.put("softVersion", "android-v" + getAppVersion(UploadLogActivity.this));
        paramsMap.put("hardVersion", "none");
        paramsMap.put("", deviceName);
        paramsMap.put("errorModule", "102");
        paramsMap.put("errorCode", "001");
        paramsMap.put("description", "default");
        paramsMap.put("timestamp", "" + System.currentTimeMillis());
        paramsMap.put("", FileSaver.hashFile(filePath));
        return paramsMap;
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && null != data) {
            if (requestCode == logPickRequestCode) {
                String picturePath = getImagePath(data);
                if (!TextUtils.isEmpty(picturePath)) {
                    addPictureToList(picturePath);
                }
            } else if (requestCode == picturePickRequestCode) {
                String picturePath = getImagePath(data);
                if (!TextUtils.isEmpty(picturePath)) {
                    updateImageAt(picturePath, pendingPictureIndex);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        // initUI registers this listener only on the submit button.
        if (v.getId() == submitButton.getId()) {
            submit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_log);
        setupImageGrid();
        setupDeviceSpinner();
    }
}

/*
 * Lets the user change their profile picture in one of three ways: tap a bundled avatar in a
 * four-column grid, take a photo, or pick an image from the gallery. Camera and gallery images
 * first go through a square crop activity. Each chosen image is then fetched into a local file
 * with Glide and uploaded as a multipart request on an IO thread. The returned URL is written to
 * the local user row on a worker thread and placed in the activity result under the "avatar"
 * extra. Request codes are generated per launch and kept in fields so the permission and activity
 * callbacks can tell the camera, gallery and crop flows apart.
 */
package com.zennetra.picamera.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.SelectableItem;
import com.zennetra.picamera.bean.account.ObjectDataResponse;
import com.zennetra.picamera.devicesetting.sky.OptionalAdapter;
import com.zennetra.picamera.devicesetting.sky.PictureSelectorRecyclerView;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.account.UserEntity;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.AuthModels.SessionManager;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.view.ToastUtils;
import com.sky.clientcommon.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class SettingUserPhotoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SettingUserPhotoActivity.class.getSimpleName();
    /**
     * Code returned by PermissionUtils for the combined storage and camera check. The photo is
     * taken at once only when it is 0; otherwise it is matched again in
     * onRequestPermissionsResult.
     */
    private int cameraPermissionRequestCode;
    private int storagePermissionRequestCode;
    private PictureSelectorRecyclerView avatarList;
    private OptionalAdapter optionalAdapter;
    /**
     * Request codes for the gallery, camera and crop launches. They are compared by equality in
     * onActivityResult to route each reply.
     */
    private int pickRequestCode;
    private int captureRequestCode;
    /**
     * Fixed file in the external cache that the camera app writes into, so each new capture
     * overwrites the previous one.
     */
    private String cameraImagePath;
    private int cropRequestCode;
    /**
     * Timestamped output of the latest crop. It is uploaded with isOptional false, so it is
     * deleted once the request has run.
     */
    private String croppedImagePath;
    /**
     * Width and height in pixels requested from the crop activity.
     */
    private final int AVATAR_SIZE = 240;

    /**
     * Filled lazily on the worker thread in updateUserAvatar.
     */
    private DaoSession daoSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_user_photo);
    }

    @Override
    protected void initUI() {
        avatarList = findViewById(R.id.view_optional_avatar);
        findViewById(R.id.view_photo_now).setOnClickListener(this);
        findViewById(R.id.view_choose_from_the_gallery).setOnClickListener(this);
        avatarList.setLayoutManager(new GridLayoutManager(this, 4));

        ArrayList<SelectableItem> items = new ArrayList<>();
        AssetManager assetManager = getAssets();
        try {
            String[] list = assetManager.list("avatar");

            if (list != null) {
                for (String picName : list) {
                    Logger.debug(TAG, "initUI: " + picName);
                    items.add(new SelectableItem(picName, "file:///android_asset/avatar/" + picName, -1));
                }
            }
        } catch (IOException e) {
            // An IOException only logs, so the grid shows whatever items were added before the
            // failure, possibly none.
            e.printStackTrace();
        }

        optionalAdapter = new OptionalAdapter(R.layout.item_optional_avatar, items);
        avatarList.setAdapter(optionalAdapter);
        avatarList.addItemDecoration(new GridItemDecoration());


        // Turning off change animations avoids the cross-fade when a cell is rebound after a
        // selection change.
        SimpleItemAnimator animator = (SimpleItemAnimator) avatarList.getItemAnimator();
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
        }
        avatarList.setItemSelectedListener(new PictureSelectorRecyclerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, boolean isLastSelected) {
                // Preset avatars are uploaded with isOptional true, so the asset is not deleted
                // and the activity stays open after the save.
                SelectableItem item = (SelectableItem) optionalAdapter.getItem(position);

                final String path = item.getSubtitle();

                uploadAvatar(path, true);
            }
        });

        // Created here because the upload callbacks fill it. Setting RESULT_OK with no data first
        // means that leaving without a pick still reports OK, with no extra.
        resultIntent = new Intent();
        setResult(RESULT_OK, null);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.view_photo_now) {
            // take a photo
            cameraPermissionRequestCode =
                    PermissionUtils.checkPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA});

            if (cameraPermissionRequestCode == 0) {
                takePhoto(genRequestCode());
            }

        } else if (id == R.id.view_choose_from_the_gallery) {
            storagePermissionRequestCode =
                    PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermissionRequestCode == 0) {
                pickFromGallery(genRequestCode());
            }
        } else {
            // Unrecognised views are only logged.
            Logger.warn(TAG, "onClick: id:" + id);
        }
    }


    /**
     * Stores the uploaded URL in the first local user row whose openId matches the session. If no
     * row matches, nothing is written. The query and update block, hence the plain thread. For
     * cropped uploads (isOptional false) the activity finishes after the write, which delivers the
     * result already set.
     */
    private void updateUserAvatar(String path, boolean isOptional) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (daoSession == null) {
                    daoSession = App.getInstance().getDbSession();
                }

                String openId = SessionManager.getInstance().getOpenId();

                // The query goes through App's session directly while the update uses the cached
                // field; both come from App.getInstance().getDbSession().
                List<UserEntity> list = App.getInstance().getDbSession().getUserDao()
                        .queryBuilder()
                        .where(TbUserDao.Properties.OpenId.eq(openId))
                        .orderAsc(TbUserDao.Properties.OpenId).list();

                if (list != null && list.size() > 0) {
                    UserEntity userEntity = list.get(0);
                    if (userEntity != null) {
                        userEntity.setAvatar(path);
                        Logger.info(TAG, "run: avatar " + path);
                        daoSession.getUserDao().update(userEntity);

                        if (!isOptional) {
                            finish();

                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Carries the "avatar" extra back to the caller. It is filled by the upload callbacks and is
     * never null after initUI.
     */
    private Intent resultIntent;

    /**
     * Uploads the image at uri, which is an asset URL or a cropped file path. Glide's
     * submit().get() and Retrofit's execute() both block, so the work runs on Schedulers.io and
     * the reply is handled on the main thread. An empty uri returns silently, with no toast.
     */
    private void uploadAvatar(final String uri, boolean isOptional) {

        Logger.debug(TAG, "uploadSelectedAvatar: uri:" + uri);
        if (TextUtils.isEmpty(uri)) {
            return;
        }

        Observable.create(new ObservableOnSubscribe<Response<ObjectDataResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<ObjectDataResponse>> emitter) throws Exception {

                RequestBuilder<File> load = Glide.with(getApplicationContext()).download(uri);
                FutureTarget<File> submit = load.submit();

                File file = submit.get();
                Logger.debug(TAG, "subscribe: file is null?" + (file == null));

                // The server receives the part named "file" with the last path segment as its
                // filename, for example "croppedAvatar123.jpeg".
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("multipart/form-data"), file);
                MultipartBody.Part body =
                        MultipartBody.Part.createFormData("file", getFileName(uri), requestFile);
                Response<ObjectDataResponse> execute =
                        RetrofitProvider.getAppGatewayApi().uploadImage(body).execute();

                // The cropped file is deleted after the request whatever the response code. If
                // anything above throws, deletion is skipped and onError runs instead.
                if (!isOptional) {
                    deleteLocalFile(uri);
                }
                emitter.onNext(execute);
            }
        })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<Response<ObjectDataResponse>>() {
              @Override
              public void onSubscribe(Disposable d) {

              }

              @Override
              public void onNext(Response<ObjectDataResponse> response) {
                  // Success needs HTTP 200, a body code of 200 and a non-empty URL. Each failure
                  // shows a toast that carries the failing code where there is one.
                  if (HttpURLConnection.HTTP_OK == response.code()) {
                      ObjectDataResponse body = response.body();
                      if (HttpURLConnection.HTTP_OK == body.getCode()) {
                          if (body.getData() == null ||
                              TextUtils.isEmpty(body.getData().getUrl())) {
                              Log.w(TAG, "uploadSelectedAvatar failed. response: " + response);
                              ToastUtils.show(
                                getString(R.string.no_image_path_was_obtained));
                              return;
                          }

                          ToastUtils.show(getString(R.string.upload_success));

                          // The result is set before the database write, so the caller gets the
                          // URL even if no user row matches.
                          resultIntent.putExtra("avatar", body.getData().getUrl());
                          setResult(RESULT_OK, resultIntent);
                          updateUserAvatar(body.getData().getUrl(), isOptional);
                      } else {
                          Log.w(TAG, "uploadSelectedAvatar failed. response: " + response);
                          ToastUtils.show(getString(R.string.upload_failed) + body.getCode());
                      }
                  } else {
                      Log.w(TAG, "uploadSelectedAvatar failed. response: " + response);
                      ToastUtils.show(getString(R.string.upload_failed) + response.code());
                  }
              }

              @Override
              public void onError(Throwable e) {
                  e.printStackTrace();
                  // On error the original local uri is returned with RESULT_CANCELED.
                  resultIntent.putExtra("avatar", uri);
                  ToastUtils.show(getString(R.string.upload_failed));
                  setResult(RESULT_CANCELED, resultIntent);
              }

              @Override
              public void onComplete() {
              }
          });
    }

    private void pickFromGallery(int requestCode) {
        pickRequestCode = requestCode;

        // The reply carries a content Uri, which onActivityResult turns into a file path.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestCode);
    }

    private void takePhoto(int requestCode) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The parent directory is created if needed so the camera app can write the file.
        cameraImagePath = getExternalCacheDir().getAbsolutePath() + "/cameraAvatarPicture.jpeg";
        File file = new File(cameraImagePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        captureRequestCode = requestCode;
        // The package name is used as the FileProvider authority, so a provider with that
        // authority must be declared. The grant flags let the camera app write through the Uri.
        Uri uriForFile =
                FileProvider.getUriForFile(this, getPackageName(), file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        startActivityForResult(intent, requestCode);
    }

    /**
     * Meant for plain file paths. A missing file is ignored, and the result of delete() is not
     * checked.
     */
    private void deleteLocalFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Routing: capture leads to cropping the cached photo, gallery to resolving the path and
     * cropping, crop to uploading. Any result other than RESULT_OK skips all of this and goes
     * straight to the superclass.
     */
    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode,
                                 Intent data) {

        Logger.info(TAG, String.format("onActivityResult: requestCode: %s, resultCode: %s",
                                    requestCode, resultCode));

        if (resultCode != RESULT_OK) {
            super.onActivityResult(activity, requestCode, resultCode, data);
            return;
        }

        if (requestCode == captureRequestCode) {
            cropImage(cameraImagePath);
        } else if (requestCode == pickRequestCode) {
            Uri selectedImage = data.getData();
            // cropImage needs a real file path, so the content Uri is resolved through the DATA
            // column.
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            String picPath = null;
            if (c != null) {
                try {
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    // getColumnIndex returns -1 when the column is absent. That case, or an empty
                    // cursor, leaves picPath null, so the path is only logged and nothing is
                    // cropped.
                    if (columnIndex >= 0 && c.moveToFirst()) {
                        picPath = c.getString(columnIndex);
                    }
                } finally {
                    c.close();
                }
            }

            if (!TextUtils.isEmpty(picPath)) {
                cropImage(picPath);
            } else {
                Logger.error(TAG, "onActivityResult: no file path for " + selectedImage);
            }
        } else if (requestCode == cropRequestCode) {
            Logger.info(TAG, "onActivityResult: path:" + croppedImagePath);
            uploadAvatar(croppedImagePath, false);
        }

        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Asks the system crop action for a 1:1 crop scaled to AVATAR_SIZE square, written to a new
     * file in the public Downloads directory. cropRequestCode is generated just before the launch
     * so the reply is routed to the upload. A missing source file is logged and nothing starts.
     */
    private void cropImage(String path) {

        File file = new File(path);
        if (!file.exists()) {
            Logger.error(TAG, "cropImage, file not exists\uFF1A" + path);
            return;
        }
        try {
            // The millisecond timestamp gives each crop its own file name.
            croppedImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                          .getAbsolutePath() + "/croppedAvatar" +
                               System.currentTimeMillis() +
                               ".jpeg";
            Intent intent = new Intent("com.android.camera.action.CROP");

            Uri pictureUri;
            Uri cropUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pictureUri = FileProvider.getUriForFile(this, getPackageName(), new File(path));
                cropUri = Uri.fromFile(new File(croppedImagePath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                pictureUri = Uri.fromFile(new File(path));
                cropUri = Uri.fromFile(new File(croppedImagePath));
            }

            intent.setDataAndType(pictureUri, "image/*");
            intent.putExtra("crop", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", AVATAR_SIZE);
            intent.putExtra("outputY", AVATAR_SIZE);
            intent.putExtra("return-data", true);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            cropRequestCode = genRequestCode();
            startActivityForResult(intent, cropRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text after the last '/': "/a/b/pic.jpeg" gives "pic.jpeg". With no slash,
     * lastIndexOf is -1, so the whole string is returned. Empty input gives "".
     */
    private String getFileName(String path) {

        if (TextUtils.isEmpty(path)) {
            return "";
        }

        int start = path.lastIndexOf("/");

        return path.substring(start + 1);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        Logger.info(TAG, String.format("onRequestPermissionsResult: requestCode :%s", requestCode));
        // Only the first grant result is checked. A denial ends the flow, with no message.
        if (grantResults.length < 1 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (requestCode == cameraPermissionRequestCode) {
            // The combined check is re-run because only grantResults[0] was inspected. The photo
            // is taken only if every permission is now held, that is, when it returns 0.
            cameraPermissionRequestCode =
                    PermissionUtils.checkPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA});
            if (cameraPermissionRequestCode == 0) {
                takePhoto(genRequestCode());
            }
        } else if (requestCode == storagePermissionRequestCode) {
            // The gallery flow asked for a single permission, so its grant is enough to proceed.
            pickFromGallery(genRequestCode());
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Adds pixel gaps around avatar cells: 25 above every cell, an extra 25 below the first row,
     * and left and right insets that share 50 across the columns. With 4 columns, every cell gets
     * left plus right equal to 37, so all cells keep the same width.
     */
    private static class GridItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {

            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();

            if (layoutManager != null) {
                int spanCount = layoutManager.getSpanCount();
                int position = parent.getChildAdapterPosition(view);

                GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
                // With the default lookup, every item spans one column, so the group index is the
                // row index.
                int spanGroupIndex = spanSizeLookup.getSpanGroupIndex(position, spanCount);

                if (spanGroupIndex == 0) {
                    outRect.bottom = 25;
                }
                outRect.top = 25;

                // Worked example with spanCount 4 and position 5: the column becomes 2, left is
                // 50*1/4 = 12 and right is 50*2/4 = 25.
                int column = position % spanCount;
                column++;

                // spread a total horizontal space of 50 across the columns
                int space = 50;
                outRect.left = space * (column - 1) / spanCount;
                outRect.right = space * (spanCount - column) / spanCount;
            }
        }
    }

}

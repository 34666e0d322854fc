/*
 * Lets the user choose a device's cover picture: either one of the images in the app's cover asset
 * folder, shown in a two-column grid, or the default cover. The device is looked up in the app's
 * device store by the IoT id carried in the Intent. Its saved choice is read from the greenDAO
 * device table on an IO thread and shown as a selection in the grid or on the default item. Each
 * new choice is written back to that row on an IO thread and also applied to the in-memory
 * CameraInfo. Type 1 means an asset picture; when reading, any other value counts as the default
 * cover.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.entity.DeviceEntity;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.SelectableItem;
import com.zennetra.picamera.devicesetting.sky.OptionalAdapter;
import com.zennetra.picamera.devicesetting.sky.PictureSelectorRecyclerView;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.greendao.database.TbDeviceDao;
import com.zennetra.picamera.view.CheckSettingItemView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NvrSettingCoverActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = NvrSettingCoverActivity.class.getSimpleName();
    private PictureSelectorRecyclerView pictureRecyclerView;
    private CameraInfo cameraInfo;
    private OptionalAdapter<SelectableItem> coverAdapter;
    private CheckSettingItemView customCoverItem;
    private CheckSettingItemView defaultCoverItem;

    /**
     * greenDAO session that both reactive chains fetch lazily on their IO thread.
     */
    private DaoSession database;

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent starter = new Intent(context, NvrSettingCoverActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(starter);
    }

    @Override
    protected void getData() {
        if (null != getIntent()) {
            // Only the IoT id arrives in the Intent; the CameraInfo is fetched again from the
            // shared device store.
            String iotId = getIntent().getStringExtra("extra_iot_id");
            this.cameraInfo = App.getInstance().getDeviceStore().getDevice(iotId);
        }

        loadCoverSelection();
    }

    private void setupRecyclerView() {
        this.pictureRecyclerView = findViewById(R.id.view_optional_cover);
        // Two columns; GridItemDecoration computes its spacing from this span count.
        this.pictureRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        List<SelectableItem> covers = loadAssetCovers();
        this.coverAdapter = new OptionalAdapter<>(R.layout.item_optional_cover, covers);
        this.pictureRecyclerView.setAdapter(this.coverAdapter);
        this.pictureRecyclerView.addItemDecoration(new GridItemDecoration());

        SimpleItemAnimator animator = (SimpleItemAnimator) this.pictureRecyclerView.getItemAnimator();
        if (animator != null) {
            // With change animations off, rebinding an item after a selection change shows no
            // crossfade.
            animator.setSupportsChangeAnimations(false);
        }

        this.pictureRecyclerView.setItemSelectedListener(new PictureSelectorRecyclerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int itemPosition, boolean isSelected) {
                // Deselection events are ignored. Picking a picture deselects the default item and
                // saves type 1 with that item's subtitle as the path.
                if (isSelected) {
                    defaultCoverItem.setSelected(false);
                    updateCoverSetting(1, coverAdapter.getItem(itemPosition).getSubtitle());
                }
            }
        });
    }

    private List<SelectableItem> loadAssetCovers() {
        List<SelectableItem> list = new ArrayList<>();

        AssetManager manager = getAssets();
        try {
            // If the first call yields nothing, the listing is retried with a trailing slash.
            String files[] = manager.list("cover");
            if ((files == null || files.length == 0))
                files = manager.list("cover/");
            if (files != null) {
                for (String file : files) {
                    Logger.verbose(TAG, "initUI: " + file);
                    SelectableItem item = new SelectableItem(file, "file:///android_asset/cover/" + file, -1);
                    list.add(item);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    protected void initUI() {
        setupRecyclerView();

        defaultCoverItem = (CheckSettingItemView) findViewById(R.id.view_default_cover);
        defaultCoverItem.setOnClickListener(this);

        customCoverItem = (CheckSettingItemView) findViewById(R.id.view_custom_cover);
        customCoverItem.setOnClickListener(this);

        registerOnActivityResultListener(this);
        // getData also runs from onCreate. Here it comes after the adapter and both items exist,
        // which loadCoverSelection's observer needs.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title:
                finish();
                break;
            case R.id.view_default_cover:
                defaultCoverItem.setSelected(true);
                pictureRecyclerView.setSelected(false);
                // Type 2 carries no path, so updateCoverSetting leaves the stored cover path
                // unchanged.
                updateCoverSetting(2, null);
                break;
            case R.id.view_custom_cover:
                defaultCoverItem.setSelected(false);
                pictureRecyclerView.setSelected(true);
                // Choosing custom saves the first asset picture immediately, before anything is
                // picked in the grid.
                updateCoverSetting(1, this.coverAdapter.getItem(0).getSubtitle());
                break;
        }
    }

    /**
     * coverType 1: cover picked from the asset covers, 2: default cover.
     */
    public void updateCoverSetting(final int coverType, final String coverPath) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> event) throws Exception {
                if (null == database) {
                    database = App.getInstance().getDbSession();
                }
                String deviceId = cameraInfo.getDeviceIotId();
                // greenDAO's unique() returns null when no row has this id; the resulting
                // NullPointerException is caught by Observable.create and sent to onError, which
                // only prints it.
                DeviceEntity device = database.getDeviceDao().queryBuilder().where(TbDeviceDao.Properties.Id.eq(deviceId)).unique();
                device.setCoverType(coverType);
                // The in-memory CameraInfo is updated along with the entity, before the row is
                // written.
                cameraInfo.getCoverInfo().setCoverType(coverType);

                switch (coverType) {
                    case 1:
                        device.setCoverPath(coverPath);
                        // The snapshot bitmap is cleared and the snapshot URI becomes the chosen
                        // path, for example a file URI under android_asset/cover.
                        cameraInfo.setSnapshot(null);
                        cameraInfo.setSnapshotUri(Uri.parse(coverPath));
                        break;
                    case 2:
                        // The stored cover path is kept. The snapshot URI changes only when the
                        // row has a cover URI; otherwise it stays as it was.
                        if (null != device.getCoverUri())
                            cameraInfo.setSnapshotUri(Uri.parse(device.getCoverUri()));
                        break;
                }
                database.getDeviceDao().update(device);
                // This completes without any onNext, so the observer's onNext never runs. With no
                // observeOn, all callbacks run on the IO thread.
                event.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        Logger.verbose(TAG, "onNext: ");
                    }

                    @Override
                    public void onComplete() {
                        Logger.verbose(TAG, "onComplete: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.verbose(TAG, "onSubscribe: ");
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_cover);
        getData();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    public void loadCoverSelection() {

        Observable.create(new ObservableOnSubscribe<DeviceEntity>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceEntity> event) throws Exception {
                if (null == database) {
                    database = App.getInstance().getDbSession();
                }
                String deviceId = cameraInfo.getDeviceIotId();
                DeviceEntity entity = database.getDeviceDao().queryBuilder().where(TbDeviceDao.Properties.Id.eq(deviceId)).unique();
                // Emission is skipped once the subscription, held in compositeDisposable, has been
                // disposed.
                if (!event.isDisposed()) {
                    event.onNext(entity);
                    event.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceEntity>() {
                    @Override
                    public void onNext(DeviceEntity device) {
                        // Any type other than 1, such as 0 or 2, selects the default item and
                        // leaves the grid untouched.
                        if (device.getCoverType() != 1) {
                            defaultCoverItem.setSelected(true);
                        } else {
                            List<SelectableItem> items = coverAdapter.getItems();
                            for (SelectableItem item : items) {
                                item.setSelected(false);
                                // Exactly the items whose subtitle equals the stored path end up
                                // selected; TextUtils.equals treats two nulls as equal.
                                if (TextUtils.equals(item.getSubtitle(), device.getCoverPath())) {
                                    item.setSelected(true);
                                }
                            }
                            coverAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered with the base class's compositeDisposable; disposing it makes
                        // the isDisposed check above skip the emission.
                        compositeDisposable.add(d);
                    }
                });
    }

    static class GridItemDecoration extends RecyclerView.ItemDecoration {

        private int horizontalSpacing = 18;
        private int verticalSpacing = 30;

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();

            if (layoutManager == null) {
                return;
            }

            final int column = layoutManager.getSpanCount();
            final int position = parent.getChildAdapterPosition(view);

            // Span group 0 is the first row; with two columns, positions 0 and 1 get the top
            // spacing.
            if (layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, column) == 0) {
                outRect.top = verticalSpacing;
            }

            // Every item gets bottom spacing, so rows sit 30 px apart, with 30 px below the last
            // row.
            outRect.bottom = verticalSpacing;

            // position % column gives the column only when each item spans one cell. With two
            // columns, column 0 gets right 12 (18*2/3) and column 1 gets left 12, a 24 px gap.
            // With three columns, the middle column's 6 on each side makes both gaps 18 px. The
            // outer edges get no spacing.
            int remainder = position % column;
            if (remainder == 0) {
                outRect.right = horizontalSpacing * 2 / 3;
            } else if (remainder == column - 1) {
                outRect.left = horizontalSpacing * 2 / 3;
            } else {
                outRect.left = horizontalSpacing / 3;
                outRect.right = horizontalSpacing / 3;
            }


        }
    }
}

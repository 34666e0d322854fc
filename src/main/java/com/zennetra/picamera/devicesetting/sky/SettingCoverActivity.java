/*
 * Lets the user pick a camera's cover: either the default cover or one of the images bundled in
 * the cover assets folder, shown in a two-column selectable grid. setCover saves the choice on an
 * IO thread, in both the greenDAO device row and the in-memory CameraInfo. Cover type 2 means the
 * default cover, and type 1 means an asset cover whose URL is stored as the cover path.
 * refreshSelectedCover reads the same row back on an IO thread and then, on the main thread, marks
 * either the default item or the grid item whose URL matches the stored path. Its onNext uses the
 * adapter and the default item, so both must be bound first, as initUI does before it calls
 * getData.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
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
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.SelectableItem;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.greendao.database.TbDeviceDao;
import com.zennetra.picamera.entity.DeviceEntity;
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

public class SettingCoverActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SettingCoverActivity.class.getSimpleName();

    private CameraInfo deviceInfo;
    private CheckSettingItemView defaultCoverItem;
    private CheckSettingItemView customCoverItem;
    /**
     * Grid of asset covers; selection changes arrive through its OnItemSelectedListener.
     */
    private PictureSelectorRecyclerView coverList;
    private OptionalAdapter<SelectableItem> coverAdapter;
    /**
     * The first setCover or refreshSelectedCover call fetches the session from the app on the IO
     * thread, and later calls reuse it.
     */
    private DaoSession daoSession;

    public static void start(Context context, CameraInfo deviceInfo) {
        Intent intent = new Intent(context, SettingCoverActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    private void initCoverList() {
        coverList = (PictureSelectorRecyclerView) findViewById(R.id.view_optional_cover);
        // Two columns; GridItemDecoration relies on this being a GridLayoutManager and casts to
        // it.
        coverList.setLayoutManager(new GridLayoutManager(this, 2));
        List<SelectableItem> list = loadAssetCovers();
        coverAdapter = new OptionalAdapter<SelectableItem>(R.layout.item_optional_cover, list);
        coverList.setAdapter(coverAdapter);
        coverList.addItemDecoration(new GridItemDecoration());
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) coverList.getItemAnimator();
        // Turning off change animations avoids the crossfade on changed items when
        // notifyDataSetChanged redraws the selection.
        if (itemAnimator != null) itemAnimator.setSupportsChangeAnimations(false);
        coverList.setItemSelectedListener(new PictureSelectorRecyclerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position,boolean selected) {
                // Only a newly selected item triggers a save, and deselection events are ignored;
                // the item's subtitle holds its asset URL, which becomes the stored cover path.
                if (selected) {
                    defaultCoverItem.setSelected(false);
                    AnalyticsEvents.trackSkyIpcSettingCoverCustom(SettingCoverActivity.this);
                    final String url = coverAdapter.getItem(position).getSubtitle();
                    setCover(1, url);
                }
            }
        });
    }

    private List<SelectableItem> loadAssetCovers() {
        List<SelectableItem> list = new ArrayList<>();
        AssetManager assets = getAssets();
        try {
            String[] coverArray = assets.list("cover");
            // If listing "cover" returns nothing, the same folder is tried again with a trailing
            // slash.
            if (coverArray == null || coverArray.length == 0 ) {
                coverArray = assets.list("cover/");
            }

            if (coverArray != null) {
                int length = coverArray.length;
                for (int i = 0; i < length; i++) {
                    Logger.debug(TAG, "initUI: " + coverArray[i]);
                    String url = "file:///android_asset/cover/" + coverArray[i];
                    list.add(new SelectableItem(coverArray[i], url, -1));
                }
            }
        } catch (IOException e) {
            // The IOException is only printed; the items gathered so far are returned, which may
            // be an empty list.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * coverType 2 selects the default cover and 1 the asset cover at coverPath; any other value
     * only stores the type. The work runs on Schedulers.io with no observeOn, and the observer
     * only logs, so nothing here refreshes the UI.
     */
    public  void setCover(final int coverType, final String coverPath) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                if (daoSession == null) daoSession = App.getInstance().getDbSession();
                final String deviceIotid = deviceInfo.getDeviceIotId();
                // Finds the device row by IoT id; if no row exists, the setters below throw, and
                // RxJava sends that exception to onError, which prints it.
                DeviceEntity deviceEntity = daoSession.getDeviceDao().queryBuilder().where(TbDeviceDao.Properties.Id.eq(deviceIotid)).unique();
                deviceEntity.setCoverType(coverType);
                deviceInfo.getCoverInfo().setCoverType(coverType);
                switch (coverType) {
                    // For the default cover, the snapshot URI is pointed at the stored custom
                    // cover path when there is one; otherwise the current URI stays as it is.
                    case 2:
                        if (deviceEntity.getCustomCoverPath() != null) {
                            deviceInfo.setSnapshotUri(Uri.parse(deviceEntity.getCustomCoverPath()));
                        }
                        break;
                    // For an asset cover, the snapshot bitmap is cleared and the asset URL is used
                    // instead; the URL is also saved as the cover path so refreshSelectedCover can
                    // match it later.
                    case 1:
                        deviceEntity.setCoverPath(coverPath);
                        deviceInfo.setSnapshot(null);
                        deviceInfo.setSnapshotUri(Uri.parse(coverPath));
                        break;
                }
                // The type and any path are written in one update of the same row.
                daoSession.getDeviceDao().update(deviceEntity);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug(TAG, "onSubscribe: ");

            }

            @Override
            public void onNext(Boolean aBoolean) {
                Logger.debug(TAG, "onNext: ");

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                Logger.debug(TAG, "onComplete: ");
            }
        });
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            deviceInfo = App.getInstance().getDeviceStore().getDevice(iotId);
        }
        // This runs after every getData call, and getData is called from both onCreate and initUI.
        refreshSelectedCover();
    }

    @Override
    protected void initUI() {
        initCoverList();
        defaultCoverItem = (CheckSettingItemView) findViewById(R.id.view_default_cover);
        defaultCoverItem.setOnClickListener(this);
        customCoverItem = (CheckSettingItemView) findViewById(R.id.view_custom_cover);
        customCoverItem.setOnClickListener(this);
        registerOnActivityResultListener(this);
        getData();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.view_default_cover:
                defaultCoverItem.setSelected(true);
                // The default item and the asset grid exclude each other: selecting one clears the
                // other's mark before saving.
                coverList.setSelected(false);
                setCover(2, null);
                break;
            case R.id.view_custom_cover:
                defaultCoverItem.setSelected(false);
                coverList.setSelected(true);
                AnalyticsEvents.trackSkyIpcSettingCoverCustom(this);
                // Choosing custom saves the first asset cover until the user picks another one
                // from the grid.
                setCover(1, coverAdapter.getItem(0).getSubtitle());
                break;
            case R.id.layout_title:
                finish();
                break;
        }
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

    /**
     * Adds pixel offsets around each grid cell: 30 above the first row only, 30 below every row,
     * and horizontal gaps split by column.
     */
    class GridItemDecoration extends RecyclerView.ItemDecoration {
        private int horizontalSpacing = 18;
        private int verticalSpacing = 30;//单位上下间距

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            if (layoutManager != null) {
                int spanCount = layoutManager.getSpanCount();
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                 // getSpanGroupIndex gives the row index, so only row 0 gets top spacing and the
                 // gap between rows comes from the bottom offset alone.
                 if (layoutManager.getSpanSizeLookup().getSpanGroupIndex(childAdapterPosition, spanCount) == 0) {
                    outRect.top = verticalSpacing;
                }
                outRect.bottom = verticalSpacing;
                // With 2 columns, position 5 gives i = 1, the last column, so left = 18 * 2 / 3 =
                // 12 in integer division; position 4 gives i = 0, so right = 12. Middle columns
                // exist only with three or more spans and get 18 / 3 = 6 on each side.
                int i = childAdapterPosition % spanCount;
                if (i == 0) {
                    outRect.right = horizontalSpacing * 2 / 3;
                } else if (i == (spanCount - 1)) {
                    outRect.left = horizontalSpacing * 2 / 3;
                } else {
                    outRect.left = horizontalSpacing / 3;
                    outRect.right = horizontalSpacing / 3;
                }

            }
        }
    }

    /**
     * Results are observed on the main thread, and the subscription is added to
     * compositeDisposable.
     */
    public void refreshSelectedCover() {
        Observable<DeviceEntity> obs = Observable.create(new ObservableOnSubscribe<DeviceEntity>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceEntity> emitter) throws Exception {
                if (daoSession == null) daoSession = App.getInstance().getDbSession();
                final String deviceIotid = deviceInfo.getDeviceIotId();
                DeviceEntity deviceEntity = daoSession.getDeviceDao().queryBuilder().where(TbDeviceDao.Properties.Id.eq(deviceIotid)).unique();
                // Nothing is delivered if the subscription was disposed while the query ran; a
                // missing row means onNext(null), which RxJava 2 turns into onError, so nothing
                // gets selected.
                if (!emitter.isDisposed()) {
                    emitter.onNext(deviceEntity);
                    emitter.onComplete();
                }
            }
        });

        obs.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DeviceEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(@NonNull DeviceEntity deviceEntity) {
                // Any type other than 1, including 2 and a type never set, shows the default item
                // as selected.
                if (deviceEntity.getCoverType() != 1) {
                    defaultCoverItem.setSelected(true);
                } else {
                    // Every grid item is cleared, then the one whose URL equals the stored cover
                    // path is selected; if no asset matches, none stays selected.
                    for (SelectableItem item : coverAdapter.getItems()) {
                        item.setSelected(false);
                        if (TextUtils.equals(item.getSubtitle(), deviceEntity.getCoverPath())) {
                            item.setSelected(true);
                        }
                    }
                    coverAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}

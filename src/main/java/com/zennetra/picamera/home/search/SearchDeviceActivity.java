/*
 * Search screen for the devices held in the app's device store. While the input is empty it shows
 * search mode: the newest saved search keywords as tappable tags and a fixed set of
 * recommended-function tags; once text is entered those hide and matching devices are listed, or
 * an empty layout when none match. Opening a device or its help page saves the current input text
 * as history in a greenDAO table, and every history read or write runs on the io scheduler with
 * view changes applied on the main thread. A delete button puts the history tags into an edit mode
 * in which tapping a tag removes it.
 */
package com.zennetra.picamera.home.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.account.SearchHistory;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.greendao.database.TbSearchHistoryDao;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.nvr.NVRActivity;
import com.zennetra.picamera.view.KeywordTag;
import com.zennetra.picamera.view.RecyclerViewSpacesItemDecoration;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

public class SearchDeviceActivity extends BaseActivity implements View.OnClickListener, SearchAdapter.OnItemActionListener {

    private TextView cancelView;
    private EditText searchInput;
    private RecyclerView deviceList;
    private ConstraintLayout emptyLayout;
    private SearchAdapter deviceAdapter;

    private RelativeLayout historyLayout;
    private LinearLayout functionLayout;
    private ImageView deleteView;
    private TextView deleteAllView;
    private View lineView;
    private TextView finishView;

    private FlexboxLayout historyFlex;
    private FlexboxLayout functionFlex;

    /**
     * Loaded from a resource array in onCreate; functionClickListener compares tag text against
     * positions 0 to 3, so the array's order decides which screen each tag opens.
     */
    private String[] recommendFunctions;

    /**
     * Upper bound on history: loadHistory shows at most this many entries and saveHistory deletes
     * every row beyond the newest this many.
     */
    private static final int HISTORY_LIMIT = 8;

    public static void start(Context context) {
        Intent starter = new Intent(context, SearchDeviceActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onHelpClick(View view, CameraInfo device) {
        if (device != null) {
            // Help opens only for devices that are neither locked nor disabled, but the search
            // text is saved as history either way.
            if (!device.isLocked() && !device.isDisabled()) {
                CameraOfflineHelpActivity.launch(this, device);
            }
            saveHistory();
        }
    }

    @Override
    public void onItemClick(View view, CameraInfo device) {
        if (device != null) {
            if (!device.isLocked() && !device.isDisabled()) {
                // NVR devices open their own screen; every other device opens the camera view.
                if (device.isNvr()) {
                    NVRActivity.launch(this, device);
                } else {
                    CameraActivity.launch(this, device);
                }
            }
            // Saves the current input text, not the device name.
            saveHistory();
        }
    }

    @Override
    protected void initUI() {
        searchInput = findViewById(R.id.view_search);
        cancelView = findViewById(R.id.view_cancel);
        deviceList = findViewById(R.id.view_device_list);
        emptyLayout = findViewById(R.id.layout_empty);

        historyLayout = findViewById(R.id.layout_history);
        deleteView = findViewById(R.id.view_delete);
        deleteAllView = findViewById(R.id.view_delete_all);
        lineView = findViewById(R.id.view_line);

        finishView = findViewById(R.id.view_finish);
        deleteAllView.setOnClickListener(this);
        finishView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        functionLayout = findViewById(R.id.layout_function);
        historyFlex = findViewById(R.id.view_flex_history);
        functionFlex = findViewById(R.id.view_flex_function);

        cancelView.setOnClickListener(this);

        // Only afterTextChanged acts, so filtering runs after every edit; clearing the input
        // returns to search mode instead of listing all devices.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                Logger.info(TAG, "filter keyword:" + keyword);
                if (TextUtils.isEmpty(keyword)) {
                    setSearchMode(true);
                    return;
                }
                filterDevices(keyword);
            }
        });

        // The list and adapter must exist before any text change reaches filterDevices;
        // loadHistory fills the history tags for the first display.
        initRecyclerView();
        initFunctions();
        loadHistory();
    }

    /**
     * In edit mode a tap deletes that keyword; otherwise it copies the keyword into the input,
     * which fires the text watcher and filters devices, and puts the cursor at the end.
     */
    private View.OnClickListener historyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof KeywordTag) {
                KeywordTag tag = (KeywordTag) v;
                if (tag.isEditMode()){
                    deleteHistory(v, tag.getText());
                } else {
                    searchInput.setText(tag.getText());
                    searchInput.setSelection(tag.getText().length());
                }
            }
        }
    };

    /**
     * Matches the tapped tag's text against recommendFunctions by position: 0 opens the cloud
     * market, 1 its unattended page, 2 the gallery, and 3 calls startForDevice with a null device.
     */
    private View.OnClickListener functionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof KeywordTag) {
                String keyword = ((KeywordTag) v).getText();
                if (TextUtils.equals(recommendFunctions[0], keyword)) {
                    CloudMarketActivity.startCloudMarket(SearchDeviceActivity.this);
                } else if (TextUtils.equals(recommendFunctions[1], keyword)) {
                    CloudMarketActivity.startUnattended(SearchDeviceActivity.this);
                } else if (TextUtils.equals(recommendFunctions[2], keyword)) {
                    startActivity(new Intent(SearchDeviceActivity.this, GalleryActivity.class));
                } else if (TextUtils.equals(recommendFunctions[3], keyword)) {
                    CloudMarketActivity.startForDevice(SearchDeviceActivity.this, null);
                }
            }
        }
    };

    /**
     * view_delete puts the history tags into edit mode and swaps the buttons. view_finish takes
     * the tags out of edit mode and swaps the buttons back.
     */
    @Override
    public void onClick(View v) {
        Logger.info(TAG, "onClick:" + v.getId());
        boolean setEdit;
        switch (v.getId()) {
            case R.id.view_cancel:
                finish();
                break;
            case R.id.view_delete_all:
                deleteAllHistory();
                break;
            // Finish and delete both change the tags and the buttons together so the two stay in
            // step.
            case R.id.view_finish:
                setEdit = false;
                setHistoryEditMode(setEdit);
                setDeleteMode(setEdit);
                break;
            case R.id.view_delete:
                setEdit = true;
                setHistoryEditMode(setEdit);
                setDeleteMode(setEdit);
                break;
            default:
                break;
        }
    }

    /**
     * Delete mode shows delete-all, the divider and finish and hides the delete icon; leaving it
     * reverses all four.
     */
    private void setDeleteMode(boolean delete) {
        if (delete) {
            deleteAllView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            finishView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.GONE);
        } else {
            deleteAllView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            finishView.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only KeywordTag children are changed, so other views in the history flexbox are left alone.
     */
    private void setHistoryEditMode(Boolean delete) {
        int count = historyFlex.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View v = historyFlex.getChildAt(i);
                Logger.info(TAG, "view:" + v);
                if (v instanceof KeywordTag) {
                    KeywordTag tag = (KeywordTag) v;
                    tag.setEditMode(delete);
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initFunctions iterates this array, so it must be loaded before initUI runs.
        recommendFunctions = getResources().getStringArray(R.array.search_recommend_function);
        setContentView(R.layout.activity_search_device);
        setTransparentStatusBar();
    }

    private void setEmptyVisible(boolean visible) {
        emptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Matches the uppercased device name against the uppercased keyword, and the device id as
     * stored against that same uppercased keyword; null and hidden devices are skipped. For "ab",
     * kw is "AB": a device named "Lab cam" matches through "LAB CAM", while an id matches only if
     * it contains "AB" in capitals.
     */
    private void filterDevices(final String keyword) {
        final List<CameraInfo> devices = App.getInstance().getDeviceStore().getDevices();
        deviceList.setVisibility(View.VISIBLE);
        setSearchMode(false);

        final List<CameraInfo> keywordDevices = new ArrayList<>();
        String kw = keyword;
        if (!TextUtils.isEmpty(keyword)) {
            kw = keyword.toUpperCase();
        }
        Logger.info(TAG, "device Match keyword:" + kw);
        if (devices != null && !devices.isEmpty()) {
            for (CameraInfo device : devices) {
                if (device != null && !device.isHidden()) {
                    if (device.getName().toUpperCase().contains(kw) || device.getDeviceId().contains(kw)) {
                        keywordDevices.add(device);
                    }
                }
            }
        }
        // The adapter receives the uppercased keyword, and an empty result swaps the list for the
        // empty layout.
        deviceAdapter.updateItems(keywordDevices, kw);
        if (keywordDevices.isEmpty()) {
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);
        }
    }

    /**
     * true shows the history and function tags and hides the result list and empty layout; false
     * does the opposite, showing the empty layout until filterDevices sets it from the results.
     * Entering search mode reloads history and leaves delete mode, and because showHistory
     * rebuilds tags outside edit mode the buttons and tags stay matched.
     */
    private void setSearchMode(boolean search) {
        historyLayout.setVisibility(search ? View.VISIBLE : View.GONE);
        functionLayout.setVisibility(search ? View.VISIBLE : View.GONE);
        deviceList.setVisibility(search ? View.GONE : View.VISIBLE);
        setEmptyVisible(!search);
        if (search) {
            loadHistory();
            setDeleteMode(false);
        }
    }

    /**
     * Clears the whole history table off the main thread; on success removes all tags, hides the
     * history section and leaves delete mode. Errors are only logged.
     */
    private void deleteAllHistory() {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Boolean> emitter) throws Exception {
                AbstractDao dao = App.getInstance().getDbSession().getSearchHistoryDao();
                dao.deleteAll();
                emitter.onSuccess(true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            historyFlex.removeAllViews();
                            historyLayout.setVisibility(View.GONE);
                            setDeleteMode(false);
                        } else {
                            ToastUtils.show(getString(R.string.delete_failed));
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, throwable.toString());
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Removes one history row using the keyword text as its key, then the tapped tag; when that
     * was the last tag the history section hides and delete mode ends. Empty keywords are ignored.
     */
    private void deleteHistory(View tag, String keyword) {
        Logger.info(TAG, "deleteHistory:" + keyword);
        if (TextUtils.isEmpty(keyword)) {
            Logger.warn(TAG, "updateSearchHistory, keyword is null");
            return;
        }
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Boolean> emitter) throws Exception {
                App.getInstance().getDbSession().getSearchHistoryDao().deleteByKey(keyword);
                emitter.onSuccess(true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            historyFlex.removeView(tag);
                            if (historyFlex.getChildCount() == 0) {
                                historyLayout.setVisibility(View.GONE);
                                setDeleteMode(false);
                            }
                        } else {
                            ToastUtils.show(getString(R.string.delete_failed));
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, throwable.toString());
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Reads up to HISTORY_LIMIT rows, newest timestamp first; a null query result becomes an empty
     * list, which hides the history section. A non-empty result rebuilds the tags outside edit
     * mode.
     */
    private void loadHistory() {
        Single.create(new SingleOnSubscribe<List<SearchHistory>>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<List<SearchHistory>> emitter) throws Exception {
                List<SearchHistory> list = App.getInstance().getDbSession().getSearchHistoryDao().queryBuilder()
                        .orderDesc(TbSearchHistoryDao.Properties.Timestamp)
                        .limit(HISTORY_LIMIT)
                        .list();
                if (list == null) {
                    Logger.info(TAG, "querySearchHistory, list is null");
                    list = new ArrayList<>();
                }
                emitter.onSuccess(list);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<SearchHistory>>() {
                    @Override
                    public void accept(List<SearchHistory> searchHistories) throws Exception {
                        if (searchHistories != null && !searchHistories.isEmpty()) {
                            historyLayout.setVisibility(View.VISIBLE);
                            Logger.info(TAG, "history size:" + searchHistories.size());
                            showHistory(searchHistories, false);
                        } else {
                            historyLayout.setVisibility(View.GONE);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, throwable.toString());
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Stores the current input text with the current time; since deleteHistory uses the keyword as
     * the row key, insertOrReplace here replaces an existing row for the same keyword and
     * refreshes its timestamp.
     */
    private void saveHistory() {
        final String keyword = searchInput.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            Logger.warn(TAG, "updateSearchHistory, keyword is null");
            return;
        }
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Boolean> emitter) throws Exception {
                AbstractDao dao = App.getInstance().getDbSession().getSearchHistoryDao();
                long result = dao.insertOrReplace(new SearchHistory(keyword, System.currentTimeMillis()));
                Logger.info(TAG, "insert result:" + result);

                // Drop everything older than the newest HISTORY_LIMIT entries
                List<SearchHistory> list = dao.queryBuilder()
                        .orderDesc(TbSearchHistoryDao.Properties.Timestamp)
                        .offset(HISTORY_LIMIT)
                        .limit(10000)
                        .list();
                Logger.info(TAG, "list size:" + (list == null ? "null" : list.size()));
                // Example: with 8 rows stored, saving a new keyword makes 9; offset 8 returns only
                // the oldest, which is deleted in one transaction, leaving 8. The limit of 10000
                // caps how many older rows one pass removes.
                dao.deleteInTx(list);
                emitter.onSuccess(result >= 0);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    // The result is unused and the history tags are not refreshed here; they
                    // reload the next time search mode is entered.
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, throwable.toString());
                        throwable.printStackTrace();
                    }
                });
    }

    private void initRecyclerView() {
        RecyclerViewSpacesItemDecoration deco = new RecyclerViewSpacesItemDecoration("bottom_decoration", getResources().getDimensionPixelOffset(R.dimen.lazydimen_30));
        deviceList.addItemDecoration(deco);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        deviceList.setLayoutManager(layoutManager);

        // Starts with no items; results arrive through updateItems in filterDevices.
        deviceAdapter = new SearchAdapter(null);
        deviceAdapter.setOnItemActionListener(this);
        deviceList.setAdapter(deviceAdapter);
    }

    /**
     * Clears and rebuilds every history tag in list order, each in the given edit mode and sharing
     * historyClickListener.
     */
    public void showHistory(List<SearchHistory> list, boolean delete) {
        historyFlex.removeAllViews();
        for (SearchHistory history : list) {
            KeywordTag tag = new KeywordTag(this);
            tag.setText(history.getKeyword());
            tag.setEditMode(delete);
            tag.setPadding(getResources().getDimensionPixelSize(R.dimen.lazydimen_48), 0, getResources().getDimensionPixelSize(R.dimen.lazydimen_33), 0);
            tag.setLayoutParams(new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tag.setOnClickListener(historyClickListener);
            historyFlex.addView(tag);
        }
    }

    /**
     * Appends without clearing, so calling it twice would show every function tag twice.
     */
    public void initFunctions() {
        for (String function : recommendFunctions) {
            KeywordTag tag = new KeywordTag(this);
            tag.setText(function);
            tag.setPadding(getResources().getDimensionPixelSize(R.dimen.lazydimen_48), 0, getResources().getDimensionPixelSize(R.dimen.lazydimen_33), 0);
            tag.setLayoutParams(new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tag.setOnClickListener(functionClickListener);
            functionFlex.addView(tag);
        }
    }
}

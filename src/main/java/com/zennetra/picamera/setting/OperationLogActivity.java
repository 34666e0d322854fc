/*
 * Shows the local operation log, newest first, in pages of PAGE_SIZE records, with load-more as
 * the user scrolls. loadPage counts and queries the database on an io thread and delivers on the
 * main thread. The first non-empty page creates the adapter and later pages are appended to it.
 * pageIndex counts the pages loaded so far and is the page that load-more fetches next. All
 * subscriptions live in disposables, which onDestroy disposes.
 */
package com.zennetra.picamera.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.account.OperationLogEntity;
import com.zennetra.picamera.greendao.database.TbOperationLogDao;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class OperationLogActivity extends BaseActivity {
    /**
     * Used both as the row limit per query and as the step between offsets.
     */
    private static final int PAGE_SIZE = 100;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private OperationLogAdapter adapter;
    private RefreshLayout refreshLayout;
    private ImageView footLoadingImage = null;
    /**
     * Counted only when page 0 loads and reused for every later page. It is written on an io
     * thread and read on the main thread.
     */
    private long totalCount = 0;
    private int pageIndex = 0;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static void start(Context context) {
        Intent intent = new Intent(context, OperationLogActivity.class);
        context.startActivity(intent);
    }

    private void loadPage(int page) {
        disposables.add(Single.create(new SingleOnSubscribe<List<OperationLogEntity>>() {
            @Override
            public void subscribe(SingleEmitter<List<OperationLogEntity>> emitter) throws Exception {
                // Only the first page refreshes the row count. Later pages rely on the earlier
                // value.
                if (page == 0) {
                    TbOperationLogDao logDao = App.getInstance().getDbSession().getTbOperationLogDao();
                    totalCount = logDao.count();
                }

                Logger.debug(TAG, "count：" + totalCount + ", page:" + page);
                List<OperationLogEntity> list = new ArrayList<>();
                if (totalCount > 0) {
                    TbOperationLogDao logDao = App.getInstance().getDbSession().getTbOperationLogDao();
                    // Rows are ordered by Time, newest first, and offset page * PAGE_SIZE skips
                    // the pages already shown. For example, page 2 skips 200 rows and reads up to
                    // 100.
                    list = logDao.queryBuilder()
                            .offset(page * PAGE_SIZE)
                            .orderDesc(TbOperationLogDao.Properties.Time)
                            .limit(PAGE_SIZE).list();
                    Logger.debug(TAG, "list:" + (list != null ? list.size() : -1));
                }
                emitter.onSuccess(list);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<OperationLogEntity>>() {
                    @Override
                    public void accept(List<OperationLogEntity> list) throws Exception {
                        // Called on every result, even an empty one, so the load-more footer
                        // always leaves its loading state.
                        refreshLayout.finishLoadMore();
                        if (list != null && !list.isEmpty()) {
                            if (adapter == null) {
                                adapter = new OperationLogAdapter(list);
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.appendItems(list);
                            }

                            pageIndex++;
                            // Load-more stays on while rows remain. For example, with totalCount
                            // 250: after page 0, 100 < 250 keeps it on; after page 1, 200 < 250
                            // keeps it on; after page 2 (50 rows), 300 < 250 turns it off.
                            refreshLayout.setEnableLoadMore(pageIndex * PAGE_SIZE < totalCount);
                        } else {
                            // 只有第一页没有数据才显示没有数据，否则就是加载完了。
                            if (pageIndex == 0) {
                                ToastUtils.show(getString(R.string.no_operation_log));
                            }
                        }
                    }
                }));
    }

    private void setupLoadMore() {
        // Pull-to-refresh is never used. Load-more starts off and is turned on only by a loaded
        // page that leaves rows remaining.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Starts the footer spinner only once. After startAnimation, getAnimation is no
                // longer null, so later load-more calls skip this.
                if (footLoadingImage.getAnimation() == null) {
                    Animation loadingAnimation = AnimationUtils.loadAnimation(OperationLogActivity.this, R.anim.loading);
                    loadingAnimation.setInterpolator(new LinearInterpolator());
                    footLoadingImage.startAnimation(loadingAnimation);
                }
                loadPage(pageIndex);
            }
        });
    }

    @Override
    protected void initUI() {
        recyclerView = findViewById(R.id.view_list);
        loadingView = findViewById(R.id.view_loading);
        refreshLayout = findViewById(R.id.devicelist_refreshlayout);
        footLoadingImage = findViewById(R.id.view_foot_loading);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        setupLoadMore();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_log);
        // The first page loads here. Its result callback uses refreshLayout and recyclerView, so
        // initUI must have assigned them before the result arrives.
        loadPage(pageIndex);
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels any pending query result, so no callback touches views after destroy.
        disposables.dispose();
        super.onDestroy();
    }
}

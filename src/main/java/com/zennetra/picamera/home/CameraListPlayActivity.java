/*
 * Shows a vertical, drag-reorderable list of the app's cameras that lack device info and starts
 * live playback only in rows at least half on screen. Playback is started by one shared runnable
 * posted 500 ms after resume, after scrolling settles and after a drag ends; each post cancels the
 * earlier one, so only the last runs. The first layout starts players directly. Pausing calls
 * onCameraRefresh on visible rows, stopping cancels the pending start, and destruction stops rows
 * that still have holders. A finished drag also saves the new order through CameraSequenceManager.
 */
package com.zennetra.picamera.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.home.tabcamera.CameraListPlayAdapter;
import com.zennetra.picamera.utils.CameraSequenceManager;
import com.zennetra.picamera.view.RecyclerViewSpacesItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CameraListPlayActivity extends BaseActivity implements MessageHandler.HandlerCallback {

    /**
     * Carries only the delayed play runnable; handleMessage ignores messages.
     */
    MessageHandler handler = new MessageHandler(this);

    private RecyclerView recyclerView;
    private static final int DELAY_MS = 500;
    private CameraListPlayAdapter adapter;

    /**
     * A single instance, so removeCallbacks can cancel a start posted earlier.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            startVisiblePlayers();
        }
    };


    public static void start(Context context) {
        Intent intent = new Intent(context, CameraListPlayActivity.class);
        context.startActivity(intent);
    }

    private void showDeviceList(List<CameraInfo> arr){
        Logger.debug(TAG, "showDeviceListView: size:" +
                (arr!=null ? arr.size() : -1));
        // A null list leaves the adapter's current rows unchanged.
        if (arr == null) {
            Logger.debug(TAG, "showDeviceListView: should not be null, check please.");
            return;
        }
        // The adapter is created in initRecyclerView, reached through initUI, so that must have
        // run before this point.
        adapter.updateList(arr);
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        RecyclerViewSpacesItemDecoration decoration = new RecyclerViewSpacesItemDecoration("bottom_decoration", getResources().getDimensionPixelOffset(R.dimen.lazydimen_20));
        recyclerView.addItemDecoration(decoration);

        adapter = new CameraListPlayAdapter();
        recyclerView.setAdapter(adapter);

        RecyItemTouchHelperCallback touchCallback = new RecyItemTouchHelperCallback(adapter);
        touchCallback.setSwipeStateListener(new RecyItemTouchHelperCallback.SwipeStateListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder view, int state) {
                // SCROLL_STATE_IDLE and ItemTouchHelper's idle action state are both 0, so any
                // drag or swipe raises the row and gives feedback.
                if (state != RecyclerView.SCROLL_STATE_IDLE) {
                    // Lifts the row while it is dragged; onClearView resets it to 0.
                    view.itemView.setTranslationZ(50);
                    touchCallback.performDragFeedback(view.itemView.getContext());
                }

            }

            @Override
            public void onClearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                viewHolder.itemView.setTranslationZ(0);
                CameraListPlayAdapter itemAdapter = (CameraListPlayAdapter) recyclerView.getAdapter();
                // Saves the adapter's current order after every drag or swipe ends, even when
                // nothing moved.
                CameraSequenceManager.getInstance().saveSequence(itemAdapter.getItemList());

                // Cancel, then repost, so players start once, 500 ms after the last drag.
                handler.removeCallbacks(playRunnable);
                handler.postDelayed(playRunnable, DELAY_MS);
            }

        });
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                Logger.verbose(TAG, "onScrollStateChanged， newState：" + newState);
                // Players start only once scrolling settles; nothing starts while dragging or
                // flinging.
                if (newState ==  RecyclerView.SCROLL_STATE_IDLE) {
                    handler.removeCallbacks(playRunnable);
                    handler.postDelayed(playRunnable, DELAY_MS);
                }
            }

        });

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Logger.verbose(TAG, "onGlobalLayout" );
                // One-shot: removed first so later layout passes do not restart players.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                startVisiblePlayers();
            }
        });
    }


    private void releasePlayers() {
        // Walks every adapter position, but positions without a laid-out holder return null and
        // are skipped.
        for (int index = 0; index < recyclerView.getAdapter().getItemCount(); ++index) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
            if (holder instanceof CameraListPlayAdapter.CameraListViewHolder) {
                ((CameraListPlayAdapter.CameraListViewHolder) holder).onCameraStop();
            }
        }
    }

    private void startVisiblePlayers() {
        Logger.verbose(TAG, "changePlayState, getScrollState:" + recyclerView.getScrollState());

        RecyclerView.LayoutManager ordinaryManager = recyclerView.getLayoutManager();
        if (!(ordinaryManager instanceof LinearLayoutManager)) {
            return;
        }

        //获取可视区条目索引范围
        LinearLayoutManager manager = (LinearLayoutManager)ordinaryManager;
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        Logger.verbose(TAG, "first:" + first + ", last:" + last);

        // Clamps first to 0; when no item is visible, last stays -1 and the check below returns.
        first = Math.max(0, first);

        if (first == -1 || last == -1 || last < first) {
            Logger.verbose(TAG, "invalid visible, after correct, first:" + first + ", last:" + last);
            return;
        }
        Rect visibleRect = new Rect();
        for (int index = first; index <= last; ++index) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
            if (holder instanceof CameraListPlayAdapter.CameraListViewHolder) {
                // Returns false when the row is fully clipped, and in that case the row is not
                // started.
                boolean visible = holder.itemView.getGlobalVisibleRect(visibleRect);
                Logger.verbose(TAG, "index：" + index + ", height:" + visibleRect.height() +
                        " , getHeight:" + holder.itemView.getHeight() + ", cover:" + visible);
                //可见高度不少于条目高度一半时开始播放
                if (visible && visibleRect.height() * 2 >= holder.itemView.getHeight()) {
                    ((CameraListPlayAdapter.CameraListViewHolder) holder).onCameraStart();
                }
            }
        }
    }

    private void stopVisiblePlayers() {
        Logger.verbose(TAG, "changePlayState, getScrollState:" + recyclerView.getScrollState());

        RecyclerView.LayoutManager ordinaryManager = recyclerView.getLayoutManager();
        if (!(ordinaryManager instanceof LinearLayoutManager)) {
            return;
        }

        //获取可视区条目索引范围
        LinearLayoutManager manager = (LinearLayoutManager)ordinaryManager;
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        Logger.verbose(TAG,  "first:" + first + ", last:" + last);
        first = Math.max(0, first);

        if (first == -1 || last == -1 || last < first) {
            Logger.verbose(TAG, "invalid visible, after correct, first:" + first + ", last:" + last);
            return;
        }
        for (int index = first; index <= last; ++index) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
            if (holder instanceof CameraListPlayAdapter.CameraListViewHolder) {
                ((CameraListPlayAdapter.CameraListViewHolder) holder).onCameraRefresh();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void initUI() {
        recyclerView = findViewById(R.id.layout_vertical_view);
        initRecyclerView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_list_play);

        List<CameraInfo> cameras = App.getInstance().getDeviceStore().getCameraList();
        // A copy, so filtering does not change the device store's list.
        List<CameraInfo> shownCameras = new ArrayList<>(cameras);

        Iterator<CameraInfo> iterator = shownCameras.iterator();
        while (iterator.hasNext()) {
            CameraInfo item = iterator.next();
            // Drops cameras that have device info; null entries are kept.
            if (item != null && item.hasDeviceInfo()) {
                iterator.remove();
            }
        }

        showDeviceList(shownCameras);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopVisiblePlayers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same cancel-and-repost step, so returning to the screen starts players once after the
        // delay.
        handler.removeCallbacks(playRunnable);
        handler.postDelayed(playRunnable, DELAY_MS);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info(TAG, "onStart()");
        // Keeps the screen on only while the activity is started; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info(TAG, "onStop");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A start still pending at stop never runs.
        handler.removeCallbacks(playRunnable);
    }
}

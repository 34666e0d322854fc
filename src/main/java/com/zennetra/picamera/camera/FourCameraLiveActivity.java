/*
 * Shows up to four live camera streams at once in a two-by-two grid and pages through all home
 * cameras four at a time with the D-pad up and down keys. The camera list is cut into FourCamera
 * pages, and each grid view gets its own presenter for the current page. Paging keeps the four
 * presenters and only swaps in the new page's cameras. The lifecycle methods drive all four
 * presenters together: start and listen on resume, stop on pause, drop pending restart messages on
 * stop, and release on destroy. Restart requests from the presenters come back through the shared
 * handler to handleMessage, keyed by slot index.
 */
package com.zennetra.picamera.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.sky.clientcommon.MLog;
import com.sky.shadowui.WeakReferenceHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.NamedItem;
import com.zennetra.picamera.camera.view.FourCameraView;
import com.zennetra.picamera.home.tabcamera.DeviceLoader;

import java.util.ArrayList;
import java.util.List;

public class FourCameraLiveActivity extends BaseActivity implements WeakReferenceHandler.IHandlerCallback {
    private final static String TAG = FourCameraLiveActivity.class.getSimpleName();
    /**
     * Minimum gap in milliseconds between two accepted key-downs on the same listener; faster
     * repeats are consumed and ignored.
     */
    private static final long LOST_KEY_TIME = 200;

    /**
     * One presenter per grid slot: presenters 1 to 4 match view1 to view4 and slot indexes 0 to 3,
     * and each stays null until a page exists.
     */
    private CameraLivePresenter cameraLivePresenter1;
    private CameraLivePresenter cameraLivePresenter2;
    private CameraLivePresenter cameraLivePresenter3;
    private CameraLivePresenter cameraLivePresenter4;


    /**
     * Receives the restart messages of all four presenters; onStop empties it.
     */
    private WeakReferenceHandler handler = new WeakReferenceHandler(this);
    private FourCameraView view1;
    private FourCameraView view2;
    private FourCameraView view3;
    private FourCameraView view4;

    /**
     * Pages of four cameras built by initFourCameraList. It stays null while the device store has
     * no cameras, and that null is what makes initUI fetch the device list.
     */
    private List<FourCamera> fourCameraList;
    /**
     * Index into fourCameraList of the page on screen.
     */
    private int currentPage = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, FourCameraLiveActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_four_live);
        initUI();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the screen on while the activity is visible; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (cameraLivePresenter1 != null){
            cameraLivePresenter1.restoreToDefaultLayout();
        }
        if (cameraLivePresenter2 != null){
            cameraLivePresenter2.restoreToDefaultLayout();
        }
        if (cameraLivePresenter3 != null){
            cameraLivePresenter3.restoreToDefaultLayout();
        }
        if (cameraLivePresenter4 != null){
            cameraLivePresenter4.restoreToDefaultLayout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumePresenter(cameraLivePresenter1);
        onResumePresenter(cameraLivePresenter2);
        onResumePresenter(cameraLivePresenter3);
        onResumePresenter(cameraLivePresenter4);
    }

    /**
     * Registers listeners before resumePlayer so the prepared callback can clear the loading view.
     * It also starts the background fetch of the cloud VIP expiry, and on every resume it sets the
     * resolution item with id 0. Null presenters are skipped.
     */
    private void onResumePresenter(CameraLivePresenter presenter){
        if (presenter == null){
            return;
        }
        presenter.registerPlayerListener();
        presenter.refreshCloudVipExpireInfo();
        presenter.resumePlayer();
        NamedItem resolutionInfo = new NamedItem();
        resolutionInfo.setId(0);
        resolutionInfo.setName(getResources().getString(R.string.resolution_0));
        presenter.changeResolutionInfo(resolutionInfo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
        // Mirrors onResumePresenter for each slot: listeners are detached before the stream stops.
        if (cameraLivePresenter1 != null) {
            cameraLivePresenter1.unregisterPlayerListener();
            cameraLivePresenter1.stopPlayer();
        }

        if (cameraLivePresenter2 != null) {
            cameraLivePresenter2.unregisterPlayerListener();
            cameraLivePresenter2.stopPlayer();
        }

        if (cameraLivePresenter3 != null) {
            cameraLivePresenter3.unregisterPlayerListener();
            cameraLivePresenter3.stopPlayer();
        }

        if (cameraLivePresenter4 != null) {
            cameraLivePresenter4.unregisterPlayerListener();
            cameraLivePresenter4.stopPlayer();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        MLog.d(TAG, "onStop");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Drops restart messages still waiting out their delay, so none fires while the screen is
        // hidden; handleMessage also checks the started state.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MLog.d(TAG, "onDestroy");
        if (cameraLivePresenter1 != null) {
            cameraLivePresenter1.onDestroy();
        }

        if (cameraLivePresenter2 != null) {
            cameraLivePresenter2.onDestroy();
        }

        if (cameraLivePresenter3 != null) {
            cameraLivePresenter3.onDestroy();
        }

        if (cameraLivePresenter4 != null) {
            cameraLivePresenter4.onDestroy();
        }

    }


    @Override
    protected void initUI() {
        view1 = findViewById(R.id.play_layout_1);
        view2 = findViewById(R.id.play_layout_2);
        view3 = findViewById(R.id.play_layout_3);
        view4 = findViewById(R.id.play_layout_4);
        // Focus starts on the top-left view, because the paging key listeners sit on the views and
        // only the focused one receives D-pad events.
        view1.requestFocus();
        initOnKey(view1, view2, view3, view4);
        initClick(view1, view2, view3, view4);
        initFourCameraList();
        currentPage = 0;
        // Builds presenters only if the device store already had cameras; otherwise fourCameraList
        // stays null and the list is fetched below.
        initPresenter();
        if (fourCameraList == null) {
            // Started cold (no Home before it): the device list is loaded here, as the splash does.
            DeviceLoader.getInstance().requestDeviceList(new DeviceLoader.TaskCallback() {
                @Override
                public void onNext() {
                }

                @Override
                public void onSuccess() {
                    // The view work is posted to the UI thread before it runs. onNext and onError
                    // do nothing, so a failed load leaves the grid empty.
                    runOnUiThread(FourCameraLiveActivity.this::showLoadedCameras);
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    private void showLoadedCameras() {
        // Returns early if pages already exist or the activity is gone, so a late callback can
        // neither build a second set of presenters nor touch destroyed views.
        if (fourCameraList != null || isDestroyed()) {
            return;
        }
        initFourCameraList();
        initPresenter();
        // onResume already ran while the presenters were null, so they are started here when the
        // activity is resumed; otherwise the next onResume starts them.
        if (isResumedState()) {
            onResumePresenter(cameraLivePresenter1);
            onResumePresenter(cameraLivePresenter2);
            onResumePresenter(cameraLivePresenter3);
            onResumePresenter(cameraLivePresenter4);
        }
    }

    /**
     * Top-row views handle up to go to the previous page, and bottom-row views handle down to go
     * to the next page. Keys they don't handle return false and go on to the default focus
     * handling.
     */
    private void initOnKey(View view1, View view2, View view3, View view4) {
        view1.setOnKeyListener(lastPageOnKeyListener);
        view2.setOnKeyListener(lastPageOnKeyListener);
        view3.setOnKeyListener(nextPageOnKeyListener);
        view4.setOnKeyListener(nextPageOnKeyListener);
    }

    /**
     * A click opens the single-camera screen for that slot, but only when its presenter exists and
     * its camera is online.
     */
    private void initClick(View view1, View view2, View view3, View view4) {
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraLivePresenter1 != null && cameraLivePresenter1.isOnline()){
                    cameraLivePresenter1.startToLiveActivity();
                }
            }
        });

        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraLivePresenter2 != null && cameraLivePresenter2.isOnline()){
                    cameraLivePresenter2.startToLiveActivity();
                }
            }
        });

        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraLivePresenter3 != null && cameraLivePresenter3.isOnline()){
                    cameraLivePresenter3.startToLiveActivity();
                }
            }
        });

        view4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraLivePresenter4 != null && cameraLivePresenter4.isOnline()){
                    cameraLivePresenter4.startToLiveActivity();
                }
            }
        });

    }

    private void initPresenter() {
        // Needs a page at currentPage. The slot indexes 0 to 3 passed here are the arg1 values
        // that handleMessage switches on.
        if (fourCameraList != null && fourCameraList.size() > currentPage) {
            cameraLivePresenter1 = view1.showCameraInfo(fourCameraList.get(currentPage).getLeftTopCameraInfo(), handler, this, 0);
            cameraLivePresenter2 = view2.showCameraInfo(fourCameraList.get(currentPage).getRightTopCameraInfo(), handler, this, 1);
            cameraLivePresenter3 = view3.showCameraInfo(fourCameraList.get(currentPage).getLeftBottomCameraInfo(), handler, this, 2);
            cameraLivePresenter4 = view4.showCameraInfo(fourCameraList.get(currentPage).getRightBottomCameraInfo(), handler, this, 3);
        }
    }

    /**
     * Paging path: keeps the four presenters and points each view and player at the new page's
     * camera. A slot whose new camera is null keeps showing its old one. With more than four
     * cameras, padding fills every page; for example, five cameras give a second page of camera 5
     * followed by cameras 1, 2 and 3.
     */
    private void resetPresenter() {
        if (fourCameraList != null && fourCameraList.size() > currentPage) {
            CameraInfo cameraInfo1 = fourCameraList.get(currentPage).getLeftTopCameraInfo();
            if (cameraInfo1 != null && cameraLivePresenter1 != null) {
                view1.setNewCameraInfo(cameraInfo1);
                cameraLivePresenter1.setNewCameraInfo(cameraInfo1);
            }

            CameraInfo cameraInfo2 = fourCameraList.get(currentPage).getRightTopCameraInfo();
            if (cameraInfo2 != null && cameraLivePresenter2 != null) {
                view2.setNewCameraInfo(cameraInfo2);
                cameraLivePresenter2.setNewCameraInfo(cameraInfo2);
            }

            CameraInfo cameraInfo3 = fourCameraList.get(currentPage).getLeftBottomCameraInfo();
            if (cameraInfo3 != null && cameraLivePresenter3 != null) {
                view3.setNewCameraInfo(cameraInfo3);
                cameraLivePresenter3.setNewCameraInfo(cameraInfo3);
            }

            CameraInfo cameraInfo4 = fourCameraList.get(currentPage).getRightBottomCameraInfo();
            if (cameraInfo4 != null && cameraLivePresenter4 != null) {
                view4.setNewCameraInfo(cameraInfo4);
                cameraLivePresenter4.setNewCameraInfo(cameraInfo4);
            }
        }
    }

    private View.OnKeyListener nextPageOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                long currentTime = System.currentTimeMillis();
                // Debounce example: of key-downs at 1000, 1150 and 1250 ms, the first is accepted.
                // The second is consumed because 150 < 200, and the third is accepted because 250
                // is measured from 1000, the last accepted press. Any accepted key-down resets the
                // time, not only DPAD_DOWN.
                if (Math.abs(currentTime - lastDowntime) < LOST_KEY_TIME) {
                    return true;
                }
                lastDowntime = currentTime;
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // Moves on only if a next page exists; on the last page the key returns false
                    // and normal focus handling goes on.
                    if (fourCameraList != null && currentPage + 1 < fourCameraList.size()) {
                        MLog.d(TAG, " onKey3");
                        currentPage++;
                        resetPresenter();
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Last accepted key-down times: lastUptime for the top-row listener and lastDowntime for the
     * bottom-row one, so each row throttles on its own.
     */
    private long lastUptime;
    private long lastDowntime;

    private View.OnKeyListener lastPageOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                long currentTime = System.currentTimeMillis();
                if (Math.abs(currentTime - lastUptime) < LOST_KEY_TIME) {
                    return true;
                }
                lastUptime = currentTime;
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Stops at page 0; on the first page the up key is not consumed.
                    if (currentPage - 1 >= 0) {
                        MLog.d(TAG, " onKey3");
                        currentPage--;
                        resetPresenter();
                        return true;
                    }
                }
            }
            return false;
        }
    };


    /**
     * Copies the store's home camera list. An empty list returns without touching fourCameraList,
     * which then keeps its old value, null on first use.
     */
    private void initFourCameraList() {
        List<CameraInfo> cameraInfos = new ArrayList<>();
        cameraInfos.addAll(App.getInstance().getDeviceStore().getHomeCameraInfoList());
        if (cameraInfos.size() > 0) {
            if (cameraInfos.size() > 4) {
                // Pads a list of more than four cameras to a multiple of four with cameras from
                // the front, so every page is full. For example, 6 cameras give mod 2, so cameras
                // 1 and 2 are appended for 8 in all. Four or fewer cameras get no padding and form
                // one page.
                int mod = cameraInfos.size() % 4;
                if (mod > 0) {
                    for (int i = 0; i < 4 - mod; i++) {
                        cameraInfos.add(App.getInstance().getDeviceStore().getHomeCameraInfoList().get(i));
                    }
                }
            }
            MLog.d(TAG, "initFourCameraList cameraInfos size=" + cameraInfos.size());
            // The loop builds pageCount + 1 pages, one per four cameras. 8 cameras gives 2 pages.
            // 3 cameras gives 1 page with the bottom-right slot null. 4 cameras gives 1 page.
            int pageCount = (cameraInfos.size() - 1) / 4;
            fourCameraList = new ArrayList<>();
            for (int i = 0; i <= pageCount; i++) {
                FourCamera fourCamera = new FourCamera();

                // These bound checks leave slots null past the end of the list, which can only
                // happen on the single page of a list with fewer than four cameras.
                if (i * 4 < cameraInfos.size()) {
                    fourCamera.setLeftTopCameraInfo(cameraInfos.get(i * 4));
                }
                if (i * 4 + 1 < cameraInfos.size()) {
                    fourCamera.setRightTopCameraInfo(cameraInfos.get(i * 4 + 1));
                }
                if (i * 4 + 2 < cameraInfos.size()) {
                    fourCamera.setLeftBottomCameraInfo(cameraInfos.get(i * 4 + 2));
                }
                if (i * 4 + 3 < cameraInfos.size()) {
                    fourCamera.setRightBottomCameraInfo(cameraInfos.get(i * 4 + 3));
                }
                fourCameraList.add(fourCamera);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // 1: restart-player message, arg1 is the view position
        if (1 == msg.what) {
            MLog.d(TAG, "MSG_RESTART_PLAYER");
            // Restart requests that arrive after the activity left the started state are dropped;
            // arg1 is the slot index given in initPresenter.
            if (isStartedState()) {
                switch (msg.arg1) {
                    case 0:
                        cameraLivePresenter1.restartPlay();
                        break;
                    case 1:
                        cameraLivePresenter2.restartPlay();

                        break;
                    case 2:
                        cameraLivePresenter3.restartPlay();

                        break;
                    case 3:
                        cameraLivePresenter4.restartPlay();

                        break;
                }
            }
        }
    }
}

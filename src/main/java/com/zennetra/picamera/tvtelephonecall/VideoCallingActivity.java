/*
 * Places an outgoing call to a TV and manages it until it ends. onCreate reads the device id and
 * starts the call through CallMediaEngine. The engine's callbacks then drive the screen:
 * onConnected stores the room id and queries the room on an IO thread, onFrame draws frames, and
 * onFailed or onEnded finish. hangUp is the shared teardown, reached from the button and from
 * onDestroy; it clears roomId so a second run does not close the same room again.
 */
package com.zennetra.picamera.tvtelephonecall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.UserInfo2;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.view.ToastUtils;

import callmedia.CallMediaEngine;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The outgoing call to a TV: the media engine places the call and, once the TV takes it, the call
 * room is checked through the call server and the far side's video shows; hanging up leaves the
 * call and closes the room.
 */
public class VideoCallingActivity extends BaseActivity implements CallMediaEngine.Listener {
    private static final String TAG = "VideoCallingActivity";
    private static final String EXTRA_DEVICE_ID = "device_id";

    private String deviceId;
    /**
     * Set by onConnected and cleared by hangUp; while it is non-null, hangUp will send a close
     * request.
     */
    private String roomId;
    private UserInfo2 userInfo;
    private CallMediaEngine engine;
    private ImageView videoView;
    private TextView stateView;
    /**
     * The pending room query; hangUp disposes it so a late result cannot reach a finished screen.
     */
    private Disposable roomQuery;

    public static void start(Context context, String deviceId) {
        Intent starter = new Intent(context, VideoCallingActivity.class);
        starter.putExtra(EXTRA_DEVICE_ID, deviceId);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        userInfo = App.getInstance().getUserInfo();
        setContentView(R.layout.activity_video_calling);
        engine = new CallMediaEngine(this);
        // With no signed-in user, the engine is still asked to call, with a null caller id.
        engine.call(userInfo == null ? null : userInfo.getId(), deviceId);
    }

    @Override
    protected void initUI() {
        TextView calleeView = findViewById(R.id.view_caller);
        videoView = findViewById(R.id.view_call_video);
        stateView = findViewById(R.id.view_call_state);
        // The raw device id is the fallback label; the loop replaces it with the display name of a
        // matching device in the store.
        calleeView.setText(deviceId);
        for (CameraInfo cameraInfo : App.getInstance().getDeviceStore().getDeviceList()) {
            // The loop does not stop at a match, so if several devices match, the last one's name
            // wins.
            if (cameraInfo.getDeviceInfo() != null && cameraInfo.getDeviceId().equals(deviceId)) {
                calleeView.setText(cameraInfo.getDisplayName());
            }
        }
        findViewById(R.id.view_hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish later leads to onDestroy, whose hangUp finds roomId already null and
                // skips a second close request.
                hangUp();
                finish();
            }
        });
    }

    @Override
    public void onConnected(final String roomId) {
        // Stored before the finishing check so that the hangUp below can close this room.
        this.roomId = roomId;
        // A connection that arrives while the screen is closing is left at once and its room is
        // closed, instead of being queried.
        if (isFinishing()) {
            hangUp();
            return;
        }
        // execute runs the Retrofit call synchronously, hence the IO scheduler; results come back
        // on the main thread for the views. A null body reaches the error handler, since RxJava 2
        // does not accept null values.
        roomQuery = Single.fromCallable(() -> RetrofitProvider.getVideoCallApi().queryRoom(roomId).execute().body())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The call goes on only if the server reported success and the room exists and
                    // is available; success with null data, for example, ends in onFailed.
                    if (response.isSuccess() && response.getData() != null && response.getData().isAvailable()) {
                        // Hides the call state text once the room is confirmed.
                        stateView.setVisibility(View.GONE);
                    } else {
                        onFailed(response.getMessage());
                    }
                }, throwable -> onFailed(String.valueOf(throwable)));
    }

    @Override
    public void onFrame(Bitmap frame) {
        videoView.setImageBitmap(frame);
    }

    @Override
    public void onFailed(String reason) {
        Log.w(TAG, "call to " + deviceId + " failed: " + reason);
        // Engine failures and room-query failures alike end here with one generic toast; finishing
        // then triggers hangUp through onDestroy.
        ToastUtils.show(getString(R.string.connect_failed));
        finish();
    }

    @Override
    public void onEnded() {
        // Finishing is enough, since onDestroy runs hangUp, which closes the room if it is still
        // open.
        finish();
    }

    /**
     * Leaves the call and closes its room, once.
     */
    private void hangUp() {
        // Disposed first so a pending query cannot call onFailed or touch views during teardown.
        if (roomQuery != null) {
            roomQuery.dispose();
        }
        engine.hangUp();
        if (roomId != null && userInfo != null) {
            // The lambda runs later on another thread, and roomId is cleared just below, so it
            // uses this copy.
            final String room = roomId;
            // Fire-and-forget: the disposable is not kept, the request is not tied to the screen's
            // life, and failures are only logged.
            Completable.fromAction(() -> RetrofitProvider.getVideoCallApi().closeRoom(room, userInfo.getId()).execute())
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> Log.i(TAG, "room closed: " + room),
                            throwable -> Log.w(TAG, "close room failed: " + throwable));
        }
        roomId = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers exits that did not pass through the hang-up button, such as onEnded, onFailed or
        // the system closing the screen.
        hangUp();
    }
}

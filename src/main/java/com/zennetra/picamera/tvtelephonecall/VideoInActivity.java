/*
 * Shows an incoming TV call and answers it on request. start turns the TvCallInfo into a JSON
 * intent extra, and onCreate parses it back. The answer button passes the user id and room id to
 * CallMediaEngine.answer, after which the engine's callbacks draw frames or close the screen.
 * hangUp leaves the call, asks the server to close the room and finishes.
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

import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.UserInfo2;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.model.TvCallInfo;
import com.zennetra.picamera.view.ToastUtils;

import callmedia.CallMediaEngine;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * The incoming TV call screen: shows who calls; answering joins the call room through the media
 * engine and shows the far side's video; hanging up leaves the call and closes the room.
 */
public class VideoInActivity extends BaseActivity implements CallMediaEngine.Listener {
    private static final String TAG = "VideoInActivity";
    private static final String EXTRA_CALL_INFO = "call_info";

    private TvCallInfo callInfo;
    private CallMediaEngine engine;
    private ImageView videoView;

    public static void start(Context context, TvCallInfo callInfo) {
        Intent starter = new Intent(context, VideoInActivity.class);
        starter.putExtra(EXTRA_CALL_INFO, new Gson().toJson(callInfo));
        // The flag is always added, so any Context, not only an Activity, can start this screen.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gson returns null for a missing extra, leaving callInfo null, and the later checks allow
        // for that.
        callInfo = new Gson().fromJson(getIntent().getStringExtra(EXTRA_CALL_INFO), TvCallInfo.class);
        engine = new CallMediaEngine(this);
        setContentView(R.layout.activity_video_in);
    }

    @Override
    protected void initUI() {
        TextView callerView = findViewById(R.id.view_caller);
        videoView = findViewById(R.id.view_call_video);
        if (callInfo != null) {
            callerView.setText(callInfo.getSenderAlias());
        }
        findViewById(R.id.view_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo2 userInfo = App.getInstance().getUserInfo();
                // Answering needs both the call info and a signed-in user; otherwise the tap does
                // nothing and the button stays visible.
                if (callInfo != null && userInfo != null) {
                    // Hidden before answering so a second tap cannot answer again.
                    v.setVisibility(View.GONE);
                    engine.answer(userInfo.getId(), callInfo.getRoomId());
                }
            }
        });
        findViewById(R.id.view_hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
    }

    @Override
    public void onConnected(String roomId) {
        // Only logs; the video view is filled by frames arriving through onFrame.
        Log.i(TAG, "call answered: " + roomId);
    }

    @Override
    public void onFrame(Bitmap frame) {
        videoView.setImageBitmap(frame);
    }

    @Override
    public void onFailed(String reason) {
        Log.w(TAG, "answer failed: " + reason);
        ToastUtils.show(getString(R.string.connect_failed));
        finish();
    }

    @Override
    public void onEnded() {
        // Finishes without hangUp, so no close request is sent; onDestroy only tells the engine to
        // hang up.
        finish();
    }

    private void hangUp() {
        engine.hangUp();
        // The user is read again here, so the close request carries whoever is signed in at
        // hang-up time.
        final UserInfo2 userInfo = App.getInstance().getUserInfo();
        // Runs whether or not the call was answered, so declining also closes the room.
        if (callInfo != null && userInfo != null) {
            final String roomId = callInfo.getRoomId();
            Completable.fromAction(() -> RetrofitProvider.getVideoCallApi().closeRoom(roomId, userInfo.getId()).execute())
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> Log.i(TAG, "room closed: " + roomId),
                            throwable -> Log.w(TAG, "close room failed: " + throwable));
        }
        // finish leads to onDestroy, which calls engine.hangUp a second time.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases only the engine; the room-close request is sent only from the hang-up button.
        engine.hangUp();
    }
}

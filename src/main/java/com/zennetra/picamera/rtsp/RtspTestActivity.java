/*
 * Test screen that plays one RTSP stream in an IjkVideoView, with start and stop buttons. The
 * stream address comes from the "uri" intent extra, with a fixed fallback. It is wrapped in a
 * one-profile OnvifDevice so IjkPlayerHelper can play it.
 */
package com.zennetra.picamera.rtsp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.IjkPlayerHelper;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.Profile;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import java.util.Collections;

public class RtspTestActivity extends BaseActivity implements View.OnClickListener
{
    private String videoPath;

    private IjkVideoView videoView;
    private TextView startButton;
    private TextView pauseButton;
    private IjkPlayerHelper playerController;
    private TableLayout tableLayout;

    @Override
    protected void getData()
    {
        super.getData();

        videoPath = this.getIntent().getStringExtra("uri");
        // An absent or empty extra selects the built-in test stream.
        if (TextUtils.isEmpty(videoPath))
            videoPath = "rtsp://192.168.1.149:554/md0_0";

        Logger.info("RtspTestActivity", "mVideoPath:" + videoPath);
    }

    @Override
    protected void initUI()
    {
        videoView = (IjkVideoView)findViewById(R.id.videoView);
        startButton = (TextView)findViewById(R.id.view_start);
        pauseButton = (TextView)findViewById(R.id.view_pause);
        pauseButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.view_start:
                playerController.startPlayback();
                break;
            case R.id.view_pause:
                playerController.stopPlayback();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtsp_test);
        // Runs before the device is built, because the device and its URL are made from videoPath.
        getData();

        // The controller plays the stream its device names for the first profile.
        OnvifDevice device = new OnvifDevice(videoPath);
        device.setProfileList(Collections.singletonList(new Profile("main", "main")));
        // The URL is keyed by the same "main" string the single profile is built from, so the
        // first profile resolves to videoPath.
        device.addRtspUrl("main", videoPath);
        playerController = new IjkPlayerHelper(this, videoView, device);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        videoView.g();
        videoView.a(true);
        videoView.f();
        IjkMediaPlayer.native_profileEnd();
    }
}

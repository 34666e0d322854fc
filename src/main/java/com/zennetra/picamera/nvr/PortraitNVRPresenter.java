/*
 * Drives the portrait control panel of the NVR screen. It finds the panel's views under the
 * portrait root layout and routes their clicks and touches to several actions: recording,
 * snapshots, window-mode switching, cloud or PVR playback, and two intercom styles (hold-to-talk
 * and a toggled call). Each control's enabled look lives in a ViewStateDelegation kept in
 * delegationList, together with the JCO layout's own delegations. Device and player events fan out
 * to all of them through ViewDelegationUtils. Views are bound in onSaveState, and onCreate and
 * onPostCreate dereference presenterRootLayout and titleLayout, so onSaveState has to run first.
 * The speaker, player and PTZ controller are fetched from the activity's NvrPlayerPresenter on
 * each use, so a channel change in onIndexSelected picks up the new channel's objects.
 */
package com.zennetra.picamera.nvr;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireResp;
import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireInfo;
import com.zennetra.picamera.callback.state.ViewStateDelegation;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.contract.PlaybackCallback;
import com.zennetra.picamera.camera.viewstate.CapacityEnableStateController;
import com.zennetra.picamera.camera.viewstate.PortraitPhoneTalkStateController;
import com.zennetra.picamera.camera.viewstate.RecordDelegate;
import com.zennetra.picamera.camera.viewstate.SnapDelegate;
import com.zennetra.picamera.camera.viewstate.TitleDelegate;
import com.zennetra.picamera.camera.view.JCOCameraControlLayout;
import com.zennetra.picamera.camera.view.PortraitPhoneCallView;
import com.zennetra.picamera.camera.view.PortraitPhoneTalkLayout;
import com.zennetra.picamera.camera.view.PortraitSpeakingView;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.friend.FriendShareActivity;
import com.zennetra.picamera.friend.model.DevicePrivileges;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.nvr.listener.DeviceStateListener;
import com.zennetra.picamera.nvr.listener.IndexListener;
import com.zennetra.picamera.nvr.view.BaseNVRPlayerView;
import com.zennetra.picamera.nvr.view.NVRPortraitTitleLayout;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.utils.CountDownTimer;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.utils.CacheManager;
import com.zennetra.picamera.utils.SoundManager;
import com.zennetra.picamera.utils.ViewDelegationUtils;
import com.zennetra.picamera.utils.VipExpireCache;
import com.zennetra.picamera.view.EntryView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Acts as the portrait view, the channel-index listener and the device-state listener. It is also
 * the single click listener for the panel buttons, which onClick dispatches by view id.
 */
public class PortraitNVRPresenter implements PortraitNVRView, IndexListener, View.OnClickListener, DeviceStateListener
{

    private static final String TAG = PortraitNVRPresenter.class.getSimpleName();

    /**
     * Owning activity. It supplies the player presenter, channel manager, panel view, window and
     * strings used throughout.
     */
    private NVRActivity activity = null;

    /**
     * Activity's handler, used to post the one-second delayed delegation refresh and
     * speaker-listener registration after a channel change.
     */
    private MessageHandler handler = null;

    /**
     * The NVR device itself. Its iot id is the first half of the VIP-expiry cache key, while
     * per-channel cameras come from the player presenter or channel manager.
     */
    private CameraInfo cameraInfo = null;

    /**
     * Found in onSaveState; every findViewById for the panel is scoped to this layout.
     */
    private ViewGroup presenterRootLayout = null;

    private NVRPortraitTitleLayout titleLayout = null;

    private EntryView multiChannelView = null;

    private EntryView phoneVideoRecordView = null;

    private EntryView snapPictureView = null;

    private PortraitPhoneTalkLayout phoneTalkLayout = null;

    private EntryView openPvrView = null;

    private LoadingView loadingView = null;

    /**
     * State holders updated together by ViewDelegationUtils. onSaveState fills it with the JCO
     * layout's delegations first, then title, PVR entry, intercom, snapshot and record.
     */
    private List<ViewStateDelegation> delegationList = new ArrayList<>();

    private TitleDelegate titleDelegate = null;

    /**
     * Enable state of the PVR/cloud playback entry, driven by capacity in initCapacityUi and by
     * the playback privilege in refreshPrivilege.
     */
    private CapacityEnableStateController videoDelegate = null;

    /**
     * Enable state of the talk panel, driven by the channel's voice-intercom support and the
     * preview privilege.
     */
    private PortraitPhoneTalkStateController intercomDelegate = null;

    private SnapDelegate snapDelegate = null;

    private RecordDelegate recordDelegate = null;

    private PortraitSpeakingView speakingView = null;

    private PortraitPhoneCallView phoneCallView = null;

    /**
     * Supplies additional delegations and the PTZ, preset and settings controls; initCapacityUi
     * and initPtzControl both require it to be bound.
     */
    private JCOCameraControlLayout jcoControlLayout = null;

    /**
     * Does nothing; onSaveState calls it between the JCO and loading-view setup.
     */
    private void initNothing()
    {
    }

    /**
     * Only stores references, so no views exist yet; binding happens later in onSaveState.
     */
    public PortraitNVRPresenter(NVRActivity activity, CameraInfo cameraInfo)
    {
        this.activity = activity;
        handler = activity.getHandler();
        this.cameraInfo = cameraInfo;
    }

    /**
     * Needs presenterRootLayout already set. The call and speaking views are taken from the talk
     * layout, so that layout must be found before them.
     */
    private void bindViews()
    {
        multiChannelView = (EntryView) presenterRootLayout.findViewById(R.id.view_multi_channel);
        openPvrView = (EntryView) presenterRootLayout.findViewById(R.id.view_control_open_pvr);
        phoneTalkLayout = (PortraitPhoneTalkLayout) presenterRootLayout.findViewById(R.id.view_open_speak_panel);
        phoneCallView = phoneTalkLayout.getPhoneCallView();
        speakingView = phoneTalkLayout.getSpeakingView();
        phoneVideoRecordView = (EntryView) presenterRootLayout.findViewById(R.id.view_control_phone_video_record);
        snapPictureView = (EntryView) presenterRootLayout.findViewById(R.id.view_control_snap_picture);
        multiChannelView.setOnClickListener(this);
        phoneTalkLayout.setOnClickListener(this);
        phoneVideoRecordView.setOnClickListener(this);
        snapPictureView.setOnClickListener(this);
        openPvrView.setOnClickListener(this);
        phoneCallView.setOnClickListener(this);
        // Hold-to-talk uses touch instead of click so that both press and release are seen.
        speakingView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return handleSpeakTouch(event);
            }
        });
        SoundManager.getInstance().init(activity);
    }

    /**
     * A null cameraInfo only leaves the title text unset; the title actions are still wired.
     */
    private void initTitle()
    {
        titleLayout = (NVRPortraitTitleLayout) presenterRootLayout.findViewById(R.id.layout_title);
        if (cameraInfo != null)
        {
            titleLayout.setTitle(cameraInfo.getDisplayName());
        }
        else
        {
            Logger.error(TAG, "initUI cameraInfo is null which get from buckle.getCameraInfo()");
        }
        titleLayout.setOnClickListener(new NVRPortraitTitleLayout.TitleActionListener()
        {
            @Override
            public void onShareClick()
            {
                FriendShareActivity.start(activity, activity.getSharedDevice());
            }

            @Override
            public void onMenuClick()
            {
                // Hides a visible panel; otherwise it goes through activity.showPanel instead of
                // only changing visibility, unlike onToggleClick.
                View panelView = activity.getPanelView();
                if (panelView.getVisibility() == View.VISIBLE)
                {
                    panelView.setVisibility(View.GONE);
                }
                else
                {
                    activity.showPanel();
                }
            }

            @Override
            public void onSettingsClick()
            {
                // The channel manager's index is zero-based while the settings screen takes a
                // one-based channel, e.g. index 0 opens channel 1.
                int channelIndex = 1 + activity.getChannelManager().getCurrentIndex();
                PicameraUtils.openDeviceSettings(activity, cameraInfo, channelIndex);
            }

            @Override
            public void onToggleClick()
            {
                View panelView = activity.getPanelView();
                panelView.setVisibility(panelView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Wraps each panel control in its delegation, then marks the whole list as not playing until a
     * prepared or first-frame event arrives. That includes the JCO delegations added earlier.
     */
    private void initDelegates()
    {
        titleDelegate = new TitleDelegate(titleLayout);
        delegationList.add(titleDelegate);
        videoDelegate = new CapacityEnableStateController(openPvrView);
        intercomDelegate = new PortraitPhoneTalkStateController(phoneTalkLayout);
        snapDelegate = new SnapDelegate(snapPictureView);
        recordDelegate = new RecordDelegate(phoneVideoRecordView);
        delegationList.add(videoDelegate);
        delegationList.add(intercomDelegate);
        delegationList.add(snapDelegate);
        delegationList.add(recordDelegate);
        ViewDelegationUtils.setPlaying(delegationList, false);
    }

    /**
     * Only ORIENTATION_LANDSCAPE counts, so portrait, square or undefined configurations all
     * return false.
     */
    private boolean isLandscape()
    {
        Logger.debug(TAG, "orientation:" + activity.getResources().getConfiguration().orientation);
        return (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? true : false;
    }

    /**
     * The PVR entry's capacity is always switched on. Intercom and the JCO controls depend on the
     * current channel camera existing, having capacity info, and exposing a device.
     */
    private void initCapacityUi()
    {
        if (videoDelegate != null)
        {
            videoDelegate.setCapacity(true);
        }
        CameraInfo camera = activity.getChannelManager().getCurrentCamera();
        IotDevice capacityInterface = null;
        if (camera != null)
        {
            // The channel camera's device object is cast to IotDevice to query its capacities.
            capacityInterface = (IotDevice) camera.getDevice();
        }
        if ((camera != null) && camera.hasCapacityInfo() && capacityInterface != null)
        {
            if (intercomDelegate != null)
            {
                Logger.debug(TAG, "isSupportVoiceIntercom:" + capacityInterface.isSupportVoiceIntercom());
                intercomDelegate.setCapacity(capacityInterface.isSupportVoiceIntercom());
            }
            jcoControlLayout.initCapacityUI();
        }
        else
        {
            // Any of the three checks failing disables intercom and every JCO delegation.
            Logger.error(TAG, "initCapacityUI, camera:" + camera + " ,capacityInterface:" + capacityInterface);
            intercomDelegate.setCapacity(false);
            jcoControlLayout.disableAllDelegations();
        }
    }

    /**
     * Opens cloud video when the current channel's VIP service is not expired and PVRActivity
     * otherwise. A cached answer is acted on at once; otherwise the expiry is fetched in the
     * background while the loading view shows.
     */
    private void openPvr()
    {
        NvrPlayerPresenter playerPresenter = activity.getPlayerPresenter();
        if (playerPresenter == null || playerPresenter.getCameraInfo() == null)
        {
            Logger.error(TAG, "checkVipExpire, camera info is null");
            return;
        }

        // This local shadows the field: the local is the selected channel camera, the field is the
        // NVR.
        final CameraInfo cameraInfo = playerPresenter.getCameraInfo();
        String did = this.cameraInfo.getIotId();
        String orgID = cameraInfo.getIotId();

        // The cache key is the NVR's id plus the channel camera's id, in that order.
        CloudVipExpireInfo thingModel = VipExpireCache.getInstance().get(did, orgID);
        if (thingModel != null)
        {
            if (thingModel.isVipExpired())
            {
                PVRActivity.start(activity, cameraInfo);
            }
            else
            {
                CloudVideoActivity.launch(activity, cameraInfo);
            }
        }
        else
        {
            // Shown until either the result or the error consumer runs, unless the activity is
            // already destroyed by then.
            loadingView.setVisibility(View.VISIBLE);
            Single.create(new SingleOnSubscribe<CloudVipExpireInfo>()
            {
                @Override
                public void subscribe(SingleEmitter<CloudVipExpireInfo> emitter) throws Exception
                {
                    // A blocking execute() is used because this body runs on Schedulers.io; an
                    // exception here reaches the error consumer instead of onSuccess.
                    Response<CloudVipExpireResp> response = RetrofitProvider.getAppApi()
                            .getVipExpire(cameraInfo.getIotId())
                            .execute();
                    CloudVipExpireInfo thingModel = null;
                    // Only a successful response with data is cached, so a failed lookup is
                    // retried on the next tap. A default CloudVipExpireInfo stands in for a missing
                    // result.
                    if (response.isSuccessful() && response.body() != null && (response.body().getData() != null))
                    {
                        VipExpireCache.getInstance().put(PortraitNVRPresenter.this.cameraInfo.getIotId(), cameraInfo.getIotId(), response.body().getData());
                        thingModel = response.body().getData();
                    }
                    else
                    {
                        thingModel = new CloudVipExpireInfo();
                    }
                    emitter.onSuccess(thingModel);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CloudVipExpireInfo>()
            {
                @Override
                public void accept(CloudVipExpireInfo thingModel) throws Exception
                {
                    // The request can finish after the activity is destroyed; in that case nothing
                    // is touched or started.
                    if (activity == null || activity.isDestroyed())
                    {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    // A null or expired result opens PVRActivity, so the default
                    // CloudVipExpireInfo emitted on a failed response leads wherever its
                    // isVipExpired says.
                    if (thingModel != null && !thingModel.isVipExpired())
                    {
                        CloudVideoActivity.launch(activity, cameraInfo);
                    }
                    else
                    {
                        PVRActivity.start(activity, cameraInfo);
                    }

                }
            }, new Consumer<Throwable>()
            {
                @Override
                public void accept(Throwable throwable) throws Exception
                {
                    if (activity == null || activity.isDestroyed())
                    {
                        return;
                    }
                    Logger.debug(TAG, "getVipExpire onError：" + throwable.toString());
                    loadingView.setVisibility(View.GONE);
                    // A network or parse failure falls back to PVRActivity.
                    PVRActivity.start(activity, cameraInfo);
                }
            });
        }
    }

    /**
     * Returns null when there is no player presenter, or when the presenter has no recorder; every
     * caller checks for null.
     */
    private NvrSpeakerHelper getSpeaker()
    {
        NvrSpeakerHelper speaker = null;
        NvrPlayerPresenter playerPresenter = activity.getPlayerPresenter();
        if (playerPresenter != null)
        {
            speaker = playerPresenter.getRecorder();
        }
        return speaker;
    }

    /**
     * Toggles between hold-to-speak and phone-call modes. It returns 0 after switching to speak
     * mode and 1 after switching to call mode, and also 1 when the switch is refused because there
     * is no speaker or a session is active.
     */
    private int changeIntercomMode()
    {
        NvrSpeakerHelper speaker = getSpeaker();
        if (speaker == null)
        {
            Logger.warn(TAG, "changeIntercomMode, speaker is null");
            return 1;
        }
        if (speaker.isActive())
        {
            Logger.info(TAG, "speaking, not allow change voice mode");
            return 1;
        }
        if (phoneTalkLayout.isPhoneCallMode())
        {
            phoneTalkLayout.switchToSpeakMode();
            ToastUtils.show(activity.getString(R.string.had_switch_to_speak));
            return 0;
        }
        else
        {
            phoneTalkLayout.switchToPhoneCallMode();
            ToastUtils.show(activity.getString(R.string.had_switch_to_phone_call));
            return 1;
        }
    }


    /**
     * Gives the JCO layout its frame-capture and intercom-switch callbacks, then appends its
     * delegations so device and player events reach them too.
     */
    private void initJcoControl()
    {
        jcoControlLayout = (JCOCameraControlLayout) presenterRootLayout.findViewById(R.id.view_jco_control_panel);
        jcoControlLayout.setPlayOperationCallBack(new PlaybackCallback()
        {
            @Override
            public Bitmap captureFrame()
            {
                // Stays null when the player presenter has no player helper.
                Bitmap currentFrame = null;
                AliLivePlayerHelper helper = activity.getPlayerPresenter().getPlayer();
                if (helper != null)
                {
                    currentFrame = helper.getCurrentFrame();
                }
                return currentFrame;
            }

            @Override
            public int switchIntercomMode()
            {
                return changeIntercomMode();
            }
        });
        delegationList.addAll(jcoControlLayout.getDelegationList());
    }

    /**
     * Runs on every channel change, pointing the JCO layout at the current channel's device and
     * PTZ controller before refreshing settings and presets.
     */
    private void initPtzControl()
    {
        NvrPlayerPresenter presenter = activity.getPlayerPresenter();
        jcoControlLayout.setDevice(activity.getChannelManager().getCurrentDevice());
        jcoControlLayout.setPtzControlDelegate(presenter.getPtzController());
        jcoControlLayout.refreshCommonSettingState();
        jcoControlLayout.refreshPresetList();
    }

    /**
     * Marks all delegations online only when the NVR camera is known and reports online; a null
     * camera counts as offline.
     */
    private void updateDeviceOwnership()
    {
        boolean isOwner = (cameraInfo != null && cameraInfo.isDeviceOnline());
        ViewDelegationUtils.setOnline(delegationList, isOwner);
    }

    private void initLoadingView()
    {
        loadingView = (LoadingView) presenterRootLayout.findViewById(R.id.view_loading);
    }

    /**
     * Ends an active, prepared call. Otherwise it starts a call only when checkPermission returns
     * 0 for RECORD_AUDIO and no session is active. An active but unprepared session is left alone.
     */
    private void onPhoneCallClick()
    {
        NvrSpeakerHelper speaker = getSpeaker();
        if (speaker == null)
        {
            Logger.error(TAG, "onPhoneCallClick speaker is null");
            return;
        }
        Logger.info(TAG, "isSpeaking:" + speaker.isActive() + ",isSpeakPrepared:" + speaker.isSpeakPrepared());
        if (speaker.isActive() && speaker.isSpeakPrepared())
        {
            speaker.stopPhoneCall();
            // The idle state and the timer stop go together so the duration display no longer
            // ticks.
            phoneCallView.setState(PortraitPhoneCallView.STATE_IDLE);
            phoneCallTimer.stop();
        }
        else
        {
            int volume = PermissionUtils.checkPermission(activity, Manifest.permission.RECORD_AUDIO);
            if (volume == 0)
            {
                if (!speaker.isActive())
                {
                    // Only CONNECTING is set here; sessionListener.onReady later switches to
                    // ACTIVE and starts the timer.
                    phoneCallView.setState(PortraitPhoneCallView.STATE_CONNECTING);
                    speaker.startPhoneCall();
                }
                else
                {
                    Logger.warn(TAG, "onPhoneCallClick, do nothing");
                }
            }
            else
            {
                speaker.setVolumeLevel(volume);
            }
        }
    }

    // Places the 16:9 player area right below the title bar.
    private void adjustPlayerLayout()
    {
        // The width comes from the display, e.g. 1080 px wide gives 1080 * 9 / 16 = 607 px high
        // after integer truncation. The player root's params must be MarginLayoutParams for the
        // cast.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        ViewGroup playerRootLayout = (ViewGroup) activity.getPlayerRootLayout();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) playerRootLayout.getLayoutParams();
        lp.topMargin = titleLayout.getLayoutParams().height;
        lp.width = dm.widthPixels;
        lp.height = lp.width * 9 / 16;
        playerRootLayout.setLayoutParams(lp);
    }

    private void updateRecordState()
    {
        NvrPlayerPresenter playerPresenter = activity.getPlayerPresenter();
        // The record control follows the stream-recording state. With no player presenter or
        // player it shows not recording.
        AliLivePlayerHelper aliLivePlayer = (playerPresenter != null) ? playerPresenter.getPlayer() : null;
        recordDelegate.setRecording((aliLivePlayer != null && aliLivePlayer.isStreamRecording()));
    }

    /**
     * Rebuilds the call view from the player presenter after start or a channel change. The timer
     * displays the speaker's own tick count, and starting the timer here does not reset that
     * count.
     */
    private void updatePhoneCallState()
    {
        NvrPlayerPresenter playerPresenter = activity.getPlayerPresenter();
        if (playerPresenter != null && playerPresenter.isRecordingPaused())
        {
            if (playerPresenter.isRecording())
            {
                phoneCallView.setState(PortraitPhoneCallView.STATE_CONNECTING);
            }
            else
            {
                phoneCallView.setState(PortraitPhoneCallView.STATE_ACTIVE);
                // A count of Integer.MAX_VALUE keeps the one-second ticks going until stop is
                // called.
                phoneCallTimer.start(Integer.MAX_VALUE);
            }
        }
        else
        {
            phoneCallView.setState(PortraitPhoneCallView.STATE_IDLE);
            phoneCallTimer.stop();
        }
    }

    /**
     * Switches window mode around the current channel, then relabels the button.
     */
    private void onMultiChannelClick()
    {
        activity.switchWindowMode(activity.getChannelManager().getCurrentIndex());
        updateMultiChannelIcon();
    }

    /**
     * Toggles stream recording on the current player. The record control reflects the state read
     * back after the toggle, and a failed start shows a toast.
     */
    private void onPhoneRecordClick()
    {
        Logger.debug(TAG, "onPhoneRecordClick");
        NvrPlayerPresenter presenter = activity.getPlayerPresenter();
        if (presenter == null)
        {
            Logger.error(TAG, "onPhoneRecordClick, player presenter is null");
            return;
        }
        BaseNVRPlayerView playerView = presenter.getPlayerView();
        Logger.info(TAG, "playerView:" + playerView);
        if (playerView != null)
        {
            // The finish listener is reinstalled on each click, so the record control clears
            // whenever the player view reports a finished recording.
            playerView.setRecordFinishedListener(new BaseNVRPlayerView.RecordFinishedListener()
            {
                @Override
                public void onRecordFinished(CameraInfo cameraInfo, File file, boolean key)
                {
                    recordDelegate.setRecording(false);
                }
            });
        }
        AliLivePlayerHelper aliLivePlayer = presenter.getPlayer();
        if (aliLivePlayer != null && aliLivePlayer.isStreamRecording())
        {
            aliLivePlayer.stopRecord();
        }
        else if (aliLivePlayer != null && !aliLivePlayer.startRecord2(activity))
        {
            ToastUtils.show(activity.getString(R.string.record_failed));
        }
        recordDelegate.setRecording((aliLivePlayer != null && aliLivePlayer.isStreamRecording()));
    }

    private void onSnapPictureClick()
    {
        if (activity.getPlayerPresenter() != null)
        {
            activity.getPlayerPresenter().getPlayerView().snapPicture();
        }
        else
        {
            Logger.warn(TAG, "onSnapPictureClick, playerPresenter is null");
        }
    }

    /**
     * The button offers the other mode: in multi-window it shows the single-window icon and title,
     * and vice versa.
     */
    private void updateMultiChannelIcon()
    {
        if (activity.getChannelManager().isMultiWindow())
        {
            multiChannelView.setIcon(R.drawable.nvr_icon_one_window_selector);
            multiChannelView.setTitle(R.string.single_window);
        }
        else
        {
            multiChannelView.setIcon(R.drawable.nvr_icon_four_window_selector);
            multiChannelView.setTitle(R.string.more_window);
        }
    }

    /**
     * When isDirectly is true, the delegations follow the player's playing state now. Otherwise
     * they are first forced to not playing, and the playing state is read again 1000 ms later
     * through the handler.
     */
    private void refreshViewDelegation(boolean isDirectly)
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                NvrPlayerPresenter playerPresenter = activity.getPlayerPresenter();
                if (playerPresenter != null)
                {
                    ViewDelegationUtils.setPlaying(delegationList, playerPresenter.isPlayerPlaying());
                }
                else
                {
                    Logger.error(TAG, "refreshViewDelegation, playerPresenter is null");
                }
            }
        };
        if (isDirectly)
        {
            runnable.run();
        }
        else
        {
            ViewDelegationUtils.setPlaying(delegationList, false);
            handler.postDelayed(runnable, 1 * 1000L);
        }
    }

    /**
     * Always returns true, so the view keeps receiving MOVE, UP and CANCEL for the gesture.
     * Without RECORD_AUDIO permission the press is consumed and nothing starts.
     */
    private boolean handleSpeakTouch(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                Logger.info(TAG, "speakView selected: " + speakingView.isSelected() + ", press: " + speakingView.isPressed());
                int permission = PermissionUtils.checkPermission(activity, Manifest.permission.RECORD_AUDIO);
                if (permission != 0)
                {
                    return true;
                }
                // CONNECTING is set before the speaker lookup, so with no speaker the view still
                // shows connecting until release.
                speakingView.setState(PortraitSpeakingView.STATE_CONNECTING);
                NvrSpeakerHelper speaker = getSpeaker();
                if (speaker != null)
                {
                    speaker.startSpeaking();
                    speakingView.setState(PortraitSpeakingView.STATE_CONNECTING);
                }
                else
                {
                    Logger.error(TAG, "speaker is null");
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // Release and cancel both reset the view and stop speaking, whether or not speaking
            // had started.
            case MotionEvent.ACTION_UP:
                speakingView.setPressed(false);
                speakingView.setState(PortraitSpeakingView.STATE_IDLE);
                NvrSpeakerHelper speaker_ = getSpeaker();
                if (speaker_ != null)
                {
                    speaker_.stopSpeaking();
                    speakingView.setState(PortraitSpeakingView.STATE_IDLE);
                }
                else
                {
                    Logger.error(TAG, "speaker is null");
                }
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Restores a normal windowed layout for portrait. It clears the fullscreen and no-limits
     * flags, shows system UI again, and shows the action bar when there is one.
     */
    private void exitFullscreen()
    {
        Window nvrWindow = activity.getWindow();
        WindowManager.LayoutParams params = nvrWindow.getAttributes();
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        nvrWindow.setAttributes(params);
        nvrWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.show();
        }
    }

    /**
     * Ticks every 1000 ms; each tick advances the speaker's elapsed counter and shows it as hours,
     * minutes and seconds. With no speaker the tick only logs.
     */
    private CountDownTimer phoneCallTimer = new CountDownTimer(1000L, TimeUnit.MILLISECONDS, new CountDownTimer.CountDownCallback()
    {
        @Override
        public void onFinish(CountDownTimer countDownTimer)
        {
        }

        @Override
        public void onTick(CountDownTimer countDownTimer, long l)
        {
            NvrSpeakerHelper speaker = getSpeaker();
            if (speaker != null)
            {
                speaker.tickElapsed();
                phoneCallView.setDuration(PicameraUtils.formatHoursMinutesSeconds(speaker.getElapsedTicks()));
            }
            else
            {
                Logger.warn(TAG, "phoneCallDurationTimeTask, speaker is null");
            }
        }
    });

    /**
     * Set on the current speaker by registerSessionListener; maps speaker stop, error and ready
     * events onto the speaking and call views.
     */
    private NvrSpeakerHelper.StateListener sessionListener = new NvrSpeakerHelper.StateListener()
    {
        @Override
        public void onStop(int type)
        {
            // Only the speaking and call types have effects on stop; other types are ignored.
            if (NvrSpeakerHelper.STATE_SPEAKING == type)
            {
                speakingView.setState(PortraitSpeakingView.STATE_IDLE);
            }
            else if (NvrSpeakerHelper.STATE_CALL == type)
            {
                phoneCallView.setState(PortraitPhoneCallView.STATE_IDLE);
                phoneCallTimer.stop();
            }
        }

        @Override
        public void onStart(int type)
        {

        }

        // errorResource is a string resource id shown as a toast. Any type other than 1 resets the
        // call view and its timer.
        @Override
        public void onError(int type, int error, int errorResource)
        {
            Logger.info(TAG, "onError:" + type + ", what:" + error + ",extra:" + errorResource + "");
            ToastUtils.show(activity.getResources().getString(errorResource));
            if (NvrSpeakerHelper.STATE_SPEAKING == type)
            {
                speakingView.setState(PortraitSpeakingView.STATE_IDLE);
            }
            else
            {
                phoneCallView.setState(PortraitPhoneCallView.STATE_IDLE);
                phoneCallTimer.stop();
            }
        }

        @Override
        public void onReady(int type)
        {
            // Only the call type reacts on ready, so the speaking view stays CONNECTING until a
            // stop or error arrives.
            if (NvrSpeakerHelper.STATE_CALL == type)
            {
                phoneCallView.setState(PortraitPhoneCallView.STATE_ACTIVE);
                phoneCallTimer.start(Integer.MAX_VALUE);
            }
        }
    };

    /**
     * Does nothing in landscape. The delayed form waits one second on the handler before fetching
     * the speaker, so it attaches to whichever speaker exists then.
     */
    private void registerSessionListener(boolean isDirectly)
    {
        if (isLandscape())
        {
            Logger.debug(TAG, "isScreenOrientationLandscape:true");
            return;
        }
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                NvrSpeakerHelper speakerHelper = getSpeaker();
                Logger.debug(TAG, "registerSessionListener:" + speakerHelper);
                if (speakerHelper != null)
                {
                    speakerHelper.setStateListener(sessionListener);
                }
                else
                {
                    Logger.info(TAG, "registerSessionListener, speakerHelper is null");
                }
            }
        };
        if (isDirectly)
        {
            runnable.run();
        }
        else
        {
            handler.postDelayed(runnable, 1 * 1000L);
        }
    }

    /**
     * Reads the cached privileges for the share code. The playback privilege gates the PVR entry,
     * the preview privilege gates intercom, and the JCO layout applies friend permissions by the
     * NVR's id.
     */
    private void refreshPrivilege(String shareCode)
    {
        DevicePrivileges privileges = CacheManager.getInstance().getPrivileges(shareCode);
        boolean videoEnable = privileges.isVideoLookBack();
        Logger.debug(TAG, "hasPlaybackVideoPrivilege:" + videoEnable);
        videoDelegate.setPrivilege(videoEnable);
        boolean audioEnable = privileges.isVideoPreview();
        intercomDelegate.setPrivilege(audioEnable);
        jcoControlLayout.applyFriendPermission(cameraInfo.getIotId());
    }

    /**
     * Attaches the speaker listener immediately, then syncs the record and call views with the
     * player.
     */
    @Override
    public void onStart()
    {
        registerSessionListener(true);
        updateRecordState();
        updatePhoneCallState();
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onStop()
    {
    }

    /**
     * After the pause and stop hooks run, the whole portrait panel is hidden.
     */
    @Override
    public void onLowMemory()
    {
        onPause();
        onStop();
        presenterRootLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy()
    {
    }

    /**
     * Builds the portrait UI. The JCO layout is bound before initDelegates so its delegations are
     * in the list when the initial not-playing state is set. Ownership is applied last so every
     * delegation gets it.
     */
    @Override
    public void onSaveState()
    {
        Logger.debug(TAG, "initUI");
        presenterRootLayout = (ViewGroup) activity.findViewById(R.id.layout_portrait_presenter_root);
        initTitle();
        bindViews();
        initJcoControl();
        initNothing();
        initLoadingView();
        initDelegates();
        updateDeviceOwnership();
    }

    /**
     * Restores the window, shows and sizes the panel, then runs the start and resume hooks so the
     * views match the live player.
     */
    @Override
    public void onPostCreate()
    {
        exitFullscreen();
        presenterRootLayout.setVisibility(View.VISIBLE);
        adjustPlayerLayout();
        onStart();
        onResume();
    }

    /**
     * Same window and layout steps as onPostCreate but without onStart; both need onSaveState to
     * have bound presenterRootLayout and titleLayout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        exitFullscreen();
        adjustPlayerLayout();
        presenterRootLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRestart()
    {

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, final int[] grantResults)
    {
    }

    @Override
    public void updatePrivilege(String shareCode)
    {
        refreshPrivilege(shareCode);
    }

    /**
     * The talk panel's own id has no case, so clicks on it fall to default and do nothing.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.view_multi_channel:
                onMultiChannelClick();
                break;
            case R.id.view_control_phone_video_record:
                onPhoneRecordClick();
                break;
            case R.id.view_control_snap_picture:
                onSnapPictureClick();
                break;
            case R.id.view_control_open_pvr:
                openPvr();
                break;
            case R.id.view_phone_call:
                onPhoneCallClick();
                break;
            default:
                break;
        }
    }


    @Override
    public void setDeviceOwner(boolean owner)
    {
        ViewDelegationUtils.setDeviceOwner(delegationList, owner);
    }

    @Override
    public void setSpeed(int speed)
    {

    }

    @Override
    public void seekTo(long timeStampMS)
    {

    }

    /**
     * Greys controls as not playing while connecting; online state is left as is.
     */
    @Override
    public void onDeviceConnecting()
    {
        Logger.info(TAG, "notifyConnecting");
        ViewDelegationUtils.setPlaying(delegationList, false);
    }

    /**
     * Prepared and first-frame both mark every delegation online and playing.
     */
    @Override
    public void onDevicePrepared()
    {
        Logger.info(TAG, "notifyPlayerPrepared");
        ViewDelegationUtils.setOnline(delegationList, true);
        ViewDelegationUtils.setPlaying(delegationList, true);
    }

    /**
     * The device's validity, online state or name may have changed: redraw from its capacities.
     */
    @Override
    public void onDeviceRefresh()
    {
        onDeviceCapacityInfoUpdate();
    }

    @Override
    public void onDeviceCapacityInfoUpdate()
    {
        Logger.info(TAG, "notifyDeviceCapacityInfoUpdate");
        initCapacityUi();
    }

    @Override
    public void onDevicePropertyValueUpdate()
    {
        Logger.info(TAG, "notifyDevicePropertyValueUpdate");
    }

    /**
     * Player failure and fatal error both put every delegation into its failed state.
     */
    @Override
    public void onDevicePlayerFailed()
    {
        Logger.info(TAG, "notifyFailed");
        ViewDelegationUtils.setFailed(delegationList);
    }

    @Override
    public void onDeviceOffline()
    {
        Logger.info(TAG, "notifyDeviceOffline");
        ViewDelegationUtils.setOnline(delegationList, false);
    }

    @Override
    public void onDeviceRenderFirstFrame()
    {
        Logger.info(TAG, "notifyPlayerRenderedFirstFrame");
        ViewDelegationUtils.setOnline(delegationList, true);
        ViewDelegationUtils.setPlaying(delegationList, true);
    }

    @Override
    public void onDevicePlayerFatalError()
    {
        Logger.info(TAG, "notifyPlayerOnFatalError");
        ViewDelegationUtils.setFailed(delegationList);
    }

    /**
     * A restart attempt marks delegations online without changing their playing state.
     */
    @Override
    public void onDevicePlayerTryRestart()
    {
        Logger.info(TAG, "notifyPlayerOnTryRestart");
        ViewDelegationUtils.setOnline(delegationList, true);
    }

    @Override
    public void onDeviceDisconnected()
    {
    }

    /**
     * The index is zero-based and channel titles are one-based, e.g. index 2 shows title 3.
     * Capacity and PTZ are set at once, while the playing state and speaker listener are refreshed
     * one second later.
     */
    @Override
    public void onIndexSelected(int index)
    {
        Logger.info(TAG, "onChannelChange:" + index);
        titleLayout.setTitle(activity.getChannelTitle(index + 1));
        updateMultiChannelIcon();
        initCapacityUi();
        refreshViewDelegation(false);
        registerSessionListener(false);
        updateRecordState();
        updatePhoneCallState();
        initPtzControl();
    }
}

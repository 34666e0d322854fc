/*
 * Plays the live stream of one camera, found by the IoT id in the launching intent, and drives its
 * pan-tilt control from remote-control direction keys. Lifecycle callbacks come in pairs: onStart
 * and onStop set and clear keep-screen-on and init and release the PTZ delegate, while onResume
 * and onPause start and stop the player. One weak-reference handler is shared by the presenter,
 * the function menu and the key timing logic. Key timing uses delayed messages to split presses
 * into taps, holds and long presses. The menu key opens a function menu whose buttons pick cloud
 * or local video screens or toggle picture-in-picture, with an overlay-permission round trip on
 * API 23 to 28.
 */
package com.zennetra.picamera.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sky.clientcommon.MLog;
import com.sky.shadowui.WeakReferenceHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.NamedItem;
import com.zennetra.picamera.callback.OnActivityResultListener;
import com.zennetra.picamera.camera.view.FunctionMenu;
import com.zennetra.picamera.cloudvideo.CloudRecordVideoActivity;
import com.zennetra.picamera.iotbean.propertyvalue.BaseIPCPropertyValue;
import com.zennetra.picamera.iotbean.propertyvalue.BasePropertyValue;
import com.zennetra.picamera.iotbean.propertyvalue.SkyIPCPropertyValue;
import com.zennetra.picamera.iotdevice.ipc.DevicePropertyRequestDispatcher;
import com.zennetra.picamera.iotdevice.utils.PropertyInstance;
import com.zennetra.picamera.message.CloudMessageVideoActivity;
import com.zennetra.picamera.message.PvrMessageVideoActivity;
import com.zennetra.picamera.pvr.PVRRecordVideoActivity;
import com.zennetra.picamera.utils.SkyToast;

import java.util.Calendar;

public class SingleCameraLiveAcitivity extends BaseActivity
	implements WeakReferenceHandler.IHandlerCallback {

	private static final String TAG = SingleCameraLiveAcitivity.class.getSimpleName();
	/**
	 * Public so holders of the shared handler can post it; its value must stay distinct from the
	 * private key-timing codes, since all of them go through one handler.
	 */
	public static final int MSG_RESTART_PLAYER = 1;

	private CameraInfo cameraInfo;
	private View offLineTips;
	private FunctionMenu menu;
	private WeakReferenceHandler handler = new WeakReferenceHandler(this);
	private CameraLivePresenter cameraLivePresenter;
	private PtzControlDelegate ptzControlDelegate;

	/**
	 * Only the IoT id travels in the intent. The id must resolve in the device store, because
	 * initUI uses the looked-up CameraInfo directly.
	 */
	public static void start(Context context, CameraInfo cameraInfo) {
		Intent intent = new Intent(context, SingleCameraLiveAcitivity.class);
		intent.putExtra("extra_iot_id", cameraInfo.getIotId());
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_single_live);
		initUI();
		// Registered so the overlay-permission result for request code 100 can reopen
		// picture-in-picture.
		registerOnActivityResultListener(onActivityResultListener);
	}

	@Override
	protected void initUI() {
		String iotId = this.getIntent().getStringExtra("extra_iot_id");
		this.cameraInfo = App.getInstance().getDeviceStore().getCameraInfoByAliIotId(iotId);
		TextView deviceName = findViewById(R.id.device_name);
		offLineTips = findViewById(R.id.offline_tips);
		deviceName.setText(cameraInfo.getNickName());
		this.cameraLivePresenter = new CameraLivePresenter(this, R.id.play_view, R.id.view_seek_loading, cameraInfo, handler);
		this.ptzControlDelegate = new PtzControlDelegate(cameraInfo);
		// Sets the offline tip once here; onResume can only hide it again, never show it.
		if (cameraInfo.isOnline()) {
			offLineTips.setVisibility(View.GONE);
		} else {
			offLineTips.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		MLog.d(TAG, "onStart()");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.cameraLivePresenter.restoreToDefaultLayout();
		this.ptzControlDelegate.init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MLog.d(TAG, "onResume");
		// An offline camera is not played, but onPause still calls stopPlayer on the presenter.
		if (cameraInfo.isOnline()) {
			offLineTips.setVisibility(View.GONE);
			playLiveStream();
		}
	}

	private void playLiveStream(){
		this.cameraLivePresenter.registerPlayerListener();
		this.cameraLivePresenter.refreshCloudVipExpireInfo();
		this.cameraLivePresenter.resumePlayer();
		// The main view asks for resolution id 0 while a picture-in-picture window is showing and
		// id 2 otherwise; showPIP switches back to id 2 when it hides its own window.
		PipPresenter pipPresenter = PipPresenter.getInstance(this);
		if (pipPresenter.isShowing()) {
			NamedItem resolutionInfo = new NamedItem();
			resolutionInfo.setId(0);
			resolutionInfo.setName(getResources().getString(R.string.resolution_0));
			this.cameraLivePresenter.changeResolutionInfo(resolutionInfo);
		} else {
			NamedItem resolutionInfo = new NamedItem();
			resolutionInfo.setId(2);
			resolutionInfo.setName(getResources().getString(R.string.resolution_2));
			this.cameraLivePresenter.changeResolutionInfo(resolutionInfo);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MLog.d(TAG, "onPause");
		// Undoes the listener registration and playback started in playLiveStream.
		this.cameraLivePresenter.unregisterPlayerListener();
		this.cameraLivePresenter.stopPlayer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		MLog.d(TAG, "onStop");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.ptzControlDelegate.release();
		// Drops pending tap, long-press and restart messages so none fires after the activity
		// stops; a key held across onStop therefore never reaches its long press.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MLog.d(TAG, "onDestroy");
		this.cameraLivePresenter.onDestroy();
	}

	/**
	 * Release within 150 ms counts as a tap; a press still held at 300 ms triggers a long press.
	 */
	private final int DEFAULT_TAP_TIMEOUT =  150;
	private final int DEFAULT_LONG_PRESS_TIMEOUT =  300;

	private static final int MSG_TAP_TIMEOUT = 1001;
	private static final int MSG_LONG_PRESS = 1002;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = event.getAction();
		if (action == KeyEvent.ACTION_DOWN) {
			// A negative direction means the key is not a PTZ key, so it falls through to the menu
			// check and super.
			int direction = this.ptzControlDelegate.switchKeyCodeToDirection(keyCode);
			if (direction >= 0) {
				// onRockerDown runs for every down event, repeats included, but repeats return
				// before the timers so the long press is not pushed back on each auto-repeat.
				this.ptzControlDelegate.onRockerDown(direction);
				if (event.getRepeatCount() > 0) {
					return true;
				}

				// Trace: press at 0 ms arms the tap timeout at 150 and the long press at 300.
				// Release at 100 finds the tap message pending and taps. Release at 200 finds it
				// expired and calls onRockerUp, removing the long press before it fires. Holding
				// past 300 delivers the long press.
				handler.removeMessages(MSG_TAP_TIMEOUT);
				handler.sendEmptyMessageDelayed(MSG_TAP_TIMEOUT, DEFAULT_TAP_TIMEOUT);

				// The direction rides in arg1 so handleMessage knows which way to move.
				Message longPressMessage = new Message();
				longPressMessage.what = MSG_LONG_PRESS;
				longPressMessage.arg1 = direction;

				handler.sendMessageDelayed(longPressMessage, DEFAULT_LONG_PRESS_TIMEOUT);
				return true;
			}
			if(keyCode == KeyEvent.KEYCODE_MENU) {
				showFunctionMenu();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener menuOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				// Cloud screens open only when expire info exists and its VIP status is 1;
				// otherwise the local screens open. playLiveStream asks the presenter to refresh
				// that info.
				case R.id.message_btn:
					if(cameraInfo.getCloudVipExpireInfo() != null){
						MLog.d(TAG,"getCloudVipExpireInfo");
						if(cameraInfo.getCloudVipExpireInfo().getVipStatus()==1){
							MLog.d(TAG,"getCloudVipExpireInfo getVipStatus");
							CloudMessageVideoActivity.start(SingleCameraLiveAcitivity.this, cameraInfo);
						}else{
							PvrMessageVideoActivity.start(SingleCameraLiveAcitivity.this, cameraInfo);
						}
					}else{
						PvrMessageVideoActivity.start(SingleCameraLiveAcitivity.this, cameraInfo);
					}
					break;
				case R.id.record_btn:
					if(cameraInfo.getCloudVipExpireInfo() != null){
						MLog.d(TAG,"getCloudVipExpireInfo");
						if(cameraInfo.getCloudVipExpireInfo().getVipStatus()==1){
							MLog.d(TAG,"getCloudVipExpireInfo getVipStatus");
							CloudRecordVideoActivity.start(SingleCameraLiveAcitivity.this, cameraInfo);
						}else{
							PVRRecordVideoActivity.start(SingleCameraLiveAcitivity.this, cameraInfo);
						}
					}else{
						PVRRecordVideoActivity.start(SingleCameraLiveAcitivity.this, cameraInfo);
					}
					break;
				case R.id.window_btn:
					// Below API 21 only a toast is shown and no window opens.
					if (Build.VERSION.SDK_INT >= 21) {
						// Above API 28, PIP opens without the overlay permission check. API 23 to
						// 28 needs it. API 21 and 22 grant the overlay permission at install.
						if (Build.VERSION.SDK_INT > 28) {
							showPIP();
						} else if (Build.VERSION.SDK_INT >= 23) {
							if (!Settings.canDrawOverlays(getApplicationContext())) {
								SkyToast.showToast(SingleCameraLiveAcitivity.this, R.string.request_pip_function);
								Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
								intent.setData(Uri.parse("package:" + getPackageName()));
								try {
									// Request code 100 is matched in onActivityResultListener. If
									// no settings screen takes the intent, the exception is only
									// printed and the user sees just the toast.
									startActivityForResult(intent, 100);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								showPIP();
							}
						} else {
							showPIP();
						}
					} else {
						SkyToast.showToast(SingleCameraLiveAcitivity.this, "该设备暂不支持PIP");
					}
					break;
			}
		}
	};

	public void showFunctionMenu() {
		// Dismissing first clears the field, so each call builds a new menu with the current
		// cameraInfo and handler.
		dismissFunctionMenu();
		if (menu == null) {
			menu = new FunctionMenu(this, R.style.menu_dialog, handler, cameraInfo);
		}
		menu.show();
		// Clearing the field on dismiss lets the next menu key press start from a null menu.
		menu.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dismissFunctionMenu();
			}
		});


		menu.setMenuOnClickListener(menuOnClickListener);
	}

	private OnActivityResultListener onActivityResultListener = new OnActivityResultListener() {
		@Override
		public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
			// Permission is checked again because the user can come back from settings without
			// granting it.
			if (requestCode == 100) {
				if (Build.VERSION.SDK_INT >= 23) {
					if (!Settings.canDrawOverlays(SingleCameraLiveAcitivity.this)) {
						Toast.makeText(SingleCameraLiveAcitivity.this, "授权失败", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SingleCameraLiveAcitivity.this, "授权成功", Toast.LENGTH_SHORT).show();
						showPIP();
					}
				} else {
					SkyToast.showToast(SingleCameraLiveAcitivity.this, "该设备暂不支持PIP");
				}
			}
		}
	};

    private void showPIP() {
        PipPresenter pipPresenter = App.getInstance().getPipPresenter(SingleCameraLiveAcitivity.this);
		// Acts as a toggle: the same camera in the window hides it and lifts the main view to id
		// 2; a different camera switches the window; no window opens one and shows a hint.
		if (pipPresenter.isShowing()) {
			if(pipPresenter.getCameraInfo() != null && pipPresenter.getCameraInfo().equals(cameraInfo)){
				pipPresenter.hidePIP();
				NamedItem resolutionInfo = new NamedItem();
				resolutionInfo.setId(2);
				resolutionInfo.setName(getResources().getString(R.string.resolution_2));
				this.cameraLivePresenter.changeResolutionInfo(resolutionInfo);
			}else{
				pipPresenter.playOtherCamera(cameraInfo);
			}
		} else {
			pipPresenter.showPIP(cameraInfo);
			SkyToast.showToast(SingleCameraLiveAcitivity.this, "长按菜单键可关闭画中画");
		}
    }

	private void dismissFunctionMenu() {
		if (this.menu != null) {
			this.menu.cancel();
			this.menu = null;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int action = event.getAction();

		if (action == KeyEvent.ACTION_UP) {
			int direction = this.ptzControlDelegate.switchKeyCodeToDirection(keyCode);
			if (direction >= 0) {
				// Removing the long press first stops it from firing after release, whichever
				// branch runs.
				handler.removeMessages(MSG_LONG_PRESS);
				// A pending tap timeout means the key came up within 150 ms of the first down
				// event.
				if (handler.hasMessages(MSG_TAP_TIMEOUT)) {
					this.ptzControlDelegate.onRockerTap(direction);
				} else {
					this.ptzControlDelegate.onRockerUp(direction);
				}
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void handleMessage(Message msg) {
		if (MSG_RESTART_PLAYER == msg.what) {
			MLog.d(TAG, "MSG_RESTART_PLAYER");
			// Restart requests that arrive when the activity is not started are ignored.
			if (isStartedState()) {
				this.cameraLivePresenter.restartPlay();
			}

		} else if (msg.what == MSG_LONG_PRESS) {
			int direction = msg.arg1;
			if (null != this.ptzControlDelegate) {
				this.ptzControlDelegate.onRockerLongPress(direction);
			}
		}
	}
	
	private void refreshPropertyAndOpenPVR() {
		// On success only a base IPC value is stored on cameraInfo; failures are ignored. The
		// caller has already returned false, so a later checkPvrProperty call sees the fresh
		// value.
		DevicePropertyRequestDispatcher.getInstance().requestDevicePropertyValue(cameraInfo, new DevicePropertyRequestDispatcher.ResponseCallback() {
			@Override
			public void onSuccess(BasePropertyValue data) {
				if (!PropertyInstance.isBaseIPC(data))
					return;

				BaseIPCPropertyValue baseIPCPropertyValue = (BaseIPCPropertyValue) data;
				cameraInfo.setProperty(baseIPCPropertyValue);
				MLog.d(TAG, "changeResolution onSuccess. resolution: " + baseIPCPropertyValue.getStreamVideoQuality().getValue());
			}

			@Override
			public void onFailed() {

			}
		});
	}
	
	/**
	 * Returns true only for a SkyIPC property updated within 20 s whose storage status is 82 or 1.
	 * A missing or stale property starts a refresh and returns false.
	 */
	public boolean checkPvrProperty() {
		BasePropertyValue basePropertyValue = cameraInfo.getProperty();
		if (null == basePropertyValue) {
			refreshPropertyAndOpenPVR();
			return false;
		}

		if (!PropertyInstance.isSkyIPC(basePropertyValue)) {
			return false;
		}

		// Example: last update at 100000 ms and now 125000 ms gives 25000, over 20000, so a
		// refresh runs and the check fails.
		long now = Calendar.getInstance().getTimeInMillis();
		// cached property is considered stale after 20 seconds
		if (now - basePropertyValue.getPropertyUpdateTime() > 20000L) {
			refreshPropertyAndOpenPVR();
			return false;
		}

		SkyIPCPropertyValue skyIPCPropertyValue = (SkyIPCPropertyValue) basePropertyValue;
		if (null == skyIPCPropertyValue.getStorageStatus()) {
			return false;
		}

		int status = skyIPCPropertyValue.getStorageStatus().getValue();

		MLog.d(TAG, "storageStatus: " + status);
		// Statuses 83, 0, 2, 3 and 81 each show a toast and return false; any other unlisted
		// status returns false with no toast.
		if (83 == status) {
			SkyToast.showToast(this, "TF卡异常");
			return false;
		}

		if (0 == status) {
			SkyToast.showToast(this, "TF卡没插上");
			return false;
		}

		if (2 == status) {
			SkyToast.showToast(this, "TF卡未格式化");
			return false;
		}

		if (3 == status) {
			SkyToast.showToast(this, "正在格式化TF卡");
			return false;
		}

		if (81 == status) {
			SkyToast.showToast(this, "TF卡没插上");
			return false;
		}

		return 82 == status || 1 == status;
	}

}

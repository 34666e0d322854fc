/*
 * Lets the user pick whether the rectangle detection triggers on entry (0), exit (1) or both (2),
 * and sends the choice to the camera. getData, run from onCreate, reads the area-detect settings
 * and the camera record from the intent and starts a capacity request, while initUI binds the
 * three views and gives them click listeners. A successful request builds a TriggerModePresenter.
 * The presenter marks the stored direction and sends each click through setVgRectDirection.
 * detectInfo is shared between the screen and the presenter, and the composite of disposables
 * tells onStart whether a capacity request is still outstanding.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.vgrect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.jco.bean.JCPAreaDetectInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class JVGRectTriggerModeActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
	private static final String TAG = "JVGRectTriggerModeActivity";
	
	private CheckSettingItemView2 entryView = null;
	private CheckSettingItemView2 exitView = null;
	private CheckSettingItemView2 entryAndExitView = null;
	private LoadingView loadingView = null;
	private CameraInfo deviceInfo = null;
	private CommonDevice iotDevice = null;
	private TriggerModePresenter presenter = null;
	/**
	 * Read from the intent in getData. The presenter reads the direction from it to mark a view
	 * and writes the new direction after code 200.
	 */
	private JCPAreaDetectInfo detectInfo = null;

	private TriggerModePresenter createPresenter(IotDevice iotDevice){
		return new TriggerModePresenter(iotDevice);
	}

	/**
	 * config must not be null. It travels as the string that JsonUtils.put returns, and getData
	 * hands that string back to JsonUtils.get.
	 */
	public static void start(Context context, CameraInfo info, @NonNull JCPAreaDetectInfo config) {
		Intent intent = new Intent(context, JVGRectTriggerModeActivity.class);
		intent.putExtra("extra_iot_id", info.getDeviceIotId());
		intent.putExtra("extra_data_key", JsonUtils.getInstance().put(config));
		context.startActivity(intent);
	}

	/**
	 * Runs only after the capacity request succeeded. onConfirm marks the direction stored in
	 * detectInfo, and onInit does nothing.
	 */
	private void bindPresenter(IotDevice iotDevice) {
		presenter = createPresenter(iotDevice);
		presenter.onInit();
		presenter.onConfirm();
	}

	/**
	 * 0 进入，1 离开，2 进入和离开
	 */
	private void updateDirectionViews(int direction) {
		CheckSettingItemView2 selectView = null;
		// Values 0, 1 and 2 each select one view. Anything else, for example 3, is only logged,
		// without a toast, and no view changes.
		switch (direction) {
			case 0:
				selectView = entryView;
				break;
			case 1:
				selectView = exitView;
				break;
			case 2:
				selectView = entryAndExitView;
				break;
			default:
				Logger.d(TAG, "updateDirectionViews not match direction: " + direction);
				return;
		}
		selectView.setSelected(true);
	}

	/**
	 * Shows the loading view and asks for the camera's capacity. loadingView must already be bound
	 * by onSeekEnd.
	 */
	private void requestCapacity() {
		loadingView.setVisibility(View.VISIBLE);
		Disposable disposable = CapacityRequester.requestCapacity(deviceInfo)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean success) throws Exception {
						if (!success) {
							Logger.d(TAG, "request device capacity failed. cameraInfo: " + deviceInfo.toDebugString());
						}
						// A screen that is no longer started keeps the loading view visible and
						// gets no presenter. The next onStart finds the composite empty after
						// onStop and asks again.
						if (!isStartedState()) return;
						loadingView.setVisibility(View.INVISIBLE);
						if (success) {
							bindPresenter((IotDevice) deviceInfo.getIotDevice());
						} else {
							ToastUtils.show(getString(R.string.error_request_device_info));
						}
					}
				});
		// Added so that onStop can cancel the request. onStart also reads the composite's size to
		// tell whether a request has been sent since the last stop.
		if (disposable != null) {
			compositeDisposable.add(disposable);
		}
	}

	@Override
	public void onStartPlay() {}

	@Override
	public void onPausePlay() {}

	@Override
	public void onStopPlay() {
		// Attaches listeners to the views bound by onSeekEnd, so this must run after onSeekEnd.
		entryView.setOnClickListener(this);
		exitView.setOnClickListener(this);
		entryAndExitView.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		super.getData();
		if (getIntent() != null) {
			Intent intent = getIntent();
			String jsonValue = getIntent().getStringExtra("extra_data_key");
			detectInfo = (JCPAreaDetectInfo) JsonUtils.getInstance().get(jsonValue);

			String iotId = intent.getStringExtra("extra_iot_id");
			Logger.i(TAG, "iotId: " + iotId + ", detectInfo: " + detectInfo);

			deviceInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
			iotDevice = (CommonDevice) IotDeviceFactory.createDevice(deviceInfo);

			// onPausePlay and onStartPlay are empty, so only onSeekStart acts here, and it sends
			// the capacity request.
			onPausePlay();
			onSeekStart();
			onStartPlay();
		}
	}

	@Override
	protected void initUI() {
		// Binding must come before onStopPlay, which calls setOnClickListener on these fields.
		onSeekEnd();
		onStopPlay();
	}

	@Override
	public void onSeekStart() {
		requestCapacity();
	}

	@Override
	public void onSeekEnd() {
		entryView = findViewById(R.id.view_detect_direction_entry);
		exitView = findViewById(R.id.view_detect_direction_exit);
		entryAndExitView = findViewById(R.id.view_detect_direction_entry_and_exit);
		loadingView = findViewById(R.id.view_loading);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks that arrive before a successful capacity request have no presenter to go to and
		// are dropped.
		if(presenter != null) {
			presenter.onClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_trigger_mode);
		getData();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Marks detectInfo's direction again whenever the screen starts, as long as a presenter
		// exists. Otherwise a capacity request cancelled by onStop is sent again.
		if(null != presenter) {
			presenter.refreshSelection();
		} else if (compositeDisposable.size() == 0) {
			requestCapacity();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the capacity request if it is still running and empties the composite, which
		// onStart later checks.
		compositeDisposable.clear();
	}
	
	private class TriggerModePresenter implements ActionCallback, View.OnClickListener  {
		final JVGRectTriggerModeActivity activity = JVGRectTriggerModeActivity.this;
		protected CommonDevice device = null;
		protected JVGRectTriggerModeActivity hostActivity = JVGRectTriggerModeActivity.this;
		private IotDevice iotDevice;

		public TriggerModePresenter(IotDevice iotDevice){
			this.iotDevice = iotDevice;
			// device comes fresh from the outer deviceInfo through IotDeviceFactory. The iotDevice
			// argument is only stored.
			device = (CommonDevice)IotDeviceFactory.createDevice(deviceInfo);
		}

		/**
		 * direction is 0 for entry, 1 for exit or 2 for both, sent through setVgRectDirection. detectInfo
		 * and the views change only on code 200. Any other code shows a toast and keeps the
		 * previous choice.
		 */
		private void setDirection(final int direction) {
			activity.loadingView.setVisibility(View.VISIBLE);
			device.setVgRectDirection(direction, new ObjectPanelCallback<JcpResult>() {
				@Override
				public Class<?> getDataClass() {
					return JcpResult.class;
				}

				@Override
				public void onResponse(PanelObjectResponse<JcpResult> result) {
					// The failure is logged before the started check, so it appears even when the
					// screen is stopped.
					if (200 != result.getCode()) {
						Logger.d(TAG, "setDetectDirection onResponse failed. ");
					}
					// A late answer on a stopped screen still hides the loading view and records
					// the confirmed direction in detectInfo; the views are marked again in onStart.
					activity.loadingView.setVisibility(View.INVISIBLE);
					if (200 == result.getCode()) {
						activity.detectInfo.setDetectDirection(direction);
					}
					// On a stopped screen this returns before the toast, so a failed setting there
					// shows no message.
					if (!activity.isStartedState()) return;
					if (200 == result.getCode()) {
						activity.updateDirectionViews(direction);
					} else {
						ToastUtils.show(activity.getString(R.string.setting_failed));
					}
				}

				@Override
				public boolean isParsed() { return true; }
			});
		}

		@Override
		public void onConfirm() {
			if (activity.detectInfo != null) {
				activity.updateDirectionViews(activity.detectInfo.getDetectDirection());
			}
		}

		@Override
		public void onInit(){}

		public void refreshSelection(){
			if(activity.detectInfo != null){
				activity.updateDirectionViews(activity.detectInfo.getDetectDirection());
			}
		}

		@Override
		public void onClick(final View view) {
			int direction = 0;
			// Maps entry, exit and both to 0, 1 and 2, the values that setDirection sends and
			// updateDirectionViews expects.
			switch (view.getId()){
				case R.id.view_detect_direction_entry:
					direction = 0;
					break;
				case R.id.view_detect_direction_exit:
					direction = 1;
					break;
				case R.id.view_detect_direction_entry_and_exit:
					direction = 2;
					break;
				// An unknown view id is logged by its resource name, and no direction is sent.
				default:
					Logger.d(TAG, "CommonCapacityPresenter onClick not match view id: " + ResourceNames.getName(R.id.class, view.getId()));
					return;
			}
			setDirection(direction);
		}
	}
}

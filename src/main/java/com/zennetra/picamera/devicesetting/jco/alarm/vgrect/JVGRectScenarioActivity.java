/*
 * Lets the user pick an outdoor (0) or indoor (1) scenario for the rectangle detection and sends
 * it to the camera. getData, run from onCreate, reads the area-detect settings and the camera
 * record from the intent and starts a capacity request, while initUI binds the views and their
 * click listeners. Only a successful request creates the ScenarioPresenter. The presenter marks
 * the stored choice in detectInfo and turns clicks into setVgRectIndoor calls, saving the new
 * value on success. onStop cancels outstanding work, and onStart either marks the choice again or
 * retries a request that the stop cut off.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.vgrect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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

public class JVGRectScenarioActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
	private static final String TAG = "JVGRectScenarioActivity";
	
	private CheckSettingItemView2 outdoorView = null;
	private CheckSettingItemView2 indoorView = null;
	private LoadingView loadingView = null;
	private CameraInfo deviceInfo = null;
	private CommonDevice iotDevice = null;
	private ScenarioPresenter presenter = null;
	private JCPAreaDetectInfo detectInfo = null;
	/**
	 * Set in onStop when no presenter exists and the loading view is still visible, which means a
	 * capacity request was cut off. onStart then sends the request again once and resets the flag.
	 */
	private boolean capacityPending = false;

	private ScenarioPresenter createPresenter(IotDevice iotDevice){
		return new ScenarioPresenter(iotDevice);
	}

	/**
	 * Passes the camera's iot id and the string that JsonUtils.put returns for config. getData
	 * hands that string back to JsonUtils.get to recover the settings object.
	 */
	public static void start(Context context, CameraInfo info, JCPAreaDetectInfo config) {
		Intent intent = new Intent(context, JVGRectScenarioActivity.class);
		intent.putExtra("extra_iot_id", info.getDeviceIotId());
		intent.putExtra("extra_data_key", JsonUtils.getInstance().put(config));
		context.startActivity(intent);
	}

	/**
	 * Runs only after the capacity request succeeded. onInit does nothing here, and onConfirm
	 * marks the scenario stored in detectInfo.
	 */
	private void bindPresenter(IotDevice iotDevice) {
		presenter = createPresenter(iotDevice);
		presenter.onInit();
		presenter.onConfirm();
	}

	/**
	 * 0 室外，1 室内
	 */
	private void updateIndoorViews(int scenario) {
		CheckSettingItemView2 selectView = null;
		// Only 0 and 1 mark a view. Any other value, for example 2, is logged and shown as a
		// toast, and no view changes.
		switch (scenario) {
			case 1:
				selectView = indoorView;
				break;
			case 0:
				selectView = outdoorView;
				break;
			default:
				Logger.d(TAG, "updateIndoorViews not match indoor: " + scenario);
				ToastUtils.show(this.getString(R.string.unknow_vgline_indoor));
				return;
		}
		selectView.setSelected(true);
	}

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
						// If the screen is no longer started, this returns with the loading view
						// still visible and no presenter. onStop reads exactly that state as an
						// unfinished request.
						if (!isStartedState()) return;
						loadingView.setVisibility(View.INVISIBLE);
						if (success) {
							bindPresenter((IotDevice) deviceInfo.getIotDevice());
						} else {
							ToastUtils.show(getString(R.string.error_request_device_info));
						}
					}
				});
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
		outdoorView.setOnClickListener(this);
		indoorView.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		super.getData();
		if (getIntent() != null) {
			Intent intent = getIntent();
			String jsonValue = getIntent().getStringExtra("extra_data_key");
			detectInfo = (JCPAreaDetectInfo) JsonUtils.getInstance().get(jsonValue);

			String iotId = intent.getStringExtra("extra_iot_id");
			Logger.i(TAG, "iotId: " + iotId);

			deviceInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
			iotDevice = (CommonDevice) IotDeviceFactory.createDevice(deviceInfo);

			// onPausePlay and onStartPlay are empty, so of these three calls only onSeekStart
			// acts, and it sends the capacity request.
			onPausePlay();
			onSeekStart();
			onStartPlay();
		}
	}

	@Override
	protected void initUI() {
		// Views must be found before listeners are set, because onStopPlay calls
		// setOnClickListener on the fields that onSeekEnd fills.
		onSeekEnd();
		onStopPlay();
	}

	@Override
	public void onSeekStart() {
		requestCapacity();
	}

	@Override
	public void onSeekEnd() {
		outdoorView = findViewById(R.id.view_scenario_outdoor_vgrect);
		indoorView = findViewById(R.id.view_scenario_indoor_vgrect);
		loadingView = findViewById(R.id.view_loading);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks that arrive before the capacity request succeeds find no presenter and are
		// dropped.
		if(presenter != null) {
			presenter.onClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_scenario_mode);
		getData();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// After a successful request the choice stored in detectInfo is marked again. Without a
		// presenter, only a request cut off by the last onStop is retried, so the first onStart
		// does not send a second request.
		if(null != presenter) {
			presenter.refreshSelection();
		} else if (capacityPending) {
			capacityPending = false;
			requestCapacity();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// For example, stopping while the request is still loading and no presenter exists gives
		// true. Stopping after the presenter exists gives false.
		capacityPending = presenter == null && loadingView.getVisibility() == View.VISIBLE;
		compositeDisposable.clear();
	}

	private class ScenarioPresenter implements ActionCallback, View.OnClickListener {
		final JVGRectScenarioActivity activity = JVGRectScenarioActivity.this;
		protected final JVGRectScenarioActivity hostActivity = JVGRectScenarioActivity.this;

		private IotDevice iotDevice;
		protected CommonDevice device;

		public ScenarioPresenter(IotDevice iotDevice){
			this.iotDevice = iotDevice;
			// device is made anew from the outer deviceInfo through IotDeviceFactory. The
			// iotDevice argument is only stored.
			device = (CommonDevice)IotDeviceFactory.createDevice(deviceInfo);
		}

		private void setArea(final int area) {
			activity.loadingView.setVisibility(View.VISIBLE);
			device.setVgRectIndoor(area, new ObjectPanelCallback<JcpResult>() {
				@Override
				public Class<?> getDataClass() {
					return JcpResult.class;
				}

				@Override
				public void onResponse(PanelObjectResponse<JcpResult> result) {
					if (200 != result.getCode()) {
						Logger.d(TAG, "setAreaIndoor onResponse failed. ");
					}
					// On a stopped screen this returns before hiding the loading view and before
					// saving the area, so a change confirmed while stopped is not kept in
					// detectInfo.
					if (!activity.isStartedState()) return;
					activity.loadingView.setVisibility(View.INVISIBLE);
					if (200 == result.getCode()) {
						// Only code 200 saves the new area and marks its view. Any other code
						// keeps the old choice and shows a toast.
						activity.detectInfo.setAreaIndoor(area);
						activity.updateIndoorViews(area);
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
				activity.updateIndoorViews(activity.detectInfo.getAreaIndoor());
			}
		}

		@Override
		public void onInit() {}

		public void refreshSelection(){
			if(activity.detectInfo != null){
				activity.updateIndoorViews(activity.detectInfo.getAreaIndoor());
			}
		}

		@Override
		public void onClick(final View view) {
			int areaType = 0;
			switch (view.getId()) {
				case R.id.view_scenario_outdoor_vgrect:
					areaType = 0;
					break;
				case R.id.view_scenario_indoor_vgrect:
					areaType = 1;
					break;
				// Any other view id is logged by its resource name, and the method returns without
				// sending anything.
				default:
					Logger.d(TAG, "CommonCapacityPresenter onClick not match view id:" + ResourceNames.getName(R.id.class, view.getId()));
					return;
			}
			setArea(areaType);
		}
	}
}

/*
 * Keeps the channel list an NVR's live screen shows, the position of the shown channel and a
 * multi-window flag, and builds that list from the NVR's child devices. matchChannelNumbers asks
 * the NVR for its channel list, pairs each child with a channel by device name and product key,
 * and writes the channel number into the stored camera. filterValidChannels then turns that
 * channel-to-child array into a channel-to-camera array and blocks until every OSD name request
 * has answered. Both methods read cameras from the app's device store, and OsdChannelCallback
 * writes OSD names back into it.
 */
package com.zennetra.picamera.nvr;

import android.text.TextUtils;
import android.util.SparseArray;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.device.DeviceSummary;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.nvr.ChannelListBean;
import com.zennetra.picamera.iotdevice.nvr.ChannelListBean.ChannelItem;
import com.zennetra.picamera.iotdevice.nvr.NvrIotDevice;
import com.zennetra.picamera.utils.DeviceStore;
import com.zennetra.picamera.jcp.bean.extra.OsdNameConfig;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 用于管理NVR设备及其对应的通道。<br>
 * 1. 根据NVR返回的通道信息，为各个子设备匹配通道号。<br>
 * 2. 对各个子设备，获取子设备的OSD名称。<br>
 */
public class NvrChannelManager {

	private static final String LOG_TAG = "j";

	/** Channel number to channel camera, as the live screen shows them. */
	private SparseArray<CameraInfo> channels = new SparseArray<>();
	/** Position of the shown channel in channels. */
	private int currentIndex = 0;
	private boolean multiWindow = false;

	/**
	 * A null array is replaced by an empty one so the getters never return null; a position past
	 * the new size falls back to 0, e.g. position 3 with 2 channels becomes 0.
	 */
	public void setChannels(SparseArray<CameraInfo> channels) {
		this.channels = channels != null ? channels : new SparseArray<CameraInfo>();
		if (currentIndex >= this.channels.size()) {
			currentIndex = 0;
		}
	}

	public SparseArray<CameraInfo> getChannels() {
		return channels;
	}

	public int getChannelCount() {
		return channels.size();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Stored as given; getCurrentCamera compares it with the channel count before use.
	 */
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	/**
	 * The camera of the shown channel, or null when the NVR has no channel.
	 */
	public CameraInfo getCurrentCamera() {
		// The index is a position, not a channel number: with channels 2 and 5, position 1 gives
		// the camera on channel 5.
		return currentIndex < channels.size() ? channels.valueAt(currentIndex) : null;
	}

	/**
	 * The shown channel's device, or null when it is not a JCO camera.
	 */
	public CommonDevice getCurrentDevice() {
		CameraInfo camera = getCurrentCamera();
		if (camera == null) {
			return null;
		}
		// A new device object is built from the camera on each call, and any IotDevice that is not
		// a CommonDevice gives null.
		IotDevice device = IotDeviceFactory.createDevice(camera);
		return device instanceof CommonDevice ? (CommonDevice) device : null;
	}

	public boolean isMultiWindow() {
		return multiWindow;
	}

	public void setMultiWindow(boolean multiWindow) {
		this.multiWindow = multiWindow;
	}


	/**
	 * 根据NVR设备的所有子设备，获取各个子设备的OSD名称，并等待全部请求返回
	 *
	 * @param allChildDevices 通道号与子设备组成的map集合
	 * @return 通道号与子设备信息组成的map集合，等待被中断时返回null
	 */
	public SparseArray<CameraInfo> filterValidChannels(SparseArray<DeviceSummary> allChildDevices) {
		// Null input gives null; an empty array gives a latch of zero, so await returns at once
		// with an empty result.
		if (allChildDevices != null) {
			SparseArray<CameraInfo> validChildDevices = new SparseArray<>();
			Logger.info(LOG_TAG, "request channel valid start:" + System.currentTimeMillis());
			// One count per child, and each child releases it exactly once, either right away
			// below or when its OSD callback answers.
			CountDownLatch latch = new CountDownLatch(allChildDevices.size());

			for (int i = 0; i < allChildDevices.size(); i++) {
				int channel = allChildDevices.keyAt(i);
				DeviceSummary deviceSummary = allChildDevices.get(channel);
				CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(deviceSummary.getIotId());
				// The camera is stored even when the store has none for this iotId, so the result
				// keeps one entry per channel, some of them null.
				validChildDevices.put(channel, cameraInfo);
				Logger.info(LOG_TAG, "getSubDeviceChannelName, cameraInfo:" + cameraInfo);
				if (cameraInfo != null) {
					IotDevice iotDevice = IotDeviceFactory.createDevice(cameraInfo);
					if (iotDevice != null && iotDevice instanceof CommonDevice) {
						Logger.info(LOG_TAG, "getOSDConfig:" + channel + ", iotId:" + deviceSummary.getIotId());
						((CommonDevice) iotDevice).getOsdName(new OsdChannelCallback(channel, deviceSummary.getIotId(), latch));
						// The callback now owns this child's count, so skipping countDown here
						// keeps it from being released twice.
						continue;
					}
				}
				// A child without a stored camera or without a CommonDevice has no request to wait
				// for.
				latch.countDown();
			}

			try {
				// Blocks the calling thread until every count is released; a callback that never
				// answers keeps it waiting.
				latch.await();
				Logger.info(LOG_TAG, "request channel valid end:" + System.currentTimeMillis());
				return validChildDevices;
			} catch (InterruptedException e) {
				e.printStackTrace();
				Logger.error(LOG_TAG, "filerValidChannel:" + e.toString());
				return null;
			}
		}
		return null;
	}


	/**
	 * 对子设备匹配通道号
	 *
	 * @param cameraInfo     NVR设备
	 * @param allChildDevVec 其下所有子设备
	 * @return 子设备与所在通道映射的SparseArray
	 */
	public SparseArray<DeviceSummary> matchChannelNumbers(CameraInfo cameraInfo, List<DeviceSummary> allChildDevVec) {
		// The factory result is cast to NvrIotDevice, so cameraInfo has to describe an NVR.
		NvrIotDevice nvrIotDevice = (NvrIotDevice) IotDeviceFactory.createDevice(cameraInfo);
		SparseArray<DeviceSummary> channelDevices = null;
		if (allChildDevVec != null && nvrIotDevice != null) {
			// Fetched synchronously; a failed response leaves the result null.
			ApiResponse<ChannelListBean> channelInfoResponse = nvrIotDevice.getChannelInfo();
			if (channelInfoResponse.isSuccess()) {
				DeviceStore deviceStore = App.getInstance().getDeviceStore();
				// The NVR camera's existing channel map is filled in place, so earlier entries
				// stay unless their channel number is matched again.
				channelDevices = cameraInfo.getChannelDevices();
				if (channelDevices == null) {
					channelDevices = new SparseArray<>();
				}
				List<ChannelItem> nvrChannelInfoList = channelInfoResponse.getData().getChannelList();

				if (nvrChannelInfoList != null) {
					// Each child is checked against every channel item and needs both device name
					// and product key equal, with TextUtils.equals treating two nulls as equal; if
					// two children match one channel, the later child wins.
					for (DeviceSummary childDevice : allChildDevVec) {
						for (ChannelItem channelItem : nvrChannelInfoList) {
							if (TextUtils.equals(childDevice.getDeviceName(), channelItem.getDeviceName()) &&
									TextUtils.equals(childDevice.getProductKey(), channelItem.getProductKey())) {
								channelDevices.put(channelItem.getChannelNumber(), childDevice);
								CameraInfo subCamera = deviceStore.getCameraInfo(childDevice.getIotId());
								if (subCamera != null) {
									Logger.warn(LOG_TAG, "setSubDeviceChannelNumber:" + childDevice.getIotId()
											+ ", channel:" + channelItem.getChannelNumber());
									subCamera.setIndex(channelItem.getChannelNumber());
								} else {
									Logger.warn(LOG_TAG, "cameraInfo is null:" + childDevice.getIotId() + ", dn:" + childDevice.getDeviceName());
								}
							}
						}
					}
				} else {
					Logger.info(LOG_TAG, "nvrChannelInfoList is null");
				}
			}
		} else {
			Logger.warn(LOG_TAG, "deviceInfoList is null");
		}

		// Null when the child list or device is missing or the request failed; otherwise an array
		// that may be empty, or unchanged when the NVR sent no channel list.
		return channelDevices;
	}


	/**
	 * One instance per OSD name request; it releases that child's latch count when the reply
	 * arrives.
	 */
	class OsdChannelCallback extends ObjectPanelCallback<OsdNameConfig> {

		private int channelNumber;

		private String iotId;

		private CountDownLatch latch;

		/**
		 * @param channelNumber 通道号
		 */
		public OsdChannelCallback(int channelNumber, String iotId, CountDownLatch latch) {
			this.channelNumber = channelNumber;
			this.iotId = iotId;
			this.latch = latch;
		}

		@Override
		public boolean isParsed() {
			return false;
		}

		@Override
		public Class<?> getDataClass() {
			return String.class;
		}

		@Override
		public void onResponse(PanelObjectResponse<OsdNameConfig> objectResponse) {

			Logger.info(LOG_TAG, "ChannelCallback:" + this.channelNumber + "," + objectResponse.getResult());
			// Looked up again by iotId at reply time, so a camera no longer in the store is
			// skipped.
			CameraInfo camera = App.getInstance().getDeviceStore().getCameraInfo(this.iotId);
			if (objectResponse.isParseSuccess() && camera != null) {
				camera.setOsdName(objectResponse.getData());
			}
			// Counted down on every reply, parsed or not, so a failed request still lets
			// filterValidChannels return.
			latch.countDown();
		}
	}
}

package com.zennetra.picamera.nvr.listener;

/**
 * 播放界面设备全局状态监听
 *
 */
public interface DeviceStateListener {

	/**
	 * 刷新播放界面上关于设备有效性、在线状态、名称或型号的显示.<br>
	 * 这些状态或显示内容由于可能发生变化，需要根据当前设备的状态进行刷新
	 */
	void onDeviceRefresh();


	/**
	 * Called with the new name to show for the channel.
	 */
	default void onNameChanged(String channelName) {
	}

	void setDeviceOwner(boolean isOwner);

	void updatePrivilege(String shareCode);

	/** The channel's stream is being connected. */
	void onDeviceConnecting();

	/** The player is prepared. */
	void onDevicePrepared();

	void onDeviceCapacityInfoUpdate();

	void onDevicePropertyValueUpdate();

	/** Playing failed; a tap retries. */
	void onDevicePlayerFailed();

	void onDeviceOffline();

	void onDeviceRenderFirstFrame();

	/** Playing failed and will not recover by itself. */
	void onDevicePlayerFatalError();

	/** The player restarts after an error. */
	void onDevicePlayerTryRestart();

	void onDeviceDisconnected();

}

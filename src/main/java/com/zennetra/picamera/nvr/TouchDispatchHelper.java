/*
 * Answers whether the NVR player view may be dragged left or right: in single-window mode it asks
 * the attached ZoomableTextureView, and in multi-window mode or with no view attached it answers
 * false.
 */
package com.zennetra.picamera.nvr;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.view.ZoomableTextureView;

/**
 * 提供NVR多路点播的触摸滑动分发逻辑
 * <p>
 * 在单窗口模式下，由zoomableTextureView判断是否可以拖动；
 * 在多窗口模式下，不可拖动
 */

public class TouchDispatchHelper {

	private static final String TAG = "TouchDispatchHelper";

	/**
	 * May be null until setZoomableTextureView is called, and both checks then return false.
	 */
	public ZoomableTextureView zoomableTextureView;

	private boolean isMultiWindow;


	public void setZoomableTextureView(ZoomableTextureView zoomableTextureView) {
		this.zoomableTextureView = zoomableTextureView;

	}

	public void setMultiWindow(boolean multiWindow) {
		isMultiWindow = multiWindow;

	}

	/**
	 * 非多窗口模式下，由ZoomableTextureView控件判断
	 * 多窗口模式下，返回false
	 *
	 * @return boolean
	 */
	public boolean canDragLeft() {
		Logger.debug(TAG, "canDragLeft,isMultiWindow:" + isMultiWindow + ", zoomableTextureView:" + zoomableTextureView);
		// Both conditions must hold before the view is asked; a single window with a view returns
		// the view's own answer.
		if (!isMultiWindow && zoomableTextureView != null) {
			boolean canDrag = zoomableTextureView.canDragLeft();
			Logger.debug(TAG, "canDragLeft:" + canDrag);
			return canDrag;
		}
		return false;
	}

	/**
	 * 非多窗口模式下，由ZoomableTextureView控件判断
	 * 多窗口模式下，返回false
	 *
	 * @return boolean
	 */
	public boolean canDragRight() {
		Logger.debug(TAG, "canDragRight,isMultiWindow:" + isMultiWindow + ", zoomableTextureView:" + zoomableTextureView);
		if (!isMultiWindow && zoomableTextureView != null) {
			boolean canDrag = zoomableTextureView.canDragRight();
			Logger.debug(TAG, "canDragRight:" + canDrag);
			return canDrag;
		}
		return false;
	}


}

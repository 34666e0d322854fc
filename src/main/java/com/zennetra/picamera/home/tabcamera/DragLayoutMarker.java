package com.zennetra.picamera.home.tabcamera;

/**
 * 拖拽根布局的标记接口
 */
public interface DragLayoutMarker {
}

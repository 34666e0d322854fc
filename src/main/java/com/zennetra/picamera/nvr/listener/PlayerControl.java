package com.zennetra.picamera.nvr.listener;

/**
 * 播放控制监听接口<br>
 *
 */
public interface PlayerControl {


    /**
     * 播放界面操作：开始播放
     */
    default void onStartPlay() {
    }

    /**
     * 播放界面操作：刷新页面
     */
    default void onDeviceRefresh() {
    }

    /**
     * 播放界面操作：暂停播放
     */
    default void onPausePlay() {
    }

    /**
     * 播放界面操作：继续播放
     */
    default void onResumePlay() {
    }

    /**
     * 播放界面操作：切换到全屏
     */
    default void onFullScreen() {
    }

    /**
     * 播放画面操作: 退出全屏
     */
    default void onExitFullScreen() {
    }

    /**
     * 播放界面操作：截屏
     */
    default void onSnapshot() {
    }

    /**
     * 播放界面操作：录制视频开始
     */
    default void onRecordStart() {
    }

    /**
     * 播放界面操作：录制视频结束
     */
    default void onRecordStop() {
    }

    /**
     * 播放界面操作：关闭或打开声音
     */
    default void onMute() {
    }



    /**
     * 播放进度跳转
     *
     * @param timestamp 调整后的绝对时间戳
     */
    default void seekTo(long timestamp) {
    }

    /**
     * 播放速度控制
     *
     * @param speedIndex 播放速度的序号
     */
    default void setSpeed(int speedIndex) {
    }

    /**
     * The player view was reset (zoom back to normal); most pages do nothing.
     */
    default void onPlayerReset() {
    }

}

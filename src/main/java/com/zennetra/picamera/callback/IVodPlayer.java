/*
 * start and seekTo take a millisecond position and report success. The current position is exposed
 * as calendar text and as milliseconds. Implementations also keep a limitation time set through
 * updateLimitationTime and checked by isUnderLimitation, and expose their PVRTimeItem list and
 * camera.
 */
package com.zennetra.picamera.callback;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.pvr.PVRTimeItem;

import java.util.List;

/**
 * Vod player common interface used to control timeline
 *
 */
public interface IVodPlayer
{
    boolean start(long millisec);
    void stop();
    boolean isPlaying();
    boolean seekTo(long millisec);
    String getCurrentCalendarTime();
    void setCurrentCalendarTime(String calendarTime);
    long getCurrentCalendarTimeMillSec();
    boolean isUnderLimitation(long timeMS);
    void updateLimitationTime(long limitPosition,long seekPosition);
    <T extends PVRTimeItem> List<T> getTimeItemList();
    <T extends PVRTimeItem> T getCurrentPVRTimeItem();
    CameraInfo getCameraInfo();
}

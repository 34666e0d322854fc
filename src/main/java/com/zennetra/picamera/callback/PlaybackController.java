/*
 * Drives playback of recorded video: it sets a source path, starts at a time, skips, seeks and
 * stops, and gives access to the current and listed time items and the camera.
 */
package com.zennetra.picamera.callback;

import androidx.annotation.NonNull;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.pvr.PvrTimeItem;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

import java.util.List;

public interface PlaybackController {

    /**
     * Set playback source.
     */
    void setSource(String path);

    /**
     * Start to play.
     * @return true if OK.
     */
    boolean start(long startTime);

    boolean isPlaying();

    boolean isEditing();

    /**
     * Skip to different position.
     */
    boolean skipTo(long time);

    void setTimeRuler(@NonNull PVRTimeRulerView pvrRuler);

    void stop();

    <T extends PvrTimeItem> T getCurrentItem();

    /**
     * The generic getters let the caller pick the PvrTimeItem subtype. The cast is unchecked, so
     * asking for the wrong subtype fails only where the result is used.
     */
    boolean seekTo(long progress);

    String getPath();

    long getDuration();

    <T extends PvrTimeItem> List<T> getFileList();

    CameraInfo getCameraInfo();
}

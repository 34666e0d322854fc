package com.zennetra.picamera.camera.contract;

import android.graphics.Bitmap;

/**
 * What the control panel of the live screen needs from the player: the current frame, and the
 * switch between talkback (0) and phone-call intercom, which returns the mode now in use.
 * Each pair names the same call; an implementation writes one of each pair.
 */
public interface PlaybackCallback {

    default Bitmap getSnapshot() {
        return captureFrame();
    }

    default Bitmap captureFrame() {
        return getSnapshot();
    }

    default int getIntercomMode() {
        return switchIntercomMode();
    }

    default int switchIntercomMode() {
        return getIntercomMode();
    }
}

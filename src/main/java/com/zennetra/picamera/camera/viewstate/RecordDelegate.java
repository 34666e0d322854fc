package com.zennetra.picamera.camera.viewstate;

import com.zennetra.picamera.camera.presenter.ViewPresenter;
import com.zennetra.picamera.view.EntryView;

/**
 * State of the phone-recording entry: shown activated while a recording runs.
 */
public class RecordDelegate extends ViewPresenter {

    public RecordDelegate(EntryView entryView) {
        super(entryView);
    }

    public void setRecording(boolean recording) {
        setActivated(recording);
    }
}

package com.zennetra.picamera.camera.viewstate;

import android.view.View;

/**
 * State of the talkback hand-off button in the control grid.
 */
public class TalkbackDelegation extends ButtonStateController {

    public TalkbackDelegation(View view) {
        super(view);
    }
}

package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off setting row under the name these screens' layouts use; see TurnOnOffSettingItemView.
 */
public class TurnOnOffSettingItemView4 extends TurnOnOffSettingItemView {
    public TurnOnOffSettingItemView4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off setting row under the name these screens' layouts use; see TurnOnOffSettingItemView.
 */
public class TurnOnOffSettingItemView2 extends TurnOnOffSettingItemView {
    public TurnOnOffSettingItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

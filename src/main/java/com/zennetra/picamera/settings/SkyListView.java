package com.zennetra.picamera.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the TV settings pages, moved through with the remote's keys.
 */
public class SkyListView extends ListView {
    public SkyListView(Context context) {
        super(context);
    }

    public SkyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

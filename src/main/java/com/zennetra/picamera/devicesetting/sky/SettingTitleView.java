/*
 * Frame layout that inflates a title row and shows a title taken from its XML attributes; setTitle
 * can replace that title later.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;

public class SettingTitleView extends FrameLayout {
    private static final String TAG = SettingTitleView.class.getSimpleName();
    private TextView titleText = null;

    public SettingTitleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        inflate(context, R.layout.view_camera_settings_title, this);

        titleText = findViewById(R.id.view_title);

        // Reads the first attribute of the SettingTitleView styleable; when it is absent the title
        // is null and the TextView shows empty text. The TypedArray is recycled right after the
        // read because the returned String no longer depends on it.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SettingTitleView);
        final String title = typedArray.getString(0);
        Logger.debug(TAG, "title: " + title);
        typedArray.recycle();

        setTitle(title);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}

/*
 * Shows a date picker dialog: given a list of millisecond timestamps and a starting index, it
 * fills a non-looping LoopView with one formatted date per entry and places the window at a fixed
 * offset and size taken from dimension resources. D-pad up and down move the selection within the
 * list's bounds; back or center closes it, and closing reports the selected index to the
 * OnDisMissListener. The reported value is an index into dateList, so the caller maps it back to a
 * timestamp.
 */
package com.zennetra.picamera.pvr;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zennetra.picamera.R;
import com.zennetra.picamera.listener.OnDisMissListener;
import com.weigan.loopview.LoopView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectTimeDialog extends Dialog {
    private OnDisMissListener onDisMissListener;
    private LoopView loopView;
    private List<Long> dateList;
    private int position;

    /**
     * dateList is kept as given, not copied; position should be a valid index into it.
     */
    public SelectTimeDialog(Context context, List<Long> dateList, int position) {
        super(context, R.style.dialog_sys);
        this.dateList = dateList;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.select_time_dialog, null, false);
        setContentView(customView);

        loopView = (LoopView) customView.findViewById(R.id.timeLoopView);
        List<String> timeList = new ArrayList<>();
        // Date-only pattern in the default time zone, so two timestamps on the same day show
        // identical entries.
        for (long time : dateList) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            timeList.add(sdf.format(time));
        }
        Window window = getWindow();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Top-start gravity makes params.x and params.y offsets from the window area's top-left
        // corner.
        window.setGravity(Gravity.TOP | Gravity.START);
        int screenWidth = (int) getContext().getResources().getDimension(R.dimen.lazydimen_635);
        int screenHeight = (int) getContext().getResources().getDimension(R.dimen.lazydimen_708);
        params.width = screenWidth;
        params.height = screenHeight;
        params.x = (int) getContext().getResources().getDimension(R.dimen.lazydimen_1044);
        params.y = (int) getContext().getResources().getDimension(R.dimen.lazydimen_213);
        getWindow().setAttributes(params);
        loopView.setCenterTextColor(getContext().getResources().getColor(R.color.name_red));// 中间选中的
        loopView.setDividerColor(getContext().getResources().getColor(R.color.camera_setting_item_bg));// 分割线颜色
        loopView.setOuterTextColor(getContext().getResources().getColor(R.color.camera_setting_item_bg));// 分割线以外
        loopView.setItems(timeList);
        loopView.setInitPosition(position);
        int textSize;
        // API 26 and above use the lazydimen_20 size; older versions use lazydimen_30.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            textSize = getContext().getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        } else {
            textSize = getContext().getResources().getDimensionPixelSize(R.dimen.lazydimen_30);
        }
        loopView.setTextSize(textSize);
        // Looping is turned off so the first and last entries are true ends, matching the bounds
        // checks in onKeyDown.
        loopView.setNotLoop();
    }

    /**
     * The dialog closes first, then the listener gets the selected index. loopView is only
     * assigned in onCreate, so dismiss expects the dialog to have been shown.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (onDisMissListener != null) {
            onDisMissListener.onDismiss(loopView.getSelectedItem());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    dismiss();
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // With 5 dates and index 2 selected, down moves to 3; at index 4 the next
                    // index 5 is not below 5, so the selection stays. The key is consumed either
                    // way.
                    int index = loopView.getSelectedItem() + 1;
                    if (index < dateList.size()) {
                        loopView.setCurrentPosition(index);
                    }
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_UP: {
                    int index = loopView.getSelectedItem() - 1;
                    if (index >= 0) {
                        loopView.setCurrentPosition(index);
                    }
                    return true;
                }
            }
        }
        // Keys not handled above, and all non-down actions, fall through to the default Dialog
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    public OnDisMissListener getOnDisMissListener() {
        return onDisMissListener;
    }

    public void setOnDisMissListener(OnDisMissListener onDisMissListener) {
        this.onDisMissListener = onDisMissListener;
    }
}

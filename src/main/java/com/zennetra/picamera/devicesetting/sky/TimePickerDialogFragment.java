/*
 * Dialog that shows a wheel time picker, starts it at the current hour and minute, and reports the
 * choice on confirm. Confirm passes the picker's value string to an OnTimeSelectedListener, or
 * calls onShow on any other listener, and leaves the dialog open. Cancel calls onDismiss and then
 * dismisses the dialog.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.TimeWheelPickerView;

import java.util.Calendar;

public class TimePickerDialogFragment extends BaseDialogFragment {

    private TimeWheelPickerView timeWheelPicker;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_time_picker;
    }

    /**
     * Works only after initView has bound timeWheelPicker; if called earlier, the field is still
     * null.
     */
    public void setTime(int h, int m) {
        timeWheelPicker.setTime(h, m);
    }

    @Override
    protected void initView(View view) {
        timeWheelPicker = (TimeWheelPickerView) view.findViewById(R.id.view_time_wheel_picker);
        Calendar cal = Calendar.getInstance();
        // HOUR_OF_DAY gives 0 to 23, so the picker starts in 24-hour terms: 14 and 5 at 2:05 in
        // the afternoon.
        timeWheelPicker.setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        view.findViewById(R.id.view_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener instanceof OnTimeSelectedListener) {
                    ((OnTimeSelectedListener)listener).onTimeSelected(TimePickerDialogFragment.this, timeWheelPicker.getValue());
                } else {
                    listener.onShow(TimePickerDialogFragment.this);
                }
            }
        });

        view.findViewById(R.id.view_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDismiss(TimePickerDialogFragment.this);
                dismiss();
            }
        });
    }

    @Override
    public void setListener(DialogListener listener) {
        super.setListener(listener);
    }

    public interface OnTimeSelectedListener extends DialogListener {
        void onTimeSelected(BaseDialogFragment dialog, String time);
    }
}

/*
 * Shows a cancelable, full-width list of alarm light durations from 10 to 60 in steps of 5, marks
 * the option that equals the preset selected time and reports the tapped option to a listener.
 * Callers set the selected time and listener before the dialog starts, because onStart calls
 * setupList, which reads selectedTime when it builds the adapter. onItemClick dismisses the dialog
 * and then passes the tapped value to the listener, if there is one.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zennetra.picamera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmLightTimeDialog extends Dialog implements AdapterView.OnItemClickListener {

    private static final String TAG = "TimeListDialog";

    /**
     * Compared by value with each option in the adapter; a time that is not among the options
     * leaves every row unmarked, and the default 0 matches none.
     */
    private int selectedTime;

    /**
     * Fixed and ordered, so list positions map straight to values: position 2 yields 20 and
     * position 10 yields 60.
     */
    private final List<Integer> timeOptions = Arrays.asList(new Integer[]{10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60});

    private ListView listView;

    private OnTimeSelectedListener listener;

    public AlarmLightTimeDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_camera_setting_alarm_light_time);
    }

    public int getLayoutId() {
        return R.layout.dialog_camera_setting_alarm_light_time;
    }

    public void setSelectedTime(int time) {
        this.selectedTime = time;
    }

    public void setListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on every onStart, so the adapter is rebuilt each time and a selected time changed
     * between showings appears the next time the dialog starts.
     */
    protected void setupList() {
        listView = (ListView) findViewById(R.id.view_setting_alarm_light_time_list);
        listView.setAdapter(new TimeAdapter(timeOptions, selectedTime));
        listView.setOnItemClickListener(this);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog closes on any tap, even when no listener is set.
        dismiss();
        if (listener != null) {
            listener.onTimeSelected(timeOptions.get(position));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setupList();
    }


    private static class TimeAdapter extends BaseAdapter {

        private List<Integer> items;

        /**
         * The -1 start is always replaced by the constructor argument.
         */
        private int selectedTime = -1;

        public TimeAdapter(List<Integer> list, int selected) {
            // A null list becomes an empty one, so getCount returns 0 and nothing is drawn.
            items = (list == null) ? new ArrayList<>() : list;
            selectedTime = selected;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Integer getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TimeItemHolder holder;
            // Views without a holder tag are inflated fresh; recycled ones reuse their cached
            // holder and skip the findViewById lookups.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_setting_light_alarm_time, parent, false);
                holder = new TimeItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                // already inflated
                holder = (TimeItemHolder) convertView.getTag();
            }
            // The Integer from getItem is unboxed for the int comparison, and the result sets the
            // icon's selected state.
            holder.iconView.setSelected(selectedTime == getItem(position));
            // Fills the light_delay_second string's placeholder with the option value, such as 30.
            holder.titleView.setText(parent.getResources()
                    .getString(R.string.light_delay_second, items.get(position)));
            return convertView;
        }
    }

    private static class TimeItemHolder {

        private TextView titleView;
        private ImageView iconView;

        TimeItemHolder(View root) {
            titleView = (TextView) root.findViewById(R.id.view_main_title);
            iconView = (ImageView) root.findViewById(R.id.view_right_icon);
        }
    }

    /**
     * Receives the chosen option value as a plain int, such as 45.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(int time);
    }
}

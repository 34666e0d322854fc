/*
 * Supplies the device list to a spinner, showing each CameraInfo's display name in one text row
 * and reusing row views through a holder kept in the view tag.
 */
package com.zennetra.picamera.uploadlog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

import java.util.List;

public class DeviceSpinnerAdapter extends BaseAdapter {
    private List<CameraInfo> devices;
    private Context context;

    public DeviceSpinnerAdapter(Context context, List<CameraInfo> data) {
        this.context = context;
        this.devices = data;
    }

    @Override
    public int getCount() {
        // A null list is reported as empty, so the spinner shows no rows.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public CameraInfo getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpinnerViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_feedback_spinner_text, null);
            viewHolder = new SpinnerViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SpinnerViewHolder) convertView.getTag();
        }
        viewHolder.nameText.setText(devices.get(position).getDisplayName());
        return convertView;
    }

    private class SpinnerViewHolder {
        TextView nameText;

        public SpinnerViewHolder(View convertView) {
            // The row layout needs a TextView with the platform id text1, otherwise nameText stays
            // null.
            nameText = convertView.findViewById(android.R.id.text1);
        }
    }
}

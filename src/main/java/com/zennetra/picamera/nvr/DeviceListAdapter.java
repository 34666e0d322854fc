/*
 * Adapts a SparseArray of CameraInfo, keyed by channel number, into list rows for a channel
 * picker. Each row shows a cover image, a channel label and an "n/total" counter. Rows are
 * recycled through a ViewHolder kept in the view tag. setSelectedIndex marks one position as
 * selected and forces a redraw, so getView can set the selected state on that row's two text
 * views.
 */
package com.zennetra.picamera.nvr;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

public class DeviceListAdapter extends BaseAdapter {
    private static final String TAG = "DeviceListAdapter";
    private Context context;
    private SparseArray<CameraInfo> channelInfos = null;
    private int selectedIndex = 0;

    public DeviceListAdapter(Context context, SparseArray<CameraInfo> channelInfos) {
        this.context = context;
        this.channelInfos = channelInfos;
    }

    /**
     * Builds the label from the localized channel string plus the number, and adds the OSD name
     * after a full-width colon only when the camera exists and its name is non-empty. For example,
     * channel 3 named "Door" gives the channel string followed by "3：Door", while a missing key
     * gives just the string followed by "3".
     */
    public String getChannelLabel(int channel) {
        CameraInfo cameraInfo = channelInfos.get(channel);
        String label = context.getString(R.string.channel) + channel;
        if (cameraInfo != null && !TextUtils.isEmpty(cameraInfo.getOsdName())) {
            label += "：" + cameraInfo.getOsdName();
        }
        return label;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null array yields zero rows, so the list renders empty instead of throwing.
        return channelInfos != null?channelInfos.size():0;
    }

    @Override
    public CameraInfo getItem(int i) {
        // Access is by position: keyAt maps the row index to a channel key, which is then looked
        // up, so rows follow the array's ascending key order.
        int channel = channelInfos.keyAt(i);
        return channelInfos.get(channel);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_nvr_sub_device_list_item,null);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.turn_on_off_item_view_height)));

            holder = new ViewHolder();
            holder.cover = view.findViewById(R.id.view_cover);
            holder.deviceName = view.findViewById(R.id.view_device_name);
            holder.channel = view.findViewById(R.id.view_chanel);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The channel number is taken as position + 1 rather than from keyAt, so row 0 reads key
        // 1, and with four rows its counter reads "1/4".
        int channel = position+1;
        String label = getChannelLabel(channel);
        holder.deviceName.setText(label);

        holder.cover.setImageResource(R.drawable.nvr_img);
        holder.channel.setText(channel + "/" +  getCount());

        // Both branches set the state explicitly because a recycled row may still carry the
        // selection from the position it showed before.
        if (position == selectedIndex) {
            holder.deviceName.setSelected(true);
            holder.channel.setSelected(true);
        } else {
            holder.deviceName.setSelected(false);
            holder.channel.setSelected(false);
        }
        return view;
    }

    class ViewHolder {
        public ImageView cover;
        public TextView deviceName;
        public TextView channel;
    }
}

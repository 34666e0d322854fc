/*
 * Shows one list row per camera channel, with the channel data held in a SparseArray keyed by
 * channel number. getView turns each zero-based row position into a one-based channel and builds
 * the row title with getChannelTitle. It also shows a "channel/count" counter. The row at
 * selectedIndex has its two texts marked selected, and setSelectedIndex calls notifyDataSetChanged
 * so the rows on screen redraw with the new selection.
 */
package com.zennetra.picamera.nvrsetting;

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

/**
 * 通道列表适配器
 */
public class DeviceListAdapter extends BaseAdapter {

    private final static String TAG = DeviceListAdapter.class.getSimpleName();


    private SparseArray<CameraInfo> devices = null;
    private int selectedIndex = 0;
    private Context context;

    public DeviceListAdapter(Context context, SparseArray<CameraInfo> devices) {
        this.context = context;
        this.devices = devices;
    }

    /**
     * Builds the label from the localized "channel" string plus the number. It adds "：(NO SIGNAL)"
     * when no CameraInfo is stored under that key, or "：" plus the OSD name when that name is
     * non-empty; otherwise the label stays bare. Example: channel 3 whose OSD name is "Gate" gives
     * the channel string followed by "3：Gate".
     */
    public String getChannelTitle(int channel) {
        CameraInfo device = devices.get(channel);
        String text = context.getString(R.string.channel) + channel;
        if (null == device) {
            text += "：(NO SIGNAL)";
        } else {
            if (!TextUtils.isEmpty(device.getOsdName())) {
                text += "：" + device.getOsdName();
            }
        }
        return text;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array gives zero rows instead of throwing.
        return null == devices ? 0 : devices.size();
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
        ViewHolder holder;
        // Rows are inflated only when no recycled view is offered, and the three children are
        // cached in a ViewHolder tag so reused rows skip findViewById. Inflating with a null
        // parent drops the root's XML layout params, so the width and the row height from dimens
        // are set here.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_nvr_sub_device_list_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.turn_on_off_item_view_height)));
            holder = new ViewHolder();
            holder.cover = convertView.findViewById(R.id.view_cover);
            holder.deviceName = convertView.findViewById(R.id.view_device_name);
            holder.channelText = convertView.findViewById(R.id.view_chanel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions count from 0 and channels from 1. Position 0 shows channel 1, and with 4
        // entries its counter reads "1/4".
        int channel = position + 1;
        String deviceStatus = getChannelTitle(channel);
        holder.deviceName.setText(deviceStatus);
        holder.cover.setImageResource(R.drawable.nvr_img);
        holder.channelText.setText(channel + "/" + getCount());
        // Selection is set to true or false on every bind, so a recycled row never keeps the
        // highlight of the row it last showed.
        holder.deviceName.setSelected(position == selectedIndex);
        holder.channelText.setSelected(position == selectedIndex);
        return convertView;
    }

    class ViewHolder {
        public ImageView cover;
        public TextView deviceName;
        public TextView channelText;
    }
}

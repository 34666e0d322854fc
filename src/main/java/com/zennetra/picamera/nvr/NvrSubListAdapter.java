/*
 * Lists an NVR's sub-device channels in a RecyclerView, one row per camera taken from a
 * SparseArray in key order, each showing a channel title, a fixed cover image and "n/total". It
 * gives its camera list to a drag helper as an ItemListProvider. channelIds keeps the index each
 * camera had when the adapter was built, so hasChannelChanged can tell whether the list has been
 * reordered. The selected row is marked by setting its text views selected, and clicks report the
 * row's current adapter position.
 */
package com.zennetra.picamera.nvr;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.home.RecyItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * nvr子设备adapter
 */
public class NvrSubListAdapter extends RecyclerView.Adapter<NvrSubListAdapter.ViewHolder> implements RecyItemTouchHelperCallback.ItemListProvider{
    private Context context;
    private OnItemClickListener itemClickListener;
    private static final String TAG = "NvrSubListAdapter";
    private List<CameraInfo> cameras = null;
    /**
     * Snapshot of each camera's index at construction, parallel to cameras; it is never reordered,
     * so comparing it with the current list reveals moves.
     */
    private List<Integer> channelIds = new ArrayList<>();
    private int selectedIndex = 0;

    public NvrSubListAdapter(Context context, SparseArray<CameraInfo> camerasInJSON){
        this.context = context;
        this.cameras = new ArrayList<>();
        // 保证cameras里的camera是跟channelIds里的通道号一一对应
        if(camerasInJSON != null){
            for(int i = 0; i < camerasInJSON.size();i++){
                CameraInfo info = camerasInJSON.valueAt(i);
                this.cameras.add(info);
                this.channelIds.add(info.getIndex());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_nvr_sub_device_list_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Rows are numbered by position, not by the camera's own index, so a moved camera shows
        // the number of its new slot.
        int channel = position + 1;// 实际显示通道要从1开始
        String channelTitle = getChannelTitle(channel);
        holder.deviceNameView.setText(channelTitle);
        holder.coverView.setImageResource(R.drawable.nvr_img);
        // E.g. position 2 of 8 rows shows "3/8".
        holder.channelView.setText(channel+"" + "/" + getItemCount());
        // Both branches set selection explicitly because recycled holders keep the state of the
        // row they last showed.
        if(position == selectedIndex){
            holder.deviceNameView.setSelected(true);
            holder.channelView.setSelected(true);
        }else{
            holder.deviceNameView.setSelected(false);
            holder.channelView.setSelected(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPosition = holder.getAdapterPosition();
                if(itemClickListener != null && currentPosition != RecyclerView.NO_POSITION){
                    // The position is read at click time, so rows moved since their last bind
                    // report where they are now.
                    itemClickListener.onItemClick(holder.itemView,currentPosition);
                }
            }
        });
    }

    /**
     * Takes a 1-based channel; values below 1 map to the first camera. The title is the channel
     * string plus the number, with the OSD name after a full-width colon when set. A channel past
     * the list size throws from List.get.
     */
    public String getChannelTitle(int channel){
        int index = 0;
        if(channel >= 1){
            index = channel - 1;
        }
        CameraInfo info = cameras.get(index);
        String channelTitle = context.getString(R.string.channel) + channel;
        if(info != null && !TextUtils.isEmpty(info.getOsdName())) {
            channelTitle += "：" + info.getOsdName();
        }
        return channelTitle;
    }

    public void setSelectedIndex(int index){
        this.selectedIndex = index;
        // Rebinds every row so both the old and the new selection update.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(cameras != null)
            return cameras.size();
        else{
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public List<CameraInfo> getItemList() {
        // Returns the list field itself, so callers that reorder it change both what rows show and
        // what hasChannelChanged compares.
        return cameras;
    }

    @Override
    public void onDragFinished() {

    }

    @Override
    public View getDragView() {
        return null;
    }

    public interface OnItemClickListener{
        void onItemClick(View v,int index);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView coverView;
        public TextView deviceNameView;
        public TextView channelView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.view_cover);
            deviceNameView = itemView.findViewById(R.id.view_device_name);
            channelView = itemView.findViewById(R.id.view_chanel);
        }
    }

    // 拖动后子设备通道是否发生了移动
    public boolean hasChannelChanged(){
        // The loop does not stop at the first difference; any position whose recorded index
        // differs from its current camera's index sets the result, with the stored Integer unboxed
        // to int.
        boolean hasChanged = false;

        if(cameras != null && !cameras.isEmpty()){
            for (int idx = 0; idx < cameras.size(); idx++) {
                if(channelIds.get(idx) != cameras.get(idx).getIndex()){
                    hasChanged = true;
                }
            }
        }

        return hasChanged;
    }
}

/*
 * RecyclerView adapter that shows each CameraInfo's display name in an item_share_manager row. Row
 * taps are forwarded, together with the clicked camera, to an optional listener.
 */
package com.zennetra.picamera.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.view.CommonSettingItemView2;

import java.util.List;

public class ShareManagerAdapter extends RecyclerView.Adapter<ShareManagerAdapter.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports 0.
     */
    private List<CameraInfo> items;
    /**
     * Read at click time, so it can be set after rows are bound. While it is null, taps do
     * nothing.
     */
    private OnItemClickListener listener;

    public ShareManagerAdapter(List<CameraInfo> cameraList) {
        this.items = cameraList;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, CameraInfo cameraInfo);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CameraInfo cameraInfo = items.get(position);

        holder.shareDeviceView.setMainTitle(cameraInfo.getDisplayName());

        // The click handler is replaced on every bind because holders are recycled. Each handler
        // captures the camera of the position being bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, cameraInfo);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_manager,
                                                                 parent,
                                                                 false);
        return new ViewHolder(inflate);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CommonSettingItemView2 shareDeviceView;
        private TextView rightTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            shareDeviceView = itemView.findViewById(R.id.view_share_device);
            rightTitle = itemView.findViewById(R.id.view_right_title);
        }
    }
}

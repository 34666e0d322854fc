/*
 * Lists every group held by GroupManager, showing each group's name and its camera count as a
 * hint. The adapter registers as a listener when constructed and re-reads the list and redraws on
 * each change. addGroup only creates the group and hands it to the manager, so the list redraws
 * only if the manager reports a change. Row taps are passed to the item click listener.
 */
package com.zennetra.picamera.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraGroup;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;

import java.util.List;

public class GroupSettingAdapter extends RecyclerView.Adapter implements GroupManager.GroupChangeListener{
    /**
     * Field initializers run before the constructor body, so the manager is set when addListener
     * is called.
     */
    private GroupManager groupManager = GroupManager.getInstance();
    private List<CameraGroup> groups;
    private OnItemClickListener itemClickListener;

    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public GroupSettingAdapter() {
        groupManager.addListener(this);
        // Keeps the list object the manager returns, which is read again on each change.
        groups = groupManager.getGroups();
    }

    private void refreshGroups() {
        groups = groupManager.getGroups();
        notifyDataSetChanged();
    }

    interface OnItemClickListener {
        void onItemClick(View view, CameraGroup group);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Only the name is set here, and no check for an existing group of that name is made before it
     * is added.
     */
    public void addGroup(String name) {
        CameraGroup group = new CameraGroup();
        group.setName(name);
        groupManager.addGroups(group);
    }

    @Override
    public void onGroupChanged() {
        refreshGroups();
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        CameraGroup group = groups.get(position);
        CommonSettingItemWithHintView itemView = (CommonSettingItemWithHintView) holder.itemView;
        itemView.setMainTitle(group.getName());
        List<CameraInfo> cameras = group.getCameraList();
        // The count falls back to 0 when a group has no camera list. For example, a group with 3
        // cameras formats its hint with 3.
        String hint = itemView.getResources()
                .getString(R.string.group_manager_device_format, (cameras == null? 0 : cameras.size()));
        itemView.setHintText(hint);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // The group passed on is the one captured when this row was bound.
                    itemClickListener.onItemClick(view, group);
                }

            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of item_group_setting must be a CommonSettingItemWithHintView, because
        // onBindViewHolder casts to it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group_setting,parent,false);
        return new ViewHolder(view);
    }
}

/*
 * Shows the cameras that belong to one named group, reading that group from the GroupManager
 * singleton. The adapter registers itself as a change listener when it is constructed, and on
 * every change it fetches the group again and redraws all rows. Tapping a row passes that camera
 * and this group's name to assignCameraGroup. The registration lasts until the owner calls
 * removeListener.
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

import java.util.List;

public class CurrentGroupDetailAdapter extends RecyclerView.Adapter implements GroupManager.GroupChangeListener{
    private GroupManager groupManager;
    private CameraGroup group = null;
    private String groupName;

    class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public CurrentGroupDetailAdapter(String name) {
        groupName = name;
        groupManager = GroupManager.getInstance();
        groupManager.addListener(this);
        loadGroup();
    }

    /**
     * If the manager returns null for this name, group stays null and getItemCount reports zero
     * rows.
     */
    private void loadGroup() {
        group = groupManager.getGroup(groupName);
    }

    @Override
    public void onGroupChanged() {
        loadGroup();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null group and a null camera list both count as empty, so binding is only reached when
        // a list exists.
        if (group == null) {
            return 0;
        } else {
            List cameras = group.getCameraList();
            if (cameras == null) {
                return 0;
            } else {
                return cameras.size();
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // This relies on getItemCount having found a non-null group and list for the same position
        // range.
        CameraInfo camera = group.getCameraList().get(position);
        CurrentGroupDetailItemView itemView = (CurrentGroupDetailItemView) holder.itemView;
        itemView.setMainTitle(camera.getName());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera is looked up again from the group held at click time, using the
                // position captured when the row was bound.
                CameraInfo camera = group.getCameraList().get(position);
                groupManager.assignCameraGroup(camera, groupName);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of item_current_group must be a CurrentGroupDetailItemView, because
        // onBindViewHolder casts the item view to that type.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_current_group,parent,false);
        return new ViewHolder(view);
    }

}

/*
 * Lists the cameras that GroupManager reports as being outside the named group, showing each one's
 * name and description. Tapping a row asks the manager to move that camera into this group. The
 * adapter registers as a listener when constructed and reloads the list and redraws on each
 * change.
 */
package com.zennetra.picamera.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

import java.util.List;

public class OtherGroupDetailAdapter extends RecyclerView.Adapter implements GroupManager.GroupChangeListener{
    private GroupManager groupManager;
    private List<CameraInfo> devices = null;
    private String groupName;

    class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public OtherGroupDetailAdapter(String name) {
        groupName = name;
        groupManager = GroupManager.getInstance();
        groupManager.addListener(this);
        loadDevices();
    }

    private void loadDevices() {
        // A null result leaves devices null, which getItemCount treats as zero rows.
        devices = groupManager.getOtherCameras(groupName);
    }

    @Override
    public void onGroupChanged() {
        loadDevices();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (devices == null) {
            return 0;
        } else {
            return devices.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        CameraInfo camera = devices.get(position);
        OtherGroupDetailItemView itemView = (OtherGroupDetailItemView) holder.itemView;
        itemView.setMainTitle(camera.getName());
        itemView.setHintText(camera.getDescription());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera is looked up again from the list held at click time, using the
                // position captured when the row was bound.
                CameraInfo camera = devices.get(position);
                groupManager.moveCameraToGroup(camera, groupName);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of item_other_group must be an OtherGroupDetailItemView, matching the cast in
        // onBindViewHolder.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_other_group,parent,false);
        return new ViewHolder(view);
    }
}

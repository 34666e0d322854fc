/*
 * Shows a checkbox tree for choosing devices and keeps the choice as a set of iotIds. setItems
 * flattens the tree into rows, the binder draws each row as an indented checkbox, and a click runs
 * toggle, which changes the set and rebinds every row. selectAllPending is the shared flag for the
 * "all" choice. While it holds, setItems checks every row and getSelectedItems answers from the
 * account's device store instead of the set. Any click, or a non-null setSelectedItems, clears it.
 */
package com.zennetra.picamera.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The device filter of the message tab: "all devices" (level 0), NVRs (level 1) with their
 * channel cameras (level 3) below them, and plain cameras (level 2). The selection is kept as
 * iotIds; checking "all" or an NVR checks everything under it.
 */
public class DeviceFilterAdapter extends RecyclerView.Adapter<DeviceFilterAdapter.FilterHolder> {
    private final Context context;
    private List<TreeNode<CameraInfo>> items;
    /**
     * Each top node followed by its direct children; deeper levels are not added, so they never
     * get a row.
     */
    private final List<TreeNode<CameraInfo>> rows = new ArrayList<>();
    /**
     * A row shows checked only if its iotId is here; insertion order is kept and duplicates
     * collapse.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    /**
     * Starts true so the first setItems checks everything.
     */
    private boolean selectAllPending = true;

    public DeviceFilterAdapter(Context context) {
        this.context = context;
    }

    public List<TreeNode<CameraInfo>> getItems() {
        return items;
    }

    public void setItems(List<TreeNode<CameraInfo>> items) {
        this.items = items;
        rows.clear();
        if (items != null) {
            for (TreeNode<CameraInfo> node : items) {
                rows.add(node);
                if (node.getChildren() != null) {
                    rows.addAll(node.getChildren());
                }
            }
        }
        // Re-applies "all" to the new rows, because the set only holds iotIds of the rows present
        // at the last selectAll.
        if (selectAllPending) {
            selectAll(true);
        }
        notifyDataSetChanged();
    }

    /**
     * null selects every device; otherwise exactly the given iotIds.
     */
    public void setSelectedItems(List<String> iotIds) {
        // Clearing first makes the given list replace the old choice rather than extend it.
        selected.clear();
        if (iotIds == null) {
            selectAllPending = true;
            selectAll(true);
        } else {
            selectAllPending = false;
            selected.addAll(iotIds);
        }
        notifyDataSetChanged();
    }

    /**
     * The selected iotIds; never null. While "all devices" is chosen, every device of the account
     * counts as selected, the recorders' channels too before the tree holds them.
     */
    public List<String> getSelectedItems() {
        // Reading the store covers devices that have no row yet.
        if (selectAllPending) {
            List<String> all = new ArrayList<>();
            List<CameraInfo> cameras = App.getInstance().getDeviceStore().getCameras();
            if (cameras != null) {
                for (CameraInfo camera : cameras) {
                    all.add(camera.getDeviceIotId());
                }
            }
            return all;
        }
        // A copy, so callers cannot change the selection through it.
        return new ArrayList<>(selected);
    }

    private void selectAll(boolean select) {
        for (TreeNode<CameraInfo> row : rows) {
            // The "all" row has no CameraInfo and is skipped; its check state is derived instead.
            if (row.getData() != null) {
                setSelected(row.getData(), select);
            }
        }
    }

    private void setSelected(CameraInfo cameraInfo, boolean select) {
        if (select) {
            selected.add(cameraInfo.getDeviceIotId());
        } else {
            selected.remove(cameraInfo.getDeviceIotId());
        }
    }

    /**
     * True only when every row with a device is in the set and there is at least one row. Example:
     * rows all, NVR A, channel A1, camera B with {A, A1, B} give true; dropping A1 gives false; no
     * rows give false, so an empty tree never shows "all" checked.
     */
    private boolean isAllSelected() {
        for (TreeNode<CameraInfo> row : rows) {
            if (row.getData() != null && !selected.contains(row.getData().getDeviceIotId())) {
                return false;
            }
        }
        return !rows.isEmpty();
    }

    private boolean isChecked(TreeNode<CameraInfo> node) {
        if (node.getData() == null) {
            return isAllSelected();
        }
        return selected.contains(node.getData().getDeviceIotId());
    }

    private void toggle(TreeNode<CameraInfo> node) {
        // The new state is the opposite of what the row shows, so clicking a checked NVR unchecks
        // it and its channels.
        boolean select = !isChecked(node);
        selectAllPending = false;
        if (node.getData() == null) {
            selectAll(select);
        } else {
            setSelected(node.getData(), select);
            // Only direct children follow the parent; unchecking a channel leaves its NVR as it
            // was.
            if (node.getChildren() != null) {
                for (TreeNode<CameraInfo> child : node.getChildren()) {
                    if (child.getData() != null) {
                        setSelected(child.getData(), select);
                    }
                }
            }
        }
        // Everything rebinds, since one click can change an NVR, its channels and the "all" row at
        // once.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FilterHolder(checkBox);
    }

    @Override
    public void onBindViewHolder(@NonNull final FilterHolder holder, int position) {
        final TreeNode<CameraInfo> node = rows.get(position);
        CheckBox checkBox = (CheckBox) holder.itemView;
        // With this dimen as d, levels 0 and 1 get no left indent, level 2 gets d and level 3 gets
        // 2d; right padding is d, top and bottom d/2.
        int indent = context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_30);
        checkBox.setPadding(indent * Math.max(0, node.getLevel() - 1), indent / 2, indent, indent / 2);
        checkBox.setText(node.getData() == null ? context.getString(R.string.h_all_devices) : node.getData().getDisplayName());
        // Dropping any old listener before setChecked keeps a recycled checkbox from reacting to
        // the new row's state; clicks, not checked changes, drive toggle.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(isChecked(node));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(node);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        FilterHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}

/*
 * Shows privilege items as checkable rows and keeps each key's state as "enable" or "disable" in
 * selectionMap; getSelectedSettings turns this map back into Privilege objects. initData fills the
 * map first from each item's own status and then from the given Privilege list. A saved setting
 * therefore overrides an item's default for the same key. A row whose key is "all" enables or
 * disables every key, and items marked disableEdit are kept enabled. allSelected is only a flag
 * set and read from outside; it does not change the map.
 */
package com.zennetra.picamera.friend;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.friend.model.Privilege;
import com.zennetra.picamera.privilege.PrivilegeItem;
import com.zennetra.picamera.view.CheckSettingItemView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivilegeAdapter extends RecyclerView.Adapter<PrivilegeAdapter.PrivilegeViewHolder> {
    private static final String TAG = "PrivilegeAdapter";
    private static final String ALL_KEY = "all";

    private List<PrivilegeItem> privilegeList;
    /**
     * Keyed by privilege key. It can hold keys, such as "all" or keys only present in the saved
     * list, that have no visible row.
     */
    private Map<String, String> selectionMap = new HashMap<>();

    private boolean allSelected;

    public PrivilegeAdapter(List<PrivilegeItem> list, List<Privilege> privilegeList) {
        initData(list, privilegeList);
    }

    /**
     * Merges into the existing map without clearing it or notifying the view. For item "a" with
     * status "disable" and saved Privilege "a" with "enable", the map ends with a=enable.
     */
    private void initData(List<PrivilegeItem> list, List<Privilege> privilegeList) {
        this.privilegeList = list;
        if (list != null) {
            for (PrivilegeItem item : list) {
                selectionMap.put(item.getKey(), item.getStatus());
            }
        }
        if (privilegeList != null) {
            for (Privilege privilege : privilegeList) {
                selectionMap.put(privilege.getKey(), privilege.getStatus());
            }
        }
    }

    @NonNull
    @Override
    public PrivilegeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_privilege, viewGroup, false);
        return new PrivilegeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PrivilegeViewHolder privilegeViewHolder, int i) {
        final PrivilegeItem item = privilegeList.get(i);
        privilegeViewHolder.permissionView.setMainTitle(item.getName()); //权限名称
        privilegeViewHolder.permissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(item, privilegeViewHolder.permissionView);
            }
        });
        // An item marked disableEdit always shows checked; any value other than "enable",
        // including null, shows unchecked.
        if (item.isDisableEdit() || TextUtils.equals(selectionMap.get(item.getKey()), "enable")) {
            privilegeViewHolder.permissionView.setSelected(true);
        } else {
            privilegeViewHolder.permissionView.setSelected(false);
        }
    }

    public void setAllSelected(boolean b) {
        allSelected = b;
    }

    public void updateData(List<PrivilegeItem> privilegeList, List<Privilege> selectedSettings) {
        initData(privilegeList, selectedSettings);
    }

    @Override
    public int getItemCount() {
        return privilegeList == null ? 0 : privilegeList.size();
    }

    private void handleItemClick(PrivilegeItem item, CheckSettingItemView2 view) {
        // The "all" row decides from its own current checked state: unchecked selects every key,
        // checked deselects them.
        if (TextUtils.equals(item.getKey(), ALL_KEY)) {
            //单击全选
            if (!view.isSelected()) {
                selectAll();
            } else {
                deselectAll();
            }
        } else {
            if (item.isDisableEdit()) {
                view.setSelected(true);
                // Clicking a locked item re-asserts "enable" instead of toggling it.
                selectionMap.put(item.getKey(), "enable"); // 不能取消勾选
            } else {
                boolean selected = !view.isSelected();
                view.setSelected(selected);
                //单击权限项
                selectionMap.put(item.getKey(), selected ? "enable" : "disable");

                //清空已勾的全选逻辑，返回默认未全选状态
                if (!selected) {
                    // Unchecking any single item marks "all" disabled and redraws every row, so
                    // the "all" row no longer shows checked. Checking an item does not set "all"
                    // back to enable.
                    selectionMap.put(ALL_KEY, "disable");
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Skips "all", and writes "disable" for a null or empty value. The order follows HashMap
     * iteration, not the row order.
     */
    public List<Privilege> getSelectedSettings() {
        List<Privilege> selectList = new ArrayList<>();
        for (String key : selectionMap.keySet()) {
            if (TextUtils.equals(key, ALL_KEY)) { //跳过ALL_KEY,不作为二级权限设置参数进行设置
                continue;
            }
            String value = selectionMap.get(key);
            if (TextUtils.isEmpty(value)) {
                value = "disable";
            }
            selectList.add(new Privilege(key, value));
        }
        return selectList;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    private void selectAll() {
        // Replacing the value of an existing key is not a structural change, so putting while
        // iterating over keySet does not throw ConcurrentModificationException. Only keys already
        // in the map are affected.
        for (String key : selectionMap.keySet()) {
            selectionMap.put(key, "enable");
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every key first and then re-enables disableEdit items, so locked privileges never end
     * up disabled. privilegeList must be non-null here because it is iterated directly.
     */
    public void deselectAll() {
        for (String key : selectionMap.keySet()) {
            selectionMap.put(key, "disable");
        }
        for (PrivilegeItem item : privilegeList) {
            if (item.isDisableEdit()) { //must be enabled
                selectionMap.put(item.getKey(), "enable");
            }
        }
        notifyDataSetChanged();
    }

    class PrivilegeViewHolder extends RecyclerView.ViewHolder {
        public CheckSettingItemView2 permissionView; //勾选权限

        public PrivilegeViewHolder(@NonNull View itemView) {
            super(itemView);
            permissionView = itemView.findViewById(R.id.view_permission);
        }
    }

}

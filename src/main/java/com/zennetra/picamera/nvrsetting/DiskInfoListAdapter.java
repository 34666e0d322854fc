/*
 * RecyclerView adapter that lists one capacity row for each disk reported by a JCPDiskManager.
 * Rows are built in code rather than inflated. Each bind turns the adapter position into a slot
 * string with getIndexByOrder and then uses that slot to fetch the disk info for the row.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.jco.bean.nvr.JCPDiskInfo;
import com.zennetra.picamera.jco.bean.nvr.JCPDiskManager;

public class DiskInfoListAdapter extends RecyclerView.Adapter<DiskInfoListAdapter.DiskInfoHolder> {
    private static final String TAG = "NvrSettingStorageActivity";
    private JCPDiskManager diskInfoProvider;
    private View.OnClickListener clickListener;

    DiskInfoListAdapter(JCPDiskManager diskInfoProvider) {
        this.diskInfoProvider = diskInfoProvider;
    }

    /**
     * Every row fills the list width, wraps its content height and uses the storage item
     * background colour.
     */
    private DiskCapacityItemView createItemView(Context context) {
        DiskCapacityItemView diskCapacityItemView = new DiskCapacityItemView(context);
        diskCapacityItemView.setLayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        diskCapacityItemView.setBackgroundColor(context.getResources().getColor(R.color.nvrStorageItemColor));
        return diskCapacityItemView;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull DiskInfoHolder holder, int position) {
        // Order numbers start at 1, so position 0 asks for order 1, position 1 for order 2, and so
        // on.
        String slotNo = diskInfoProvider.getIndexByOrder(position + 1);
        Logger.debug(TAG, "onBindViewHolder: " + slotNo);
        JCPDiskInfo diskInfo = diskInfoProvider.getDiskInfoByIndex(slotNo);
        ((DiskCapacityItemView) holder.itemView).setDiskInfo(diskInfo);
    }

    @Override
    public int getItemCount() {
        // With no manager the list is empty, so onBindViewHolder is never asked to use a null
        // provider.
        return diskInfoProvider != null ? diskInfoProvider.getCount() : 0;
    }

    @NonNull
    @Override
    public DiskInfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DiskCapacityItemView itemView = createItemView(parent.getContext());
        return new DiskInfoHolder(itemView);
    }

    static class DiskInfoHolder extends RecyclerView.ViewHolder {

        DiskInfoHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}

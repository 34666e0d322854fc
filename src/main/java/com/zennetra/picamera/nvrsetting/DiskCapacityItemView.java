/*
 * Shows one disk as a vertical pair: a status row with the disk title and a progress row with used
 * and free space. setDiskInfo fills both rows from a JCPDiskInfo, or resets them when given null,
 * and keeps the object so getJCPDiskInfo can return it. Click listeners passed in are ignored, so
 * the view never reacts to taps.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.NVRProgressSettingItemView;
import com.zennetra.picamera.jco.bean.nvr.JCPDiskInfo;

import java.util.Locale;

/**
 * 硬盘容量组件
 */
public class DiskCapacityItemView extends LinearLayout {
    private CommonSettingItemView3 statusView;
    private NVRProgressSettingItemView progressView;
    private JCPDiskInfo diskInfo;


    public DiskCapacityItemView(Context context){
        this(context,null);
    }

    public DiskCapacityItemView(Context context, AttributeSet attrs){
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DiskCapacityItemView);
        // Passing this as the root attaches the inflated children to this layout, which the two
        // findViewById calls below depend on.
        inflate(context, R.layout.item_setting_disk_progress_view,this);
        statusView = findViewById(R.id.view_status);
        progressView = findViewById(R.id.view_setting_item_progress);
        a.recycle();
        // 设置布局为纵向排列(LinearLayout原来默认就是横向排列)
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setDiskInfo(JCPDiskInfo diskInfo){
        this.diskInfo = diskInfo;

        // With no disk, the title shows a placeholder and the bar becomes 0 of 0 with blank side
        // texts. The label text is not touched here, so it keeps whatever an earlier disk set.
        if (null == diskInfo) {
            statusView.setMainTitle(getContext().getString(R.string.disk_item_main_title_placeholder));
            progressView.setMaxValue(0);
            progressView.setProgress(0);
            progressView.setProgressLeftText("");
            progressView.setProgressRightText("");
        } else {
            statusView.setMainTitle(String.format(Locale.getDefault(), getContext().getString(R.string.disk_index_status), diskInfo.getIndex() ));
            progressView.setMaxValue(diskInfo.getTotalCapacity());
            // Used space is total minus free. Example: total 1000 and free 250 give used 750, a
            // bar at 750 of max 1000, a left text formatted with 750, and a right text formatted
            // with 250 and 1000 in that order.
            long usedSize = diskInfo.getTotalCapacity() - diskInfo.getFreeCapacity();
            progressView.setProgressLeftText(getContext().getString(R.string.used_capacity_format, usedSize));
            progressView.setProgressRightText(String.format(Locale.getDefault(), getContext().getString(R.string.disk_capacity_format), diskInfo.getFreeCapacity(), diskInfo.getTotalCapacity()));
            progressView.setProgress(usedSize);
            progressView.setLabelText(String.format(Locale.getDefault(), getContext().getString(R.string.disk1_storage_room), diskInfo.getIndex()));
        }
    }

    /**
     * Returns the last value passed to setDiskInfo, which may be null.
     */
    public JCPDiskInfo getJCPDiskInfo(){
        return this.diskInfo;
    }

    // 禁用设置OnClickListener方法
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // 什么都不做，防止添加点击事件
    }
}

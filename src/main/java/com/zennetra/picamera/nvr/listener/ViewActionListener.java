package com.zennetra.picamera.nvr.listener;

import android.view.View;

/**
 * 视图子项的用户事件
 *
 */
public interface ViewActionListener {


    /**
     * 视图子项的点击事件
     *
     * @param view     点击发生区域的视图对象
     * @param position 触发事件的子项位置
     */
    void onItemClick(View view, int position);


    /**
     * 视图子项的长按点击事件
     *
     * @param view     长按发生区域的视图对象
     * @param position 触发事件的子项位置
     */
    void onItemLongClick(View view, int position);

}

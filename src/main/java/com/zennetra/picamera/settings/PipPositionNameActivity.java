/*
 * Lets the user pick one of the adapter's four corner positions for the picture-in-picture window.
 * A click stores the row index in shared preferences and marks that row in the adapter, and moving
 * focus enlarges the selected row. The toast tells the user the stored index only affects the
 * window the next time it is opened.
 */
package com.zennetra.picamera.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.AnimationUtil;
import com.zennetra.picamera.utils.SharedPreferenceManager;
import com.zennetra.picamera.utils.SkyToast;

/**
 * 画中画位置设置页面
 */
public class PipPositionNameActivity extends Activity implements AdapterView.OnItemSelectedListener{
    private SkyListView positionlist;

    /**
     * 跳转入口
     *
     * @param context
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, PipPositionNameActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip_position);
        positionlist = findViewById(R.id.pip_setting_lstv);
        final PositionAdapter positionAdapter = new PositionAdapter(this);
        positionlist.setAdapter(positionAdapter);
        positionlist.setOnItemSelectedListener(this);
        positionlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                positionAdapter.setSelectedPosition(position);
                SharedPreferenceManager.savePipPosition(PipPositionNameActivity.this, position);
                SkyToast.showToast(PipPositionNameActivity.this, "位置修改成功，请重新打开画中画生效");
            }
        });
        // Marks the saved index when the page opens, so the list shows the current setting.
        positionAdapter.setSelectedPosition(SharedPreferenceManager.getPipPosition(this));
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int selectedPosition, long id) {
        // Only the currently laid-out children are visited, and getPositionForView maps each one
        // back to its adapter index. The selected row grows to 1.03 only while the list has focus,
        // and every other row returns to 1.0.
        for (int j = 0; j < positionlist.getChildCount(); j++) {
            View everyView = positionlist.getChildAt(j);
            int position = positionlist.getPositionForView(everyView);
            if (position == selectedPosition) {
                if (positionlist.hasFocus()){
                    AnimationUtil.scale(everyView, 1.03F);
                }
            } else {
                AnimationUtil.scale(everyView, 1.0F);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}

/*
 * Lists the cameras from the app's device store that the user owns and for which
 * isSupportedFeature() is false. Each row shows the camera's display name, and tapping a row opens
 * FriendShareActivity for that camera. getData relies on initUI having already set recyclerView.
 */
package com.zennetra.picamera.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.friend.FriendShareActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareManagerActivity extends BaseActivity {
    private RecyclerView recyclerView;

    /**
     * Launches this screen from any Context.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ShareManagerActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void getData() {
        // A null or empty device list leaves the adapter with no rows.
        List<CameraInfo> cameraList = App.getInstance().getDeviceStore().getCameraList();

        List<CameraInfo> list = new ArrayList<>();
        if (cameraList != null && !cameraList.isEmpty()) {
            for (CameraInfo cameraInfo : cameraList) {
                // Only cameras whose getOwned() returns 1 and that do not support the feature are
                // kept.
                if (cameraInfo.getAliDeviceInfo().getOwned() == 1 && !cameraInfo.isSupportedFeature()) {
                    list.add(cameraInfo);
                }
            }
        }

        ShareManagerAdapter shareManagerAdapter = new ShareManagerAdapter(list);
        recyclerView.setAdapter(shareManagerAdapter);
        shareManagerAdapter.setOnItemClickListener(new ShareManagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, CameraInfo cameraInfo) {
                FriendShareActivity.start(ShareManagerActivity.this, cameraInfo);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_share);

        // Called after the layout is set, so the views found by initUI exist when the adapter is
        // attached.
        getData();
    }

    @Override
    protected void initUI() {
        recyclerView = findViewById(R.id.view_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                                                              RecyclerView.VERTICAL,
                                                              false));
        DividerItemDecoration decoration = new DividerItemDecoration(this,
                                                                     RecyclerView.VERTICAL);
        // Rows are separated by a vertical divider drawn with the inset drawable.
        decoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        recyclerView.addItemDecoration(decoration);
    }
}

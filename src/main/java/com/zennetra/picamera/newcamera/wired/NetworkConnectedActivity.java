/*
 * Screen shown once the network is connected. It is started with a SetupInfo in the intent.
 * Tapping the rebind view forwards that same SetupInfo to ConfirmOnlineActivity and finishes this
 * screen, so back navigation skips it.
 */
package com.zennetra.picamera.newcamera.wired;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.common.SetupInfo;

    /**
     * 网络已连接页面
     */
    public class NetworkConnectedActivity extends BaseActivity {

        private TextView rebindView;

        /*
         * 启动网络已连接页面
         * @param context
         * @param info
         */
        public static void start(Context context, SetupInfo info) {
            Intent intent = new Intent(context, NetworkConnectedActivity.class);
            // This is the same extra key that initUI reads and that ConfirmOnlineActivity uses, so
            // the object can be passed along unchanged.
            intent.putExtra("extra_setup_info", info);
            context.startActivity(intent);
        }

        @Override
        protected void initUI() {
            //从上一页中取出配网参数信息对象
            Intent intent = getIntent();
            // The object is read once here and captured by the click listener; it is null if the
            // extra was not set.
            SetupInfo setupInfo = intent.getParcelableExtra("extra_setup_info");
            rebindView = findViewById(R.id.view_rebind);
            rebindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到设备在线确认页并关闭本页
                    ConfirmOnlineActivity.start(NetworkConnectedActivity.this, setupInfo);
                    // Finishing after starting the next page removes this page from the back
                    // stack.
                    finish();
                }
            });

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_network_connected);
        }

        @Override
        protected void onPause() {
            super.onPause();
        }

        @Override
        protected void onResume() {
            super.onResume();

        }
    }

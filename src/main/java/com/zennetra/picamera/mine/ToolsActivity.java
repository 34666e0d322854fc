/*
 * A tools screen with one entry, network diagnosis, which opens a fixed deep-link URI through a
 * VIEW intent.
 */
package com.zennetra.picamera.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;

public class ToolsActivity extends BaseActivity implements View.OnClickListener {
    public static void start(Context context) {
        Intent starter = new Intent(context, ToolsActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
    }

    @Override
    protected void initUI() {
        findViewById(R.id.view_diagnose_network).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.view_diagnose_network) {
            Intent browser = new Intent("android.intent.action.VIEW",
                                        Uri.parse("lv://aliyun.iot.linkvisual/page/detect"));
            // Limited to this app's package, so only its own activities can resolve the link. If
            // none declares that scheme, startActivity throws ActivityNotFoundException.
            browser.setPackage(getPackageName());
            startActivity(browser);
        }
    }
}

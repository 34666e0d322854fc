/*
 * Hosts the device-adding flow in one fragment container, showing either the soft AP setup
 * fragment or the LAN ONVIF fragment according to the launch type. The soft AP flow can switch to
 * the ONVIF fragment later through showOnvifFragment.
 */
package com.zennetra.picamera.onvif;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.fragment.OnvifFragment;
import com.zennetra.picamera.onvif.fragment.SoftApFragment;
import com.zennetra.picamera.view.TitleView;

public class OnvifActivity extends BaseActivity {

    public static final int TYPE_SOFT_AP = 1;
    public static final int TYPE_ONVIF = 2;
    public static final String EXTRA_TYPE = "extra_type";
    private TitleView titleView;
    private SoftApFragment softApFragment;
    private OnvifFragment onvifFragment;

    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, OnvifActivity.class);
        // NEW_TASK allows a non-activity context to start this screen; CLEAR_TOP removes any
        // screens above an existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_v2);
        getData();
    }

    @Override
    protected void getData() {
        Fragment fragment = null;
        // Without the extra, the LAN ONVIF fragment is shown. Only that branch sets the title, and
        // it uses the titleView that initUI found.
        int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_ONVIF);
        if(type == TYPE_SOFT_AP){
            softApFragment = new SoftApFragment();
            fragment = softApFragment;
        }else{
            titleView.setTitle(getString(R.string.lan_device));
            onvifFragment = new OnvifFragment();
            fragment = onvifFragment;
        }
        showFragment(fragment);
    }

    @Override
    protected void initUI() {
        titleView = (TitleView)findViewById(R.id.view_title);
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_layout, fragment);
        ft.commit();
    }

    public void showOnvifFragment(){
        // The fragment is created lazily and reused, so later calls put the same instance back
        // into the container.
        if(onvifFragment == null) onvifFragment = new OnvifFragment();
        showFragment(onvifFragment);
    }

    public TitleView getTitleView(){
        return titleView;
    }
}

/*
 * Shows the delete-device dialog layout and turns taps on its confirm and cancel views into
 * listener calls; the listener field comes from BaseDialogFragment, and nothing is reported while
 * it is null.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;

/**
 * Asks before a device is deleted: confirm reports onShow to the listener, cancel reports
 * onDismiss.
 */
public class DeleteDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    @Override
    protected void initView(View root) {
        // Both buttons share this fragment as their click handler, so onClick tells them apart by
        // view id.
        root.findViewById(R.id.view_confirm).setOnClickListener(this);
        root.findViewById(R.id.view_cancel).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_delete_device;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.view_confirm) {
            listener.onShow(this);
        } else if (v.getId() == R.id.view_cancel) {
            listener.onDismiss(this);
        }
    }
}

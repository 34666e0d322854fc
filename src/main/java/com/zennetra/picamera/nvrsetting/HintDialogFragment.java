/*
 * Dialog fragment that shows one piece of hint text. setHint stores the text and also updates the
 * view when it already exists. initView applies the stored text when the view is created, so the
 * hint can be set before or after the dialog is shown.
 */
package com.zennetra.picamera.nvrsetting;

import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;

public class HintDialogFragment extends BaseDialogFragment {
    private static final String TAG = "HintDialogFragment";
    private TextView hintView;
    private CharSequence hint;

    @Override
    protected void initView(View view) {
        Logger.debug(TAG, "initUI: " + view);
        hintView = view.findViewById(R.id.view_hint);
        hintView.setText(hint);
    }

    public void setHint(CharSequence hint) {
        Logger.debug(TAG, "setHint: " + hintView);
        this.hint = hint;
        // hintView is null until initView has run.
        if (hintView != null) {
            hintView.setText(hint);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_center_hint;
    }
}

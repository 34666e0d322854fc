/*
 * Shows the "sn" and "password" strings passed in the fragment arguments, with one button that
 * closes the dialog. The layout and view setup reach BaseDialogFragment through getLayoutId and
 * initView, and the dialog refuses any listener.
 */
package com.zennetra.picamera.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;

public class OriginPasswordDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG3 = "OriginPasswordDialog";


    private TextView snNumberView;
    private TextView passwordView;
    private TextView closeButton;


    @Override
    protected void initView(View view) {
        snNumberView = view.findViewById(R.id.tv_sn_number);
        passwordView = view.findViewById(R.id.tv_password);
        closeButton = view.findViewById(R.id.view_right);
        closeButton.setOnClickListener(this);
        Bundle bundle = getArguments();
        // Without arguments, both text views keep the layout's text.
        if (null != bundle) {
            String sn = bundle.getString("sn");
            snNumberView.setText(sn);
            String password = bundle.getString("password");
            passwordView.setText(password);
        }
    }

    /**
     * Any attempt to attach a listener throws, so closing happens only through the button handled
     * in onClick.
     */
    @Override
    public void setListener(DialogListener clickListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_origin_password;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_right:
                dismiss();
                break;
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}

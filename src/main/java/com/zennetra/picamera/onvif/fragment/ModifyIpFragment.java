/*
 * Non-cancelable dialog for editing network settings: the IP is shown in a TextView, while the net
 * mask and gateway are editable, and results go through ModifyIpListener. The left button
 * dismisses and then calls onCancel. The right button passes all three texts to onConfirm without
 * checking them and without dismissing, so the listener decides when to close. fillInputs
 * pre-fills the fields and works only once onCreateView has assigned the views.
 */
package com.zennetra.picamera.onvif.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;

public class ModifyIpFragment extends DialogFragment {

    private static final String TAG = "ModifyIpFragment";

    private TextView titleView;
    private TextView ipView;
    private EditText netMaskInput;
    private EditText gatewayInput;
    private TextView leftButton;
    private TextView rightButton;

    private ModifyIpListener listener;

    protected void initViews(View view) {
        titleView = view.findViewById(R.id.view_title);
        ipView = view.findViewById(R.id.view_ip);
        netMaskInput = view.findViewById(R.id.view_input_net_mask);
        gatewayInput = view.findViewById(R.id.view_input_gateway);
        leftButton = view.findViewById(R.id.view_left);
        rightButton = view.findViewById(R.id.view_right);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onCancel(ModifyIpFragment.this);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are passed on as typed, so empty strings or malformed addresses reach the
                // listener unchanged.
                String ip = ipView.getText().toString();
                String netMask = netMaskInput.getText().toString();
                String gateway = gatewayInput.getText().toString();

                // Unlike the cancel path there is no dismiss here; the dialog stays open until the
                // listener dismisses the fragment.
                if (null != listener) {
                    listener.onConfirm(ModifyIpFragment.this, ip, netMask, gateway);
                }
            }
        });
    }

    public void setListener(ModifyIpListener listener) {
        this.listener = listener;
    }

    /**
     * Call only after onCreateView, since the views are null before initViews. A null or empty
     * argument leaves that field's current text in place.
     */
    public void fillInputs(String ip, String netMask, String gateway) {
        if (!TextUtils.isEmpty(ip)) {
            ipView.setText(ip);
        }

        if (!TextUtils.isEmpty(netMask)) {
            netMaskInput.setText(netMask);
        }

        if (!TextUtils.isEmpty(gateway)) {
            gatewayInput.setText(gateway);
        }
    }


    public int getLayoutId() {
        return R.layout.dialog_modify_ip;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        // Back presses and outside touches are ignored; only the buttons or the listener can close
        // the dialog.
        setCancelable(false);
        return view;
    }

    public interface ModifyIpListener {
        void onCancel(ModifyIpFragment fragment);

        void onConfirm(ModifyIpFragment fragment, String ip, String mask, String gateway);
    }
}

/*
 * Dialog that asks for the password of one Wi-Fi network and returns it through PasswordListener.
 * The SSID and listener are set before it is shown. The confirm button accepts only passwords of
 * at least 8 characters, dismisses the dialog and then calls onConfirm. The cancel button
 * dismisses and calls onCancel.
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
import com.zennetra.picamera.view.ToastUtils;

public class WifiPasswordFragment extends DialogFragment {
    private String ssid;
    private TextView ssidView;
    private EditText passwordInput;
    private TextView leftButton;
    private TextView rightButton;
    private PasswordListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    /**
     * Overridable, but a replacement layout must keep the view ids that initViews looks up.
     */
    public int getLayoutId() {
        return R.layout.dialog_wifi_password;
    }

    /**
     * Returns this for chaining; it has to be set before the views are built, because initViews is
     * the only place the name is shown.
     */
    public WifiPasswordFragment setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    protected void initViews(View view) {
        ssidView = view.findViewById(R.id.view_ssid);
        passwordInput = view.findViewById(R.id.view_input_pwd);
        leftButton = view.findViewById(R.id.view_left);
        rightButton = view.findViewById(R.id.view_right);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs.
                dismiss();
                if (listener != null) {
                    listener.onCancel(WifiPasswordFragment.this);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = passwordInput.getText().toString();
                // Length counts characters, spaces included: a 7-character entry shows a toast and
                // leaves the dialog open, while an 8-character one is accepted.
                if (pwd.length() < 8) {
                    ToastUtils.showToast(getString(R.string.input_valid_wifi_pwd));
                    return;
                }
                dismiss();
                if (listener != null) {
                    listener.onConfirm(WifiPasswordFragment.this, passwordInput.getText().toString());
                }
            }
        });
        // With no SSID the layout's own text is left in place.
        if (!TextUtils.isEmpty(ssid)) {
            ssidView.setText(ssid);
        }

    }


    /**
     * Both methods receive this dialog after it has been dismissed.
     */
    public interface PasswordListener {
        void onCancel(WifiPasswordFragment fragment);

        void onConfirm(WifiPasswordFragment fragment, String pwd);
    }

    /**
     * May stay null; the buttons then only dismiss, and confirm still checks the length.
     */
    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }
}

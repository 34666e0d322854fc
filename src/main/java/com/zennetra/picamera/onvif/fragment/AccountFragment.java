/*
 * Non-cancelable dialog that shows an account and takes a password, reporting the result through
 * AccountListener. onCreateView inflates the layout and calls initViews to wire the buttons. The
 * left button dismisses and calls onCancel. The right button checks both fields and, only if both
 * are non-empty, dismisses and calls onConfirm with them. With no listener set, either button just
 * closes the dialog.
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

public class AccountFragment extends DialogFragment {

    private static final String TAG = "AccountFragment";

    private TextView titleView;
    private TextView accountView;
    private EditText passwordInput;
    private TextView leftButton;
    private TextView rightButton;

    private AccountListener listener;

    /**
     * Must run on the inflated view, since every widget is looked up by id there; a layout from
     * getLayoutId needs all five ids.
     */
    protected void initViews(View view) {
        titleView = view.findViewById(R.id.view_title);
        accountView = view.findViewById(R.id.view_account);
        passwordInput = view.findViewById(R.id.view_input_pwd);
        leftButton = view.findViewById(R.id.view_left);
        rightButton = view.findViewById(R.id.view_right);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onCancel(AccountFragment.this);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountView.getText().toString();
                // An empty account or password shows a toast and returns, leaving the dialog open
                // for another try.
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.show(getString(R.string.please_input_account));
                    return;
                }
                String pwd = passwordInput.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.show(getString(R.string.please_input_password));
                    return;
                }

                // The dialog is dismissed before the listener runs, so onConfirm sees a closing
                // fragment.
                dismiss();
                if (null != listener) {
                    listener.onConfirm(AccountFragment.this, account, pwd);
                }

            }
        });

    }

    public void setListener(AccountListener listener) {
        this.listener = listener;
    }

    public int getLayoutId() {
        return R.layout.dialog_account;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        // Back presses and outside touches are ignored, so the two buttons are the only way out.
        setCancelable(false);
        return view;
    }

    public interface AccountListener {
        void onCancel(AccountFragment fragment);

        void onConfirm(AccountFragment fragment, String account, String password);
    }
}

/*
 * Modal dialog that asks for the password of a fixed account and reports the result through
 * VerificationListener. The account field is locked to DEFAULT_ACCOUNT, and the confirm button
 * checks the account and then the password for emptiness. Only the two buttons can close it.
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

public class PasswordVerificationDialog extends DialogFragment {
    private static final String TAG = "PasswordVerificationDialog";
    public static final String DEFAULT_ACCOUNT = "admin";

    private TextView titleView;
    private TextView accountView;
    private EditText passwordInput;
    private TextView leftButton;
    private TextView rightButton;

    private VerificationListener listener;

    protected void bindViews(View view) {
        titleView = view.findViewById(R.id.view_title);
        accountView = view.findViewById(R.id.view_account);
        passwordInput = view.findViewById(R.id.view_input_pwd);
        leftButton = view.findViewById(R.id.view_left);
        rightButton = view.findViewById(R.id.view_right);

        // The account field is disabled and filled with DEFAULT_ACCOUNT, so only the password is
        // typed.
        accountView.setEnabled(false);
        accountView.setText(DEFAULT_ACCOUNT);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss the dialog before the listener runs. With no listener set,
                // the choice is simply dropped.
                dismiss();
                if (listener != null) {
                    listener.onCancelled(PasswordVerificationDialog.this);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountView.getText().toString();;
                // -1 means no error. The account is checked before the password, so at most one
                // toast appears, and on any error the dialog stays open.
                int resId = -1;
                if (TextUtils.isEmpty(account)) {
                    resId = R.string.please_input_account;
                } else {
                    String passwordStr = passwordInput.getText().toString();
                   if (TextUtils.isEmpty(passwordStr)) {
                        resId = R.string.please_input_password;
                    } else  {
                        dismiss();
                        if (listener != null) {
                            listener.onConfirmed(PasswordVerificationDialog.this, account, passwordStr);
                        }
                    }
                }
                if (resId != -1) {
                    ToastUtils.show(getString(resId));
                }
            }
        });
    }

    public void setListener(VerificationListener listener) {
        this.listener = listener;
    }

    public interface VerificationListener {
        void onConfirmed(PasswordVerificationDialog fm, String user, String password);
        void onCancelled(PasswordVerificationDialog fm);
    }


    /**
     * Public, so a subclass can supply another layout, which must contain the views that bindViews
     * looks up.
     */
    public int getLayoutId() {
        return R.layout.dialog_account;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        bindViews(view);
        // Back presses and outside touches do not close the dialog, which leaves the two buttons
        // as the only way out.
        setCancelable(false);
        return view;
    }

}

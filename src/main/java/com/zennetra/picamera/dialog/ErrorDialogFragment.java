/*
 * Shows an error message in a dialog that closes when its content area is tapped. setMessage
 * stores the text before the view exists. onCreateView inflates the layout, and initViews writes
 * the message, keeping the layout's text when the message is null or empty.
 */
package com.zennetra.picamera.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;

public class ErrorDialogFragment extends DialogFragment {

    private ConstraintLayout layoutContent;
    private TextView hintView;
    private String message;

    public ErrorDialogFragment setMessage(String msg) {
        message = msg;
        return this;
    }

    protected void initViews(View view) {
        layoutContent = view.findViewById(R.id.layout_content);
        hintView = view.findViewById(R.id.view_hint);

        if (!TextUtils.isEmpty(message)) {
            hintView.setText(message);
        }

        // The whole content layout acts as a close button.
        layoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public int getLayoutId() {
        return R.layout.dialog_error;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Touch outside follows isCancelable, so a dialog made non-cancelable with
            // setCancelable(false) also ignores outside touches.
            getDialog().setCanceledOnTouchOutside(isCancelable());
        }
    }
}

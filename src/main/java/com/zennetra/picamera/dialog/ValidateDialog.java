/*
 * Hosts a ValidateView in a dialog and closes the dialog once the view reports success, then
 * passes that success on to the caller's callback.
 */
package com.zennetra.picamera.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.ValidateView;

public class ValidateDialog extends DialogFragment {
    private static final String TAG = "ValidateDialog";

    private ValidateView validateView;

    /**
     * Read only when validation succeeds, so it can be set any time before then; when null,
     * success just dismisses the dialog.
     */
    private ValidateView.ValidateCallback callback;

    private void bindViews(View v) {
        validateView = v.findViewById(R.id.view_validate);
        validateView.setCallback(new ValidateView.ValidateCallback() {
            @Override
            public void onValidated() {
                // The dialog is dismissed before the caller's callback runs.
                dismiss();
                if (null != callback) {
                    callback.onValidated();
                }
            }
        });
    }

    public void setCallback(ValidateView.ValidateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_validate, container, false);
        bindViews(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

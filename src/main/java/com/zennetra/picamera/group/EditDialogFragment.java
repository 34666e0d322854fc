/*
 * A dialog fragment with a single text field and a confirm button. Tapping confirm calls the
 * registered listener, which is expected to read the text through getInputText. The field is
 * cleared on every resume, so each time the dialog reappears it starts empty.
 */
package com.zennetra.picamera.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;

public class EditDialogFragment extends DialogFragment {
    private TextView confirmButton;
    private EditText editor;
    private ConfirmListener confirmListener;

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    private int getLayoutId() {
        return R.layout.dialog_center_edit;
    }

    /**
     * Runs from onCreateView, so confirmButton and editor stay null until the view exists, and
     * getInputText called before that would throw.
     */
    protected void bindViews(View root) {
        confirmButton = (TextView) root.findViewById(R.id.view_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap with no listener set does nothing, and the dialog stays open.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        editor = (EditText) root.findViewById(R.id.view_editor);
    }

    public String getInputText() {
        return editor.getText().toString();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        bindViews(view);

        return view;
    }

    @Override
    public void onResume() {
        // Clearing the field here, rather than once at creation, also empties it when the same
        // fragment instance is shown again.
        editor.setText(null);
        super.onResume();
    }

    interface ConfirmListener {
        void onConfirm();
    }
}

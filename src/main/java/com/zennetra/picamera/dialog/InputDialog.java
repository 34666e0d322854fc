/*
 * Shows a dialog with a text field, an optional title and left and right buttons, and hands the
 * typed text to an InputListener. Setters only store values. onCreateView inflates and binds the
 * views, and onStart copies the stored values onto them each time the dialog starts. The field is
 * cleared on every resume, and a button click passes the field's current text to the listener,
 * left as onCancel and right as onConfirm, without closing the dialog.
 */
package com.zennetra.picamera.dialog;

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

public class InputDialog extends DialogFragment implements View.OnClickListener {
    
    private EditText editor;
    private InputListener listener;
    private TextView rightButton;
    private TextView leftButton;
    private TextView titleView;
    private CharSequence hintText;
    private CharSequence rightText;
    private CharSequence leftText;
    private CharSequence titleText;
    private boolean rightHighlighted;
    private boolean leftHighlighted;
    private boolean leftEnabled = true;
    private boolean rightEnabled = true;
    private int extraValue;

    private int getLayoutId() {
        return R.layout.dialog_input;
    }

    /**
     * Used as the field's hint, the gray text shown while it is empty, not as its content.
     */
    public InputDialog setHintText(CharSequence text) {
        hintText = text;
        return this;
    }

    public InputDialog setTitle(String text) {
        titleText = text;
        return this;
    }

    public InputDialog setLeftText(String text, boolean isHighlighted) {
        leftText = text;
        leftHighlighted = isHighlighted;
        return this;
    }

    public InputDialog setLeftEnabled(boolean enable) {
        leftEnabled = enable;
        return this;
    }

    protected void initViews(View view) {
        titleView = view.findViewById(R.id.view_title);
        rightButton = view.findViewById(R.id.view_right);
        leftButton = view.findViewById(R.id.view_left);
        editor = view.findViewById(R.id.view_editor);
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    public InputDialog setRightText(String text, boolean isHighlighted) {
        rightText = text;
        rightHighlighted = isHighlighted;
        return this;
    }

    public InputDialog setRightEnabled(boolean enable) {
        rightEnabled = enable;
        return this;
    }

    /**
     * Needs the views from onCreateView; before that, editor is null.
     */
    public String getInputText() {
        return editor.getText().toString();
    }

    @Override
    public void onClick(View view) {
        // Without a listener, clicks are ignored.
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.view_left:
                listener.onCancel(this, editor.getText().toString());
                break;
            case R.id.view_right:
                listener.onConfirm(this, editor.getText().toString());
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        // Clearing before super.onResume empties the field whenever the dialog comes back to the
        // foreground, so text typed before it was hidden is lost; this also runs on the first
        // show.
        editor.setText(null);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null or empty values leave the layout's own hint, labels and title visibility in place.
        if (!TextUtils.isEmpty(hintText)) {
            editor.setHint(hintText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
        }
        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        }
        // Highlighted buttons use colorPrimary and others gray; both enabled flags default to
        // true.
        leftButton.setTextColor(getResources().getColor(leftHighlighted ? R.color.colorPrimary : R.color.gray));
        rightButton.setTextColor(getResources().getColor(rightHighlighted ? R.color.colorPrimary : R.color.gray));
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        leftButton.setEnabled(leftEnabled);
        rightButton.setEnabled(rightEnabled);
    }

    /**
     * Both callbacks get the dialog and the field's text, which may be empty; dismissing is left
     * to the implementer.
     */
    public interface InputListener {
        void onConfirm(InputDialog fragment, String input);

        void onCancel(InputDialog fragment, String input);
    }
}

/*
 * Shows a bottom dialog with a title, content text and two buttons, built on BaseDialogFragment,
 * whose inherited listener field receives the button events. Each setter stores its text and, once
 * the views exist, also writes it straight to them, so text can be set before or after the layout
 * is bound. initView binds the views, replays the stored text through those same setters and wires
 * the buttons. Cancel dismisses and then reports onDismiss, while confirm only reports onShow and
 * leaves the dialog open.
 */
package com.zennetra.picamera.dialog;

import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;

public class BottomDialog extends BaseDialogFragment {

    private TextView titleView;
    private TextView contentView;
    private TextView confirmButton;
    private TextView cancelButton;
    private String titleText;
    private String contentText;
    private String confirmText;
    private String cancelText;

    /**
     * Returns this so calls chain; before initView the button is still null and the text only
     * waits in the field.
     */
    public BottomDialog setCancelText(String text) {
        cancelText = text;
        if (cancelButton != null) {
            cancelButton.setText(cancelText);
        }
        return this;
    }

    @Override
    protected void initView(View contentView) {
        titleView = contentView.findViewById(R.id.view_title);
        this.contentView = contentView.findViewById(R.id.view_content_text);
        cancelButton = contentView.findViewById(R.id.view_dialog_cancel);
        confirmButton = contentView.findViewById(R.id.view_dialog_confirm);
        // Text set before the views existed is applied here by calling the setters a second time.
        setTitle(titleText);
        setCancelText(cancelText);
        setConfirmText(confirmText);
        setContentText(contentText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onDismiss(BottomDialog.this);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onShow(BottomDialog.this);
                }
            }
        });
    }

    @Override
    public void setListener(DialogListener listener) {
        super.setListener(listener);
    }

    public BottomDialog setConfirmText(String text) {
        confirmText = text;
        if (confirmButton != null) {
            confirmButton.setText(text);
        }
        return this;
    }

    public BottomDialog setContentText(String text) {
        contentText = text;
        if (contentView != null) {
            contentView.setText(contentText);
        }
        return this;
    }

    public BottomDialog setTitle(String text) {
        titleText = text;
        if (titleView != null) {
            titleView.setText(titleText);
        }
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bottom;
    }
}

/*
 * Shows a confirm dialog with a title, hint text and confirm and cancel buttons on top of
 * BaseDialogFragment. The setters only store values, and initView copies them to the views once,
 * so later setter calls do not change a dialog already shown. Button clicks go to the inherited
 * listener, cancel as onDismiss and confirm as onShow, and neither click closes the dialog. A
 * touch above the hint panel closes it without telling the listener.
 */
package com.zennetra.picamera.dialog;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.view.BaseDialogFragment;

public class ConfirmDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG2 = "ConfirmDialog";
    private TextView titleView;
    private TextView hintView;
    private TextView confirmButton;
    private TextView cancelButton;
    private String titleText;
    private String hintText;
    private String confirmText;
    private String cancelText;
    private int gravity = 0;

    /**
     * The value goes to the hint's setGravity in initView; 0 equals Gravity.NO_GRAVITY.
     */
    public ConfirmDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ConfirmDialog setCancelText(String text) {
        cancelText = text;
        return this;
    }

    @Override
    protected void initView(View contentView) {
        // touches above the hint panel dismiss the dialog
        contentView.findViewById(R.id.fragment_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The panel is looked up on each touch; a touch whose y lies above the panel's top
                // edge is consumed after dismissing, other touches return false and fall through
                // to normal handling.
                View panel = contentView.findViewById(R.id.view_hint_panel);
                if (motionEvent.getY() < panel.getTop()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        titleView = contentView.findViewById(R.id.view_title);
        hintView = contentView.findViewById(R.id.view_hint);
        confirmButton = contentView.findViewById(R.id.view_confirm);
        cancelButton = contentView.findViewById(R.id.view_cancel);
        // Null or empty texts keep the layout's own strings.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if (!TextUtils.isEmpty(hintText)) {
            hintView.setText(hintText);
        }
        hintView.setGravity(gravity);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void setListener(DialogListener listener) {
        super.setListener(listener);
    }

    public ConfirmDialog setConfirmText(String text) {
        confirmText = text;
        return this;
    }

    public ConfirmDialog setHintText(String text) {
        hintText = text;
        return this;
    }

    public ConfirmDialog setTitle(String text) {
        titleText = text;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_confirm;
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.view_cancel:
                listener.onDismiss(this);
                break;
            case R.id.view_confirm:
                listener.onShow(this);
                break;
            // Any other view id is logged by its resource name and otherwise ignored.
            default:
                Logger.info(TAG2, "onClick not match view: " + ResourceNames.getName(R.id.class, view.getId()));
                break;
        }

    }
}

/*
 * Shows a centered confirm dialog with an optional title, a hint message, an optional checkbox and
 * left and right buttons. The setters only store values in fields and return this for chaining.
 * onCreateView inflates the layout and looks the views up, and onStart copies every stored value
 * onto them, so a setter called after the dialog has started takes effect only on its next start.
 * Clicks on either button go to one ButtonListener, and a cancel also reaches it when it
 * implements CancelListener. A button click never dismisses the dialog by itself, so the listener
 * has to.
 */
package com.zennetra.picamera.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;

public class CenterDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "CenterDialog";
    private TextView hintView;
    private TextView rightButton;
    private TextView leftButton;
    private TextView titleView;
    private CheckBox checkBox;
    private CharSequence hintText;
    private String rightText;
    private String leftText;
    private String checkBoxText;
    /**
     * Passed unchanged to the hint's setGravity in onStart; the default 0 equals
     * Gravity.NO_GRAVITY.
     */
    private int gravity = 0;
    private boolean rightHighlighted;
    private boolean leftHighlighted;
    private String titleText;
    private ButtonListener buttonListener;
    private boolean leftEnabled = true;
    private boolean rightEnabled = true;
    private boolean cancelOnTouchOutside = true;
    private MovementMethod movementMethod = null;
    private int extraNumber;
    private String extraText;

    public CenterDialog() {
    }

    /**
     * cancelOnTouchOutside is applied to the dialog in onStart, and a non-null movementMethod is
     * set on the hint view there.
     */
    public CenterDialog(boolean cancelOnTouchOutside, MovementMethod movementMethod) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        this.movementMethod = movementMethod;
    }

    public CenterDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public CenterDialog setHintText(CharSequence text) {
        hintText = text;
        return this;
    }

    public CenterDialog setCheckBoxText(String text) {
        checkBoxText = text;
        return this;
    }

    /**
     * isHighlighted picks the button's text color in onStart: colorPrimary when true, gray when
     * false.
     */
    public CenterDialog setLeftText(String text, boolean isHighlighted) {
        leftText = text;
        leftHighlighted = isHighlighted;
        return this;
    }

    /**
     * With false the left button starts disabled; if a checkbox text is also set, checking the box
     * enables it.
     */
    public CenterDialog setLeftEnabled(boolean enable) {
        leftEnabled = enable;
        return this;
    }

    protected void initViews(View view) {
        hintView = view.findViewById(R.id.view_hint);
        rightButton = view.findViewById(R.id.view_right);
        leftButton = view.findViewById(R.id.view_left);
        titleView = view.findViewById(R.id.view_title);
        checkBox = view.findViewById(R.id.view_checkbox);
    }


    public void setButtonListener(ButtonListener listener) {
        buttonListener = listener;
    }

    public CenterDialog setTitle(String text) {
        titleText = text;
        return this;
    }

    public CenterDialog setRightText(String text, boolean isHighlighted) {
        rightText = text;
        rightHighlighted = isHighlighted;
        return this;
    }

    public CenterDialog setRightEnabled(boolean enable) {
        rightEnabled = enable;
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public int getLayoutId() {
        return R.layout.dialog_center_confirm;
    }

    /**
     * Reads the checkbox directly, so it works only after onCreateView has bound the views; before
     * that checkBox is null.
     */
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Logger.info(TAG, "onCancel");
        // The instanceof test also fails for a null listener, so a plain ButtonListener is never
        // told about cancels.
        if (buttonListener != null && buttonListener instanceof CancelListener) {
            ((CancelListener) buttonListener).onCancel();
        }
    }

    @Override
    public void onClick(View view) {
        if (buttonListener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.view_left:
                buttonListener.onLeftClick(this);
                break;
            case R.id.view_right:
                buttonListener.onRightClick(this);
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
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Logger.info(TAG, "onDismiss");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
        if (null != movementMethod) {
            hintView.setMovementMethod(movementMethod);
        }
        // TextUtils.isEmpty is true for null and for an empty string, so an unset text leaves what
        // the layout already shows.
        if (!TextUtils.isEmpty(hintText)) {
            hintView.setText(hintText);
        }
        hintView.setGravity(gravity);
        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
        }
        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        // The title is only made visible when text is given; otherwise its visibility stays as the
        // layout sets it.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        }
        // Each start resets the box to unchecked, so its state from an earlier start is not kept.
        if (!TextUtils.isEmpty(checkBoxText)) {
            checkBox.setText(checkBoxText);
            checkBox.setChecked(false);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The box gates the left button only when it was set disabled: checking
                    // enables it with black text, unchecking disables it again with gray text.
                    // With leftEnabled true the box has no effect on the buttons.
                    if (leftEnabled) {
                        return;
                    }
                    leftButton.setEnabled(isChecked);
                    leftButton.setTextColor(isChecked ? Color.BLACK : getResources().getColor(R.color.gray));
                }
            });
        }
        // These run after the checkbox block and set the starting state, so a disabled left button
        // waits for the box to be checked.
        leftButton.setTextColor(getResources().getColor(leftHighlighted ? R.color.colorPrimary : R.color.gray));
        rightButton.setTextColor(getResources().getColor(rightHighlighted ? R.color.colorPrimary : R.color.gray));
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        leftButton.setEnabled(leftEnabled);
        rightButton.setEnabled(rightEnabled);
    }

    /**
     * Implementers name the button methods either onLeftClick/onRightClick or
     * onLeftButtonClick/onRightButtonClick; the first pair defaults to the second.
     */
    public interface ButtonListener {
        /**
         * onClick calls only this pair, so a listener overriding both pairs runs just the
         * onLeftClick and onRightClick bodies, and a listener overriding neither ignores clicks.
         */
        default void onLeftClick(CenterDialog fragment) {
            onLeftButtonClick(fragment);
        }

        default void onRightClick(CenterDialog fragment) {
            onRightButtonClick(fragment);
        }

        default void onLeftButtonClick(CenterDialog fragment) {
        }

        default void onRightButtonClick(CenterDialog fragment) {
        }
    }

    /**
     * Implement this instead of ButtonListener to also hear onCancel, which the dialog fires when
     * it is cancelled, for example by the back key or an allowed touch outside.
     */
    public interface CancelListener extends ButtonListener {
        void onCancel();
    }

    /** The button listener under the name some screens use. */
    public interface OnButtonClickListener extends ButtonListener {
    }

    public CenterDialog setOnButtonClickListener(OnButtonClickListener listener) {
        setButtonListener(listener);
        return this;
    }

    /**
     * setMessage and setContent are two more names for setHintText.
     */
    public CenterDialog setMessage(CharSequence text) {
        return setHintText(text);
    }

    public CenterDialog setContent(CharSequence text) {
        return setHintText(text);
    }

    /**
     * setLeftButton and setRightButton forward their arguments unchanged to setLeftText and
     * setRightText.
     */
    public CenterDialog setLeftButton(String text, boolean isHighlighted) {
        return setLeftText(text, isHighlighted);
    }

    public CenterDialog setRightButton(String text, boolean isHighlighted) {
        return setRightText(text, isHighlighted);
    }
}

/*
 * Shows a message dialog with an optional title, hint text, opt-in checkbox and up to three
 * buttons, and reports which button was pressed. Callers set values through chained setters before
 * showing it. onCreateView inflates the layout, and bindViews binds the views and lays out the
 * buttons. onStart then applies the stored text, gravity, checkbox and touch-outside settings. A
 * tap on any button goes through onClick to notifyButtonClick, which dismisses the dialog and then
 * hands the button's ButtonInfo tag to the listener.
 */
package com.zennetra.picamera.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.push.message.PushMessage;

import java.util.List;

public class MessageDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "MessageDialog";

    private String message;
    private CharSequence hintText;
    /**
     * NO_GRAVITY is still passed to setGravity in onStart, so this dialog always overrides the
     * layout's hint gravity, with TextView filling in top-start for the missing parts.
     */
    private int gravity = Gravity.NO_GRAVITY;
    private String checkBoxText;
    private List<PushMessage.ButtonInfo> buttons;
    private String title;
    private ButtonClickListener listener;
    /**
     * Both flags are applied to their buttons on every onStart. leftEnabled also combines with the
     * checkbox to decide whether the left button can be pressed.
     */
    private boolean leftEnabled = true;
    private boolean rightEnabled = true;
    private int extraFlags;
    private boolean cancelOnTouchOutside = true;
    /**
     * Applied to the hint view only when non-null, so the view's default handling stays otherwise.
     */
    private MovementMethod movementMethod = null;

    private ConstraintLayout dialogLayout;
    private TextView hintView, titleView;
    private TextView leftButton, middleButton, rightButton;
    private View verticalLine1, verticalLine2;
    private CheckBox checkBox;
    /**
     * When false, bindViews installs a key listener on the layout and onResume gives the layout
     * focus.
     */
    private boolean backKeyDismissable = true;

    public interface ButtonClickListener {
        void onButtonClick(MessageDialog dialog, PushMessage.ButtonInfo button);
    }

    public MessageDialog() { }

    /**
     * These values live only in fields, so a fragment re-created by the system through the empty
     * constructor falls back to the defaults.
     */
    public MessageDialog(boolean cancelOnTouchOutside, MovementMethod movementMethod) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        this.movementMethod = movementMethod;
    }

    /**
     * Reads the ButtonInfo that updateButtons stored as the view's tag. An untagged button, such
     * as the default confirm button when no list was given, logs an error, and the listener then
     * receives null. The dialog is dismissed before the listener runs.
     */
    private void notifyButtonClick(final TextView button) {
        PushMessage.ButtonInfo buttonInfo = null;
        if (button.getTag() instanceof PushMessage.ButtonInfo) {
            buttonInfo = (PushMessage.ButtonInfo)button.getTag();
        } else {
            Logger.e(TAG, "button tag invalid:");

        }

        dismiss();

        if (null != listener) {
            listener.onButtonClick(this, buttonInfo);
        }
    }

    private void updateButtons() {
        // A null list counts the same as an empty one.
        int count = null == buttons ? 0 : buttons.size();
        if (count >= 1) {
            leftButton.setText(buttons.get(0).getButtonText());
            leftButton.setTag(buttons.get(0));

        } else {
            // With no buttons the left button still shows, labelled with the confirm string and
            // carrying no tag. count is raised to 1 so the layout branch below shows only that
            // button.
            count = 1;
            leftButton.setText(R.string.confirm);
        }

        if (count >= 2) {
            middleButton.setText(buttons.get(1).getButtonText());
            middleButton.setTag(buttons.get(1));
        }

        // Items after the third are ignored: a list of 5 fills all three buttons and shows both
        // divider lines.
        if (count >= 3) {
            rightButton.setText(buttons.get(2).getButtonText());
            rightButton.setTag(buttons.get(2));
        }

        // Each divider is shown only together with the button on its right: 2 buttons show the
        // first line, 3 show both.
        if (count <= 1) {
            leftButton.setVisibility(View.VISIBLE);
            middleButton.setVisibility(View.GONE);
            verticalLine1.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            verticalLine2.setVisibility(View.GONE);

        } else if (count == 2) {
            leftButton.setVisibility(View.VISIBLE);
            middleButton.setVisibility(View.VISIBLE);
            verticalLine1.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
            verticalLine2.setVisibility(View.GONE);

        } else if (count >= 3) {
            leftButton.setVisibility(View.VISIBLE);
            middleButton.setVisibility(View.VISIBLE);
            verticalLine1.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            verticalLine2.setVisibility(View.VISIBLE);
        }
    }

    public MessageDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public MessageDialog setHint(CharSequence hint) {
        this.hintText = hint;
        return this;
    }

    public MessageDialog setCheckBoxText(String text) {
        this.checkBoxText = text;
        return this;
    }

    public MessageDialog setButtons(List<PushMessage.ButtonInfo> items) {
        this.buttons = items;
        return this;
    }

    public MessageDialog setBackKeyDismissable(boolean backKeyDismissable) {
        this.backKeyDismissable = backKeyDismissable;
        return this;
    }

    /**
     * Must run before onStart and isCheckBoxChecked, which use the views stored here. It also lays
     * out the buttons, so the button list has to be set before the view is created.
     */
    protected void bindViews(View view) {
        dialogLayout = view.findViewById(R.id.dialog_layout);
        hintView = view.findViewById(R.id.view_hint);
        rightButton = view.findViewById(R.id.view_right);
        middleButton = view.findViewById(R.id.view_middle);
        leftButton = view.findViewById(R.id.view_left);
        verticalLine1 = view.findViewById(R.id.view_vertical_line_1);
        verticalLine2 = view.findViewById(R.id.view_vertical_line_2);
        titleView = view.findViewById(R.id.view_title);
        checkBox = view.findViewById(R.id.view_checkbox);
        // The layout must be focusable to receive key events at all.
        if (!backKeyDismissable) {
            dialogLayout.setFocusable(true);
            dialogLayout.setFocusableInTouchMode(true);
            // Consume the back key release so the dialog is not dismissed by it
            dialogLayout.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        updateButtons();
    }

    public void setListener(ButtonClickListener clickListener) {
        this.listener = clickListener;
    }

    public MessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public int getLayoutResId() {
        return R.layout.dialog_message;
    }

    public boolean isCheckBoxChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void onClick(View v) {
        TextView btn = null;
        // Any other view id is ignored, so only the three buttons reach notifyButtonClick.
        switch (v.getId()) {
            case R.id.view_right:
                btn = rightButton;
                break;
            case R.id.view_middle:
                btn = middleButton;
                break;
            case R.id.view_left:
                btn = leftButton;
                break;
            default:
                return;
        }

        notifyButtonClick(btn);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back-key listener only receives events while the layout holds focus, so focus is
        // requested again each time the dialog resumes.
        if (!backKeyDismissable) {
            dialogLayout.requestFocus();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog, and the touch-outside
        // setting is then skipped.
        if (null != getDialog()) {
            getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
        if (movementMethod != null) {
            hintView.setMovementMethod(movementMethod);
        }
        // Hint and title replace the layout's text only when non-empty; the title view is made
        // visible only in that case.
        if (!TextUtils.isEmpty(hintText)) {
            hintView.setText(hintText);
        }
        hintView.setGravity(gravity);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(checkBoxText)) {
            checkBox.setText(checkBoxText);
            // The box starts unchecked on every start. Its listener lets a checked box enable a
            // left button that leftEnabled turned off: with leftEnabled false, checking gives an
            // enabled button with black text, and unchecking gives a disabled one in gray.
            checkBox.setChecked(false);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    leftButton.setEnabled(leftEnabled || isChecked);
                    leftButton.setTextColor(!leftEnabled && !isChecked ? getResources().getColor(R.color.gray) : Color.BLACK);
                }
            });
        }

        rightButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        // Re-applied on every start, after the checkbox has been reset to unchecked.
        leftButton.setEnabled(leftEnabled);
        rightButton.setEnabled(rightEnabled);
    }
}

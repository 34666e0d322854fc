/*
 * Shows a dialog with an optional title, a hint and one button, and forwards the button tap to a
 * listener. Setters only store values; onCreateView inflates the layout and bindViews copies those
 * values into the views, so they must be set before the view is created. Several setter and
 * listener names are aliases that write the same fields.
 */
package com.zennetra.picamera.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;

public class SingleButtonDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "SingleButtonDialog";

    private String hintText;
    private String titleText;
    private TextView titleView;
    /**
     * NO_GRAVITY is still applied in bindViews, so the layout's hint gravity is always overridden.
     */
    private int gravity = Gravity.NO_GRAVITY;
    private String buttonText;
    private boolean buttonPrimary;
    private ButtonClickListener clickListener;

    private TextView hintView;
    private TextView buttonView;

    /** Implementers name the method onButtonClick or onClick; the first defaults to the second. */
    public interface ButtonClickListener {
        default void onButtonClick(SingleButtonDialog dialog) {
            onClick(dialog);
        }

        default void onClick(SingleButtonDialog dialog) {
        }
    }

    public SingleButtonDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public SingleButtonDialog setHint(String hint) {
        this.hintText = hint;
        return this;
    }

    public SingleButtonDialog setButton(String text, boolean isPrimary) {
        buttonText = text;
        buttonPrimary = isPrimary;
        return this;
    }

    /**
     * An empty title hides the title view; an empty hint or button text keeps the layout's text.
     */
    protected void bindViews(View view) {
        titleView = view.findViewById(R.id.view_title);
        hintView = view.findViewById(R.id.view_hint);
        buttonView = view.findViewById(R.id.view_button);

        if (!TextUtils.isEmpty(hintText)) {
            hintView.setText(hintText);
        }
        hintView.setGravity(gravity);

        if (TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }

        if (!TextUtils.isEmpty(buttonText)) {
            buttonView.setText(buttonText);
        }
        // A primary button gets colorPrimary and any other gets gray. The color is set even when
        // the button keeps the layout's text.
        buttonView.setTextColor(getResources().getColor(buttonPrimary ? R.color.colorPrimary : R.color.gray));

        buttonView.setOnClickListener(this);
    }

    public void setClickListener(ButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Works only after the view is created, since buttonView is null before bindViews.
     */
    public void setButtonEnabled(boolean enabled) {
        buttonView.setEnabled(enabled);
    }

    public SingleButtonDialog setTitle(String title) {
        this.titleText = title;
        return this;
    }

    public int getLayoutResId() {
        return R.layout.dialog_with_single_button;
    }

    @Override
    public void onClick(View v) {
        // With no listener the tap does nothing. The dialog never dismisses itself on click, so
        // closing is up to the listener.
        if (null == clickListener) {
            return;
        }
        clickListener.onButtonClick(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (null != getDialog()) {
            // Touch outside cancels exactly when the fragment is cancelable.
            getDialog().setCanceledOnTouchOutside(isCancelable());
        }
    }

    /** The button listener under the name some screens use. */
    public interface OnButtonClickListener extends ButtonClickListener {
    }

    /**
     * Both setters store into the same field as setClickListener, so the last call wins.
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        setClickListener(listener);
    }

    public void setButtonClickListener(ButtonClickListener listener) {
        setClickListener(listener);
    }

    /**
     * setMessage and setContent behave exactly like setHint.
     */
    public SingleButtonDialog setMessage(String text) {
        return setHint(text);
    }

    public SingleButtonDialog setContent(String text) {
        return setHint(text);
    }
}

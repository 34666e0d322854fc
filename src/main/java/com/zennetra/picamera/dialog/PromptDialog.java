/*
 * Shows a text-only prompt without buttons, using a default layout or one the caller chooses.
 * Setters store the hint, gravity, layout, background and dismiss settings. onCreateView inflates
 * the layout and bindViews fills the hint view. onStart then applies the touch-outside and
 * dismiss-listener settings to the dialog.
 */
package com.zennetra.picamera.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

public class PromptDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "SingleButtonDialog";

    private String hintText;
    private int gravity = Gravity.NO_GRAVITY;
    private boolean cancelOnTouchOutside = true;
    private boolean transparentBackground;
    private TextView hintView;
    /**
     * -1 means no layout was chosen, and getLayoutResId falls back to R.layout.dialog_prompt. A
     * chosen layout needs a view_hint view whenever a hint or gravity is set, since bindViews uses
     * it then.
     */
    private int layoutResId = -1;
    private DialogInterface.OnDismissListener dismissListener;

    public PromptDialog setHint(String hint) {
        this.hintText = hint;
        return this;
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    protected void bindViews(View view) {
        hintView = view.findViewById(R.id.view_hint);
        if (!TextUtils.isEmpty(hintText)) {
            hintView.setText(hintText);
        }
        // Applied only when set, so the layout's own gravity is kept otherwise.
        if (gravity != Gravity.NO_GRAVITY) {
            hintView.setGravity(gravity);
        }
    }

    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public PromptDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public void setTransparentBackground(boolean transparentBackground) {
        this.transparentBackground = transparentBackground;
    }

    public int getLayoutResId() {
        return layoutResId == -1 ? R.layout.dialog_prompt : layoutResId;
    }

    @Override
    public void onClick(View v) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        bindViews(view);
        // Replaces the window background so only the layout's own drawing shows. This relies on
        // the dialog already existing, as it does when the fragment is shown as a dialog.
        if (transparentBackground) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (null != getDialog()) {
            // Touch outside cancels only when both this flag and the fragment's cancelable setting
            // allow it. For example, setCancelable(false) blocks it even with cancelOnTouchOutside
            // true.
            getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside && isCancelable());
            if(dismissListener!=null){
                final DialogInterface.OnDismissListener listener = dismissListener;
                // Setting the dialog's dismiss listener replaces the one the DialogFragment relies
                // on. The wrapper therefore calls the fragment's own onDismiss first, then the
                // caller's listener.
                getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PromptDialog.this.onDismiss(dialog);
                        listener.onDismiss(dialog);
                    }
                });
            }
        }
    }
}

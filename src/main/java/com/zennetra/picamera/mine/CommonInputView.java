/*
 * Compound input field: a ConstraintLayout that inflates a layout holding a left icon and an
 * EditText, so callers can set the hint, icon and text and attach listeners without touching the
 * inner views. The hint and icon can also come from XML attributes, which the constructor reads
 * once.
 */
package com.zennetra.picamera.mine;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class CommonInputView extends ConstraintLayout {

    private ImageView leftIcon;
    private EditText inputEdit;
    private TextView.OnEditorActionListener editorActionListener;

    public CommonInputView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // inflate attaches the layout to this view, so the findViewById calls below find the icon
        // and text field inside it.
        ViewGroup.inflate(context, R.layout.view_input_common, this);
        leftIcon = (ImageView) findViewById(R.id.view_left_icon);
        inputEdit = (EditText) findViewById(R.id.view_input_text);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CommonInputView);
        // index 0: hint text, index 1: left icon drawable
        if (typedArray.hasValue(0)) {
            inputEdit.setHint(typedArray.getString(0));
        }

        if (typedArray.hasValue(1)) {
            leftIcon.setImageDrawable(typedArray.getDrawable(1));
        }
        // recycle must come after the last read from typedArray.
        typedArray.recycle();
    }
    
    public void setIcon(int resId) {
        leftIcon.setImageResource(resId);
    }

    public void setInputText(String text) {
        inputEdit.setText(text);
    }
    
    public void setHint(String hint) {
        inputEdit.setHint(hint);
    }

    public String getInputText() {
        Editable editable = inputEdit.getText();
        // Returns an empty string rather than null when the field has no Editable.
        return editable != null ? editable.toString() : "";
    }

    /**
     * index must lie within the current text length, because EditText.setSelection throws for
     * positions outside it.
     */
    public void setEditTextSelection(int index) {
        if (inputEdit != null) {
            inputEdit.setSelection(index);
        }
    }

    public void addTextWatcher(TextWatcher watcher) {
        if (inputEdit != null) {
            inputEdit.addTextChangedListener(watcher);
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        // The listener is stored and also set on the inner EditText, which is the view that
        // receives editor actions such as the keyboard's done key.
        this.editorActionListener = listener;
        if (inputEdit != null) {
            inputEdit.setOnEditorActionListener(listener);
        }
    }
}

/*
 * A plain phone-number field with a clear button; tapping the button empties the field. getPhoneNo
 * returns the text untrimmed, or an empty string when there is no Editable, and setPhoneNo
 * replaces it.
 */
package com.zennetra.picamera.login.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

/**
 * 登录使用的手机号
 */
public class LoginPhoneInputView3 extends ConstraintLayout {
    private static final String TAG = LoginPhoneInputView3.class.getSimpleName();
    private EditText phoneInput = null;
    private ImageView deleteView = null;
    private TextView.OnEditorActionListener editorActionListener;

    public LoginPhoneInputView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup.inflate(context, R.layout.view_login_phone_input_3, this);
        initViews();
    }

    private void initViews() {
        // Both ids must exist in the inflated layout, because the click handler and the accessors
        // use these fields without checks.
        phoneInput = (EditText) findViewById(R.id.view_input_text);
        deleteView = (ImageView) findViewById(R.id.view_delete);
        // No text watcher is attached here, so the button keeps whatever visibility the layout
        // defines, even when the field is empty.
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });
    }

    /**
     * 获取手机号码
     */
    public String getPhoneNo() {
        Editable phoneNo = phoneInput.getText();
        return (phoneNo != null ? phoneNo.toString() : "");
    }

    /**
     * Forwards keyboard action events, such as Done, from the field to the caller.
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        this.editorActionListener = l;
        if (phoneInput != null) {
            phoneInput.setOnEditorActionListener(l);
        }
    }

    public void setPhoneNo(String phoneNo) {
        phoneInput.setText(phoneNo);
    }
}

/*
 * A phone-number entry with a country-code label, a dropdown arrow and a clear button. An internal
 * watcher shows the clear button only while the field holds text, and tapping it empties the
 * field, which hides it again. setRegion stores the code for display with a leading "+" and
 * getRegion returns it without one, so the two round-trip: setRegion("86") displays "+86" and
 * getRegion() returns "86". Region picking is wired up only when PicameraUtils.isTestMode() is
 * true.
 */
package com.zennetra.picamera.login.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.PicameraUtils;

/**
 * 登录使用的手机号
 */
public class LoginPhoneInputView2 extends ConstraintLayout {
    private static final String TAG = LoginPhoneInputView2.class.getSimpleName();
    private TextView regionView = null;
    private ImageView regionArrowView = null;
    private EditText phoneInput = null;
    private ImageView deleteView = null;
    private TextView.OnEditorActionListener editorActionListener;

    public LoginPhoneInputView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup.inflate(context, R.layout.view_login_phone_input_2, this);
        initViews();
    }

    private void initViews() {
        regionView = (TextView) findViewById(R.id.view_region);
        regionArrowView = (ImageView) findViewById(R.id.view_down_arrow);
        // The input, delete and region views are used below without null checks, so the inflated
        // layout must supply these ids.
        phoneInput = (EditText) findViewById(R.id.view_input_text);
        deleteView = (ImageView) findViewById(R.id.view_delete);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every edit, including setText. Clearing the field with the delete
                // button or with setPhoneNo("") therefore also hides the button.
                if (s.length() == 0) {
                    deleteView.setVisibility(View.GONE);
                } else {
                    deleteView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which hides this button.
                phoneInput.setText("");
            }
        });
    }

    /**
     * Returns everything after the first "+": "+86" gives "86" and "China +86" gives "86". Text
     * without a "+" comes back unchanged, and null or empty text gives "".
     */
    private String stripCountryPrefix(String region) {
        if (TextUtils.isEmpty(region)) {
            return "";
        }
        int index = region.indexOf("+");
        if (index >= 0) {
            return region.substring(index + 1);
        }
        return region;
    }

    public void addPhoneTextWatcher(TextWatcher watcher) {
        phoneInput.addTextChangedListener(watcher);
    }

    /**
     * 获取手机号码
     */
    public String getPhoneNo() {
        Editable phoneNo = phoneInput.getText();
        // Surrounding spaces are trimmed, so " 138 " comes back as "138".
        return (phoneNo != null ? phoneNo.toString().trim() : "");
    }

    public String getRegion() {
        // Reads the label that setRegion wrote and drops its "+" prefix.
        return stripCountryPrefix((String) regionView.getText());
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        this.editorActionListener = l;
        if (phoneInput != null) {
            phoneInput.setOnEditorActionListener(l);
        }
    }

    /**
     * 设置点击选择国家区号的事件监听
     *
     * @param listener 事件监听
     */
    public void setOnRegionClickListener(OnClickListener listener) {
        // Outside test mode nothing is attached and the arrow keeps the visibility set in the
        // layout, so tapping the region does nothing.
        if (PicameraUtils.isTestMode()) {
            regionArrowView.setVisibility(View.VISIBLE);
            regionArrowView.setOnClickListener(listener);
            regionView.setOnClickListener(listener);
        }
    }

    public void setPhoneNo(String phoneNo) {
        phoneInput.setText(phoneNo);
    }

    /**
     * 设置国家区号的名称
     *
     * @param region 区号名称
     */
    public void setRegion(String region) {
        // Null or empty input clears the label rather than showing a lone "+".
        if (TextUtils.isEmpty(region)) {
            regionView.setText("");
            return;
        }

        // The prefix is added only when missing, so "+86" and "86" both display as "+86".
        if (!region.startsWith("+")) {
            region = "+" + region;
        }
        regionView.setText(region);
    }
}

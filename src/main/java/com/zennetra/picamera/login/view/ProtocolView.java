/*
 * An agreement row made of a checkbox and the desc_protocol_login text, in which two titles
 * wrapped in 《》 become clickable links. Tapping the text toggles the checkbox. Tapping the first
 * or the last bracketed title calls the matching ProtocolClickListener method, if a listener is
 * set. isAgreed reports the checkbox state, and setOnCheckedChangeListener lets callers react when
 * it changes.
 */
package com.zennetra.picamera.login.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetra.picamera.R;

public class ProtocolView extends LinearLayout {
    private static final String TAG = "ProtocolView";
    private CheckBox agreeCheckBox = null;
    private TextView protocolText = null;
    private ProtocolClickListener protocolListener = null;

    public ProtocolView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LinearLayout.inflate(context, R.layout.view_protocol, this);
        agreeCheckBox = (CheckBox) findViewById(R.id.view_checkbox);
        protocolText = (TextView) findViewById(R.id.view_protocol_text);
        setupViews();
    }

    /**
     * 应用可以点击的片段到文本中的指定区域
     *
     * @param textView 文本显示的控件
     * @param content  文本内容
     */
    private void applyClickableSpans(TextView textView, String content) {
        // The first link spans the first 《 to the first 》 and the second spans the last pair;
        // adding one to each end includes the closing bracket. For "同意《A》和《B》" the spans are 2..5
        // and 6..9. With only one pair, both spans cover the same range. The text must contain
        // both brackets, because otherwise start is -1 and setSpan throws
        // IndexOutOfBoundsException.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(content);
        int start = content.indexOf("《");
        int end = content.indexOf("》") + 1;

        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (protocolListener != null) {
                    protocolListener.onFirstLinkClick();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Colours the title and removes the link underline, so the title is marked by
                // colour alone.
                ds.setColor(getResources().getColor(R.color.protocol_text_color));
                ds.setUnderlineText(false);    //去除超链接的下划线
                ds.clearShadowLayer();
            }
        }, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        start = content.lastIndexOf("《");
        end = content.lastIndexOf("》") + 1;
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (protocolListener != null) {
                    protocolListener.onLastLinkClick();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.protocol_text_color));
                ds.setUnderlineText(false);    //去除超链接的下划线
                ds.clearShadowLayer();
            }
        }, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpans; the spans never receive
        // clicks without it.
        textView.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
        textView.setText(spanBuilder);
    }

    private void setupViews() {
        // Makes the whole sentence act as a label for the checkbox.
        protocolText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            }
        });

        applyClickableSpans(protocolText, getResources().getString(R.string.desc_protocol_login));
    }

    public boolean isAgreed() {
        return agreeCheckBox.isChecked();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        agreeCheckBox.setOnCheckedChangeListener(listener);
    }

    /**
     * 设置点击协议的事件监听
     *
     * @param listener 点击事件监听
     */
    public void setOnProtocolTextClickListener(ProtocolClickListener listener) {
        // The listener is read at click time, so it can be set after construction. While it is
        // null, link taps do nothing.
        protocolListener = listener;
    }

    /**
     * onFirstLinkClick belongs to the first 《》 title in the text and onLastLinkClick to the last
     * one.
     */
    public interface ProtocolClickListener {
        public void onLastLinkClick();

        public void onFirstLinkClick();
    }
}

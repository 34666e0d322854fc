/*
 * Inflates a title, a hint and a text view that acts as the switch, and keeps the on/off state in
 * one boolean field. setChecked is the single place that updates both the field and the switch's
 * look, so the three getters agree with what is shown. performClick flips the state before calling
 * the base method, so an OnClickListener on the row already sees the new state.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * Setting row with a title, an optional hint and an on/off switch. A click anywhere on the row
 * flips the switch and is then reported to the listener, which reads the new state and sets it
 * back when the device refuses it.
 */
public class TurnOnOffSettingItemView extends LinearLayout {
    private final TextView mainTitleView;
    private final TextView hintTitleView;
    private final TextView switchView;
    /**
     * Held here rather than read from a view; isChecked, isTurnedOn and isSwitchOn all return it.
     */
    private boolean checked;

    public TurnOnOffSettingItemView(Context context) {
        this(context, null);
    }

    public TurnOnOffSettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TurnOnOffSettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_turn_on_off_setting_item, this);
        mainTitleView = findViewById(R.id.view_main_title);
        hintTitleView = findViewById(R.id.view_hint_title);
        switchView = findViewById(R.id.view_switch);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TurnOnOffSettingItemView);
        mainTitleView.setText(array.getString(R.styleable.TurnOnOffSettingItemView_main_text));
        // Goes through setHintTitle so that a missing hint attribute hides the hint line instead
        // of leaving an empty gap.
        setHintTitle(array.getString(R.styleable.TurnOnOffSettingItemView_hint_text));
        array.recycle();
        // Starts in the off state, with the switch's text and selected flag set to match.
        setChecked(false);
    }

    public void setMainTitle(String text) {
        mainTitleView.setText(text);
    }

    public void setHintTitle(String text) {
        hintTitleView.setText(text);
        hintTitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isTurnedOn() {
        return checked;
    }

    public boolean isSwitchOn() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // The switch's selected flag mirrors the state so its look can follow it, and its text
        // shows the matching on or off string.
        switchView.setSelected(checked);
        switchView.setText(checked ? R.string.switch_state_on : R.string.switch_state_off);
    }

    @Override
    public boolean performClick() {
        // Toggling first means the click listener, called by super.performClick, reads the new
        // value; to refuse the change, the listener calls setChecked with the old one.
        toggle();
        return super.performClick();
    }

    /**
     * Flips the switch and returns the new state.
     */
    public boolean toggle() {
        // Notifies no one; the click listener hears about a change only through performClick.
        setChecked(!checked);
        return checked;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Every direct child gets the same enabled flag, and the switch is set directly as well,
        // which also reaches it when it sits below a direct child.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
        switchView.setEnabled(enabled);
    }
}

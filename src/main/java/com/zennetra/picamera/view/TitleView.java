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
 * Title bar with a title, a left button, two right-hand buttons (clean and second right) and a
 * right text button. A button shows only once it has a listener. In normal mode the left and
 * right-hand buttons show and the right text is hidden; in edit mode the right text shows.
 * Before either mode is chosen every button with a listener shows.
 */
public class TitleView extends LinearLayout {
    private final TextView leftView;
    private final TextView titleView;
    private final TextView cleanView;
    private final TextView secondRightView;
    private final TextView rightTextView;
    private boolean normalShown = true;
    private boolean rightTextShown = true;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.view_title_bar, this);
        leftView = findViewById(R.id.view_title_left);
        titleView = findViewById(R.id.title_text);
        cleanView = findViewById(R.id.view_title_clean);
        secondRightView = findViewById(R.id.view_title_second_right);
        rightTextView = findViewById(R.id.view_title_right_text);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        titleView.setText(array.getString(R.styleable.TitleView_title_text));
        String rightText = array.getString(R.styleable.TitleView_right_title_text);
        array.recycle();
        if (!TextUtils.isEmpty(rightText)) {
            rightTextView.setText(rightText);
        }
        updateButtons();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightText(String text) {
        rightTextView.setText(text);
    }

    public void setOnLeftClickListener(OnClickListener listener) {
        leftView.setOnClickListener(listener);
        updateButtons();
    }

    public void setOnCleanClickListener(OnClickListener listener) {
        cleanView.setOnClickListener(listener);
        updateButtons();
    }

    public void setOnSecondRightClickListener(OnClickListener listener) {
        secondRightView.setOnClickListener(listener);
        updateButtons();
    }

    public void setOnRightTextClickListener(OnClickListener listener) {
        rightTextView.setOnClickListener(listener);
        updateButtons();
    }

    public void showNormalTitle() {
        normalShown = true;
        rightTextShown = false;
        updateButtons();
    }

    public void hideNormalTitle() {
        normalShown = false;
        updateButtons();
    }

    public void setEditMode() {
        rightTextShown = true;
        updateButtons();
    }

    public void hideEditTitle() {
        rightTextShown = false;
        updateButtons();
    }

    public void showRightText() {
        rightTextShown = true;
        updateButtons();
    }

    public void hideRightText() {
        rightTextShown = false;
        updateButtons();
    }

    /** The right text stays shown but takes no clicks. */
    public void disableRightText() {
        rightTextView.setEnabled(false);
    }

    private void updateButtons() {
        show(leftView, normalShown);
        show(cleanView, normalShown);
        show(secondRightView, normalShown);
        show(rightTextView, rightTextShown);
    }

    private static void show(View view, boolean shown) {
        view.setVisibility(shown && view.hasOnClickListeners() ? VISIBLE : GONE);
    }
}

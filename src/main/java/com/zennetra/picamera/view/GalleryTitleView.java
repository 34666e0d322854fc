/*
 * A RelativeLayout built entirely in code, with no inflated layout: a centred title plus three
 * text actions, with back and cancel both at the start edge and check-all at the end. show and
 * hide swap the visible actions, so back and cancel are never visible together. The constructor
 * ends by calling hide, so the bar starts in normal mode. Each action's click goes to its matching
 * ActionListener method and is dropped while no listener is set.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * Title of the gallery. Normally it shows back and the title; while items are checked (show) it
 * shows cancel and check-all instead of back.
 */
public class GalleryTitleView extends RelativeLayout {

    public interface ActionListener {
        void onBackClick();

        void onCheckAllClick();

        void onCancelClick();
    }

    private final TextView backView;
    private final TextView cancelView;
    private final TextView checkAllView;
    private ActionListener listener;

    public GalleryTitleView(Context context) {
        this(context, null);
    }

    public GalleryTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same resource padding is applied to all four sides.
        int padding = getResources().getDimensionPixelOffset(R.dimen.lazydimen_30);
        setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText(R.string.h_gallery_title);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        // Back and cancel share the start position; the show and hide calls keep only one of them
        // visible.
        backView = newAction(context, R.string.back, ALIGN_PARENT_START);
        cancelView = newAction(context, R.string.cancel, ALIGN_PARENT_START);
        checkAllView = newAction(context, R.string.h_check_all, ALIGN_PARENT_END);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClick();
                }
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });
        checkAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCheckAllClick();
                }
            }
        });
        // The bar starts with back visible and the check-mode actions hidden.
        hide();
    }

    /**
     * Creates a centred text action, adds it with the given alignment rule plus vertical centring,
     * and returns it so the caller can attach a click listener.
     */
    private TextView newAction(Context context, int text, int rule) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(rule);
        params.addRule(CENTER_VERTICAL);
        addView(view, params);
        return view;
    }

    /**
     * This overload takes an ActionListener, so it does not replace View.setOnClickListener for
     * the bar itself.
     */
    public void setOnClickListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Check mode: cancel and check-all.
     */
    public void show() {
        backView.setVisibility(GONE);
        cancelView.setVisibility(VISIBLE);
        checkAllView.setVisibility(VISIBLE);
    }

    /**
     * Normal mode: back only.
     */
    public void hide() {
        backView.setVisibility(VISIBLE);
        cancelView.setVisibility(GONE);
        checkAllView.setVisibility(GONE);
    }
}

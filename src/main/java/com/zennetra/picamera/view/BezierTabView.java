/*
 * A vertical tab, inflated from view_bezier_tab, with its icon and title taken from XML attributes
 * and a count badge set by code. setTabHeight gives the height of the tab strip. dispatchDraw then
 * fills white below an edge line, strokes that edge in grey, and only afterwards draws the
 * children, so the icon and title sit on top of the shape. Changing the selection redraws the
 * edge, switching between a flat line and a bump that reaches the top of the view at its centre.
 * Clicks anywhere on the view are forwarded to the tab listener.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * A tab of BezierTabLayout: icon, title and a count badge. The tab draws its part of the layout's
 * top edge: a straight line at the tab height, bulging up in a Bezier curve while selected.
 * Clicks go to the OnTabClickListener with this view.
 */
public class BezierTabView extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClick(View tabView);
    }

    /**
     * Counts above this are shown as "99+".
     */
    private static final int MAX_SHOWN_NUMBER = 99;

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView numberView;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path edgePath = new Path();
    /**
     * Stays 0 until setTabHeight is called; dispatchDraw then places the edge at the top of the
     * view (y 0).
     */
    private int tabHeight;
    private int number;
    private OnTabClickListener tabClickListener;

    public BezierTabView(Context context) {
        this(context, null);
    }

    public BezierTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setWillNotDraw(false);
        inflate(context, R.layout.view_bezier_tab, this);
        iconView = findViewById(R.id.view_tab_icon);
        titleView = findViewById(R.id.view_tab_title);
        numberView = findViewById(R.id.view_tab_number);
        // Missing attributes give a null drawable and null text. The TypedArray must be recycled
        // once read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BezierTabView);
        iconView.setImageDrawable(array.getDrawable(R.styleable.BezierTabView_tab_icon));
        titleView.setText(array.getString(R.styleable.BezierTabView_tab_text));
        array.recycle();
        strokePaint.setColor(Color.parseColor("#888888"));
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        // Starts with a count of 0, which hides the badge.
        setNumberString(0);
        // The view's own click listener forwards to tabClickListener; a later setOnClickListener
        // call on this view would replace that forwarding.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(BezierTabView.this);
                }
            }
        });
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    /** Height of the tab strip; the edge is drawn that far above the bottom. */
    public void setTabHeight(int tabHeight) {
        // Redraws only when the height actually changes.
        if (this.tabHeight != tabHeight) {
            this.tabHeight = tabHeight;
            invalidate();
        }
    }

    public int getNumber() {
        return number;
    }

    /** Shows the count on the badge (99+ above 99); no badge for 0 or less. */
    public void setNumberString(int number) {
        // The raw value is stored, so getNumber returns 150 even though the badge shows "99+".
        this.number = number;
        if (number <= 0) {
            numberView.setVisibility(GONE);
        } else {
            numberView.setVisibility(VISIBLE);
            numberView.setText(number > MAX_SHOWN_NUMBER ? MAX_SHOWN_NUMBER + "+" : String.valueOf(number));
        }
    }

    public void setTabSelected(boolean selected) {
        setSelected(selected);
    }

    @Override
    public void setSelected(boolean selected) {
        // The edge path depends on the selected state and is built in dispatchDraw, so a redraw is
        // needed here.
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Example: with height 120 and tabHeight 80, edgeY is 40, so the selected bump rises 40 px
        // above the flat edge to y 0.
        float edgeY = tabHeight > 0 ? height - tabHeight : 0;
        edgePath.reset();
        edgePath.moveTo(0, edgeY);
        if (isSelected()) {
            // Two cubic segments meet at the top centre (width/2, 0), with mirrored control
            // points. For width 200 and edgeY 40, the first runs from (0,40) through controls
            // (60,40) and (40,0) to (100,0). The second runs from there through (160,0) and
            // (140,40) to (200,40).
            edgePath.cubicTo(width * 0.3f, edgeY, width * 0.2f, 0, width * 0.5f, 0);
            edgePath.cubicTo(width * 0.8f, 0, width * 0.7f, edgeY, width, edgeY);
        } else {
            edgePath.lineTo(width, edgeY);
        }
        // The fill is drawn from a copy, so closing it down the sides and along the bottom leaves
        // edgePath untouched. Only the top edge is then stroked grey.
        Path fill = new Path(edgePath);
        fill.lineTo(width, height);
        fill.lineTo(0, height);
        fill.close();
        canvas.drawPath(fill, fillPaint);
        canvas.drawPath(edgePath, strokePaint);
        // Children are drawn last so they paint over the fill and the edge.
        super.dispatchDraw(canvas);
    }
}

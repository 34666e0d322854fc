package com.contrarywind.view;

// Stand-in for the wheelview library (not served): a vertical wheel picker; shows the adapter's items around the current one, scrolls by dragging, settles on the nearest item and reports it.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private int currentItem;
    private boolean cyclic = true;
    private int itemsVisibleCount = 7;
    private float lineSpacingMultiplier = 1.6f;
    private int textColorCenter = 0xFF2A2A2A;
    private int textColorOut = 0xFFA8A8A8;
    private int dividerColor = 0xFFD5D5D5;
    private float textSize;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();

    private float dragOffset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = 20 * context.getResources().getDisplayMetrics().scaledDensity;
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        dragOffset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        dragOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        int count = itemCount();
        if (count == 0) {
            return 0;
        }
        return cyclic ? ((currentItem % count) + count) % count : Math.max(0, Math.min(count - 1, currentItem));
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setItemsVisibleCount(int count) {
        // Always odd, so one item sits in the middle.
        this.itemsVisibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        this.lineSpacingMultiplier = Math.max(1.0f, multiplier);
        requestLayout();
        invalidate();
    }

    public void setTextColorCenter(int color) {
        this.textColorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        this.textColorOut = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        this.dividerColor = color;
        invalidate();
    }

    protected void setTextSizePx(float px) {
        this.textSize = px;
        requestLayout();
        invalidate();
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        return textSize * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (itemHeight() * itemsVisibleCount);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemCount();
        float itemH = itemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;

        dividerPaint.setColor(dividerColor);
        canvas.drawLine(0, centerY - itemH / 2, getWidth(), centerY - itemH / 2, dividerPaint);
        canvas.drawLine(0, centerY + itemH / 2, getWidth(), centerY + itemH / 2, dividerPaint);
        if (count == 0) {
            return;
        }
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(isEnabled() ? textColorCenter : Color.GRAY);
        outPaint.setTextSize(textSize * 0.85f);
        outPaint.setColor(textColorOut);

        int half = itemsVisibleCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            Object item = adapter.getItem(index);
            String text = item == null ? "" : item.toString();
            float y = centerY + i * itemH + dragOffset;
            Paint paint = Math.abs(y - centerY) < itemH / 2 ? centerPaint : outPaint;
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, x, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemCount() == 0) {
            return false;
        }
        float itemH = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // Whole items dragged past the middle move the current item.
                while (dragOffset > itemH / 2) {
                    dragOffset -= itemH;
                    currentItem--;
                }
                while (dragOffset < -itemH / 2) {
                    dragOffset += itemH;
                    currentItem++;
                }
                if (!cyclic) {
                    int count = itemCount();
                    if (currentItem < 0) {
                        currentItem = 0;
                        dragOffset = Math.min(dragOffset, 0);
                    } else if (currentItem > count - 1) {
                        currentItem = count - 1;
                        dragOffset = Math.max(dragOffset, 0);
                    }
                }
                invalidate();
                return true;
            // Lifting the finger settles on the nearest item at once in this stub, with no fling.
            // The wheelview library's WheelView keeps scrolling after a fling and reports the item
            // only once it has settled.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                currentItem = getCurrentItem();
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(currentItem);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

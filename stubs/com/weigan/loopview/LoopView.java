package com.weigan.loopview;

// Stand-in for the loopview library (not served): a wheel picker over a list of strings, drawn and scrolled like the wheelview stand-in it builds on.

import android.content.Context;
import android.util.AttributeSet;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends WheelView {
    private final List<String> items = new ArrayList<>();

    public LoopView(Context context) {
        super(context);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<String> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        setAdapter(new WheelAdapter<String>() {
            @Override
            public int getItemsCount() {
                return LoopView.this.items.size();
            }

            @Override
            public String getItem(int index) {
                return LoopView.this.items.get(index);
            }

            @Override
            public int indexOf(String o) {
                return LoopView.this.items.indexOf(o);
            }
        });
    }

    public void setNotLoop() {
        setCyclic(false);
    }

    public void setInitPosition(int position) {
        setCurrentItem(position);
    }

    public void setCurrentPosition(int position) {
        setCurrentItem(position);
    }

    public int getSelectedItem() {
        return getCurrentItem();
    }

    public void setCenterTextColor(int color) {
        setTextColorCenter(color);
    }

    public void setOuterTextColor(int color) {
        setTextColorOut(color);
    }

    /** Size in pixels. */
    public void setTextSize(int size) {
        setTextSizePx(size);
    }
}

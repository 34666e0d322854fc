/*
 * Paints debug information over a target view. The text is read from a styleable attribute or set
 * directly, and onDraw shows it along with the focus state, the view's bounds and, for
 * UTrickFocusHelper views, the trick-focus flag. Nothing is drawn until setEnableDrawing(true) is
 * called and the text is non-empty.
 */
package com.sky.shadowui.focus;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sky.shadowui.R;
import com.sky.shadowui.widget.UTrickFocusHelper;

import java.lang.reflect.Field;

public class DebugHelper {

    private static final String DEBUG_TEXT = "_debugText";

    private View target = null;
    private Paint paint = new Paint();
    private String debugText = "";
    private boolean isDrawing = false;


    public DebugHelper(View target) {
        this.target = target;
    }

    public void initStyle(String styleName, int defStyle, int[] attrs) {
        TypedArray typedArray = target.getContext().obtainStyledAttributes(defStyle, attrs);

        initTypedArray(styleName, typedArray);

        typedArray.recycle();
    }

    public void initAttributeSet(String styleName, AttributeSet attr, int[] attrs) {
        TypedArray typedArray = target.getContext().obtainStyledAttributes(attr, attrs);

        initTypedArray(styleName, typedArray);

        typedArray.recycle();
    }

    public void initTypedArray(String styleName, TypedArray typedArray) {
        // The attribute index is looked up by the name styleName plus "_debugText"; an attribute
        // with no value leaves the text null, which onDraw treats as empty.
        debugText = typedArray.getString(getResourceId(styleName + DebugHelper.DEBUG_TEXT));
    }

    /**
     * Reads the static int index from the R.styleable field with this name, and returns -1 when no
     * such field exists.
     */
    private int getResourceId(String name) {
        try {
            Field field = R.styleable.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return -1;
    }

    public void setEnableDrawing(boolean isEnable) {
        isDrawing = isEnable;
    }

    public void setDebugText(String debugText) {
        this.debugText = debugText;
    }

    public void onDraw(Canvas canvas) {
        if (isDrawing && !TextUtils.isEmpty(debugText)) {
            paint.setTextSize(24f);
            paint.setColor(Color.GREEN);
            // Draws three green 24px lines at x 20 on baselines 50, 80 and 110 in the view's own
            // coordinates; the printed left, top, right and bottom are relative to the parent.
            canvas.drawText(debugText + ", focus: " + target.isFocused(), 20, 50, paint);
            canvas.drawText("pos(" + target.getLeft() + ", " + target.getTop() + ", " + target.getRight() + ", " + target.getBottom() + ")", 20, 80, paint);
            if (target instanceof UTrickFocusHelper) {
                canvas.drawText("isTrickFocus(): " + ((UTrickFocusHelper) target).isTrickFocused(), 20, 110, paint);
            }
        }
    }
}

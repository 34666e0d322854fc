/*
 * A selectable settings row that inflates a caller-chosen layout into itself, fills its titles,
 * right icon and two image slots with their hints from styled attributes, and reports taps through
 * its own listener instead of the framework's click handling. The constructor binds every child by
 * id before any setter can run, since the setters write straight into those views. onTouchEvent
 * records where a touch went down and calls the stored listener on release when the finger stayed
 * within the touch slop. In single-selection mode, setSelected clears the selection of every other
 * child of the same parent.
 */
package com.zennetra.picamera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ResourceNames;

public class CheckSettingItemView3 extends ConstraintLayout {
  private static final String tag = CheckSettingItemView3.class.getSimpleName();

  private TextView mainTitleView = null;//主标题
  private TextView hintTitleView = null;
  private ImageView rightIconView = null;
  private TextView rightTitleView = null;
  private ImageView image1View = null;
  private ImageView image2View = null;
  private TextView image1HintView = null;
  private TextView image2HintView = null;

  /**
   * Position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
   */
  private float downX = 0;
  private float downY = 0;
  /**
   * Mirrors setClickable; when false, onTouchEvent refuses every event, so no tap reaches the
   * listener.
   */
  private boolean clickable = true;
  private OnClickListener clickListener = null;

  /**
   * Selection mode used when the selection_mode attribute is absent; 0 selects the
   * single-selection branch of setSelected.
   */
  private static final int defaultIndex = 0;
  private int selectionMode;

  /**
   * Density-scaled touch slop in pixels from ViewConfiguration, so the tap tolerance follows the
   * screen.
   */
  private final int touchSlop;

  public CheckSettingItemView3(Context context, AttributeSet attrs) throws IllegalArgumentException {
    super(context, attrs);
    TypedArray tmpImageTypeArray = context.obtainStyledAttributes(attrs, R.styleable.CheckSettingItemView3);
    int resId = tmpImageTypeArray.getResourceId(R.styleable.CheckSettingItemView3_setting_layout, -1);
    // -1 is the fallback given to getResourceId, so it means setting_layout was not set; without a
    // layout there are no child views to bind.
    if (-1 == resId) {
      throw new IllegalArgumentException("MUST be setup setting_layout properties");
    }

    // Inflates with this view as parent, so the layout's views become children that findViewById
    // below can reach.
    inflate(context, resId, this);

    mainTitleView = findViewById(R.id.view_main_title);
    ResourceNames.requireView(mainTitleView, R.layout.class, resId,"view_main_title");
    hintTitleView = findViewById(R.id.view_hint_title);
    ResourceNames.requireView(hintTitleView, R.layout.class, resId,"view_hint_title");
    rightTitleView = findViewById(R.id.view_right_title);
    ResourceNames.requireView(rightTitleView, R.layout.class, resId,"view_right_title");
    rightIconView = findViewById(R.id.view_right_icon);
    ResourceNames.requireView(rightIconView, R.layout.class, resId,"view_right_icon");
    image1View = findViewById(R.id.view_image1);
    ResourceNames.requireView(image1View, R.layout.class, resId,"view_image1");
    image1HintView = findViewById(R.id.view_image1_hint);
    ResourceNames.requireView(image1HintView, R.layout.class, resId,"view_image1_hint");

    image2View = findViewById(R.id.view_image2);
    ResourceNames.requireView(image2View, R.layout.class, resId,"view_image2");
    image2HintView = findViewById(R.id.view_image2_hint);
    ResourceNames.requireView(image2HintView, R.layout.class, resId,"view_image2_hint");

    mainTitleView.setText(tmpImageTypeArray.getString(R.styleable.CheckSettingItemView3_main_text));
    hintTitleView.setText(tmpImageTypeArray.getString(R.styleable.CheckSettingItemView3_hint_text));
    rightIconView.setImageDrawable(tmpImageTypeArray.getDrawable(R.styleable.CheckSettingItemView3_right_icon_image));
    rightTitleView.setText(tmpImageTypeArray.getString(R.styleable.CheckSettingItemView3_right_title_text));
    selectionMode = tmpImageTypeArray.getInt(R.styleable.CheckSettingItemView3_selection_mode, defaultIndex);
    image1View.setImageDrawable(tmpImageTypeArray.getDrawable(R.styleable.CheckSettingItemView3_image1));
    image2View.setImageDrawable(tmpImageTypeArray.getDrawable(R.styleable.CheckSettingItemView3_image2));
    image1HintView.setText(tmpImageTypeArray.getString(R.styleable.CheckSettingItemView3_image1_hint));
    image2HintView.setText(tmpImageTypeArray.getString(R.styleable.CheckSettingItemView3_image2_hint));
    // Every attribute read must come before recycle, because the TypedArray must not be used
    // afterwards.
    tmpImageTypeArray.recycle();

    ViewConfiguration configuration = ViewConfiguration.get(context);
    touchSlop = configuration.getScaledTouchSlop();
  }

  public ImageView getRightIconView() {
    return rightIconView;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {

    // Returning false for ACTION_DOWN as well means the rest of the gesture is not delivered to
    // this view.
    if (!clickable) {
      return false;
    }

    final float x = event.getX();
    final float y = event.getY();

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = x;
        downY = y;
        break;
      case MotionEvent.ACTION_MOVE:
        // Dragging outside the view's own bounds drops the pressed state; the click test on
        // release still measures only the distance from the down point.
        if (x < 0 || x > getMeasuredWidth() || y < 0 || y > getMeasuredHeight()) {
          setPressed(false);
        }
        break;
      case MotionEvent.ACTION_UP:
        if (clickListener != null) {
          float dx = Math.abs(x - downX);
          float dy = Math.abs(y - downY);

          // Both axes must stay within the slop; e.g. with a slop of 8 px, down at (10, 10) and up
          // at (15, 20) give dx 5 and dy 10, so no click.
          boolean isClicked = dx <= touchSlop & dy <= touchSlop;
          if (isClicked) {
            clickListener.onClick(this);
          }
        }
        break;
    }

    // An enabled view consumes the gesture and keeps receiving MOVE and UP; a disabled one returns
    // false and lets the events pass on.
    return isEnabled();
  }

  @Override
  public void setClickable(boolean clickable) {
    super.setClickable(clickable);
    this.clickable = clickable;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    final int childViewCount = getChildCount();
    for (int i = 0; i < childViewCount; i++) {
      getChildAt(i).setEnabled(enabled);
    }
  }

  public void setHintTitle(String text) {
    hintTitleView.setText(text);
  }

  public void setMainTitle(String text) {
    mainTitleView.setText(text);
  }

  @Override
  public void setOnClickListener(OnClickListener listener) {
    clickListener = listener;
  }

  @Override
  public void setSelected(boolean selected) {
    super.setSelected(selected);
    // A disabled row still records its own selected state through super, but leaves its siblings
    // untouched.
    if (!isEnabled()) {
      return;
    }

    switch (selectionMode) {
      case 0:
        // single selection: deselect all siblings
        if (selected) {
          // Siblings are set to false, which never re-enters this branch, so the loop does not
          // recurse.
          ViewGroup parentView = (ViewGroup) getParent();
          if (parentView != null) {
            for (int i = 0; i < parentView.getChildCount(); i++) {
              View sibling = parentView.getChildAt(i);
              if (sibling != this) {
                sibling.setSelected(false);
              }
            }
          }
        }
        break;
      // Mode 1 and any other value let several siblings stay selected at once.
      case 1:
        break;
      default:
        break;
    }

  }
}

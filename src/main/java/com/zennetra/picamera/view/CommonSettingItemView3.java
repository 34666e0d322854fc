/*
 * A settings row with a title, a right-hand title and an optional red dot, inflated from a layout
 * given by a required attribute, whose right title can take its color and size from attributes.
 * The android:background drawable is painted by dispatchDraw over the children, with bounds from a
 * CommonSettingLayout parent when there is one, and drawableStateChanged keeps its state current.
 * onTouchEvent turns a short press that stays within the touch slop into a call to a listener held
 * here, and setPressed does nothing while the row is disabled.
 */
package com.zennetra.picamera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ResourceNames;

public class CommonSettingItemView3 extends ConstraintLayout {
  private static final String tag = CommonSettingItemView3.class.getSimpleName();

  private TextView mainTitleView = null;//主标题
  private TextView rightTitleView = null;
  private ImageView redDotView = null;

  private Drawable background = null;
  /**
   * Rect reused for the drawable's bounds on each dispatchDraw.
   */
  private Rect bounds = new Rect();
  private float offset = 0;
  private OnClickListener clickListener = null;
  private float downX;
  private float downY;

  /**
   * Density-scaled slop from ViewConfiguration used to tell taps from drags.
   */
  private final int touchSlop;
  /**
   * Set only when rightTitleTextColor is present; otherwise it stays 0 and the layout's color is
   * kept.
   */
  private int textColor;
  /**
   * Set only when rightTitleTextSize is present, in pixels; otherwise it stays 0 and the layout's
   * size is kept.
   */
  private float textSize;

  public CommonSettingItemView3(Context context, AttributeSet attrs) throws
          IllegalArgumentException {
    super(context, attrs);
    TypedArray tmpImageTypeArray = context.obtainStyledAttributes(attrs,
            R.styleable.CommonSettingItemView3);
    int resId = tmpImageTypeArray.getResourceId(R.styleable.CommonSettingItemView3_setting_layout,
            -1);
    // -1 is the getResourceId fallback, so it means no setting_layout was given and there are no
    // children to bind.
    if (-1 == resId) {
      throw new IllegalArgumentException("MUST be setup setting_layout properties");
    }

    inflate(context, resId, this);
    mainTitleView = findViewById(R.id.view_main_title);
    ResourceNames.requireView(mainTitleView, R.layout.class, resId, "view_main_title");
    rightTitleView = findViewById(R.id.view_right_title);
    ResourceNames.requireView(rightTitleView, R.layout.class, resId, "view_right_title");

    mainTitleView.setText(tmpImageTypeArray.getString(R.styleable.CommonSettingItemView3_main_text));

    String rightTitle = tmpImageTypeArray.getString(R.styleable.CommonSettingItemView3_right_title_text);
    // Only a given right title replaces the layout's text.
    if (rightTitle != null){
       rightTitleView.setText(rightTitle);
    }

    // Kept for manual painting over the children instead of being left to the framework.
    background = tmpImageTypeArray.getDrawable(R.styleable.CommonSettingItemView3_android_background);

    if (tmpImageTypeArray.hasValue(R.styleable.CommonSettingItemView3_rightTitleTextColor)) {
      textColor = tmpImageTypeArray.getColor(R.styleable.CommonSettingItemView3_rightTitleTextColor, Color.BLACK);
      rightTitleView.setTextColor(textColor);
    }
    if(tmpImageTypeArray.hasValue(R.styleable.CommonSettingItemView3_rightTitleTextSize)){
      // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX.
      textSize = tmpImageTypeArray.getDimension(R.styleable.CommonSettingItemView3_rightTitleTextSize, getResources().getDimensionPixelOffset(R.dimen.lazydimen_48));
      rightTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    // All attribute reads happen above, because the TypedArray must not be used after recycle.
    tmpImageTypeArray.recycle();

    ViewConfiguration configuration = ViewConfiguration.get(context);
    touchSlop = configuration.getScaledTouchSlop();

    // Not checked like the other children, so setRedDotVisible and setUpdateHintVisible need a
    // layout containing the red-dot id.
    redDotView = findViewById(R.id.view_red_dot);
  }

  public void setRedDotVisible(boolean visible) {
    // INVISIBLE keeps the dot's space, so nothing shifts when it toggles.
    redDotView.setVisibility(visible ? VISIBLE : INVISIBLE);
  }

  @Override
  public void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);

    if (background != null) {
      if (getParent() instanceof CommonSettingLayout) {
        CommonSettingLayout parentView = (CommonSettingLayout) getParent();
        parentView.getChildBackgroundBounds(this, bounds);
        // The parent's rect is moved up by this view's top; e.g. top 60 turns a rect from 60 to
        // 160 into one from 0 to 100.
        bounds.offset(0, -getTop());
      } else {
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
      }

      background.setBounds(bounds);
      // Painted after super.dispatchDraw, so it lies over the children.
      background.draw(canvas);
    }
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    if (background != null && background.isStateful()) {
      int[] myDrawableState = getDrawableState();
      // The view redraws only when the drawable reports a change, since the framework does not
      // track this drawable.
      if (background.setState(myDrawableState)) {
        invalidate();
      }
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {

    final float x = event.getX();
    final float y = event.getY();

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = x;
        downY = y;
        // Goes through the setPressed override, so a disabled row shows no press.
        setPressed(true);
        break;
      case MotionEvent.ACTION_MOVE:
        if (x < 0 || x > getMeasuredWidth() || y < 0 || y > getMeasuredHeight()) {
          setPressed(false);
        }
        break;
      case MotionEvent.ACTION_UP:
        if (clickListener != null) {
          float dx = Math.abs(x - downX);
          float dy = Math.abs(y - downY);

          // With a slop of 8 px, a release 4 px left and 8 px down still counts as a click,
          // because the limit is inclusive.
          boolean isClicked = (dx <= touchSlop) & (dy <= touchSlop);
          if (isClicked) {
            clickListener.onClick(this);
          }
        }
        // The press clears after the listener runs, whether or not the release was a click.
        setPressed(false);
        break;
      // A cancelled gesture only clears the press.
      case MotionEvent.ACTION_CANCEL:
        setPressed(false);
        break;
    }

    // Enabled rows consume the gesture so later events keep arriving; disabled rows return false.
    return isEnabled();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    final int childViewCount = getChildCount();
    for (int i = 0; i < childViewCount; i++) {
      // Only direct children follow the new state.
      getChildAt(i).setEnabled(enabled);
    }
  }

  public void setMainTitle(String text) {
    if (mainTitleView != null) {
      mainTitleView.setText(text);
    }
  }

  @Override
  public void setOnClickListener(OnClickListener listener) {
    // Stored here and not passed to the framework, so only ACTION_UP in onTouchEvent calls it.
    clickListener = listener;
  }

  @Override
  public void setPressed(boolean pressed) {
    if (isEnabled()) {
      super.setPressed(pressed);
    }
  }

  public void setRightTitle(String text){
    if (rightTitleView != null){
      rightTitleView.setText(text);
    }
  }

  public void setRightTitleViewColor(int resourceId){
    // Expects a color resource id and resolves it through Resources.getColor without a theme.
    rightTitleView.setTextColor(getResources().getColor(resourceId));
  }

  /** Shows the red dot that marks an available update. */
  public void setUpdateHintVisible(boolean visible) {
    setRedDotVisible(visible);
  }
}

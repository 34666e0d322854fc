/*
 * A settings row with a title, a right-hand option text and icon, and an optional red dot,
 * inflated from a layout named by a required attribute. The android:background drawable is kept
 * aside and painted over the children in dispatchDraw, with bounds taken from a
 * CommonSettingLayout parent when present, and drawableStateChanged feeds it the view's current
 * state. Taps are recognised in onTouchEvent by comparing release and down points against the
 * touch slop and go to a listener stored here. Public setters write straight into the bound
 * children, so they rely on the constructor having found them.
 */
package com.zennetra.picamera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ResourceNames;

public class CommonSettingItemView2 extends ConstraintLayout {
  private static final String tag = CommonSettingItemView2.class.getSimpleName();

  private TextView mainTitleView = null;//主标题
  private TextView rightTitleView = null;
  private ImageView redDotView = null;
  private ImageView rightIconView = null;

  private Drawable background = null;
  /**
   * Scratch rect reused by every dispatchDraw to avoid allocating while drawing.
   */
  private Rect bounds = new Rect();
  private float offset = 0;
  private OnClickListener clickListener = null;
  private float downX;
  private float downY;

  /**
   * Touch slop scaled for screen density; movement beyond it on either axis turns a tap into a
   * drag.
   */
  private final int touchSlop;

  public CommonSettingItemView2(Context context, AttributeSet attrs) throws
          IllegalArgumentException {
    super(context, attrs);
    TypedArray tmpImageTypeArray = context.obtainStyledAttributes(attrs,
            R.styleable.CommonSettingItemView2);
    int resId = tmpImageTypeArray.getResourceId(R.styleable.CommonSettingItemView2_setting_layout,
            -1);
    // -1 is the fallback of getResourceId, meaning setting_layout was never set, so no children
    // could be bound.
    if (-1 == resId) {
      throw new IllegalArgumentException("MUST be setup setting_layout properties");
    }

    inflate(context, resId, this);
    mainTitleView = findViewById(R.id.view_main_title);
    ResourceNames.requireView(mainTitleView, R.layout.class, resId, "view_main_title");
    rightTitleView = findViewById(R.id.view_right_title);
    ResourceNames.requireView(rightTitleView, R.layout.class, resId, "view_right_title");
    rightIconView = findViewById(R.id.view_right_icon);
    ResourceNames.requireView(rightIconView, R.layout.class, resId, "view_right_icon");

    mainTitleView.setText(tmpImageTypeArray.getString(R.styleable.CommonSettingItemView2_main_text));

    Drawable rightIcon = tmpImageTypeArray.getDrawable(R.styleable.CommonSettingItemView2_right_icon_image);
    // The right icon and right title change only when the attribute is present, leaving the
    // layout's defaults otherwise.
    if (rightIcon != null) {
      rightIconView.setImageDrawable(rightIcon);
    }
    String rightTitle = tmpImageTypeArray.getString(R.styleable.CommonSettingItemView2_right_title_text);
    if (rightTitle != null){
       rightTitleView.setText(rightTitle);
    }

    // Held so it can be painted over the children with bounds chosen in dispatchDraw.
    background = tmpImageTypeArray.getDrawable(R.styleable.CommonSettingItemView2_android_background);
    tmpImageTypeArray.recycle();

    ViewConfiguration configuration = ViewConfiguration.get(context);
    touchSlop = configuration.getScaledTouchSlop();

    // Not passed to the required check, so setRedDotVisible works only with layouts that include
    // the red-dot id.
    redDotView = findViewById(R.id.view_red_dot);
  }

  public void setMainTitleDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
    // The drawables are sized to their intrinsic bounds; null leaves that side empty.
    mainTitleView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
  }

  public void setRedDotVisible(boolean visible) {
    // INVISIBLE rather than GONE, so the dot keeps its space and nearby views stay put.
    redDotView.setVisibility(visible ? VISIBLE : INVISIBLE);
  }

  @Override
  public void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);

    if (background != null) {
      if (getParent() instanceof CommonSettingLayout) {
        CommonSettingLayout parentView = (CommonSettingLayout) getParent();
        parentView.getChildBackgroundBounds(this, bounds);
        // The rect from the parent is shifted up by this view's top; e.g. a top of 80 turns a rect
        // from 80 to 200 into one from 0 to 120.
        bounds.offset(0, -getTop());
      } else {
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
      }

      background.setBounds(bounds);
      // Painted after the children, so it covers them.
      background.draw(canvas);
    }
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    if (background != null && background.isStateful()) {
      int[] myDrawableState = getDrawableState();
      // Since the framework does not know about this drawable, the view invalidates itself only
      // when setState reports a visible change.
      if (background.setState(myDrawableState)) {
        invalidate();
      }
    }
  }

  public String getMainTitle() {
    // Yields an empty string when the view reference is null.
    return mainTitleView != null ? mainTitleView.getText().toString() : "";
  }

  public String getOptionText() {
    return rightTitleView != null ? rightTitleView.getText().toString() : "";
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
        // Routed through the setPressed override, so a disabled row never shows the press.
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

          // Both distances must be within the slop; e.g. with a slop of 8 px, moving 9 px sideways
          // fails even with no vertical movement.
          boolean isClicked = (dx <= touchSlop) & (dy <= touchSlop);
          if (isClicked) {
            clickListener.onClick(this);
          }
        }
        // Clearing the press after the listener keeps the row from staying highlighted once the
        // tap is handled.
        setPressed(false);
        break;
      // A cancelled gesture clears the press without calling the listener.
      case MotionEvent.ACTION_CANCEL:
        setPressed(false);
        break;
    }

    // Enabled rows consume the gesture and keep getting MOVE and UP; disabled ones let the events
    // pass on.
    return isEnabled();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    final int childViewCount = getChildCount();
    // Affects direct children only.
    for (int i = 0; i < childViewCount; i++) {
      getChildAt(i).setEnabled(enabled);
    }
  }

  public void setMainTitle(String text) {
    mainTitleView.setText(text);
  }

  public void setMainTitleDrawablePad(int pad) {
    mainTitleView.setCompoundDrawablePadding(pad);
  }

  @Override
  public void setOnClickListener(OnClickListener listener) {
    // Kept here instead of in the framework, so only ACTION_UP in onTouchEvent fires it, never
    // performClick.
    clickListener = listener;
  }

  public void setOptionText(String text) {
    rightTitleView.setText(text);
  }

  @Override
  public void setPressed(boolean pressed) {
    if (isEnabled()) {
      super.setPressed(pressed);
    }
  }
}

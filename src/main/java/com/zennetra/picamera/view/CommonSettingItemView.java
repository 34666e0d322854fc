/*
 * A settings row that inflates a required layout into itself and binds an optional leading icon, a
 * title, a right-hand value and a right icon from styled attributes. It keeps the
 * android:background drawable so it can paint it by hand. dispatchDraw draws that drawable after
 * the children, taking its bounds from the parent CommonSettingLayout when there is one, and
 * drawableStateChanged keeps the drawable's state in step with the view. onTouchEvent detects taps
 * and passes them to a listener held here, while setPressed is ignored whenever the row is
 * disabled.
 */
package com.zennetra.picamera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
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

/**
 * Setting item layout
 */
public class CommonSettingItemView extends ConstraintLayout {
  private static final String tag = CommonSettingItemView.class.getSimpleName();

  private ImageView mainIconView = null;//主标题的图片
  private TextView mainTitleView = null;//主标题
  private ImageView redDotView = null;
  private TextView rightTitleView = null;
  private ImageView rightIconView = null;

  private Drawable background = null;
  /**
   * Reused rect for the drawable's bounds, refilled on every dispatchDraw so drawing allocates
   * nothing.
   */
  private Rect bounds = new Rect();
  private float offset = 0;
  private OnClickListener clickListener = null;
  private float downX;
  private float downY;

  /**
   * Density-scaled slop from ViewConfiguration; a release farther than this from the down point on
   * either axis is not a click.
   */
  private final int touchSlop;

  public CommonSettingItemView(Context context, AttributeSet attrs) throws
          IllegalArgumentException {
    super(context, attrs);
    TypedArray tmpImageTypeArray = context.obtainStyledAttributes(attrs,
            R.styleable.CommonSettingItemView);
    int resId = tmpImageTypeArray.getResourceId(R.styleable.CommonSettingItemView_setting_layout,
            -1);
    // -1 is the getResourceId fallback, so it signals that setting_layout is absent and there is
    // nothing to inflate.
    if (-1 == resId) {
      throw new IllegalArgumentException("MUST be setup setting_layout properties");
    }

    inflate(context, resId, this);
    mainIconView = findViewById(R.id.view_main_icon);
    ResourceNames.requireView(mainIconView, R.layout.class, resId, "view_main_icon");
    mainTitleView = findViewById(R.id.view_main_title);
    ResourceNames.requireView(mainTitleView, R.layout.class, resId, "view_main_title");
    rightTitleView = findViewById(R.id.view_right_title);
    ResourceNames.requireView(rightTitleView, R.layout.class, resId, "view_right_title");
    rightIconView = findViewById(R.id.view_right_icon);
    ResourceNames.requireView(rightIconView, R.layout.class, resId, "view_right_icon");

    Drawable icon = tmpImageTypeArray.getDrawable(R.styleable.CommonSettingItemView_main_icon);
    // Without a main icon the view is set GONE, so it takes no space in the layout.
    if (icon == null) {
      mainIconView.setVisibility(GONE);
    } else {
      mainIconView.setImageDrawable(icon);
    }
    mainTitleView.setText(tmpImageTypeArray.getString(R.styleable.CommonSettingItemView_main_text));

    // Without the attribute, the layout's own text color stays; a color state list is tried first,
    // and a plain color defaulting to black is the fallback.
    if (tmpImageTypeArray.hasValue(R.styleable.CommonSettingItemView_text_color)) {
      ColorStateList colorStateList = tmpImageTypeArray.getColorStateList(R.styleable.CommonSettingItemView_text_color);
      if (colorStateList != null) {
        mainTitleView.setTextColor(colorStateList);
      } else {
        mainTitleView.setTextColor(tmpImageTypeArray.getColor(R.styleable.CommonSettingItemView_text_color, Color.BLACK));
      }
    }

    // getDimension yields pixels, hence COMPLEX_UNIT_PX; the default dimension applies when
    // text_size is absent.
    mainTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmpImageTypeArray.getDimension(R.styleable.CommonSettingItemView_text_size, context.getResources().getDimensionPixelSize(R.dimen.lazydimen_45)));

    Drawable rightIcon = tmpImageTypeArray.getDrawable(R.styleable.CommonSettingItemView_right_icon_image);
    // The right icon and right title are overwritten only when given, so the layout's own values
    // remain otherwise.
    if (rightIcon != null) {
      rightIconView.setImageDrawable(rightIcon);
    }
    String rightTitle = tmpImageTypeArray.getString(R.styleable.CommonSettingItemView_right_title_text);
    if (rightTitle != null){
      rightTitleView.setText(rightTitle);
    }

    // Kept here rather than left to the framework, so it can be drawn over the children with
    // custom bounds.
    background = tmpImageTypeArray.getDrawable(R.styleable.CommonSettingItemView_android_background);
    tmpImageTypeArray.recycle();

    ViewConfiguration configuration = ViewConfiguration.get(context);
    touchSlop = configuration.getScaledTouchSlop();

    // Looked up after recycle and without the required check, so setRedDotVisible needs a layout
    // that contains the red-dot id.
    redDotView = findViewById(R.id.view_red_dot);
  }

  public void setRedDotVisible(boolean visible) {
    // INVISIBLE keeps the dot's space, so neighbours do not shift when it toggles.
    redDotView.setVisibility(visible ? VISIBLE : INVISIBLE);
  }

  @Override
  public void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);

    if (background != null) {
      if (getParent() instanceof CommonSettingLayout) {
        CommonSettingLayout parentView = (CommonSettingLayout) getParent();
        parentView.getChildBackgroundBounds(this, bounds);
        // The parent fills the rect, which is then moved up by this view's top; e.g. top 120 and a
        // rect spanning 120 to 240 become 0 to 120.
        bounds.offset(0, -getTop());
      } else {
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
      }

      background.setBounds(bounds);
      // Drawn after super.dispatchDraw, so it lies on top of the children.
      background.draw(canvas);
    }
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    if (background != null && background.isStateful()) {
      int[] myDrawableState = getDrawableState();
      // The drawable is not registered as the view's background, so the view must redraw itself
      // when the drawable reports a state change.
      if (background.setState(myDrawableState)) {
        invalidate();
      }
    }
  }

  public String getMainTitle() {
    // Gives an empty string rather than null when the title holds no text.
    return mainTitleView.getText() != null ? mainTitleView.getText().toString() : "";
  }

  public String getRightTitle() {
    return rightTitleView.getText() != null ? rightTitleView.getText().toString() : "";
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
        // This goes through the setPressed override below, so a disabled row shows no press.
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

          // E.g. with a slop of 8 px, a release 3 px right and 6 px down from the touch point
          // counts as a click.
          boolean isClicked = (dx <= touchSlop) & (dy <= touchSlop);
          if (isClicked) {
            clickListener.onClick(this);
          }
        }
        // The press is cleared after the listener runs, whether or not the release counted as a
        // click.
        setPressed(false);
        break;
      // A cancelled gesture only clears the press and never reaches the listener.
      case MotionEvent.ACTION_CANCEL:
        setPressed(false);
        break;
    }

    // Enabled rows consume the gesture so MOVE and UP keep arriving; disabled rows let it pass on.
    return isEnabled();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    final int childViewCount = getChildCount();
    // Only direct children follow; grandchildren change only if a child passes the state on
    // itself.
    for (int i = 0; i < childViewCount; i++) {
      getChildAt(i).setEnabled(enabled);
    }
  }

  public void setMainTitle(String text) {
    mainTitleView.setText(text);
  }

  @Override
  public void setOnClickListener(OnClickListener listener) {
    // Stored privately and not given to the framework, so only ACTION_UP in onTouchEvent invokes
    // it, never performClick.
    clickListener = listener;
  }

  @Override
  public void setPressed(boolean pressed) {
    if (isEnabled()) {
      super.setPressed(pressed);
    }
  }

  public void setValueText(String text) {
    rightTitleView.setText(text);
  }

}

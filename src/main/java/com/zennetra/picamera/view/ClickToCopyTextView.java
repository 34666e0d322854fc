/*
 * A text view that copies its own text to the clipboard on a tap or a long press, then shows a
 * toast naming the row it sits in. Every constructor installs the same two listeners, and both
 * route to copyText.
 */
package com.zennetra.picamera.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.zennetra.picamera.R;

public class ClickToCopyTextView extends androidx.appcompat.widget.AppCompatTextView {
  private static final String logTag = "AutoCopyTextView";

  public ClickToCopyTextView(Context context) {
    super(context);
    initListeners();
  }

  public ClickToCopyTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initListeners();
  }

  public ClickToCopyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initListeners();
  }

  /**
   * Empty text copies nothing and returns false. Otherwise the text goes to the clipboard as plain
   * text, and the toast title is taken from a view with the main-title id found under this view's
   * parent; it stays empty when that view is missing or not a TextView.
   */
  private boolean copyText() {
    String data = this.getText().toString();
    if (!TextUtils.isEmpty(data)) {
      ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData plainText = ClipData.newPlainText("label", data);
      clipboardManager.setPrimaryClip(plainText);
      ViewParent parent = getParent();
      CharSequence title = "";
      if (parent instanceof ViewGroup) {
        View titleView = ((ViewGroup)parent).findViewById(R.id.view_main_title);
        if (titleView instanceof TextView) {
          title = ((TextView) titleView).getText();
        }
      }
      ToastUtils.show(getContext().getResources().getString(R.string.copy_success, title));
      return true;
    }
    return false;
  }

  private void initListeners() {
    this.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
         copyText();
      }
    });
    this.setOnLongClickListener(new OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // The result decides whether the long press is consumed, so on empty text it is left
        // unhandled.
        return copyText();
      }
    });
  }
}

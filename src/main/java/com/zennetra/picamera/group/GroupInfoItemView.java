/*
 * A clickable white row that inflates its own layout, takes an optional title from XML attributes,
 * and on tap opens the group detail screen for the group last passed to setData.
 */
package com.zennetra.picamera.group;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraGroup;

public class GroupInfoItemView extends RelativeLayout implements View.OnClickListener {
  private TextView titleView = null;
  private CameraGroup group;

  public GroupInfoItemView(Context context) {
    super(context);
    initView(context, null);
  }

  public GroupInfoItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  private void initView(Context context, AttributeSet attrs) {
    setBackgroundColor(Color.WHITE);
    inflate(context, R.layout.item_group_info_view, this);
    setClickable(true);
    setOnClickListener(this);
    titleView = findViewById(R.id.view_title);
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GroupInfoItemView);

    // Index 0 of the GroupInfoItemView styleable; a missing or empty value keeps whatever title
    // the inflated layout already shows.
    String title = ta.getString(0);
    if (!TextUtils.isEmpty(title)) {
      titleView.setText(title);
    }

    ta.recycle();
  }

  @Override
  public void onClick(View view) {
    // Opens GroupDetailActivity on this view's group; the key equals EXTRA_GROUP_NAME there.
    Intent intent = new Intent(getContext(), GroupDetailActivity.class);
    // Before setData is called the group is null, so the detail screen receives a null name.
    intent.putExtra("group.name", group != null ? group.getName() : null);
    getContext().startActivity(intent);
  }

  public void setData(CameraGroup group) {
    this.group = group;
    // Needs a non-null group; the same name is shown here and later sent on click.
    titleView.setText(group.getName());
  }
}

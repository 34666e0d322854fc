/*
 * Displays one recording row: it inflates the row layout, shows the bound PVRTimeItem as
 * start--end in HH:mm:ss, and uses a selector drawable as background so focus state changes the
 * row's look. Callers may recolour the text with a plain colour or a state list.
 */
package com.zennetra.picamera.pvr;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

import java.text.SimpleDateFormat;

public class RecordTitleView extends RelativeLayout {
    private Context mContext;
    private RelativeLayout mMainLayout;

    private TextView tvShortVideoInfo;

    private PVRTimeItem pvrTimeItem;

    public RecordTitleView(Context context) {
        super(context);
        initView(context);
    }

    public RecordTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecordTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context ctx) {
        mContext = ctx;
        // Inflated with no parent, so the XML root's layout_ attributes are not applied before
        // addView attaches it. Clipping is turned off so children may draw outside their bounds
        // and padding.
        mMainLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.record_video_title_item, null);
        //关闭裁剪属性
        mMainLayout.setClipChildren(false);
        mMainLayout.setClipToPadding(false);

        tvShortVideoInfo = (TextView) mMainLayout.findViewById(R.id.tv_short_video_info);
        this.addView(mMainLayout);
        this.setBackground(getResources().getDrawable(R.drawable.item_focus_selector));
    }

    public void initPVRTimeItem(PVRTimeItem pvrTimeItem) {
        this.pvrTimeItem = pvrTimeItem;
        refreshShow();
    }

    /**
     * Only the time of day is shown, in the default time zone, so a span crossing midnight gives
     * no sign of the date change.
     */
    private void refreshShow() {
        if (null != pvrTimeItem ) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String text = sdf.format(pvrTimeItem.getStartTime()) + "--" + sdf.format(pvrTimeItem.getEndTime());
            tvShortVideoInfo.setText(text);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    /**
     * Any exception from setting the colour is printed and swallowed rather than passed to the
     * caller; the state-list variant below does the same.
     */
    public void resetTextColor(int color) {
        try {
            tvShortVideoInfo.setTextColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void resetTextColorStateList(ColorStateList color) {
        try {
            tvShortVideoInfo.setTextColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Supplies the four fixed rows of the position list, labelling each by its index and showing the
 * selected icon on the row that matches selectedPosition.
 */
package com.zennetra.picamera.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * 画中画位置布局相关界面适配类
 */
public class PositionAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds 0 until setSelectedPosition is called; each change redraws the rows so the selected
     * icon moves to the new index.
     */
    private int selectedPosition;
    public PositionAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates a row and caches its two child views only when no recycled view is given;
        // recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.second_page_public_single_select_item, parent, false);
            holder.title = convertView.findViewById(R.id.list_item_title_txtv);
            holder.selectImage = convertView.findViewById(R.id.list_item_select_imgv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row index is the value saved as the preference, so the order 0 top-right, 1
        // bottom-right, 2 top-left, 3 bottom-left must stay fixed; any other index keeps the
        // top-right label.
        String title = "右上";
        switch (position) {
            case 0:
                title = "右上";
                break;
            case 1:
                title = "右下";
                break;
            case 2:
                title = "左上";
                break;
            case 3:
                title = "左下";
                break;
        }
        holder.title.setText(title);
        if (selectedPosition == position) {
            holder.selectImage.setImageResource(R.drawable.setting_choose_selected);
        } else {
            holder.selectImage.setImageResource(R.drawable.choose_img_selector);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView title;
        ImageView selectImage;
    }
}

/*
 * Grid cell that shows a file thumbnail through Glide and a selection icon.
 */
package com.zennetra.picamera.gallery.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.R;

import java.io.File;

public class PictureRecyclerHolder extends ContentRecyclerHolder {
    public static final int LAYOUT_ID = R.layout.item_gallery_time_group_picture_content;
    private ImageView thumbnail;
    private ImageView selectIcon;

    public PictureRecyclerHolder(@NonNull View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.view_time_group_content_image);
        selectIcon = itemView.findViewById(R.id.view_select_icon);
    }

    @Override
    public void bindImage(File file) {
        // Glide decodes the image at 200x200 px and shows the default image while loading. A null
        // file leaves whatever the recycled view last displayed.
        if (file != null) {
            Glide.with(thumbnail)
                    .asDrawable()
                    .override(200, 200)
                    .load(file.getAbsoluteFile())
                    .placeholder(R.drawable.default_image)
                    .into(thumbnail);
        }
    }

    /**
     * INVISIBLE keeps the icon's layout space, while setSelectIconShown uses GONE. When both run,
     * as in PictureRecycleAdapter, the later call decides the final visibility.
     */
    public void setSelectIconVisible(boolean visible) {
        selectIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSelectIconShown(boolean selected) {
        selectIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}

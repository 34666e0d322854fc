/*
 * Shows a list of CameraInfo entries as RecyclerView cards, each with a poster image, a nickname
 * and an online or offline indicator. onCreateViewHolder inflates one device_item layout per
 * holder, and onBindViewHolder passes the entry at a position to SkyViewHolder.setData. setData
 * fills the views and attaches focus, click and key listeners that report that position to the
 * listeners held by the adapter. Those listeners are read at bind time, so a listener set after a
 * row is bound only reaches rows bound later. The list given to the constructor is kept by
 * reference, not copied.
 */
package com.zennetra.picamera.home;

import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.listener.OnItemSelectedChangeListener;
import com.zennetra.picamera.listener.OnTabItemKeyListener;
import com.zennetra.picamera.listener.OnitemClickListener;

import java.util.ArrayList;
import java.util.List;

public class DevicesItemAdapter extends RecyclerView.Adapter<DevicesItemAdapter.SkyViewHolder> {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * The initial empty list is replaced by the constructor argument; if that argument is null,
     * getItemCount reports 0 rows instead of throwing.
     */
    private List<CameraInfo> cameraInfos = new ArrayList<>();
    private OnitemClickListener mItemClickListener;
    private OnTabItemKeyListener onItemKeyListener;
    private OnItemSelectedChangeListener onItemSelectedChangeListener;
    private Context context;

    public DevicesItemAdapter(Context context, List<CameraInfo> list) {
        this.context = context;
        this.cameraInfos = list;
    }

    public void setItemClickListener(OnitemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void setOnItemKeyListener(OnTabItemKeyListener onItemKeyListener) {
        this.onItemKeyListener = onItemKeyListener;
    }

    public void setOnItemSelectedChangeListener(OnItemSelectedChangeListener onItemSelectedChangeListener) {
        this.onItemSelectedChangeListener = onItemSelectedChangeListener;
    }

    @Override
    public int getItemCount() {

        return cameraInfos != null ? cameraInfos.size() : 0;
    }

    @Override
    public void onBindViewHolder(SkyViewHolder holder, int position) {
        // The position is used directly as the list index and is also passed on, so listeners
        // receive the same index into cameraInfos.
        holder.setData(cameraInfos.get(position), position);
    }

    @Override
    public SkyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the item view to the parent itself; the
        // parent is passed only so the layout params from device_item are applied.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item, parent, false);
        return new SkyViewHolder(itemView);
    }

    private int getDrawableIdByName(Context context, String name) {
        try {
            return context.getResources().getIdentifier (name, "drawable", context.getPackageName());
        } catch (Exception e) {
            return -1;
        }
    }

    public class SkyViewHolder extends RecyclerView.ViewHolder {

        private ImageView deviceImg,deviceType;
        private ImageView onlineTips;
        private TextView onlineText, name;

        public SkyViewHolder(View itemView) {
            super(itemView);
            deviceImg = itemView.findViewById(R.id.device_img);
            deviceType = itemView.findViewById(R.id.device_type);
            onlineTips = itemView.findViewById(R.id.online_tips);
            onlineText =  itemView.findViewById(R.id.online_text);
            name =  itemView.findViewById(R.id.device_name);
        }

        /**
         * When cameraInfo is null nothing is updated, so a recycled holder keeps whatever a
         * previous binding showed and keeps its old listeners.
         */
        void setData(CameraInfo cameraInfo, int position) {
            if (null != cameraInfo && null != itemView) {
                // The online state picks both the icon and the label colour: white text for
                // online, gray for offline.
                if (cameraInfo.isOnline()) {
                    onlineTips.setImageResource(R.drawable.tv_icon_online);
                    onlineText.setText(R.string.online);
                    onlineText.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    onlineTips.setImageResource(R.drawable.tv_icon_offline);
                    onlineText.setText(R.string.offline);
                    onlineText.setTextColor(context.getResources().getColor(R.color.gray));
                }
                setImage(cameraInfo.getPosterUri());
                name.setText(cameraInfo.getNickName());

                // Listeners are attached again on every bind because holders are reused for other
                // rows, and each anonymous listener captures the position it was bound with.
                initListener(position);
            }
        }

        private void setImage(Uri posterUri) {
            // A corner radius of 6 px is applied, and the decode size is fixed at 380 by 496 px
            // whatever the poster's own size; the placeholder shows until the load finishes or
            // when posterUri is null.
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(6)).override(380,496);
            Glide.with(deviceImg)
                    .asDrawable()
                    .placeholder(R.drawable.home_camera)
                    .load(posterUri)
                    .apply(requestOptions)
                    .into(deviceImg);
        }

        private void initListener(int pos) {
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The name's selected state follows the card's focus, so it is selected only
                    // while the card has focus.
                    name.setSelected(hasFocus);
                    // The selection callback fires only on focus gain, not on focus loss.
                    if (hasFocus && null != onItemSelectedChangeListener) {
                        onItemSelectedChangeListener.onItemSelected(v, pos);
                    }
                }
            });

            if (null != mItemClickListener) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemClickListener.onItemClick(pos);
                    }
                });
            }

            if (null != onItemKeyListener) {
                itemView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // The listener's return value is returned as is, so it decides whether the
                        // key event is consumed or passed on to the default handling.
                        return onItemKeyListener.onItemKey(SkyViewHolder.this, keyCode, event, pos);
                    }
                });
            }
        }
    }
}

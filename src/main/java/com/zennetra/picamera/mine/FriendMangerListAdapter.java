/*
 * Displays a list of friends in a RecyclerView, one row per FriendInfo, and passes row taps and
 * long presses to a single OnItemClickListener. The adapter holds the list reference it was
 * constructed with, so removeItem and any caller of getFriendInfoList work on the same entries. A
 * row shows the alias with the phone below it when an alias exists, and otherwise the phone alone.
 * It also shows a tip for status -1 and a circular avatar loaded with Glide.
 */
package com.zennetra.picamera.mine;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.friend.bean.FriendInfo;

import java.util.List;

public class FriendMangerListAdapter extends RecyclerView.Adapter<FriendMangerListAdapter.ViewHolder> {
    private final static String TAG = "FriendMangerListAdapter";

    /**
     * Null is allowed here; getItemCount then reports 0 and removeItem returns early.
     */
    private List<FriendInfo> friendInfoList = null;
    private OnItemClickListener listener;

    public FriendMangerListAdapter(List<FriendInfo> friends) {
        friendInfoList = friends;
    }

    /**
     * Matches by phone number with TextUtils.equals, so two null phones count as equal, and only
     * the first match is removed. friend must be non-null. Example: with phones [A, B, B],
     * removing B drops index 1 and notifies position 1, which leaves [A, B].
     */
    public void removeItem(FriendInfo friend) {
        if (friendInfoList == null || friendInfoList.isEmpty()) {
            Logger.error(TAG, "removeItem, friendInfoList is null");
            return;
        }

        int index = -1;
        for (int i = 0; i < getItemCount(); i++)
            if (TextUtils.equals(friendInfoList.get(i).getFriendPhone(), friend.getFriendPhone())) {
                index = i;
                break;
            }

        if (index >= 0) {
            friendInfoList.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each bind sets every view and both listeners again, so a recycled holder keeps nothing
        // from the row it showed before.
        final FriendInfo friendInfo = friendInfoList.get(position);
        if (!TextUtils.isEmpty(friendInfo.getUserFriendAlias())) {
            holder.name.setText(friendInfo.getUserFriendAlias());
            holder.phone.setText(friendInfo.getFriendPhone());
            holder.phone.setVisibility(View.VISIBLE);
        } else {
            holder.name.setText(friendInfo.getFriendPhone());
            holder.phone.setText("");
            holder.phone.setVisibility(View.GONE);
        }

        // Status -1 turns the tip on; any other status hides it.
        if (friendInfo.getStatus() == -1)
            holder.tip.setVisibility(View.VISIBLE);
        else
            holder.tip.setVisibility(View.GONE);

        // The listeners capture this bind's friendInfo, and a later bind replaces them.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Logger.info(TAG, "onLongClick:" + String.valueOf(friendInfo));
                if (listener != null)
                    listener.onItemLongClick(v, friendInfo);
                // Returning true consumes the long press, so the plain click listener does not
                // also fire for the same touch.
                return true;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(v, friendInfo);
            }
        });

        if (TextUtils.isEmpty(friendInfo.getFriendAvatar())) {
            // Clearing cancels any Glide load still pending from a recycled row, so that load
            // cannot replace the default icon afterwards.
            Glide.with(holder.icon).clear(holder.icon);
            holder.icon.setImageResource(R.drawable.icon_friend_default);
        } else {
            Glide.with(holder.icon).asDrawable()
                    .placeholder(R.drawable.icon_friend_default)
                    .load(friendInfo.getFriendAvatar())
                    .circleCrop()
                    .into(holder.icon);
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return friendInfoList != null ? friendInfoList.size() : 0;
    }

    public List<FriendInfo> getFriendInfoList() {
        return friendInfoList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_manager, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name, phone, tip;
        public ImageView icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.view_icon);
            name = itemView.findViewById(R.id.view_friend_name);
            phone = itemView.findViewById(R.id.view_friend_phone);
            tip = itemView.findViewById(R.id.view_tip);
        }
    }

    /**
     * Only one listener is kept at a time; setItemClickListener replaces it, and while it is null,
     * clicks are ignored.
     */
    public interface OnItemClickListener {
        void onItemLongClick(View view, FriendInfo friend);

        void onItemClick(View view, FriendInfo friend);
    }
}

/*
 * Shows a list of FriendInfo entries in a RecyclerView; each row has an avatar, an alias or phone
 * number, and share and privileges actions. The adapter keeps the caller's list object instead of
 * copying it. removeItem therefore also changes the caller's list, and getFriendList returns that
 * same list. Clicks and long clicks on a row go to an optional OnFriendItemListener, set after
 * construction; without one they do nothing.
 */
package com.zennetra.picamera.friend;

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

public class ItemFriendAdapter extends RecyclerView.Adapter<ItemFriendAdapter.LocalViewHolder> {
    private static final String TAG = "ItemFriendAdapter";

    private List<FriendInfo> friendList = null;
    private OnFriendItemListener listener;

    /**
     * The list may be null; getItemCount then reports 0.
     */
    public ItemFriendAdapter(List<FriendInfo> list) {
        this.friendList = list;
    }

    public void setOnFriendItemListener(OnFriendItemListener onFriendItemListener) {
        this.listener = onFriendItemListener;
    }

    /**
     * friendInfo must be non-null. Rows are matched by phone number, not by object identity, and
     * only the first match is removed. If nothing matches, the list and the view stay unchanged.
     */
    public void removeItem(FriendInfo friendInfo) {
        if (friendList == null || friendList.isEmpty()) {
            Logger.error(TAG,"removeItem, friendInfoList is null");
            return;
        }
        int index = -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (TextUtils.equals(friendList.get(i).getFriendPhone(), friendInfo.getFriendPhone())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            friendList.remove(index);
            // Notifying the single removed position lets RecyclerView animate just that row
            // instead of rebinding the whole list.
            notifyItemRemoved(index);
        }
    }

    @Override
    public int getItemCount() {
        return friendList != null ? friendList.size() : 0;
    }

    public List<FriendInfo> getFriendList() {
        return friendList;
    }

    @NonNull
    @Override
    public ItemFriendAdapter.LocalViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_friend_view, viewGroup, false);
        return new ItemFriendAdapter.LocalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemFriendAdapter.LocalViewHolder localViewHolder, int i) {
        FriendInfo friendInfo = friendList.get(i);

        // Each branch sets both text views and the phone visibility. A recycled holder would
        // otherwise keep the previous friend's phone or visibility.
        if (!TextUtils.isEmpty(friendInfo.getUserFriendAlias())) {
            localViewHolder.nameView.setText(friendInfo.getUserFriendAlias());//好友昵称
            localViewHolder.phoneView.setText(friendInfo.getFriendPhone());//好友手机号
            localViewHolder.phoneView.setVisibility(View.VISIBLE);
        } else {
            localViewHolder.nameView.setText(friendInfo.getFriendPhone());
            localViewHolder.phoneView.setText("");
            localViewHolder.phoneView.setVisibility(View.GONE);
        }

        // Captured when the row is bound, so the share click reports the state shown on screen,
        // not any later change to friendInfo.
        final boolean isShared = friendInfo.isShared();
        if (isShared) {
            //当前好友已分享，显示”取消分享“
            localViewHolder.shareView.setText(R.string.cancel_share);
            localViewHolder.privilegesView.setVisibility(View.VISIBLE);
        }else {
            localViewHolder.shareView.setText(R.string.share_to_friend);
            // INVISIBLE, not GONE, so the row keeps its layout space whether or not the privileges
            // action is shown.
            localViewHolder.privilegesView.setVisibility(View.INVISIBLE);
        }
        localViewHolder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(v, friendInfo, isShared);
                }
            }
        });
        localViewHolder.privilegesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrivilegesClick(v, friendInfo);
                }
            }
        });
        localViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, friendInfo);
                }
                // Returning true consumes the long press even when no listener is set, so no
                // further click is triggered.
                return true;
            }
        });
        // Clearing Glide first cancels any load still pending from the friend this recycled holder
        // showed before, which could otherwise replace the default icon once it finished.
        if (TextUtils.isEmpty(friendInfo.getFriendAvatar())) {
            Glide.with(localViewHolder.iconView).clear(localViewHolder.iconView);
            localViewHolder.iconView.setImageResource(R.drawable.icon_friend_default);
        } else {
            Glide.with(localViewHolder.iconView)
                    .asDrawable()
                    .placeholder(R.drawable.icon_friend_default)
                    .load(friendInfo.getFriendAvatar())
                    .circleCrop()
                    .into(localViewHolder.iconView);
        }
    }

    /**
     * Looks up each child view once when a row is inflated, so binding does not search the view
     * tree again.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView phoneView;
        private TextView privilegesView;
        private TextView shareView;

        public LocalViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.view_icon);
            nameView = view.findViewById(R.id.view_friend_name);
            phoneView = view.findViewById(R.id.view_friend_phone);
            privilegesView = view.findViewById(R.id.view_share_privileges);
            shareView = view.findViewById(R.id.view_share);
        }
    }

    /**
     * isShared in onShareClick is the shared state at the time the row was bound.
     */
    public interface OnFriendItemListener {
        void onShareClick(View v, FriendInfo friendInfo, boolean isShared);
        void onPrivilegesClick(View v, FriendInfo friendInfo);
        void onItemLongClick(View v, FriendInfo friendInfo);
    }

}

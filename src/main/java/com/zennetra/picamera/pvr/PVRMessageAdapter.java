/*
 * Shows the alarm messages of one day in a RecyclerView and reports item clicks to a single
 * listener by position. It reads the messages directly from the DayMessageInfo it is given. Each
 * row is a fixed-height PVRMessageItemView that uses the adapter itself as its click listener.
 * With no day set the list is empty, and clear returns the adapter to that state.
 */
package com.zennetra.picamera.pvr;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.callback.ItemInsertListener;
import com.zennetra.picamera.pvr.view.PVRMessageItemView;

public class PVRMessageAdapter extends RecyclerView.Adapter<PVRMessageAdapter.LocalViewHolder>
        implements View.OnClickListener {

    private static final String TAG = "PVRMessageAdapter";
    private ItemInsertListener clickListener = null;
    private PVRMessageDataManager.DayMessageInfo dayMessageInfo = null;

    public void setClickListener(ItemInsertListener listener) {
        clickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull LocalViewHolder holder, int position) {
        // This runs only when getItemCount is above zero, which requires a day to be set, so
        // dayMessageInfo is non-null here.
        AlarmMessage message = dayMessageInfo.getMessageList().get(position);
        holder.messageView.bindMessage(message);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // Each row is a direct child of the RecyclerView, so the parent cast finds it.
            // Positions below zero, such as during a pending layout change, are ignored.
            RecyclerView recyclerView = (RecyclerView) v.getParent();
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(v);
            if (viewHolder != null && viewHolder.getAdapterPosition() >= 0) {
                clickListener.onItemInserted(recyclerView, v, viewHolder.getAdapterPosition());
            }
        }
    }

    @NonNull
    @Override
    public LocalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row height comes from a dimension resource, and the row width fills the parent.
        int height = parent.getResources().getDimensionPixelSize(R.dimen.lazydimen_198);
        PVRMessageItemView messageView = new PVRMessageItemView(parent.getContext());
        messageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        messageView.setClickable(true);
        messageView.setOnClickListener(this);
        return new LocalViewHolder(messageView);
    }

    @Override
    public int getItemCount() {
        if (dayMessageInfo != null) {
            return dayMessageInfo.getMessageList().size();
        }
        return 0;
    }

    public AlarmMessage getItem(int index) {
        // This needs a day to be set; unlike getItemCount, it has no null check.
        return dayMessageInfo.getMessageList().get(index);
    }

    public void setDayMessageInfo(@NonNull PVRMessageDataManager.DayMessageInfo dayMessageInfo) {
        // Unlike clear, this does not call notifyDataSetChanged.
        this.dayMessageInfo = dayMessageInfo;
    }

    /**
     * Shows no messages until a day is set again.
     */
    public void clear() {
        dayMessageInfo = null;
        notifyDataSetChanged();
    }

    public PVRMessageDataManager.DayMessageInfo getDayMessageInfo() {
        return this.dayMessageInfo;
    }

    public boolean hasMore2() {
        // Returns false when no day is set; otherwise returns true until the day has been marked
        // as its last page.
        if (dayMessageInfo == null) {
            Log.w(TAG, "hasMore() dayMessageInfo: null");
            return false;
        }
        return !dayMessageInfo.isLastPage();
    }

    static class LocalViewHolder extends RecyclerView.ViewHolder {
        private PVRMessageItemView messageView;

        public LocalViewHolder(View itemView) {
            super(itemView);
            // messageView stays null for any other view type, but onCreateViewHolder only ever
            // passes a PVRMessageItemView.
            if (itemView instanceof PVRMessageItemView) {
                messageView = (PVRMessageItemView) itemView;
            }
        }
    }
}

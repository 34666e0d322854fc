/*
 * RecyclerView adapter that shows alarm messages as MessageItemView rows and loads them page by
 * page. The adapter owns its list: setAlarmMessageList replaces the contents and add appends a
 * page, and each sends the matching change notification. The caller sets count to the total number
 * of messages available. hasMore and getNewPageIndex compare that total with the loaded size to
 * decide whether to request another page and which one. Binding attaches focus and click listeners
 * that report the bound position, and gaining focus also updates the shared selection index.
 */
package com.zennetra.picamera.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.MLog;
import com.zennetra.picamera.callback.OnItemClickListener;
import com.zennetra.picamera.database.TbAlarmMessage;
import com.zennetra.picamera.listener.OnItemSelectedChangeListener;

import java.util.ArrayList;
import java.util.List;

public class MessageVideoAdapter extends RecyclerView.Adapter<MessageVideoAdapter.SkyViewHolder> {

    private final static String TAG = MessageVideoAdapter.class.getSimpleName();

    private Context context;
    private List<TbAlarmMessage> alarmMessageList = new ArrayList<>();
    private OnItemClickListener onItemClickListener = null;
    private OnItemSelectedChangeListener onItemSelectedChangeListener = null;
    /**
     * Total number of messages available, set by the caller; paging compares the loaded list
     * against it.
     */
    private int count = 0;
    /**
     * Position of the item that last gained focus; callers can also set it.
     */
    private int selection = 0;
    /**
     * Page size used to work out the next page number; nothing in this class changes it.
     */
    private int pageSize = 100;
    private String dateText;

    public void setCount(int count) {
        this.count = count;
        MLog.d(TAG, "setCount:" + count);
    }

    public int getCount() {
        return count;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public String getDateText() {
        return this.dateText;
    }

    /**
     * Pages are numbered from 1: with 200 messages loaded and pageSize 100, 200 / 100 + 1 gives
     * page 3. Returns -1 whenever hasMore is false, including when nothing has been loaded yet.
     */
    public int getNewPageIndex() {
        if (!hasMore()) {
            return -1;
        }
        MLog.d(TAG, "itemCount:" + getItemCount() + ",pageSize:" + pageSize + ", newPage:" + (alarmMessageList.size() / pageSize + 1));
        return alarmMessageList.size() / pageSize + 1;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void add(List<TbAlarmMessage> alarmBeanList) {
        int oldSize = alarmMessageList.size();
        // Null or empty input changes nothing and sends no notification.
        if (alarmBeanList == null || alarmBeanList.isEmpty()) return;
        MLog.d(TAG, "size:" + getItemCount() + "add:" + alarmBeanList.size());
        alarmMessageList.addAll(alarmBeanList);
        MLog.d(TAG, "alarmMessageList:" + alarmMessageList.size());

        // The old size is the first inserted position: with 100 items and 50 new ones, positions
        // 100 to 149 are announced.
        notifyItemRangeInserted(oldSize, alarmBeanList.size());
    }

    public void setAlarmMessageList(List<TbAlarmMessage> messageList) {
        // The incoming items are copied into the adapter's own list, so later changes to the
        // caller's list do not reach the adapter; null leaves the list empty.
        alarmMessageList.clear();
        if (messageList != null) {
            alarmMessageList.addAll(messageList);
        } else {
            MLog.d(TAG, "setAlarmMessageList, messageList is empty");
        }
        notifyDataSetChanged();
    }

    public boolean hasMore() {
        // This is false on an empty list even when count is positive, so the first page must
        // arrive through setAlarmMessageList or add before paging can go on.
        return getItemCount() != 0 && getItemCount() < count;
    }

    public List<TbAlarmMessage> getAlarmMessageList() {
        // Returns the adapter's live list; changes made through it are not announced to the
        // RecyclerView.
        return alarmMessageList;
    }

    public MessageVideoAdapter(Context context, List<TbAlarmMessage> messageList) {
        this.context = context;
        selection = 0;
        // Copies the initial list and notifies, exactly as a later replacement would.
        setAlarmMessageList(messageList);
    }

    @Override
    public SkyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets its own MessageItemView, made focusable and clickable so it can take
        // key focus and fire its click listener.
        MessageItemView messageItemView = new MessageItemView(context);
        messageItemView.setFocusable(true);
        messageItemView.setClickable(true);
        return new SkyViewHolder(messageItemView);
    }

    @Override
    public void onBindViewHolder(SkyViewHolder holder, int position) {
        // The position indexes straight into the list, so the list must stay in step with the
        // notifications that add and setAlarmMessageList send.
        TbAlarmMessage alarmMessage = alarmMessageList.get(position);
        holder.setData(alarmMessage, position);
    }

    @Override
    public int getItemCount() {
        return alarmMessageList != null ? alarmMessageList.size() : 0;
    }

    public class SkyViewHolder extends RecyclerView.ViewHolder {

        public SkyViewHolder(MessageItemView itemView) {
            super(itemView);
        }

        void setData(TbAlarmMessage entity, final int position) {
            // A null entity returns before any listeners are set, so a recycled view keeps the
            // listeners it already had.
            if (entity == null || this.itemView == null) return;

            ((MessageItemView) this.itemView).initTbAlarmMessage(entity);
            // Listeners are set again on every bind so that a recycled view reports its new
            // position and not its old one.
            initListener(position);
        }

        private void initListener(final int position) {
            // Only listeners registered before binding are attached; views bound earlier keep
            // their old state until they are bound again.
            if (onItemSelectedChangeListener != null) {
                ((MessageItemView) this.itemView).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // Selection is updated before the callback runs, so getSelection
                            // inside onItemSelected already returns this position.
                            MessageVideoAdapter.this.selection = position;
                            onItemSelectedChangeListener.onItemSelected(v, position);
                        }
                    }
                });
            }

            if (onItemClickListener != null) {
                ((MessageItemView) this.itemView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes null as the first argument, followed by the clicked view and its
                        // bound position.
                        onItemClickListener.onItemClick(null, v, position);
                    }
                });
            }
        }
    }

    public void setOnItemSelectedChangeListener(OnItemSelectedChangeListener onItemSelectedChangeListener) {
        this.onItemSelectedChangeListener = onItemSelectedChangeListener;
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }
}
